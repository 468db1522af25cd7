package app.common

/** Event parameters shared by the click handlers. */
object AnalyticsParams {
    /** No parameters. */
    @JvmField
    val DEFAULT: Map<String, String> = emptyMap()
}
