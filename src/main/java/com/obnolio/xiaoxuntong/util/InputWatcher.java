package com.obnolio.xiaoxuntong.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps characters that XmlStringSanitizer finds invalid (such as emoji) out of an input field:
 * they are removed as they are typed, and the cursor goes to the end.
 */
public class InputWatcher implements TextWatcher {
    private final EditText input;

    public InputWatcher(EditText input) {
        this.input = input;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (XmlStringSanitizer.containsInvalidXmlChar(s.toString())) {
            String filtered = XmlStringSanitizer.replaceInvalidXmlChars(s.toString(), "");
            input.setText(filtered);
            input.setSelection(filtered.length());
        }
    }
}
