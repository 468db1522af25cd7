package app.injection;

import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.obrino.screen.consent.ConsentViewModel;
import com.obrino.screen.onboarding.OnboardingViewModel;
import com.obrino.screen.splash.SplashViewModel;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Provider;

import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;

/**
 * Builds the view-model component, which creates each view model named in
 * ActivityInjectorImpl.viewModelFactories from the application component.
 */
public final class FragmentComponentBuilder implements ViewModelComponentBuilder {
  private final ApplicationComponent applicationCImpl;

  public FragmentComponentBuilder(ApplicationComponent applicationCImpl,
      ActivityRetainedCImpl activityRetainedCImpl) {
    this.applicationCImpl = applicationCImpl;
  }

  @Override
  public FragmentComponentBuilder savedStateHandle(SavedStateHandle handle) {
    return this;
  }

  @Override
  public FragmentComponentBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
    return this;
  }

  @Override
  public ViewModelComponent build() {
    return new ViewModelCImpl(applicationCImpl);
  }

  private static final class ViewModelCImpl extends AppComponentBase implements ViewModelComponent {
    private final ApplicationComponent app;

    ViewModelCImpl(ApplicationComponent app) {
      this.app = app;
    }

    @Override
    public Map<String, Provider<ViewModel>> getHiltViewModelMap() {
      Map<String, Provider<ViewModel>> map = new HashMap<>();
      map.put("com.obrino.screen.consent.ConsentViewModel",
          () -> new ConsentViewModel(app.appRepository(), app.eventTracker()));
      map.put("com.obrino.screen.splash.SplashViewModel",
          () -> new SplashViewModel(app.appRepository(), app.userRepository(), app.eventTracker()));
      map.put("com.obrino.screen.onboarding.OnboardingViewModel",
          () -> new OnboardingViewModel(app.userRepository()));
      return map;
    }
  }
}
