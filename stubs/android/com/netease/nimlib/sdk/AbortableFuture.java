/* Stand-in for the NetEase IM SDK (not served by any registry): a pending result of a request the SDK lets the app abort; nothing here aborts one. */
package com.netease.nimlib.sdk;

public interface AbortableFuture<T> extends InvocationFuture<T> {
}
