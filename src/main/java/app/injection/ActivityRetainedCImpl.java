/*
 * Gives an activity-retained component one shared retained lifecycle and creates activity builders
 * tied to this component. The provider is made in the constructor, so retainedLifecycle() may be
 * called as soon as construction ends.
 */
package app.injection;

public final class ActivityRetainedCImpl extends ActivityRetainedComponentBase {
    public final ActivityRetainedCImpl self = this;
    public final ApplicationComponent applicationCImpl;
    public javax.inject.Provider<dagger.hilt.android.ActivityRetainedLifecycle> retainedLifecycleProvider;

    public ActivityRetainedCImpl(
            ApplicationComponent applicationCImpl
    ) {

        this.applicationCImpl = applicationCImpl;
        initialize();

    }

  @SuppressWarnings("unchecked")
  private void initialize() {
    // Created once in the constructor. retainedLifecycle always reads through this provider.
    this.retainedLifecycleProvider = dagger.internal.DoubleCheck.provider(new NewInstanceProvider<dagger.hilt.android.ActivityRetainedLifecycle>());
  }

  @Override
  public dagger.hilt.android.ActivityRetainedLifecycle retainedLifecycle() {
    return retainedLifecycleProvider.get();
  }

  /**
   * Makes a new RetainedLifecycleImpl on each get(); the wrapper in initialize is what limits it
   * to one.
   */
  public static final class NewInstanceProvider<T> implements javax.inject.Provider<T> {
    @Override
    public T get() {
      return (T)  new dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl();
    }
  }

    @Override
    public ActivityCBuilder newActivityCBuilder() {
        return new ActivityCBuilder(applicationCImpl, self);
    }
}
