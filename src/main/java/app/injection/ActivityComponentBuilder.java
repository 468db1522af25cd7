package app.injection;

/**
 * Keeps the application and activity components passed in by
 * ActivityInjectorImpl.newActivityComponentBuilder.
 */
public final class ActivityComponentBuilder {
  public final ApplicationComponent applicationCImpl;

  public final ActivityInjectorImpl activityCImpl;

  public ActivityComponentBuilder(
      ApplicationComponent applicationCImpl,
      ActivityRetainedCImpl activityRetainedCImpl,
      ActivityInjectorImpl activityCImpl) {
    this.applicationCImpl = applicationCImpl;
    this.activityCImpl = activityCImpl;
  }
}
