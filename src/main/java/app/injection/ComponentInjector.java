/*
 * Declares a single inject() method that takes no arguments and returns nothing.
 */
package app.injection;

public interface ComponentInjector {
    void inject();
}
