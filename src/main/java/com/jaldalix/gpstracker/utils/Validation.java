package com.jaldalix.gpstracker.utils;

import android.util.Patterns;
import android.widget.TextView;

/**
 * Checks the text of input fields as the user types, so screens can enable their Next buttons.
 */
public class Validation {

    /**
     * True when the field holds an email address.
     */
    public static boolean Email(TextView textView) {
        // Trimmed first, so a trailing space left by the keyboard does not fail the match.
        return Patterns.EMAIL_ADDRESS.matcher(textView.getText().toString().trim()).matches();
    }

    /**
     * True when the field holds a name: at least two characters of letters, spaces, dots,
     * apostrophes and hyphens.
     */
    public static boolean Name(TextView textView) {
        String name = textView.getText().toString().trim();
        // \p{L} takes letters of any script, so "Zoë" and "José" pass while digits fail. A single
        // letter is too short.
        return name.length() >= 2 && name.matches("[\\p{L} .'-]+");
    }
}
