package app.settings

/** The app settings are the "app" store that AppRepository keeps. */
typealias AppSettings = app.repository.AppRepository
