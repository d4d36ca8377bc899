package com.zenvator.education.view;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets an amount take at most two decimals.
 */
public class DecimalInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length());
        return result.matches("\\d*(\\.\\d{0,2})?") ? null : "";
    }
}
