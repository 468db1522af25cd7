/*
 * Exposes the activity-retained component to Hilt's managers. The activity component builder and
 * the retained lifecycle are each reached through an entry point method that forwards to an
 * abstract accessor the concrete component supplies.
 */
package app.injection;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;

/**
 * The activity-retained component's entry points, as Hilt's managers look them up.
 */
public abstract class ActivityRetainedComponentBase implements ActivityRetainedComponent, dagger.hilt.internal.GeneratedComponent,
    ActivityComponentManager.ActivityComponentBuilderEntryPoint,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint {

  public abstract ActivityRetainedLifecycle retainedLifecycle();

  public abstract ActivityCBuilder newActivityCBuilder();

  /**
   * Each activity asks the retained component here for the builder of its own activity component.
   */
  @Override
  public ActivityComponentBuilder activityComponentBuilder() {
    return newActivityCBuilder();
  }

  @Override
  public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
    return retainedLifecycle();
  }
}
