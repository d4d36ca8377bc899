package com.zenvator.base;

/**
 * Callback with one boolean result, e.g. whether the soft keyboard is shown.
 */
public interface BooleanCallback {
    void onResult(boolean result);
}
