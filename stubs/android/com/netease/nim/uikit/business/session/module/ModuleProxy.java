/* Stand-in for the NetEase UIKit (not served by any registry): what the chat panels ask of the screen that holds them. */
package com.netease.nim.uikit.business.session.module;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface ModuleProxy {

    /** Sends a message the input panel made; true when it was taken. */
    boolean sendMessage(IMMessage msg);

    void onInputPanelExpand();

    void onInputPanelCollapse();

    void shouldCollapseInputPanel();

    boolean isLongClickEnabled();

    void onItemFooterClick(IMMessage message);

    void onReplyMessage(IMMessage message);

    boolean isWebOnline();
}
