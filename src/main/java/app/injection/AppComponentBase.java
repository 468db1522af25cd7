package app.injection;

/**
 * Marker base that adds no members beyond its two interfaces.
 */
public abstract class AppComponentBase implements ka.d_2.a_2, na.a_2 {}
