package events

/**
 * Something that happened outside a screen and that the screen is told of, e.g. a closed banner.
 */
class Event
