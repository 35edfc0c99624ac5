/*
 * Declares an empty public interface with no methods.
 */
package app.prefs;

public interface PreferenceListener {
}
