package app.injection;

public final class ActivityRetainedCImpl extends ServiceInjectorSet {
    public final ActivityRetainedCImpl self = this;
    public final ApplicationComponent applicationCImpl;
    public pa.a_2<ga.a_2> provider;

    public ActivityRetainedCImpl(
            ApplicationComponent applicationCImpl
    ) {

        this.applicationCImpl = applicationCImpl;
        initialize();

    }

  @SuppressWarnings("unchecked")
  private void initialize() {
    // Created once in the constructor. getProvidedValue always reads through this provider.
    this.provider = oa.a_2.a(new NewInstanceProvider<ga.a_2>());
  }

  @Override
  public ga.a_2 getProvidedValue() {
    return provider.get();
  }

  public static final class NewInstanceProvider<T> implements pa.a_2<T> {
    @Override
    public T get() {
      // Builds a new object on every call. Any reuse depends on the wrapping applied in
      // initialize.
      return (T)  new ka.e_2();
    }
  }

    @Override
    public ActivityComponentHolder newViewModelComponent() {
        return new ActivityComponentHolder(applicationCImpl, self);
    }
}
