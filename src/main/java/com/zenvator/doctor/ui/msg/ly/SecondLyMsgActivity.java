/*
 * Shows every leave message from one patient, paged ten at a time from the local LitePal store,
 * and uses the server request to fill that store. The patient id and name come from the LyBean
 * inside the incoming MsgBean. fetchLy calls SecondLevelListRequest, and the list is read from the
 * database in the post-request listener rather than in onSuccess; offset counts the rows already
 * shown. New pushes for the same patient and results from ReplyLyMsgActivity both go through
 * onNewLy. onNewLy marks the message read, sets RESULT_OK for FirstLyMsgFragment, and replaces or
 * prepends the row. The right button checks whether a booking can start and then opens
 * AddBookMzActivity.
 */
package com.zenvator.doctor.ui.msg.ly;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.http.request.ApiRequest;

import app.userconfig.UserConfig;

import app.util.DateUtils;
import app.util.ImageLoader;
import app.util.MsgBroadcast;
import app.util.NetworkUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.api2.FaceDiagnoseCanStartTask;
import com.zenvator.doctor.api2.SecondLevelListRequest;
import com.zenvator.doctor.bean.db.LyBean;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.message3.MessageManager;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.ui.msg.bookmz.AddBookMzActivity;
import com.zenvator.photopicker.intent.PhotoPreviewIntent;

import java.util.List;

import org.litepal.LitePal;

public class SecondLyMsgActivity extends BaseActivity {

    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private MsgListAdapter adapter;
    private TextView rightButton;

    private String patientId;
    private String patientName;
    private MessageManager msgDao;
    private MsgBean currentMsg;
    /**
     * Number of rows already read from the store. When it is 0, the next loadFromDb clears the
     * adapter and starts again from the newest row.
     */
    private int offset = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_refresh_list_divider_high;
    }

    /**
     * endLyId is "" for a refresh, or the id of the last shown row for a load-more. The server
     * response is not read here.
     */
    private void fetchLy(final boolean isRefresh, final boolean hasProgress, String endLyId) {
        SecondLevelListRequest request = new SecondLevelListRequest(this);
        request.loadSecondLevel(patientId, endLyId);
        request.setCallback(new ApiRequest.RequestCallback2<Void>() {

            @Override
            public void onFailure(String action, String errMsg, int errCode) {
                // A failure only shows its message; the list is read in the post-request listener
                // below.
                showShortToastText(errMsg);
            }

            @Override
            public void onSuccess(String action, String outMsg, Void result) {
            }
        });
        request.setOnPostRequestListener(new ApiRequest.PostRequestListener() {
            @Override
            public void onCancel() {
                // Reads a page from the store after the request. isRefresh decides which finish
                // call the refresh layout receives.
                loadFromDb(isRefresh);
            }
        });
        request.executeWithProgress(hasProgress);
    }

    private void loadFromDb(boolean isRefresh) {
        // An offset of 0 means a fresh first page, so the old rows are dropped before new ones are
        // added.
        if (offset == 0) {
            adapter.clear();
        }
        // Returns rows for the current user and this patient, newest leaveTime first, ten per page
        // after skipping offset rows. With offset 20, this returns rows 21 to 30.
        List<LyBean> list = LitePal.where("userId=? and patientId=?", getUserManager().getUserValue("userId"), patientId)
                .order("leaveTime desc").limit(10).offset(offset).find(LyBean.class);
        adapter.addAll(list);
        // Load-more is enabled only while ten or more rows are shown. For example, 7 rows after
        // the first page disables it.
        refreshLayout.setEnableLoadMore(adapter.getCount() >= 10);
        if (isRefresh) {
            refreshLayout.finishRefresh();
        }else if (list.size() < 10) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }else {
            refreshLayout.finishLoadMore();
        }
        // The offset advances by the rows actually read, so 20 plus 4 gives 24.
        offset += list.size();
    }

    @Override
    protected void initViews() {
        rightButton = (TextView) findViewById(R.id.tvRight);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.yb_consult_invite_book);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        listView = (ListView) findViewById(R.id.list);
        View emptyLayout = findViewById(R.id.emptyLayout);
        listView.setEmptyView(emptyLayout);
    }

    @Override
    protected void initEvents() {
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FaceDiagnoseCanStartTask canStartTask = new FaceDiagnoseCanStartTask(v.getContext());
                canStartTask.checkCanStart(patientId);
                canStartTask.setCallback(new ApiRequest.RequestCallback2<Void>() {
                    @Override
                    public void onFailure(String action, String errMsg, int errCode) {
                        showShortToastText(errMsg);
                    }

                    @Override
                    public void onSuccess(String action, String outMsg, Void result) {
                        Intent intent = new Intent(SecondLyMsgActivity.this, AddBookMzActivity.class);
                        intent.putExtra("patientId", patientId);
                        intent.putExtra("patientName", patientName);
                        startActivity(intent);
                    }
                });
                canStartTask.executeWithProgress(true);
            }
        });
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more is enabled only with at least ten rows, so the adapter is not empty
                // here. The last row's id tells the server where its next page starts.
                String endId = adapter.getItem(adapter.getCount() - 1).getLyId();
                fetchLy(false, false, endId);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Reset before the request so that loadFromDb clears the list and reads from the
                // newest row.
                offset = 0;
                fetchLy(true, false, "");
            }
        });
    }

    @Override
    protected void initData() {
        msgDao = MessageManager.getInstance();
        // The caller must pass a MsgBean whose content object is a LyBean; the patient id and name
        // are taken from it.
        currentMsg = (MsgBean) getIntent().getSerializableExtra("msgBean");
        LyBean bean = (LyBean) currentMsg.getMsgContentObj();
        patientId = bean.getPatientId();
        patientName = bean.getPatientName();
        // 设置标题
        setTitle(patientName, true);
        adapter = new MsgListAdapter(this);
        listView.setAdapter(adapter);
        IntentFilter filter = new IntentFilter();
        filter.addAction(UserConfig.getPushAction(5));
        // From API 33, a receiver that is not exported does not get broadcasts from other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        // Shows the stored rows at once, which advances offset, for example to 10. offset is then
        // reset to 0 so the refresh after the request rereads from the first row instead of
        // appending.
        loadFromDb(true);
        offset = 0;
        fetchLy(true, true, "");
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every type-5 push arrives here, but only those whose LyBean matches patientId are
            // applied.
            MsgBean msgBean = (MsgBean) intent.getSerializableExtra("msgBean");
            LyBean bean = (LyBean) msgBean.getMsgContentObj();
            if (patientId.equals(bean.getPatientId())) {
                // The type-5 notification is cancelled only while the network is connected.
                if (NetworkUtils.isConnected(SecondLyMsgActivity.this)) {
                    // 清零
                    MsgBroadcast.getInstance().cancel(5);
                }
                // currentMsg is replaced so that onNewLy marks and returns the newest message.
                currentMsg = msgBean;
                onNewLy(bean);
            }
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // currentMsg is replaced even if "lyBean" is missing, in which case onNewLy returns
            // early.
            currentMsg = (MsgBean) data.getSerializableExtra("msgBean");
            onNewLy((LyBean) data.getSerializableExtra("lyBean"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 清零
        MsgBroadcast.getInstance().cancel(5);
    }

    /**
     * Shared by the push path and the reply-result path. It marks currentMsg read, stores it, and
     * sets RESULT_OK with it, which FirstLyMsgFragment uses to move the message to the top. It
     * then replaces the row with the same lyId in place, or inserts the message at the top and
     * scrolls there.
     */
    private void onNewLy(LyBean ly) {
        if (ly == null) {
            return;
        }
        // The message is marked read before the list check, so this happens even when the row is
        // already shown.
        currentMsg.setNew(false);
        msgDao.updateMessage(currentMsg);
        Intent intent = new Intent();
        intent.putExtra("msgBean", currentMsg);
        setResult(Activity.RESULT_OK, intent);
        if (!adapter.replaceItem(ly)) {
            adapter.insert(ly, 0);
            listView.setSelection(0);
        }
    }

    /**
     * ArrayAdapter of LyBean rows with reply and picture actions. It reads the activity's
     * currentMsg and getUserManager while binding.
     */
    private class MsgListAdapter extends ArrayAdapter<LyBean> {

        private LayoutInflater inflater;

        private class ViewHolder {
            TextView contentView;
            TextView replyView;
            TextView timeView;
            TextView replyButton;
            ImageView imageView;
        }

        // Replaces the item with the same id in place; returns false if none exists
        private boolean replaceItem(LyBean ly) {
            boolean flag = false;
            if (ly == null) {
                return false;
            }
            // A linear scan by lyId that replaces only the first match. Removing the item and
            // inserting at i keeps its position, so a match at index 3 stays at index 3.
            for (int i = 0; i < getCount(); i++) {
                LyBean item = getItem(i);
                if (ly.getLyId().equals(item.getLyId())) {
                    remove(item);
                    insert(ly, i);
                    flag = true;
                    break;
                }
            }
            return flag;
        }

        @Override
        public View getView(int position, View view, ViewGroup container) {
            SecondLyMsgActivity.MsgListAdapter.ViewHolder holder;
            // A new view caches its child lookups in a ViewHolder tag, and recycled views reuse
            // that tag.
            if (view == null) {
                holder = new SecondLyMsgActivity.MsgListAdapter.ViewHolder();
                view = inflater.inflate(R.layout.item_second_ly_msg, container, false);
                holder.imageView = view.findViewById(R.id.iv_img);
                holder.contentView = (TextView) view.findViewById(R.id.tv_content);
                holder.replyView = (TextView) view.findViewById(R.id.tv_reply);
                holder.timeView = (TextView) view.findViewById(R.id.tv_time);
                holder.replyButton = (TextView) view.findViewById(R.id.tv_reply_view);
                view.setTag(holder);
                // AutoLayoutUtils is applied only when a view is inflated, not when it is reused.
                AutoLayoutUtils.layoutView(view);
            } else {
                holder = (SecondLyMsgActivity.MsgListAdapter.ViewHolder) view.getTag();
            }
            final LyBean ly = getItem(position);
            holder.contentView.setText(ly.getContent());
            // 医生回复
            String reply = ly.getReplyContent();
            if (TextUtils.isEmpty(reply)) {
                holder.replyView.setVisibility(View.GONE);
            } else {
                reply = reply.replace("\n", " ");
                holder.replyView.setVisibility(View.VISIBLE);
                holder.replyView.setText(
                        getString(R.string.yb_my_reply_colon_param, reply));
            }
            // Shows the reply time if there is one, otherwise the leave time.
            String time = ly.getReplyTime();
            if (TextUtils.isEmpty(time)) {
                time = ly.getLeaveTime();
            }
            holder.timeView.setText(DateUtils.formatRelativeString(time, false));
            // The reply button is shown only when both the reply time and the reply content are
            // empty. Expired rows show it disabled with the expired text.
            boolean noReply = TextUtils.isEmpty(ly.getReplyTime())
                    && TextUtils.isEmpty(ly.getReplyContent());
            holder.replyButton.setVisibility(noReply ? View.VISIBLE : View.GONE);
            holder.replyButton.setEnabled(!ly.isExpire());
            holder.replyButton.setText(ly.isExpire() ? R.string.yb_expired : R.string.yb_reply);
            // Listeners are set again on every bind because a recycled view may show a different
            // row; ly is captured as final.
            holder.replyButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), ReplyLyMsgActivity.class);
                    intent.putExtra("msgBean", currentMsg);
                    intent.putExtra("lyBean", ly);
                    // The result returns to this activity's onActivityResult and is applied
                    // through onNewLy.
                    startActivityForResult(intent, 0);
                }
            });
            // The image is hidden when there is no picture, but loading is still requested with
            // the file URL.
            holder.imageView.setVisibility(TextUtils.isEmpty(ly.getLeavePicture()) ? View.GONE : View.VISIBLE);
            ImageLoader.loadImage(holder.imageView, getUserManager().getFileUrl(ly.getLeavePicture()), R.drawable.yb_default_picture);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhotoPreviewIntent intent = new PhotoPreviewIntent(getContext());
                    intent.setPhotoPath(getUserManager().getFileUrl(ly.getLeavePicture()));
                    startActivity(intent);
                }
            });
            return view;
        }

        private MsgListAdapter(Context context) {
            // The resource passed to super is not used for rows, because the overridden getView
            // always inflates item_second_ly_msg itself.
            super(context, R.layout.item_second_ly_msg);
            inflater = LayoutInflater.from(context);
        }
    }
}
