/* Stand-in for the NetEase IM SDK (not served by any registry): an event listener registered with the SDK. */
package com.netease.nimlib.sdk;

import java.io.Serializable;

public interface Observer<T> extends Serializable {

    void onEvent(T event);
}
