/* Stand-in for the NetEase IM SDK (not served by any registry): a pending result that can be dropped. */
package com.netease.nimlib.sdk;

public interface AbortableFuture<T> extends InvocationFuture<T> {

    boolean abort();
}
