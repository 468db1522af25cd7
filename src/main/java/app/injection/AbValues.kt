package app.injection

/**
 * The app's configuration use case. Screens only hold it; ConsentNavigator is the same object as
 * the consent screen names it.
 */
class AbValues

typealias ConsentNavigator = AbValues
