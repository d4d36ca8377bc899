/* Stand-in for the NetEase IM SDK (not served by any registry): there is no IM server and no other side,
 * so the messages of every session are kept in memory in the order they were stored, and the recent list
 * holds one entry per session: its newest message and the count of its received messages not yet read.
 * Events go to the MsgServiceObserve observers on the main looper. receive(IMMessage) delivers what
 * the other side would send: the hook for tests and runs. */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.InvocationFutureImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.IMMessageImpl;
import com.netease.nimlib.sdk.msg.model.LocalAntiSpamResult;
import com.netease.nimlib.sdk.msg.model.MsgThreadOption;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.RecentContactImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MsgServiceImpl implements MsgService {

    private final List<IMMessage> messages = new ArrayList<>();
    private final Map<String, RecentContactImpl> recents = new HashMap<>();
    private MsgAttachmentParser parser;
    private String chattingAccount = MSG_CHATTING_ACCOUNT_NONE;
    private SessionTypeEnum chattingType = SessionTypeEnum.None;

    private static MsgServiceObserveImpl observers() {
        return (MsgServiceObserveImpl) NIMClient.getService(MsgServiceObserve.class);
    }

    private static String key(String account, SessionTypeEnum sessionType) {
        return sessionType + "/" + account;
    }

    private static boolean inSession(IMMessage message, String account, SessionTypeEnum sessionType) {
        return message.getSessionType() == sessionType && message.getSessionId().equals(account);
    }

    private static InvocationFuture<Void> done() {
        InvocationFutureImpl<Void> future = new InvocationFutureImpl<>();
        future.success(null);
        return future;
    }

    /** Stores the message now (once, however often it is stored) and makes it its session's newest. */
    private synchronized RecentContactImpl store(IMMessage message) {
        IMMessageImpl msg = (IMMessageImpl) message;
        msg.setTime(System.currentTimeMillis());
        msg.storeAttachment();
        messages.remove(msg);
        messages.add(msg);
        String key = key(msg.getSessionId(), msg.getSessionType());
        RecentContactImpl recent = recents.get(key);
        if (recent == null) {
            recent = new RecentContactImpl(msg);
            recents.put(key, recent);
        }
        recent.setMessage(msg);
        return recent;
    }

    /** The other side sends a message: it is stored as received, unread unless its session is open
     * (or its config says it does not count), and the observers are told; unless its session is open,
     * it is notified. */
    public void receive(IMMessage message) {
        IMMessageImpl msg = (IMMessageImpl) message;
        msg.setDirect(MsgDirectionEnum.In);
        RecentContactImpl recent;
        boolean showing;
        synchronized (this) {
            showing = inSession(msg, chattingAccount, chattingType);
            boolean unread = msg.getConfig().enableUnreadCount && !showing;
            msg.setStatus(unread ? MsgStatusEnum.unread : MsgStatusEnum.read);
            recent = store(msg);
            if (unread) {
                recent.setUnreadCount(recent.getUnreadCount() + 1);
            }
        }
        observers().onReceive(Collections.singletonList(message));
        observers().onRecentChanged(Collections.<RecentContact>singletonList(recent));
        if (!showing) {
            NIMClient.notifyReceived(message);
        }
    }

    /** The app's custom attachment made again from its JSON; null without a parser. */
    public MsgAttachment parseAttachment(String json) {
        return parser == null ? null : parser.parse(json);
    }

    @Override
    public InvocationFuture<Void> sendMessage(IMMessage msg, boolean resend) {
        RecentContactImpl recent = store(msg);
        msg.setStatus(MsgStatusEnum.success);
        observers().onStatusChanged(msg);
        observers().onRecentChanged(Collections.<RecentContact>singletonList(recent));
        return done();
    }

    @Override
    public InvocationFuture<Void> replyMessage(IMMessage msg, IMMessage replyMsg, boolean resend) {
        String thread = replyMsg.getThreadOption().getThreadMsgIdClient();
        ((IMMessageImpl) msg).setThreadOption(new MsgThreadOption(thread != null ? thread : replyMsg.getUuid()));
        return sendMessage(msg, resend);
    }

    @Override
    public InvocationFuture<Void> saveMessageToLocal(IMMessage msg, boolean notify) {
        RecentContactImpl recent = store(msg);
        if (notify) {
            observers().onReceive(Collections.singletonList(msg));
        }
        observers().onRecentChanged(Collections.<RecentContact>singletonList(recent));
        return done();
    }

    @Override
    public synchronized void updateIMMessageStatus(IMMessage msg) {
        for (IMMessage stored : messages) {
            if (stored.getUuid().equals(msg.getUuid())) {
                stored.setStatus(msg.getStatus());
            }
        }
    }

    @Override
    public void setChattingAccount(String account, SessionTypeEnum sessionType) {
        synchronized (this) {
            chattingAccount = account;
            chattingType = sessionType;
        }
        if (!MSG_CHATTING_ACCOUNT_NONE.equals(account)) {
            clearUnreadCount(account, sessionType);
        }
    }

    @Override
    public void clearUnreadCount(String account, SessionTypeEnum sessionType) {
        RecentContactImpl recent;
        synchronized (this) {
            for (IMMessage msg : messages) {
                if (inSession(msg, account, sessionType) && msg.getStatus() == MsgStatusEnum.unread) {
                    msg.setStatus(MsgStatusEnum.read);
                }
            }
            recent = recents.get(key(account, sessionType));
            if (recent == null || recent.getUnreadCount() == 0) {
                return;
            }
            recent.setUnreadCount(0);
        }
        observers().onRecentChanged(Collections.<RecentContact>singletonList(recent));
    }

    @Override
    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        InvocationFutureImpl<List<RecentContact>> future = new InvocationFutureImpl<>();
        future.success(queryRecentContactsBlock());
        return future;
    }

    @Override
    public synchronized List<RecentContact> queryRecentContactsBlock() {
        List<RecentContact> list = new ArrayList<RecentContact>(recents.values());
        Collections.sort(list, new Comparator<RecentContact>() {
            @Override
            public int compare(RecentContact a, RecentContact b) {
                return Long.compare(b.getTime(), a.getTime());
            }
        });
        return list;
    }

    @Override
    public synchronized void updateRecent(RecentContact recent) {
        recents.put(key(recent.getContactId(), recent.getSessionType()), (RecentContactImpl) recent);
    }

    @Override
    public synchronized void deleteRecentContact(RecentContact recent) {
        recents.remove(key(recent.getContactId(), recent.getSessionType()));
    }

    @Override
    public synchronized void clearChattingHistory(String account, SessionTypeEnum sessionType) {
        for (Iterator<IMMessage> it = messages.iterator(); it.hasNext(); ) {
            if (inSession(it.next(), account, sessionType)) {
                it.remove();
            }
        }
    }

    @Override
    public synchronized List<IMMessage> queryMessageListByUuidBlock(List<String> uuids) {
        List<IMMessage> found = new ArrayList<>();
        for (IMMessage msg : messages) {
            if (uuids.contains(msg.getUuid())) {
                found.add(msg);
            }
        }
        return found;
    }

    @Override
    public InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction,
                                                               int limit, boolean asc) {
        List<IMMessage> session = new ArrayList<>();
        synchronized (this) {
            for (IMMessage msg : messages) {
                if (inSession(msg, anchor.getSessionId(), anchor.getSessionType())) {
                    session.add(msg);
                }
            }
        }
        // The anchor's place in the session: its own index when stored, else after the messages before its time.
        int at = session.size() - 1;
        while (at >= 0 && !session.get(at).getUuid().equals(anchor.getUuid())) {
            at--;
        }
        if (at < 0) {
            at = 0;
            while (at < session.size() && (anchor.getTime() == 0 || session.get(at).getTime() < anchor.getTime())) {
                at++;
            }
        }
        List<IMMessage> result = new ArrayList<>(session.subList(Math.max(0, at - limit), at));
        if (!asc) {
            Collections.reverse(result);
        }
        InvocationFutureImpl<List<IMMessage>> future = new InvocationFutureImpl<>();
        future.success(result);
        return future;
    }

    @Override
    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        this.parser = parser;
    }

    /** The SDK gets its anti-spam words from the IM server; there is none, so no text is a hit. */
    @Override
    public LocalAntiSpamResult checkLocalAntiSpam(String content, String replacement) {
        return new LocalAntiSpamResult(0, content);
    }
}
