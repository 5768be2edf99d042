/* Stand-in for the Places SDK's AutocompleteActivityMode
 * (com.google.android.libraries.places.widget.model): how the autocomplete screen is shown. */
package com.google.android.libraries.places.widget.model;

/**
 * The stand-in's screen is always full screen; the mode is accepted for the callers.
 */
public enum AutocompleteActivityMode {
    FULLSCREEN
}
