/*
 * Fragment component whose inject methods Hilt calls to set a fragment's fields, most of them from
 * accessors on the application component. FragmentCBuilder.build() makes one instance per call,
 * holding the application and activity components. It keeps no view-model factories of its own and
 * returns the activity component's instead. Each inject method only assigns fields, and nothing is
 * cached here, so every call reads the accessors again.
 */
package app.injection;

import app.menu.flows.HistoryFragmentComponent;
import app.menu.flows.LorvaRioComponent;
import com.obrino.AiTasksFragment;
import com.obrino.ocr.OCRRateDialogFragment;
import com.obrino.screen.menu.fragments.AiWriterFragment;
import com.obrino.screen.menu.fragments.HistoryFragment;
import com.obrino.screen.menu.fragments.HomeFragment;
import com.obrino.screen.menu.fragments.IdeaFragment;
import com.obrino.screen.menu.fragments.LorvaRioFragment;
import com.obrino.screen.chat.dialoggpt4.DialogGpt4ChatFragment;
import com.obrino.screen.chat.dialoggpt4.Gpt4BottomSheet;
import com.obrino.screen.writer.chat.FirstChatFairyFragment;
import com.obrino.ocr.OCRSubscriptionDialogFragment;
import com.obrino.ocr.ScanImageBottomSheet;
import com.obrino.screen.translation.fragments.TranslationFragment;
import com.obrino.screen.translation.fragments.TranslationFragmentInjector;
import com.obrino.screen.translation.fragments.TranslationHistoryFragment;
import com.obrino.screen.translation.fragments.TranslationHistoryFragmentInjector;

import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import di.AiWriterFragmentInjector;
import injector.DialogGpt4ChatFragmentInjector;
import injector.Gpt4BottomSheetInjector;
import m8.FirstChatFairyFragment_GeneratedInjector;
import menu.HomeFragmentInjector;
import menu.IdeaFragmentInjector;
import ocrsupport.RateFragmentInjector;
import ocrsupport.ScanFragmentInjector;
import ocrsupport.SubscriptionFragmentInjector;
import utils.ImagePicker;

/**
 * The fragment component: one injector per fragment, each setting the fragment's fields from the
 * application component.
 */
public final class FragmentInjectorImpl implements FragmentComponent, dagger.hilt.internal.GeneratedComponent,
    DefaultViewModelFactories.FragmentEntryPoint, RateFragmentInjector, ScanFragmentInjector,
    SubscriptionFragmentInjector, TranslationFragmentInjector, TranslationHistoryFragmentInjector,
    DialogGpt4ChatFragmentInjector, Gpt4BottomSheetInjector, FirstChatFairyFragment_GeneratedInjector,
    HomeFragmentInjector, IdeaFragmentInjector, HistoryFragmentComponent, LorvaRioComponent, AiWriterFragmentInjector,
    app.FragmentComponent {
  /**
   * Source of every injected field except ScanImageBottomSheet's image picker.
   */
  private final ApplicationComponent applicationCImpl;
  /**
   * Kept only to hand out the activity's view-model factories.
   */
  private final ActivityInjectorImpl activityCImpl;

  public FragmentInjectorImpl(ApplicationComponent applicationCImpl, ActivityInjectorImpl activityCImpl) {
    this.applicationCImpl = applicationCImpl;
    this.activityCImpl = activityCImpl;
  }

  @Override
  public void inject(OCRRateDialogFragment fragment) {
    // OCRRateDialogFragment and TranslationHistoryFragment need only the event tracker.
    fragment.eventTracker = applicationCImpl.eventTracker();
  }

  @Override
  public void inject(ScanImageBottomSheet fragment) {
    // The picker is built on each injection from the fragment's own context. requireContext throws
    // IllegalStateException while the fragment is detached, so this must run only after attach.
    fragment.imagePicker = new ImagePicker(fragment.requireContext());
  }

  @Override
  public void inject(OCRSubscriptionDialogFragment fragment) {
    fragment.subscriptionManager = applicationCImpl.subscriptionManager();
    fragment.eventTracker = applicationCImpl.eventTracker();
  }

  @Override
  public void inject(TranslationFragment fragment) {
    // TranslationFragment is the only fragment here that also gets the user repository.
    fragment.eventTracker = applicationCImpl.eventTracker();
    fragment.subscriptionManager = applicationCImpl.subscriptionManager();
    fragment.userRepository = applicationCImpl.userRepository();
  }

  @Override
  public void inject(TranslationHistoryFragment fragment) {
    fragment.eventTracker = applicationCImpl.eventTracker();
  }

  @Override
  public void inject(DialogGpt4ChatFragment fragment) {
    // DialogGpt4ChatFragment, Gpt4BottomSheet, HistoryFragment, AiWriterFragment and
    // OCRSubscriptionDialogFragment all get the same pair: the tracker and the subscription
    // manager.
    fragment.eventTracker = applicationCImpl.eventTracker();
    fragment.subscriptionManager = applicationCImpl.subscriptionManager();
  }

  @Override
  public void inject(Gpt4BottomSheet fragment) {
    fragment.subscriptionManager = applicationCImpl.subscriptionManager();
    fragment.eventTracker = applicationCImpl.eventTracker();
  }

  @Override
  public void injectFirstChatFairyFragment(FirstChatFairyFragment fragment) {
  }

  @Override
  public void inject(HomeFragment fragment) {
    fragment.eventTracker = applicationCImpl.eventTracker();
    // HomeFragment, IdeaFragment and AiTasksFragment get identical fields: the tracker and the app
    // repository.
    fragment.appRepository = applicationCImpl.appRepository();
  }

  @Override
  public void inject(IdeaFragment fragment) {
    fragment.eventTracker = applicationCImpl.eventTracker();
    fragment.appRepository = applicationCImpl.appRepository();
  }

  @Override
  public void inject(HistoryFragment fragment) {
    fragment.eventTracker = applicationCImpl.eventTracker();
    fragment.subscriptionManager = applicationCImpl.subscriptionManager();
  }

  @Override
  public void inject(LorvaRioFragment fragment) {
    // LorvaRioFragment is the only fragment that gets the tracker, the app repository and the
    // subscription manager together.
    fragment.eventTracker = applicationCImpl.eventTracker();
    fragment.appRepository = applicationCImpl.appRepository();
    fragment.subscriptionManager = applicationCImpl.subscriptionManager();
  }

  @Override
  public void injectAiWriterFragment(AiWriterFragment fragment) {
    fragment.subscriptionManager = applicationCImpl.subscriptionManager();
    fragment.eventTracker = applicationCImpl.eventTracker();
  }

  @Override
  public void injectAiTasksFragment(AiTasksFragment fragment) {
    fragment.eventTracker = applicationCImpl.eventTracker();
    fragment.appRepository = applicationCImpl.appRepository();
  }

  @Override
  public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
    // Fragments resolve view models through the activity component's factory set, so a fragment
    // sees the same view models as its activity.
    return activityCImpl.viewModelFactories();
  }
}
