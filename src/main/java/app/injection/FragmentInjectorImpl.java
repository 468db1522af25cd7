package app.injection;

import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

/**
 * The fragment component: one injector per fragment, each setting the fragment's fields from the
 * application component.
 */
public final class FragmentInjectorImpl implements FragmentComponent,
    DefaultViewModelFactories.FragmentEntryPoint {
  private final ApplicationComponent applicationCImpl;
  private final ActivityInjectorImpl activityCImpl;

  public FragmentInjectorImpl(ApplicationComponent applicationCImpl, ActivityInjectorImpl activityCImpl) {
    this.applicationCImpl = applicationCImpl;
    this.activityCImpl = activityCImpl;
  }

  @Override
  public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
    return activityCImpl.viewModelFactories();
  }
}
