/*
 * Declares the activity component's per-screen injection methods and accessors for the application
 * component, the fragment component builder and the view-model factories. The two entry point
 * methods only forward to those accessors. injectBaseActivity dispatches a BaseActivity by its
 * runtime type. The chat history screen goes through its own injector. The other listed screens
 * get eventTracker and, for the fairy screens, subscriptionManager set straight from the
 * application component.
 */
package app.injection;

import com.obrino.ChatActivity;
import com.obrino.ConsentActivity;
import com.obrino.ForceUpdateActivity;
import com.obrino.HomeActivity;
import com.obrino.MenuActivity;
import com.obrino.PaywallActivity;
import com.obrino.SettingActivity;
import com.obrino.SpecialOfferActivity;
import com.obrino.TranslationActivity;
import com.obrino.screen.chathistory.ui.ChatHistoryActivity;
import com.obrino.screen.onboarding.OnBoardingActivity;
import com.obrino.screen.writer.chat.FairyChatActivity;
import com.obrino.screen.writer.history.FairyChatHistoryActivity;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;

/**
 * The activity component: one injector per activity, the view-model factory entry point and the
 * fragment component builder.
 */
public abstract class ActivityInjectorSet implements ActivityComponent, ComponentInjector, dagger.hilt.internal.GeneratedComponent,
    DefaultViewModelFactories.ActivityEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint,
    TrampolineActivityInjector, SplashActivityInjector {

  public abstract void injectChat(ChatActivity chatActivity);

  public abstract void injectConsent(ConsentActivity consentActivity);

  public abstract void injectChatHistoryActivity(ChatHistoryActivity chatHistoryActivity);

  public abstract void injectForceUpdate(ForceUpdateActivity forceUpdateActivity);

  public abstract void injectHome(HomeActivity homeActivity);

  public abstract void injectTranslation(TranslationActivity translationActivity);

  public abstract void injectMenu(MenuActivity menuActivity);

  public abstract void injectPaywall(PaywallActivity paywallActivity);

  public abstract void injectNoOpB();

  /**
   * Gives injectBaseActivity the app-wide objects; the application component's eventTracker() and
   * subscriptionManager() return their cached instances.
   */
  public abstract ApplicationComponent applicationCImpl();

  public abstract FragmentCBuilder newFragmentCBuilder();

  public abstract DefaultViewModelFactories.InternalFactoryFactory viewModelFactories();

  /** Injects a screen built on app.BaseActivity, by its type. */
  public void injectBaseActivity(app.BaseActivity activity) {
    // Checks run in order and stop at the first match, and a BaseActivity of any other type is
    // left uninjected with no error.
    if (activity instanceof ChatHistoryActivity) {
      injectChatHistoryActivity((ChatHistoryActivity) activity);
    } else if (activity instanceof OnBoardingActivity) {
      ((OnBoardingActivity) activity).eventTracker = applicationCImpl().eventTracker();
    } else if (activity instanceof SpecialOfferActivity) {
      ((SpecialOfferActivity) activity).eventTracker = applicationCImpl().eventTracker();
    } else if (activity instanceof FairyChatActivity) {
      ((FairyChatActivity) activity).eventTracker = applicationCImpl().eventTracker();
      ((FairyChatActivity) activity).subscriptionManager = applicationCImpl().subscriptionManager();
    } else if (activity instanceof FairyChatHistoryActivity) {
      ((FairyChatHistoryActivity) activity).subscriptionManager = applicationCImpl().subscriptionManager();
      ((FairyChatHistoryActivity) activity).eventTracker = applicationCImpl().eventTracker();
    } else if (activity instanceof SettingActivity) {
      ((SettingActivity) activity).eventTracker = applicationCImpl().eventTracker();
    }
  }

  /**
   * Hilt's fragment component manager reaches the fragment component builder through this entry
   * point, which forwards to newFragmentCBuilder.
   */
  @Override
  public FragmentComponentBuilder fragmentComponentBuilder() {
    return newFragmentCBuilder();
  }

  /**
   * The activity's default view-model factory is looked up here and comes from viewModelFactories.
   */
  @Override
  public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
    return viewModelFactories();
  }
}
