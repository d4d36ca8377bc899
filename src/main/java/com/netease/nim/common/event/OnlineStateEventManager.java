package com.netease.nim.common.event;

import com.netease.nim.uikit.impl.NimUIKitImpl;

/**
 * Online state of the peers, as the UIKit's online-state provider reports it.
 */
public class OnlineStateEventManager {

    /** What the online-state provider shows for a peer logged in on the web client. */
    static final String WEB_ONLINE = "Web在线";

    /** True when the peer is online on the web client (online state switched on). */
    public static boolean isWebOnline(String account) {
        return NimUIKitImpl.enableOnlineState()
                && WEB_ONLINE.equals(NimUIKitImpl.getOnlineStateContentProvider().getDetailDisplay(account));
    }
}
