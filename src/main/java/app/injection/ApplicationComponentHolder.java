/*
 * Holds one application component in a final field set by the constructor.
 */
package app.injection;

public final class ApplicationComponentHolder {
  public final ApplicationComponent applicationCImpl;

  public ApplicationComponentHolder(ApplicationComponent applicationCImpl) {
    this.applicationCImpl = applicationCImpl;
  }
}
