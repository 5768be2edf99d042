package com.jaldalix.gpstracker.helpers;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * A TextWatcher that checks its field after every change; the caller says how in validate.
 */
public abstract class TextValidator implements TextWatcher {
    private final TextView textView;

    public TextValidator(TextView textView) {
        this.textView = textView;
    }

    /**
     * This is called after every edit, including text set from code, with the field's full current
     * text.
     */
    public abstract void validate(TextView textView, String text);

    @Override
    public void afterTextChanged(Editable s) {
        // This reads the view's text rather than s; both hold the same content once the change is
        // done.
        validate(textView, textView.getText().toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
