/*
 * Declares no members, so concrete subclasses must implement Hilt's view-model factories entry
 * point.
 */
package app.injection;

public abstract class ViewModelComponentBase implements dagger.hilt.android.internal.lifecycle.HiltViewModelFactory.ViewModelFactoriesEntryPoint, dagger.hilt.internal.GeneratedComponent {}
