package app.injection;

/**
 * Keeps the application and activity components passed in by
 * ActivityInjectorImpl.newActivityComponentBuilder.
 */
public final class ActivityComponentBuilder
    implements dagger.hilt.android.internal.builders.FragmentComponentBuilder {
  public final ApplicationComponent applicationCImpl;

  public final ActivityInjectorImpl activityCImpl;

  public ActivityComponentBuilder(
      ApplicationComponent applicationCImpl,
      ActivityRetainedCImpl activityRetainedCImpl,
      ActivityInjectorImpl activityCImpl) {
    this.applicationCImpl = applicationCImpl;
    this.activityCImpl = activityCImpl;
  }

  @Override
  public ActivityComponentBuilder fragment(androidx.fragment.app.Fragment fragment) {
    return this;
  }

  @Override
  public dagger.hilt.android.components.FragmentComponent build() {
    return new FragmentInjectorImpl(applicationCImpl, activityCImpl);
  }
}
