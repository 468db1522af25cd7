/*
 * Fills the dependency fields of each activity type from the application component held here, and
 * builds the fragment builder and the view-model factory for that activity. Each inject method
 * only assigns fields, taking each value either from a method on the application component or from
 * one of its providers' get(). The two components passed to the constructor are kept for the life
 * of this object and handed on to the fragment and view-model builders, so those children reach
 * the same graph.
 */
package app.injection;

import com.obrino.ChatActivity;
import com.obrino.ConsentActivity;
import com.obrino.ForceUpdateActivity;
import com.obrino.HomeActivity;
import com.obrino.MenuActivity;
import com.obrino.PaywallActivity;
import com.obrino.SplashActivity;
import com.obrino.TrampolineActivity;
import com.obrino.TranslationActivity;
import com.obrino.screen.chathistory.ui.ChatHistoryActivity;

public final class ActivityInjectorImpl
    extends ActivityInjectorSet {
  /**
   * Handed to FragmentCBuilder so each fragment component can reach this activity component.
   */
  public final ActivityInjectorImpl self = this;
  public final ApplicationComponent applicationCImpl;
  public final ActivityRetainedCImpl activityRetainedCImpl;

  /**
   * Both arguments are stored as given and used by every later call, so they must already be
   * built.
   */
  public ActivityInjectorImpl(ApplicationComponent applicationCImpl,
      ActivityRetainedCImpl activityRetainedCImpl) {
    this.applicationCImpl = applicationCImpl;
    this.activityRetainedCImpl = activityRetainedCImpl;

  }

  @Override
  public ApplicationComponent applicationCImpl() {
    return applicationCImpl;
  }

  /**
   * Has no body, so calling it fills no fields.
   */
  @Override
  public void inject() {
  }

  /**
   * The three fields come from three different sources: a method, a provider and another method.
   * Keep each source when editing one line.
   */
  @Override
  public void injectChat(ChatActivity chatActivity) {
    chatActivity.eventTracker = applicationCImpl.eventTracker();
    chatActivity.subscriptionManager = applicationCImpl.subscriptionManagerProvider.get();
    chatActivity.userRepository = applicationCImpl.userRepository();
  }

  @Override
  public void injectConsent(ConsentActivity consentActivity) {
    consentActivity.eventTracker = applicationCImpl.eventTracker();
    // The field named consentNavigator takes the abValues provider's value, the same source that
    // fills abValues in injectSplash and injectMenu.
    consentActivity.consentNavigator = applicationCImpl.abValuesProvider.get();
  }

  @Override
  public void injectChatHistoryActivity(
      ChatHistoryActivity chatHistoryActivity) {
    chatHistoryActivity.subscriptionManager = applicationCImpl.subscriptionManagerProvider.get();
    chatHistoryActivity.eventTracker = applicationCImpl.eventTracker();
  }

  @Override
  public void injectForceUpdate(ForceUpdateActivity forceUpdateActivity) {
    forceUpdateActivity.eventTracker = applicationCImpl.eventTracker();
  }

  @Override
  public void injectHome(HomeActivity homeActivity) {
    homeActivity.subscriptionManager = applicationCImpl.subscriptionManagerProvider.get();
    homeActivity.eventTracker = applicationCImpl.eventTracker();
  }

  @Override
  public void injectTranslation(TranslationActivity translationActivity) {
    translationActivity.subscriptionManager = applicationCImpl.subscriptionManagerProvider.get();
    translationActivity.eventTracker = applicationCImpl.eventTracker();
    // The field named helper takes userRepository(), the same value that injectChat puts in its
    // userRepository field.
    translationActivity.helper = applicationCImpl.userRepository();
  }

  @Override
  public void injectSplash(SplashActivity splashActivity) {
    // Here appSettings takes appRepository() while appRepository takes appRepositoryProvider.get().
    // Match by the right-hand side when changing bindings.
    splashActivity.appSettings = applicationCImpl.appRepository();
    splashActivity.subscriptionManager = applicationCImpl.subscriptionManagerProvider.get();
    splashActivity.appRepository = applicationCImpl.appRepositoryProvider.get();
    splashActivity.abValues = applicationCImpl.abValuesProvider.get();
  }

  @Override
  public void injectTrampoline(TrampolineActivity trampolineActivity) {
    // Every value here comes from a provider's get(); none goes through a method on the component.
    trampolineActivity.appRepository = applicationCImpl.appRepositoryProvider.get();
    trampolineActivity.tokenManager = applicationCImpl.tokenManagerProvider.get();
    trampolineActivity.appScope = applicationCImpl.appScopeProvider.get();
    trampolineActivity.proxyManager = applicationCImpl.proxyManagerProvider.get();
  }

  @Override
  public void injectMenu(MenuActivity menuActivity) {
    menuActivity.subscriptionManager = applicationCImpl.subscriptionManagerProvider.get();
    menuActivity.abValues = applicationCImpl.abValuesProvider.get();
    menuActivity.eventTracker = applicationCImpl.eventTracker();
    menuActivity.aiFriendsRepository = applicationCImpl.aiFriendsRepositoryProvider.get();
  }

  @Override
  public void injectPaywall(PaywallActivity paywallActivity) {
    paywallActivity.eventTracker = applicationCImpl.eventTracker();
  }

  /**
   * Has no body, like inject().
   */
  @Override
  public void injectNoOpB() {
  }

  @Override
  public FragmentCBuilder newFragmentCBuilder() {
    // Passes self so that fragment components are tied to this activity component.
    return new FragmentCBuilder(applicationCImpl, activityRetainedCImpl, self);
  }

  /**
   * Gathers the view-model class names into a set of keys and pairs it with a builder for
   * view-model components. Hilt's factory-factory takes both, and only view models whose names are
   * in the set get their dependencies from these components.
   */
  @Override
  public dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.InternalFactoryFactory viewModelFactories() {
    // These fifteen names go into slots 6 through 20, after the six set below.
    String[] additionalViewModelClasses = {"com.obrino.screen.main.MainViewModel",
        "com.obrino.screen.menu.viewModel.MenuSharedViewModel",
        "com.obrino.screen.menu.MenuViewModel", "com.obrino.screen.onboarding.OnboardingViewModel",
        "com.obrino.screen.paywall.PaywallViewModel", "com.obrino.screen.splash.SplashViewModel",
        "com.obrino.screen.translation.TranslationViewModel",
        "com.obrino.screen.specialoffer.SpecialOfferViewModel", "com.obrino.screen.settings.SettingsViewModel",
        "com.obrino.screen.settings.language.SettingLanguageViewModel", "com.obrino.ocr.OCRSubscriptionViewModel",
        "com.obrino.screen.chat.dialoggpt4.DialogGptViewModel", "com.obrino.screen.writer.chat.FairyChatViewModel",
        "com.obrino.screen.topic.TopicViewModel", "com.obrino.screen.aitask.AiTasksViewModel"};
    // The length 21 is 6 named slots plus the 15 copied names. Adding a name means changing this
    // size, the copy count and the 21 passed below.
    Object[] viewModelClasses = new Object[21];
    viewModelClasses[0] = "com.obrino.screen.chathistory.ChatHistoryViewModel";
    viewModelClasses[1] = "com.obrino.screen.chat.ChatViewModel";
    viewModelClasses[2] = "com.obrino.screen.consent.ConsentViewModel";
    viewModelClasses[3] = "com.obrino.screen.home.HomeViewModel";
    viewModelClasses[4] = "com.obrino.screen.translation.languageselection.LanguageSelectionViewModel";
    viewModelClasses[5] = "com.obrino.screen.login.LoginViewModel";
    // Copies all 15 extra names into indices 6 to 20. A wrong count either leaves nulls or throws
    // IndexOutOfBoundsException.
    System.arraycopy(additionalViewModelClasses, 0, viewModelClasses, 6, 15);
    // The 21 here must match the array length above.
    com.google.common.collect.ImmutableSet<String> viewModelKeys = com.google.common.collect.ImmutableSet.copyOf(java.util.Arrays.copyOf(viewModelClasses, 21, String[].class));
    ViewModelCBuilder viewModelCBuilder = new ViewModelCBuilder(
        applicationCImpl,
        activityRetainedCImpl);
    return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(viewModelKeys, viewModelCBuilder);
  }
}
