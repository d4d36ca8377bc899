package com.zenvator.nim;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.main.OnlineStateChangeObserver;
import com.netease.nim.uikit.api.model.user.UserInfoObserver;
import com.netease.nim.yibaomd.YbSectionEntity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The doctor's recent IM sessions, grouped by consult type, with their unread counts. A session's
 * consult type, group and organisation live in its recent-contact extension; types and
 * organisations set before the session exists are applied when it appears. Screens follow the
 * changes through SessionListener.
 * Consult types: 0 ended, 1 follow-up consult, 3 consultation, 4 doctor friend, 5 triage, 6 inquiry.
 */
public class RecentContactManager {

    /** cType → the extension key whose Boolean true puts a session in that group. */
    public static final SparseArray<String> sessionLabels = new SparseArray<>();
    static {
        sessionLabels.put(1, "groupSz");
        sessionLabels.put(3, "groupHz");
        sessionLabels.put(4, "groupHy");
        sessionLabels.put(5, "groupDy");
        sessionLabels.put(6, "groupJz");
    }

    private static final String KEY_TYPE = "cType";
    private static final String KEY_ORG_ID = "orgId";
    private static final String KEY_ORG_NAME = "orgShortName";

    private static final RecentContactManager instance = new RecentContactManager();

    private final List<RecentContact> contacts = new ArrayList<>();
    private final List<SessionListener> listeners = new ArrayList<>();
    /** Extension values set for sessions that have no recent contact yet, by account. */
    private final Map<String, Map<String, Object>> pending = new HashMap<>();
    private boolean initialized;
    private int unreadOthers;
    private int unreadHy;

    public static RecentContactManager getInstance() {
        return instance;
    }

    /** Loads the recent sessions and follows their changes, once until destroy. */
    public void init(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        registerObservers(true);
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallback<List<RecentContact>>() {
            @Override
            public void onSuccess(List<RecentContact> recents) {
                contacts.clear();
                if (recents != null) {
                    for (RecentContact recent : recents) {
                        contacts.add(recent);
                        applyPending(recent);
                    }
                }
                recount();
                for (SessionListener listener : copyListeners()) {
                    listener.onRecentLoaded();
                }
            }

            @Override
            public void onFailed(int code) {
            }

            @Override
            public void onException(Throwable exception) {
            }
        });
    }

    /** Stops following the sessions and forgets them (logout). */
    public void destroy() {
        if (initialized) {
            registerObservers(false);
        }
        initialized = false;
        contacts.clear();
        pending.clear();
        unreadOthers = 0;
        unreadHy = 0;
    }

    public void registerSessionListener(SessionListener listener, boolean register) {
        if (register) {
            listeners.add(listener);
        } else {
            listeners.remove(listener);
        }
    }

    /** Unread messages in the patient sessions (every group but the doctor friends). */
    public int getUnreadOthers() {
        return unreadOthers;
    }

    /** Unread messages in the doctor-friend sessions (cType 4). */
    public int getUnreadHy() {
        return unreadHy;
    }

    /** The sessions of a group; a session with no group label belongs to group 1. */
    public SessionGroup getGroup(int cType) {
        SessionGroup group = new SessionGroup();
        for (RecentContact recent : contacts) {
            if (groupOf(recent) == cType) {
                group.entities.add(new YbSectionEntity(recent));
                group.unreadCount += recent.getUnreadCount();
            }
        }
        return group;
    }

    public int getConsultType(String imId) {
        Object type = extensionOf(imId).get(KEY_TYPE);
        return type instanceof Number ? ((Number) type).intValue() : 0;
    }

    /** Sets the session's consult type; a type other than 0 also moves it to that type's group. */
    public void setConsultType(String imId, int cType) {
        Map<String, Object> values = new HashMap<>();
        values.put(KEY_TYPE, cType);
        String label = sessionLabels.get(cType);
        if (label != null) {
            for (int i = 0; i < sessionLabels.size(); i++) {
                values.put(sessionLabels.valueAt(i), false);
            }
            values.put(label, true);
        }
        update(imId, values);
    }

    public void setOrgInfo(String imId, String orgId, String orgShortName) {
        Map<String, Object> values = new HashMap<>();
        values.put(KEY_ORG_ID, orgId);
        values.put(KEY_ORG_NAME, orgShortName);
        update(imId, values);
    }

    /** "orgId" and "orgShortName" of the session, or null when none was set. */
    public Map<String, String> getOrgInfo(String imId) {
        Map<String, Object> extension = extensionOf(imId);
        if (!extension.containsKey(KEY_ORG_ID)) {
            return null;
        }
        Map<String, String> info = new HashMap<>();
        info.put(KEY_ORG_ID, (String) extension.get(KEY_ORG_ID));
        info.put(KEY_ORG_NAME, (String) extension.get(KEY_ORG_NAME));
        return info;
    }

    /** Drops a session from the list (after the caller deleted it from the SDK). */
    public void removeContact(RecentContact recent) {
        RecentContact stored = find(recent.getContactId());
        if (stored != null) {
            contacts.remove(stored);
            recount();
        }
        for (SessionListener listener : copyListeners()) {
            listener.onContactRemoved(recent);
        }
    }

    private RecentContact find(String imId) {
        for (RecentContact recent : contacts) {
            if (TextUtils.equals(recent.getContactId(), imId)) {
                return recent;
            }
        }
        return null;
    }

    private Map<String, Object> extensionOf(String imId) {
        RecentContact recent = find(imId);
        Map<String, Object> extension = recent != null ? recent.getExtension() : pending.get(imId);
        return extension != null ? extension : new HashMap<String, Object>();
    }

    private int groupOf(RecentContact recent) {
        Map<String, Object> extension = recent.getExtension();
        if (extension != null) {
            for (int i = 0; i < sessionLabels.size(); i++) {
                if (Boolean.TRUE.equals(extension.get(sessionLabels.valueAt(i)))) {
                    return sessionLabels.keyAt(i);
                }
            }
        }
        return 1;
    }

    /** Writes the values into the session's extension (kept by the SDK) and tells the listeners. */
    private void update(String imId, Map<String, Object> values) {
        RecentContact recent = find(imId);
        if (recent == null) {
            Map<String, Object> saved = pending.get(imId);
            if (saved == null) {
                saved = new HashMap<>();
                pending.put(imId, saved);
            }
            saved.putAll(values);
            return;
        }
        Map<String, Object> extension = recent.getExtension() == null ? new HashMap<String, Object>()
                : new HashMap<>(recent.getExtension());
        extension.putAll(values);
        recent.setExtension(extension);
        NIMClient.getService(MsgService.class).updateRecent(recent);
        recount();
        List<RecentContact> changed = new ArrayList<>(1);
        changed.add(recent);
        for (SessionListener listener : copyListeners()) {
            listener.onRecentContactsChanged(changed);
        }
    }

    private void applyPending(RecentContact recent) {
        Map<String, Object> values = pending.remove(recent.getContactId());
        if (values != null) {
            Map<String, Object> extension = recent.getExtension() == null ? new HashMap<String, Object>()
                    : new HashMap<>(recent.getExtension());
            extension.putAll(values);
            recent.setExtension(extension);
            NIMClient.getService(MsgService.class).updateRecent(recent);
        }
    }

    /** Recounts the unread messages and tells the listeners which count changed. */
    private void recount() {
        int others = 0;
        int hy = 0;
        for (RecentContact recent : contacts) {
            if (groupOf(recent) == 4) {
                hy += recent.getUnreadCount();
            } else {
                others += recent.getUnreadCount();
            }
        }
        boolean othersChanged = others != unreadOthers;
        boolean hyChanged = hy != unreadHy;
        unreadOthers = others;
        unreadHy = hy;
        for (SessionListener listener : copyListeners()) {
            if (othersChanged) {
                listener.onUnreadOthersChanged(others);
            }
            if (hyChanged) {
                listener.onUnreadHyChanged(hy);
            }
        }
    }

    private List<SessionListener> copyListeners() {
        return new ArrayList<>(listeners);
    }

    private void registerObservers(boolean register) {
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        service.observeRecentContact(recentObserver, register);
        service.observeReceiveMessage(messageObserver, register);
        service.observeMsgStatus(statusObserver, register);
        NimUIKit.getUserInfoObservable().registerObserver(userInfoObserver, register);
        if (NimUIKit.enableOnlineState()) {
            NimUIKit.getOnlineStateChangeObservable().registerOnlineStateChangeListeners(onlineStateObserver, register);
        }
    }

    private final Observer<List<RecentContact>> recentObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> recents) {
            for (RecentContact recent : recents) {
                RecentContact stored = find(recent.getContactId());
                if (stored != null) {
                    contacts.remove(stored);
                }
                contacts.add(recent);
                applyPending(recent);
            }
            recount();
            for (SessionListener listener : copyListeners()) {
                listener.onRecentContactsChanged(recents);
            }
        }
    };

    private final Observer<List<IMMessage>> messageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            for (SessionListener listener : copyListeners()) {
                listener.onMessagesReceived(messages);
            }
        }
    };

    private final Observer<IMMessage> statusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            for (SessionListener listener : copyListeners()) {
                listener.onMessageStatusChanged(message);
            }
        }
    };

    private final UserInfoObserver userInfoObserver = new UserInfoObserver() {
        @Override
        public void onUserInfoChanged(List<String> accounts) {
            for (SessionListener listener : copyListeners()) {
                listener.onUserInfoChanged2(accounts);
            }
        }
    };

    private final OnlineStateChangeObserver onlineStateObserver = new OnlineStateChangeObserver() {
        @Override
        public void onlineStateChange(Set<String> accounts) {
            for (SessionListener listener : copyListeners()) {
                listener.onOnlineStateChanged(accounts);
            }
        }
    };

    /** The sessions of one group and their unread messages. */
    public static class SessionGroup {
        private final List<YbSectionEntity> entities = new ArrayList<>();
        private int unreadCount;

        public List<YbSectionEntity> getEntities() {
            return entities;
        }

        public int getUnreadCount2() {
            return unreadCount;
        }
    }

    /** Changes of the sessions; every method does nothing unless overridden. */
    public abstract static class SessionListener {
        public void onUnreadOthersChanged(int unreadOthers) {
        }

        public void onUnreadHyChanged(int unreadHy) {
        }

        /** recent is null when every session was removed. */
        public void onContactRemoved(RecentContact recent) {
        }

        public void onDropCompleted(Object object, boolean swap) {
        }

        public void onMessagesReceived(List<IMMessage> messages) {
        }

        public void onRecentContactsChanged(List<RecentContact> recents) {
        }

        public void onRecentLoaded() {
        }

        public void onMessageStatusChanged(IMMessage message) {
        }

        public void onUserInfoChanged2(List<String> accounts) {
        }

        public void onOnlineStateChanged(Set<String> accounts) {
        }
    }
}
