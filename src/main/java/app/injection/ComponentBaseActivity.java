package app.injection;

public abstract class ComponentBaseActivity extends InjectingActivity {
  public ComponentBaseActivity() {
    addOnContextAvailableListener(new TrampolineContextListener(this));
  }
}
