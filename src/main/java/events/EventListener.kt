/*
 * Receives Events that a screen is told of.
 */
package events

interface EventListener {
    fun onEventReceived(event: Event)
}
