package com.jaldalix.gpstracker.utils;

import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

/**
 * Error messages for a form's required fields. A screen registers its fields once, checks them
 * itself when the user saves, and calls setError on the first field that fails.
 */
public class InputControl {

    /**
     * Keyed by the field instance. Registering a field again replaces its message, and a field
     * never registered gets a null message, which clears its error.
     */
    private final Map<EditText, String> messages = new HashMap<>();

    /**
     * Registers a required field. The message also covers a value that is there but invalid, as
     * for the phone and email fields.
     */
    public void Required(EditText field) {
        messages.put(field, "Please enter a valid value");
    }

    /**
     * Registers a required name or title field.
     */
    public void RequiredTitle(EditText field) {
        messages.put(field, "Please enter a name");
    }

    /**
     * Shows the field's message on it and moves the focus there.
     */
    public void setError(EditText field) {
        field.setError(messages.get(field));
        field.requestFocus();
    }
}
