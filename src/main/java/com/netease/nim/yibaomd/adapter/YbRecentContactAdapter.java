/*
 * Feeds a RecyclerView with session rows and session-group summaries, optionally preceded by a
 * single header view. Adapter positions are shifted by getHeaderLayoutCount, so while the header
 * shows, position 0 is the header and the data index is the position minus one. Row content comes
 * from the entity together with a YbRecentContactsCallback, which has to be set before any session
 * row binds, because bind and digestOf call it directly. The header shows only when one was added
 * and the list has rows or headerAndEmpty is set.
 */
package com.netease.nim.yibaomd.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.DateUtils;

import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.IRecyclerView;
import com.netease.nim.yibaomd.YbRecentContactsCallback;
import com.netease.nim.yibaomd.YbSectionEntity;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.doctor.gyt.R;

import java.util.List;

/**
 * The rows of the recent-contact list: a session (name, digest, time, unread count, consult state,
 * organisation, dispatched mark) or a group summary (group title, its newest session, its unread
 * count), under an optional header view.
 */
public class YbRecentContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IRecyclerView {

    /**
     * The header gets view type 1 and every data row gets 0.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ROW = 0;

    /**
     * The caller's own list is used, so a caller that changes it must then notify this adapter.
     */
    private final List<YbSectionEntity> data;
    private YbRecentContactsCallback callback;
    private View headerView;
    private boolean headerAndEmpty;

    public YbRecentContactAdapter(RecyclerView recyclerView, List<YbSectionEntity> data) {
        this.data = data;
    }

    public void setCallback(YbRecentContactsCallback callback) {
        this.callback = callback;
    }

    /** The row at a position of the data (the header not counted). */
    public YbSectionEntity getItem(int position) {
        return data.get(position);
    }

    /** Whether the header stays shown while the list is empty. */
    public void setHeaderAndEmpty(boolean headerAndEmpty) {
        this.headerAndEmpty = headerAndEmpty;
    }

    public void addHeaderView(View header) {
        headerView = header;
        // A new header can change both the item count and the position shift, so the whole set is
        // refreshed.
        notifyDataSetChanged();
    }

    /** 1 while the header is shown, else 0. */
    @Override
    public int getHeaderLayoutCount() {
        // With a header and 5 rows this gives 1, and getItemCount gives 6; with a header, no rows
        // and headerAndEmpty false it gives 0, and the list shows nothing.
        return headerView != null && (headerAndEmpty || !data.isEmpty()) ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return getHeaderLayoutCount() + data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The count is at most 1, so position 0 is the only position that can be the header.
        return position < getHeaderLayoutCount() ? TYPE_HEADER : TYPE_ROW;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract; it
            // wraps the stored header view itself.
            return new RecyclerView.ViewHolder(headerView) {
            };
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.yb_nim_recent_contact_item, parent, false);
        AutoLayoutUtils.layoutView(view);
        return new RowHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Header holders have nothing to bind. Rows are read at the data index: position 3 with
        // the header shown binds data entry 2.
        if (holder instanceof RowHolder) {
            ((RowHolder) holder).bind(getItem(position - getHeaderLayoutCount()));
        }
    }

    private class RowHolder extends RecyclerView.ViewHolder {
        private final TextView nameText;
        private final TextView messageText;
        private final TextView timeText;
        private final TextView unreadText;
        private final TextView statusText;
        private final TextView orgText;
        private final View disPatientMark;

        RowHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.tv_nickname);
            messageText = view.findViewById(R.id.tv_message);
            timeText = view.findViewById(R.id.tv_date_time);
            unreadText = view.findViewById(R.id.unread_number_tip);
            statusText = view.findViewById(R.id.tv_consult_status);
            orgText = view.findViewById(R.id.tv_org_from);
            disPatientMark = view.findViewById(R.id.iv_dis_patient);
        }

        void bind(YbSectionEntity entity) {
            // For a group summary this is the group's newest session, so that session's digest and
            // time stand for the whole group.
            RecentContact recent = entity.t;
            messageText.setText(digestOf(recent));
            timeText.setText(DateUtils.formatRelativeTime(recent.getTime(), false));
            // A single session uses the SDK's own unread count, while a summary uses the group
            // total stored in the entity.
            int unread = entity.cType == 0 ? recent.getUnreadCount() : entity.unreadCount;
            unreadText.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            // Counts above 99 show as "99+", so 120 gives "99+"; the text is set even when the
            // view is hidden at zero.
            unreadText.setText(unread <= 99 ? String.valueOf(unread) : "99+");
            if (entity.cType != 0) {
                // A group summary: its title instead of the session's details.
                nameText.setText(entity.cType == 3 ? R.string.msg_hz : entity.cType == 5 ? R.string.msg_dy : R.string.msg_jz);
                statusText.setVisibility(View.GONE);
                orgText.setVisibility(View.GONE);
                disPatientMark.setVisibility(View.GONE);
                // The session-only views are hidden before the early return because a recycled
                // holder may have shown them for a session row.
                return;
            }
            String name = callback.getOtpName(recent);
            // A non-null name from the callback wins; otherwise the title comes from the contact's
            // user info for its session type.
            nameText.setText(name != null ? name : UserInfoHelper.getUserTitleName(recent.getContactId(), recent.getSessionType()));
            YbRecentContactsCallback.YbConsultStatus status = callback.getConsultStatus(recent);
            statusText.setVisibility(status == YbRecentContactsCallback.YbConsultStatus.Hide ? View.GONE : View.VISIBLE);
            // The text is set even for Hide, when the view is gone; every status other than
            // Continue gets the completed label.
            statusText.setText(status == YbRecentContactsCallback.YbConsultStatus.Continue ? R.string.yb_consult_continue
                    : R.string.yb_consult_complete);
            String org = callback.getOrgFrom(recent);
            orgText.setVisibility(TextUtils.isEmpty(org) ? View.GONE : View.VISIBLE);
            // The text is formatted even when the organisation is empty, and in that case the view
            // is hidden.
            orgText.setText(itemView.getContext().getString(R.string.yb_from_param, org));
            disPatientMark.setVisibility(callback.isDisPatient(recent) ? View.VISIBLE : View.GONE);
        }

        /** The screen's digest for tips and custom messages, else the message text. */
        private String digestOf(RecentContact recent) {
            String digest = null;
            // Tips are checked first, so the callback is never asked for an attachment digest of a
            // tip message.
            if (recent.getMsgType() == MsgTypeEnum.tip) {
                digest = callback.getDigestOfTipMsg(recent);
            } else if (recent.getAttachment() != null) {
                digest = callback.getDigestOfAttachment(recent, recent.getAttachment());
            }
            // A null from the callback falls back to the message's own content.
            return digest != null ? digest : recent.getContent();
        }
    }
}
