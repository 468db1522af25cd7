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

/**
 * Field injector for each activity. Every value comes from applicationCImpl, either through
 * appRepository() or through a provider's get().
 */
public final class ActivityInjectorImpl
    extends ActivityInjectorSet {
  public final ActivityInjectorImpl self = this;
  public final ApplicationComponent applicationCImpl;
  public final ActivityRetainedCImpl activityRetainedCImpl;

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
   * Nothing to inject for this entry.
   */
  @Override
  public void inject() {
  }

  @Override
  public void injectChat(ChatActivity chatActivity) {
    chatActivity.eventTracker = applicationCImpl.eventTracker();
    chatActivity.subscriptionManager = applicationCImpl.subscriptionManagerProvider.get();
    chatActivity.userRepository = applicationCImpl.userRepository();
  }

  @Override
  public void injectConsent(ConsentActivity consentActivity) {
    consentActivity.eventTracker = applicationCImpl.eventTracker();
    consentActivity.consentNavigator = applicationCImpl.configUsecaseProvider.get();
  }

  @Override
  public void injectChatHistoryActivity(
      ChatHistoryActivity chatHistoryActivity) {
    chatHistoryActivity.subscriptionManager = applicationCImpl.subscriptionManagerProvider.get();
    chatHistoryActivity.appRepository = applicationCImpl.appRepository();
  }

  @Override
  public void injectForceUpdate(ForceUpdateActivity forceUpdateActivity) {
    forceUpdateActivity.eventTracker = applicationCImpl.eventTracker();
  }

  @Override
  public void injectHome(HomeActivity homeActivity) {
    // prefsUseCase is filled from the same provider that other activities use for
    // subscriptionManager.
    homeActivity.prefsUseCase = applicationCImpl.subscriptionManagerProvider.get();
    homeActivity.appRepository = applicationCImpl.appRepository();
  }

  @Override
  public void injectTranslation(TranslationActivity translationActivity) {
    translationActivity.subscriptionManager = applicationCImpl.subscriptionManagerProvider.get();
    translationActivity.eventTracker = applicationCImpl.eventTracker();
    translationActivity.helper = applicationCImpl.userRepository();
  }

  @Override
  public void injectSplash(SplashActivity splashActivity) {
    // Here appSettings takes appRepository() while appRepository takes appRepositoryProvider.get().
    // Match by the right-hand side when changing bindings.
    splashActivity.appSettings = applicationCImpl.appRepository();
    splashActivity.subscriptionManager = applicationCImpl.subscriptionManagerProvider.get();
    splashActivity.appRepository = applicationCImpl.appRepositoryProvider.get();
    splashActivity.abValues = applicationCImpl.configUsecaseProvider.get();
  }

  @Override
  public void injectTrampoline(TrampolineActivity trampolineActivity) {
    trampolineActivity.appRepository = applicationCImpl.appRepositoryProvider.get();
    trampolineActivity.tokenManager = applicationCImpl.tokenManagerProvider.get();
    trampolineActivity.appScope = applicationCImpl.appScopeProvider.get();
    trampolineActivity.proxyManager = applicationCImpl.proxyManagerProvider.get();
  }

  @Override
  public void injectMenu(MenuActivity menuActivity) {
    menuActivity.subscriptionManager = applicationCImpl.subscriptionManagerProvider.get();
    menuActivity.abValues = applicationCImpl.configUsecaseProvider.get();
    menuActivity.appRepository = applicationCImpl.appRepository();
    menuActivity.sharedPrefs = applicationCImpl.sharedPrefsProvider.get();
  }

  @Override
  public void injectPaywall(PaywallActivity paywallActivity) {
    paywallActivity.eventTracker = applicationCImpl.eventTracker();
  }

  /**
   * Nothing to inject for this entry.
   */
  @Override
  public void injectNoOpB() {
  }

  @Override
  public ActivityComponentBuilder newActivityComponentBuilder() {
    // Every builder made here shares this instance as its activity component.
    return new ActivityComponentBuilder(applicationCImpl, activityRetainedCImpl, self);
  }

  @Override
  public dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.InternalFactoryFactory viewModelFactories() {
    // These thirteen names go into slots 6 through 18, after the six set below.
    String[] additionalViewModelClasses = {"com.obrino.screen.main.MainViewModel",
        "com.obrino.screen.menu.viewModel.MenuSharedViewModel",
        "com.obrino.screen.menu.MenuViewModel", "com.obrino.screen.onboarding.OnboardingViewModel",
        "com.obrino.screen.paywall.PaywallViewModel", "com.obrino.screen.splash.SplashViewModel",
        "com.obrino.screen.translation.TranslationViewModel",
        "com.obrino.screen.specialoffer.SpecialOfferViewModel", "com.obrino.screen.settings.SettingsViewModel",
        "com.obrino.screen.settings.language.SettingLanguageViewModel", "com.obrino.ocr.OCRSubscriptionViewModel",
        "com.obrino.screen.chat.dialoggpt4.DialogGptViewModel", "com.obrino.screen.writer.chat.FairyChatViewModel"};
    // The length 19 is 6 named slots plus the 13 copied names. Adding a name means changing this
    // size, the copy count and the 19 passed below.
    Object[] viewModelClasses = new Object[19];
    viewModelClasses[0] = "com.obrino.screen.chathistory.ChatHistoryViewModel";
    viewModelClasses[1] = "com.obrino.screen.chat.ChatViewModel";
    viewModelClasses[2] = "com.obrino.screen.consent.ConsentViewModel";
    viewModelClasses[3] = "com.obrino.screen.home.HomeViewModel";
    viewModelClasses[4] = "com.obrino.screen.translation.languageselection.LanguageSelectionViewModel";
    viewModelClasses[5] = "com.obrino.screen.login.LoginViewModel";
    // Copies all 13 extra names into indices 6 to 18. A wrong count either leaves nulls or throws
    // IndexOutOfBoundsException.
    System.arraycopy(additionalViewModelClasses, 0, viewModelClasses, 6, 13);
    // The 19 here must match the array length above.
    com.google.common.collect.ImmutableSet<String> viewModelKeys = com.google.common.collect.ImmutableSet.copyOf(java.util.Arrays.copyOf(viewModelClasses, 19, String[].class));
    FragmentComponentBuilder fragmentComponentBuilder = new FragmentComponentBuilder(
        applicationCImpl,
        activityRetainedCImpl);
    return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(viewModelKeys, fragmentComponentBuilder);
  }
}
