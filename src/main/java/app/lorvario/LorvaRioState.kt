/*
 * Immutable holder for a list of LorvaRio entries, empty by default.
 */
package app.lorvario

data class LorvaRioState(
    val list: List<LorvaRio> = emptyList()
)
