/*
 * Contract for a component that injects a TrampolineActivity's members.
 */
package app.injection;

import com.obrino.TrampolineActivity;

public interface TrampolineActivityInjector {
  void injectTrampoline(TrampolineActivity trampolineActivity);
}
