package com.zenvator.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * EditText that removes emoji from whatever is typed or pasted, and whatever matches the regex
 * given to setFilter.
 */
public class ContainsEmojiEditText extends EditText {

    private static final String EMOJI = "[\\x{10000}-\\x{10FFFF}\\u2600-\\u27BF]";

    private Pattern pattern = Pattern.compile(EMOJI);

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each deletion comes back here, until nothing matches.
                Matcher matcher = pattern.matcher(s);
                if (matcher.find()) {
                    s.delete(matcher.start(), matcher.end());
                }
            }
        });
    }

    /**
     * Also removes the characters matching regex from later input.
     */
    public void setFilter(String regex) {
        pattern = Pattern.compile(EMOJI + "|" + regex);
    }
}
