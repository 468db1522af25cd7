package app.injection;

/** Onboarding has no injector: only the component and its view-model factory. */
public abstract class OnboardingActivityBase extends InjectingActivity {
}
