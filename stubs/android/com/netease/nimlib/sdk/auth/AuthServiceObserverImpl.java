/* Stand-in for the NetEase IM SDK (not served by any registry): the online-status observers. */
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

import java.util.ArrayList;
import java.util.List;

public class AuthServiceObserverImpl implements AuthServiceObserver {

    private final List<Observer<StatusCode>> observers = new ArrayList<>();

    @Override
    public synchronized void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        if (register) {
            observers.add(observer);
        } else {
            observers.remove(observer);
        }
    }

    void onStatus(StatusCode code) {
        List<Observer<StatusCode>> copy;
        synchronized (this) {
            copy = new ArrayList<>(observers);
        }
        // A copy, as an observer may unregister itself while it is told.
        for (Observer<StatusCode> observer : copy) {
            observer.onEvent(code);
        }
    }
}
