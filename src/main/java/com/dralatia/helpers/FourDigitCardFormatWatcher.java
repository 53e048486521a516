package com.dralatia.helpers;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shows a card number in groups of four separated by single spaces, e.g. "1234 5678 9012". The
 * number is read back by removing the spaces.
 */
public class FourDigitCardFormatWatcher implements TextWatcher {

    private static final char SPACE = ' ';
    private static final int GROUP = 4;

    /**
     * The field changes again while this formats it; that change is let through untouched.
     */
    private boolean formatting = false;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Drops every space and puts one before each fifth, ninth... character, never at the end, so
     * deleting back over a space works.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        StringBuilder formatted = new StringBuilder();
        int count = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == SPACE) {
                continue;
            }
            if (count > 0 && count % GROUP == 0) {
                formatted.append(SPACE);
            }
            formatted.append(c);
            count++;
        }
        if (!formatted.toString().equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), formatted);
            formatting = false;
        }
    }
}
