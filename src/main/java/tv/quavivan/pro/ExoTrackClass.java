/*
 * Declares an empty class with no fields or methods.
 */
package tv.quavivan.pro;

public class ExoTrackClass {}
