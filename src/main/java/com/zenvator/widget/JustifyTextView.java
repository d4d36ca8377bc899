/*
 * Draws a single-line label one character at a time, with equal gaps chosen so the first character
 * starts at the left padding and the last ends at the right padding. When the text is too short or
 * too wide for that, the normal TextView drawing is used.
 */
package com.zenvator.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line label whose characters are spread over the whole width, so labels of different
 * lengths in one column line up at both ends.
 */
public class JustifyTextView extends TextView {

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = getText().toString();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        TextPaint paint = getPaint();
        // The text is drawn directly with the view's paint, so its colour and drawable state are
        // set here first.
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        // One character has no gap to spread, which also avoids dividing by zero; text already as
        // wide as the view is drawn normally.
        if (text.length() < 2 || paint.measureText(text) >= width) {
            super.onDraw(canvas);
            return;
        }
        // Example: width 200, three characters measuring 140 together give gaps of (200−140)/2 =
        // 30.
        float gap = (width - paint.measureText(text)) / (text.length() - 1);
        float x = getPaddingLeft();
        // Centres the baseline vertically; ascent is negative, so subtracting half of
        // ascent+descent moves the text down to the middle.
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f
                - (paint.descent() + paint.ascent()) / 2f;
        for (int i = 0; i < text.length(); i++) {
            String c = String.valueOf(text.charAt(i));
            canvas.drawText(c, x, y, paint);
            // Each character is measured on its own, so characters of different widths keep equal
            // gaps.
            x += paint.measureText(c) + gap;
        }
    }
}
