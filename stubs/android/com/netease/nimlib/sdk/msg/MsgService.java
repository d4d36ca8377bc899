/* Stand-in for the NetEase IM SDK (not served by any registry): sending, storing and reading messages and the recent sessions. */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.LocalAntiSpamResult;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public interface MsgService {

    /** For setChattingAccount: no chat is open. */
    String MSG_CHATTING_ACCOUNT_NONE = "";

    InvocationFuture<Void> sendMessage(IMMessage msg, boolean resend);

    /** Sends msg as a reply in the thread of replyMsg. */
    InvocationFuture<Void> replyMessage(IMMessage msg, IMMessage replyMsg, boolean resend);

    /** Stores msg without sending it; notify: also tell the observeReceiveMessage observers. */
    InvocationFuture<Void> saveMessageToLocal(IMMessage msg, boolean notify);

    void updateIMMessageStatus(IMMessage msg);

    /** The session the user has open, or MSG_CHATTING_ACCOUNT_NONE. */
    void setChattingAccount(String account, SessionTypeEnum sessionType);

    void clearUnreadCount(String account, SessionTypeEnum sessionType);

    /** Recent sessions, newest first. */
    InvocationFuture<List<RecentContact>> queryRecentContacts();

    List<RecentContact> queryRecentContactsBlock();

    /** Stores the changes the app made to a recent session (its extension). */
    void updateRecent(RecentContact recent);

    /** Removes the session from the recent list; its messages stay. */
    void deleteRecentContact(RecentContact recent);

    /** Removes the stored messages of the session. */
    void clearChattingHistory(String account, SessionTypeEnum sessionType);

    List<IMMessage> queryMessageListByUuidBlock(List<String> uuids);

    /** Up to limit messages of the anchor's session before the anchor (QUERY_OLD);
     * an anchor that is not stored stands at its time, time 0 = now. asc: oldest first. */
    InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean asc);

    void registerCustomAttachmentParser(MsgAttachmentParser parser);

    /** Checks content against the anti-spam words; a masked hit is replaced by replacement. */
    LocalAntiSpamResult checkLocalAntiSpam(String content, String replacement);
}
