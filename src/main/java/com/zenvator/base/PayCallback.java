package com.zenvator.base;

/**
 * Callback with the result of a payment.
 */
public interface PayCallback<T> {
    void onResult(T result);
}
