/*
 * Holds two timestamps for the utility service, both defaulting to zero.
 */
package utility

data class UtilityServiceConfiguration(
    val initialConfigTime: Long = 0,
    val lastUpdateConfigTime: Long = 0
)
