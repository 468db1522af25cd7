/*
 * Immutable data class pairing a string name with a boolean value.
 */
package gatekeeper

data class GateKeeper(
    val name: String,
    val value: Boolean
)
