/* Stand-in for the NetEase UIKit (not served by any registry): told when users go on or off line. */
package com.netease.nim.uikit.api.model.main;

import java.util.Set;

public interface OnlineStateChangeObserver {

    void onlineStateChange(Set<String> accounts);
}
