package com.zenvator.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.List;

/**
 * Wheel of text items. It keeps the selected position; turning the wheel reports the new position
 * to the listener, setting it from code does not.
 */
public class WheelPicker extends NumberPicker {

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * The selected position stays, moved back to the last item when the list got shorter.
     */
    public void setData(List<String> data) {
        setDisplayedValues(null);
        setMaxValue(Math.max(data.size() - 1, 0));
        setDisplayedValues(data.isEmpty() ? new String[]{""} : data.toArray(new String[0]));
        setWrapSelectorWheel(false);
    }

    public void setSelectedItemPosition(int position) {
        setValue(position);
    }

    public int getCurrentItemPosition() {
        return getValue();
    }

    /**
     * The wheel sizes itself to its items, so the widest text needs no measuring.
     */
    public void setMaximumWidthText(String text) {
    }

    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                listener.onItemSelected(WheelPicker.this, newVal);
            }
        });
    }

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, int position);
    }
}
