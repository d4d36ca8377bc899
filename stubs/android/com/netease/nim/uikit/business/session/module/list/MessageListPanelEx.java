/* Stand-in for the NetEase UIKit (not served by any registry): the message list of a chat screen, a RecyclerView added
 * to the root: the session's stored messages (read from the SDK stand-in) and the ones sent or received
 * since, one text row each (the content, or the message type when it has none), received on the left,
 * sent on the right, tips centred. */
package com.netease.nim.uikit.business.session.module.list;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.IRecyclerView;
import com.netease.nim.uikit.common.ui.recyclerview.listener.OnItemClickListener;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows at most LOAD_COUNT (100) stored messages, queried once per reload with no paging, so older
 * history stays out of reach, unlike the UIKit list, which fetches older messages as the user
 * scrolls up. An anchor outside those 100 is not found and the list falls back to the newest row.
 */
public class MessageListPanelEx {

    private static final int LOAD_COUNT = 100;

    private Container container;
    private final boolean recordOnly;
    private final boolean remote;
    private final RecyclerView listView;
    private final LinearLayoutManager layoutManager;
    private final List<IMMessage> items = new ArrayList<>();
    private final Adapter adapter = new Adapter();

    /** anchor: a message to show (null: the newest); recordOnly/remote: a read-only history view. */
    public MessageListPanelEx(Container container, View root, IMMessage anchor, boolean recordOnly, boolean remote) {
        this.recordOnly = recordOnly;
        this.remote = remote;
        listView = new RecyclerView(root.getContext());
        layoutManager = new LinearLayoutManager(root.getContext());
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(adapter);
        ((ViewGroup) root).addView(listView, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        reload(container, anchor);
    }

    /** Shows the last messages of the container's session, at the anchor or the newest. */
    public void reload(Container container, final IMMessage anchor) {
        this.container = container;
        items.clear();
        adapter.notifyDataSetChanged();
        IMMessage now = MessageBuilder.createEmptyMessage(container.account, container.sessionType, 0);
        NIMClient.getService(MsgService.class).queryMessageListEx(now, QueryDirectionEnum.QUERY_OLD, LOAD_COUNT, true)
                .setCallback(new RequestCallback<List<IMMessage>>() {
                    @Override
                    public void onSuccess(List<IMMessage> messages) {
                        items.clear();
                        items.addAll(messages);
                        adapter.notifyDataSetChanged();
                        int at = anchor == null ? -1 : indexOf(anchor.getUuid());
                        listView.scrollToPosition(at >= 0 ? at : items.size() - 1);
                    }

                    @Override
                    public void onFailed(int code) {
                    }

                    @Override
                    public void onException(Throwable exception) {
                    }
                });
    }

    private int indexOf(String uuid) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getUuid().equals(uuid)) {
                return i;
            }
        }
        return -1;
    }

    private boolean add(IMMessage message) {
        if (message.getSessionType() != container.sessionType || !message.getSessionId().equals(container.account)
                || indexOf(message.getUuid()) >= 0) {
            return false;
        }
        items.add(message);
        return true;
    }

    public void addOnItemTouchListener(OnItemClickListener<?> listener) {
        listView.addOnItemTouchListener(listener);
    }

    public IMMessage getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public void setChattingBackground(String uri, int color) {
        if (uri != null) {
            listView.setBackground(Drawable.createFromPath(Uri.parse(uri).getPath()));
        } else if (color != 0) {
            listView.setBackgroundColor(color);
        }
    }

    public boolean isLastMessageVisible() {
        return layoutManager.findLastCompletelyVisibleItemPosition() >= items.size() - 1;
    }

    public void doScrollToBottom() {
        if (!items.isEmpty()) {
            listView.scrollToPosition(items.size() - 1);
        }
    }

    /** Scrolls once the list has laid out what was just added. */
    public void scrollToBottom() {
        listView.post(new Runnable() {
            @Override
            public void run() {
                doScrollToBottom();
            }
        });
    }

    /** Adds the messages of this session; follows them when the newest row was in view. */
    public void onIncomingMessage(List<IMMessage> messages) {
        boolean atBottom = isLastMessageVisible();
        boolean added = false;
        for (IMMessage message : messages) {
            added |= add(message);
        }
        if (added) {
            adapter.notifyDataSetChanged();
            if (atBottom) {
                doScrollToBottom();
            }
        }
    }

    public void onMsgSend(IMMessage message) {
        if (add(message)) {
            adapter.notifyDataSetChanged();
            doScrollToBottom();
        }
    }

    /** Read receipts: there is no other side to tell, nor any receipt to show. */
    public void sendReceipt() {
    }

    public void receiveReceipt() {
        adapter.notifyDataSetChanged();
    }

    public void refreshMessageItem(String uuid) {
        int index = indexOf(uuid);
        if (index >= 0) {
            adapter.notifyItemChanged(index);
        }
    }

    public void refreshMessageList() {
        adapter.notifyDataSetChanged();
    }

    public boolean isSessionMode() {
        return !recordOnly && !remote;
    }

    /** Nothing plays, so nothing pauses or stops. */
    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    /** The rows start no screens, so no result comes back. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IRecyclerView {

        @Override
        public int getHeaderLayoutCount() {
            return 0;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setPadding(24, 12, 24, 12);
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            IMMessage message = items.get(position);
            TextView row = (TextView) holder.itemView;
            row.setText(message.getContent() != null ? message.getContent() : "[" + message.getMsgType() + "]");
            row.setGravity(message.getMsgType() == MsgTypeEnum.tip ? Gravity.CENTER
                    : message.getDirect() == MsgDirectionEnum.In ? Gravity.START : Gravity.END);
        }
    }
}
