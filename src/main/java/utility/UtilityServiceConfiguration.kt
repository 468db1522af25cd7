package utility

data
/**
 * Both times default to 0; equality compares both fields.
 */
class UtilityServiceConfiguration(
    val initialConfigTime: Long = 0,
    val lastUpdateConfigTime: Long = 0
)
