package repository

import model.TaskCategory

/**
 * Where the AI tasks come from.
 */
class ProfileRepository(
    val taskSource: TaskSource,
) {
    /**
     * The task categories, in the order the screen lists them.
     */
    class TaskSource(private val categories: List<TaskCategory>) {
        fun all(): List<TaskCategory> = categories
    }
}
