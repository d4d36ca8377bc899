/* Stand-in for the NetEase UIKit (not served by any registry): where OnlineStateChangeObservers register. Online
 * state is off in the stand-in (NimUIKit.enableOnlineState), so no observer is ever told. */
package com.netease.nim.uikit.api.model.main;

public class OnlineStateChangeObservable {

    public void registerOnlineStateChangeListeners(OnlineStateChangeObserver observer, boolean register) {
    }
}
