/*
 * Injects a ChatActivity's members once, through injectOnce, when context arrives.
 */
package app.injection;

import com.obrino.ChatActivity;

public abstract class ChatActivityBase extends InjectingActivity {
  public ChatActivityBase() {
    injectOnce(component -> component.injectChat((ChatActivity) this));
  }
}
