/*
 * Hilt uses this builder to make a view-model component for a requested view model: it calls
 * savedStateHandle and viewModelLifecycle, then build. The built ViewModelCImpl answers
 * getHiltViewModelMap with one Provider per view-model class, keyed by class name. Hilt's factory
 * looks up the requested class in that map and calls its provider. The provider constructs the
 * view model with arguments read from the application component at that moment. Everything flows
 * from the single ApplicationComponent handed to the constructor, and no other state is kept.
 */
package app.injection;

import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.obrino.ocr.OCRSubscriptionViewModel;
import com.obrino.screen.aitask.AiTasksViewModel;
import com.obrino.screen.topic.TopicViewModel;
import com.obrino.screen.chat.ChatViewModel;
import com.obrino.screen.chat.dialoggpt4.DialogGptViewModel;
import com.obrino.screen.chathistory.ChatHistoryViewModel;
import com.obrino.screen.consent.ConsentViewModel;
import com.obrino.screen.home.HomeViewModel;
import com.obrino.screen.login.LoginViewModel;
import com.obrino.screen.main.MainViewModel;
import com.obrino.screen.menu.MenuViewModel;
import com.obrino.screen.menu.viewModel.MenuSharedViewModel;
import com.obrino.screen.onboarding.OnboardingViewModel;
import com.obrino.screen.paywall.PaywallViewModel;
import com.obrino.screen.settings.SettingsViewModel;
import com.obrino.screen.settings.language.SettingLanguageViewModel;
import com.obrino.screen.specialoffer.SpecialOfferViewModel;
import com.obrino.screen.splash.SplashViewModel;
import com.obrino.screen.translation.TranslationViewModel;
import com.obrino.screen.translation.languageselection.LanguageSelectionViewModel;
import com.obrino.screen.writer.chat.FairyChatViewModel;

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
public final class ViewModelCBuilder implements ViewModelComponentBuilder {
  /**
   * The only state kept here. Each built component, and each view model it creates, reads its
   * dependencies from this component.
   */
  private final ApplicationComponent applicationCImpl;

  public ViewModelCBuilder(ApplicationComponent applicationCImpl,
      ActivityRetainedCImpl activityRetainedCImpl) {
    this.applicationCImpl = applicationCImpl;
  }

  /**
   * Returns this builder so Hilt's chained calls reach build.
   */
  @Override
  public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
    return this;
  }

  @Override
  public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
    return this;
  }

  /**
   * Makes a new component on every build, holding only the application component.
   */
  @Override
  public ViewModelComponent build() {
    return new ViewModelCImpl(applicationCImpl);
  }

  /**
   * Component used to create view models. Through ViewModelComponentBase it is also the entry
   * point that HiltViewModelFactory asks for the view-model map.
   */
  private static final class ViewModelCImpl extends ViewModelComponentBase implements ViewModelComponent {
    private final ApplicationComponent app;

    ViewModelCImpl(ApplicationComponent app) {
      this.app = app;
    }

    /**
     * Builds a new HashMap of 21 providers on each call. Each key must equal its class's
     * getName(), for example "com.obrino.screen.chat.ChatViewModel", or Hilt's factory finds no
     * provider for that class. The providers are lazy: nothing is built until get() is called, and
     * each get() constructs a new view model.
     */
    @Override
    public Map<String, Provider<ViewModel>> getHiltViewModelMap() {
      Map<String, Provider<ViewModel>> map = new HashMap<>();
      map.put("com.obrino.screen.chathistory.ChatHistoryViewModel", () -> new ChatHistoryViewModel(
          app.chatHistoryRepositoryProvider.get(), app.subscriptionManager(), app.userRepository()));
      // Arguments are positional, so they must follow ChatViewModel's parameter order. This view
      // model takes the context first and is the only one given the AI friends repository.
      map.put("com.obrino.screen.chat.ChatViewModel", () -> new ChatViewModel(app.context,
          app.chatRepositoryProvider.get(), app.chatConfigManagerProvider.get(), app.tokenManagerProvider.get(),
          app.userRepository(), app.subscriptionManager(), app.appRepository(), app.aiFriendsRepositoryProvider.get(),
          app.eventTracker()));
      map.put("com.obrino.screen.consent.ConsentViewModel",
          () -> new ConsentViewModel(app.appRepository(), app.eventTracker()));
      map.put("com.obrino.screen.home.HomeViewModel", () -> new HomeViewModel(app.chatRepositoryProvider.get(),
          app.subscriptionManager(), app.userRepository()));
      map.put("com.obrino.screen.translation.languageselection.LanguageSelectionViewModel",
          () -> new LanguageSelectionViewModel(app.translationRepositoryProvider.get(), app.eventTracker()));
      // LoginViewModel, MainViewModel, MenuViewModel and OnboardingViewModel each take only the
      // user repository.
      map.put("com.obrino.screen.login.LoginViewModel", () -> new LoginViewModel(app.userRepository()));
      map.put("com.obrino.screen.main.MainViewModel", () -> new MainViewModel(app.userRepository()));
      // The only entry besides ChatHistoryViewModel that reads chatHistoryRepositoryProvider.
      map.put("com.obrino.screen.menu.viewModel.MenuSharedViewModel", () -> new MenuSharedViewModel(
          app.chatRepositoryProvider.get(), app.chatHistoryRepositoryProvider.get(), app.subscriptionManager(),
          app.userRepository()));
      map.put("com.obrino.screen.menu.MenuViewModel", () -> new MenuViewModel(app.userRepository()));
      map.put("com.obrino.screen.onboarding.OnboardingViewModel",
          () -> new OnboardingViewModel(app.userRepository()));
      map.put("com.obrino.screen.paywall.PaywallViewModel",
          () -> new PaywallViewModel(app.subscriptionManager(), app.eventTracker()));
      map.put("com.obrino.screen.splash.SplashViewModel",
          () -> new SplashViewModel(app.appRepository(), app.userRepository(), app.eventTracker()));
      // Nine arguments, as for ChatViewModel, but in a different order: the context comes eighth
      // here and first there.
      map.put("com.obrino.screen.translation.TranslationViewModel", () -> new TranslationViewModel(
          app.translationRepositoryProvider.get(), app.subscriptionManager(), app.chatRepositoryProvider.get(),
          app.chatConfigManagerProvider.get(), app.eventTracker(), app.userRepository(),
          app.tokenManagerProvider.get(), app.context, app.appRepository()));
      map.put("com.obrino.screen.specialoffer.SpecialOfferViewModel",
          () -> new SpecialOfferViewModel(app.subscriptionManager(), app.eventTracker()));
      // SettingsViewModel, OCRSubscriptionViewModel and DialogGptViewModel take only the
      // subscription manager.
      map.put("com.obrino.screen.settings.SettingsViewModel", () -> new SettingsViewModel(app.subscriptionManager()));
      // The only entry that uses languageRepositoryProvider.
      map.put("com.obrino.screen.settings.language.SettingLanguageViewModel",
          () -> new SettingLanguageViewModel(app.languageRepositoryProvider.get()));
      map.put("com.obrino.ocr.OCRSubscriptionViewModel", () -> new OCRSubscriptionViewModel(app.subscriptionManager()));
      map.put("com.obrino.screen.chat.dialoggpt4.DialogGptViewModel",
          () -> new DialogGptViewModel(app.subscriptionManager()));
      map.put("com.obrino.screen.writer.chat.FairyChatViewModel", () -> new FairyChatViewModel(
          app.subscriptionManager(), app.context, app.chatRepositoryProvider.get()));
      map.put("com.obrino.screen.topic.TopicViewModel", () -> new TopicViewModel(app.chatRepositoryProvider.get()));
      // The only entry that uses profileRepositoryProvider. Like ChatViewModel,
      // TranslationViewModel and FairyChatViewModel, it also receives the application context.
      map.put("com.obrino.screen.aitask.AiTasksViewModel", () -> new AiTasksViewModel(app.context,
          app.profileRepositoryProvider.get(), app.subscriptionManager()));
      return map;
    }
  }
}
