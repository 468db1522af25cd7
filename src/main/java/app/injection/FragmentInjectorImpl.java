package app.injection;

import com.obrino.ocr.OCRRateDialogFragment;
import com.obrino.ocr.OCRSubscriptionDialogFragment;
import com.obrino.ocr.ScanImageBottomSheet;
import com.obrino.screen.translation.fragments.TranslationFragment;
import com.obrino.screen.translation.fragments.TranslationFragmentInjector;
import com.obrino.screen.translation.fragments.TranslationHistoryFragment;
import com.obrino.screen.translation.fragments.TranslationHistoryFragmentInjector;

import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import ocrsupport.RateFragmentInjector;
import ocrsupport.ScanFragmentInjector;
import ocrsupport.SubscriptionFragmentInjector;
import utils.ImagePicker;

/**
 * The fragment component: one injector per fragment, each setting the fragment's fields from the
 * application component.
 */
public final class FragmentInjectorImpl implements FragmentComponent,
    DefaultViewModelFactories.FragmentEntryPoint, RateFragmentInjector, ScanFragmentInjector,
    SubscriptionFragmentInjector, TranslationFragmentInjector, TranslationHistoryFragmentInjector {
  private final ApplicationComponent applicationCImpl;
  private final ActivityInjectorImpl activityCImpl;

  public FragmentInjectorImpl(ApplicationComponent applicationCImpl, ActivityInjectorImpl activityCImpl) {
    this.applicationCImpl = applicationCImpl;
    this.activityCImpl = activityCImpl;
  }

  @Override
  public void inject(OCRRateDialogFragment fragment) {
    fragment.eventTracker = applicationCImpl.eventTracker();
  }

  @Override
  public void inject(ScanImageBottomSheet fragment) {
    fragment.imagePicker = new ImagePicker(fragment.requireContext());
  }

  @Override
  public void inject(OCRSubscriptionDialogFragment fragment) {
    fragment.subscriptionManager = applicationCImpl.subscriptionManager();
    fragment.eventTracker = applicationCImpl.eventTracker();
  }

  @Override
  public void inject(TranslationFragment fragment) {
    fragment.eventTracker = applicationCImpl.eventTracker();
    fragment.subscriptionManager = applicationCImpl.subscriptionManager();
    fragment.userRepository = applicationCImpl.userRepository();
  }

  @Override
  public void inject(TranslationHistoryFragment fragment) {
    fragment.eventTracker = applicationCImpl.eventTracker();
  }

  @Override
  public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
    return activityCImpl.viewModelFactories();
  }
}
