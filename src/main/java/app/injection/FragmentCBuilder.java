/*
 * Hilt uses this builder to make a fragment component: it calls fragment() with the fragment, then
 * build(), which returns a new FragmentInjectorImpl holding the same stored application and
 * activity components.
 */
package app.injection;

/**
 * Keeps the application and activity components passed in by
 * ActivityInjectorImpl.newFragmentCBuilder.
 */
public final class FragmentCBuilder
    implements dagger.hilt.android.internal.builders.FragmentComponentBuilder {
  public final ApplicationComponent applicationCImpl;

  public final ActivityInjectorImpl activityCImpl;

  public FragmentCBuilder(
      ApplicationComponent applicationCImpl,
      ActivityRetainedCImpl activityRetainedCImpl,
      ActivityInjectorImpl activityCImpl) {
    this.applicationCImpl = applicationCImpl;
    this.activityCImpl = activityCImpl;
  }

  @Override
  public FragmentCBuilder fragment(androidx.fragment.app.Fragment fragment) {
    // Returning the same builder lets the fragment(...).build() calls chain.
    return this;
  }

  @Override
  public dagger.hilt.android.components.FragmentComponent build() {
    return new FragmentInjectorImpl(applicationCImpl, activityCImpl);
  }
}
