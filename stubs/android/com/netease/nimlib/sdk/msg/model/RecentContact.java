/* Stand-in for the NetEase IM SDK (not served by any registry): a session in the recent list, as its newest message shows it. */
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.Map;

public interface RecentContact {

    String getContactId();

    SessionTypeEnum getSessionType();

    String getRecentMessageId();

    MsgTypeEnum getMsgType();

    String getContent();

    MsgAttachment getAttachment();

    void setMsgStatus(MsgStatusEnum status);

    int getUnreadCount();

    long getTime();

    /** Flags of the app; bit 0 = pinned to the top. */
    long getTag();

    Map<String, Object> getExtension();

    void setExtension(Map<String, Object> extension);
}
