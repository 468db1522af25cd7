/*
 * Registers a TrampolineContextListener at construction, before the activity has a context.
 */
package app.injection;

public abstract class TrampolineActivityBase extends InjectingActivity {
  public TrampolineActivityBase() {
    addOnContextAvailableListener(new TrampolineContextListener(this));
  }
}
