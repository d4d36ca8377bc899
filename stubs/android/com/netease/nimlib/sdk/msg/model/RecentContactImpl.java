/* Stand-in for the NetEase IM SDK (not served by any registry): the recent-list entry of one session,
 * kept by MsgServiceImpl: its newest stored message, its unread count and the app's extension. */
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.Map;

public class RecentContactImpl implements RecentContact {

    private final String contactId;
    private final SessionTypeEnum sessionType;
    private IMMessage message;
    private int unreadCount;
    private Map<String, Object> extension;

    public RecentContactImpl(IMMessage message) {
        contactId = message.getSessionId();
        sessionType = message.getSessionType();
        this.message = message;
    }

    public void setMessage(IMMessage message) {
        this.message = message;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    @Override
    public String getContactId() {
        return contactId;
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    @Override
    public String getRecentMessageId() {
        return message.getUuid();
    }

    @Override
    public MsgTypeEnum getMsgType() {
        return message.getMsgType();
    }

    @Override
    public String getContent() {
        return message.getContent();
    }

    @Override
    public MsgAttachment getAttachment() {
        return message.getAttachment();
    }

    @Override
    public void setMsgStatus(MsgStatusEnum status) {
        message.setStatus(status);
    }

    @Override
    public int getUnreadCount() {
        return unreadCount;
    }

    @Override
    public long getTime() {
        return message.getTime();
    }

    @Override
    public long getTag() {
        return 0; // nothing pins a session here
    }

    @Override
    public Map<String, Object> getExtension() {
        return extension;
    }

    @Override
    public void setExtension(Map<String, Object> extension) {
        this.extension = extension;
    }
}
