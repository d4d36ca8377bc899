/*
 * Shows one group of recent IM sessions, chosen by the "cType" argument, in a RecyclerView backed
 * by the sectionEntities list. The list is filled from the RecentContactManager group for that
 * cType. For cType 1 it also gets one summary row for each non-empty group 6, 5 and 3, placed
 * ahead of ordinary sessions. A SessionListener registered in initListeners keeps the list
 * current: a change reloads the whole group, but while DropManager reports a drag the changed
 * contacts are buffered in pendingContacts and merged when the drop ends. After each rebuild the
 * list is sorted and the adapter notified. For cType 1, 5 and 6 a server query then refreshes
 * disPatientIds, which the adapter callback reads, and cType 4 adds a friends header that moves
 * between the empty view and the list header.
 */
package com.zenvator.nim;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.http.request.ApiRequest;

import com.netease.nim.common.session.extension.AdviceAttachment;
import com.netease.nim.common.session.extension.CardAttachment;
import com.netease.nim.common.session.extension.GuessAttachment;
import com.netease.nim.common.session.extension.SnapChatAttachment;
import com.netease.nim.common.session.extension.StickerAttachment;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.recent.TeamMemberAitHelper;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.ui.dialog.CustomAlertDialog;
import com.netease.nim.uikit.common.ui.drop.DropManager;
import com.netease.nim.uikit.common.ui.recyclerview.listener.SimpleClickListener;
import com.netease.nim.yibaomd.YbRecentContactsCallback;
import com.netease.nim.yibaomd.YbSectionEntity;
import com.netease.nim.yibaomd.adapter.YbRecentContactAdapter;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.base.BaseFragment;
import com.zenvator.doctor.api2.DisPatientListApi;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.ui.contacts.MyFriendActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 最近联系人列表界面
 */
public class YbRecentContactsFragment extends BaseFragment {

    /**
     * 列表控件
     */
    private RecyclerView recyclerView;
    private YbRecentContactAdapter adapter;

    /**
     * 最近联系人列表数据
     */
    private List<YbSectionEntity> sectionEntities;

    /**
     * 最近联系人管理类对象
     */
    private RecentContactManager recentContactManager;

    /**
     * 自定义消息显示callback
     */
    private YbRecentContactsCallback callback;

    /**
     * 会话组，默认为全部
     */
    private int cType = 1;

    //在滑动或者拖拽的时候需要暂存消息，待滑动或拖拽结束后刷新,key:account
    private Map<String, RecentContact> pendingContacts;

    /**
     * 好友列表相关部分
     *
     */

    private ViewGroup headerLayout;//头部容器
    private View headerView;//头部布局
    private LinearLayout friendItemLayout;//添加朋友布局
    private TextView newFriendCountText;//新的朋友数量
    private ViewGroup emptyLayout;//空视图容器
    private TextView emptyText;//空视图显示

    /**
     * Contact ids returned by the server for the listed sessions; only the refreshDisPatients
     * callback fills it, isDisPatient reads it, and onContactRemoved drops ids together with their
     * rows.
     */
    private List<String> disPatientIds = new ArrayList<>();

    /**
     * Registered for the new-friend-application action only when cType is 4, and unregistered
     * under the same check in onDestroy; each broadcast re-reads the count into the badge.
     */
    private BroadcastReceiver sessionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUnreadBadge();
        }
    };

    /**
     * Gesture detection is switched off during a drag by the DropManager listener set in
     * initMessageList, so a drag does not also fire a click.
     */
    private SimpleClickListener<YbRecentContactAdapter> itemClickListener = new SimpleClickListener<YbRecentContactAdapter>() {
        @Override
        public void onItemClick(YbRecentContactAdapter adapter, View view, int position) {
            YbSectionEntity sectionEntity = adapter.getItem(position);
            // Rows with a non-zero cType are the group summaries built in onRecentContactsLoaded;
            // they open that group's full list in a new activity instead of a chat.
            if(sectionEntity.cType != 0){
                YbSessionListActivity.start(getActivity(), sectionEntity.cType);
                return;
            }
            // Session types other than Team and P2P open nothing.
            if (sectionEntity.t.getSessionType() == SessionTypeEnum.Team) {
                NimUIKit.startTeamSession(getActivity(), sectionEntity.t.getContactId());
            } else if(sectionEntity.t.getSessionType() == SessionTypeEnum.P2P){
                YbP2PMessageActivity.launch(getActivity(), sectionEntity.t.getContactId(), null);
            }
        }

        @Override
        public void onItemLongClick(YbRecentContactAdapter adapter, View view, int position) {
            // Deletion is offered only in the friends group (cType 4); long presses in other
            // groups do nothing.
            if(cType != 4) {
                return;
            }
            final RecentContact contact = adapter.getItem(position).t;
            CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity());
            alertDialog.setTitle(UserInfoHelper.getUserTitleName(contact.getContactId(), contact.getSessionType()));
            alertDialog.addItem(getString(R.string.main_msg_list_delete_chatting),
                    new CustomAlertDialog.onSeparateItemClickListener() {
                        @Override
                        public void onClick() {
                            // Deletes the session and its local chat history in the SDK, then
                            // removes it from the shared RecentContactManager.
                            NIMClient.getService(MsgService.class).deleteRecentContact(contact);
                            NIMClient.getService(MsgService.class).clearChattingHistory(contact.getContactId(), contact.getSessionType());
                            RecentContactManager.getInstance().removeContact(contact);
                        }
                    });
            alertDialog.show();
        }

        @Override
        public void onItemChildClick(YbRecentContactAdapter adapter, View view, int position) {
        }

        @Override
        public void onItemChildLongClick(YbRecentContactAdapter adapter, View view, int position) {
        }
    };

    /**
     * @-mention messages collected per session id by onMessagesReceived; onRecentContactChanged
     * applies them to team rows and then clears the map.
     */
    private Map<String, Set<IMMessage>> aitMessages = new HashMap<>();

    /**
     * 最近联系人变化回调
     */
    RecentContactManager.SessionListener recentContactListener = new RecentContactManager.SessionListener() {
        @Override
        public void onContactRemoved(RecentContact recent) {
            // Only the first ordinary row that matches both contact id and session type is
            // removed, and summary rows are skipped. The loop breaks right after the removal, so
            // the for-each never continues over the list it has just changed.
            if (recent != null) {
                for(YbSectionEntity recentEntity: sectionEntities){
                    if(recentEntity.cType == 0 && TextUtils.equals(recentEntity.t.getContactId(), recent.getContactId())
                            && recentEntity.t.getSessionType() == recent.getSessionType()){
                        sectionEntities.remove(recentEntity);
                        disPatientIds.remove(recentEntity.t.getContactId());
                        refreshList();
                        break;
                    }
                }
            } else {
                //全部删除
                sectionEntities.clear();
                disPatientIds.clear();
                refreshList();
            }
        }

        @Override
        public void onDropCompleted(Object object, boolean swap) {
            // 拖动结束后刷新拖动期间缓存的会话，先从缓存中去掉已被删除的会话
            if(pendingContacts != null && !pendingContacts.isEmpty()) {
                // The object is a RecentContact when one session was deleted by the drop, or the
                // String "0" when all were; any other object leaves the cache as it is.
                if (swap) {
                    if (object instanceof RecentContact) {
                        RecentContact recent = (RecentContact) object;
                        pendingContacts.remove(recent.getContactId());  //如果某条会话被删除，则需要将缓存中的该条会话也删除
                    } else if (object instanceof String) {
                        String option = (String) object;
                        if (option.contentEquals("0")) {    //全部删除
                            pendingContacts.clear();
                        }
                    }
                }

                if (!pendingContacts.isEmpty()) {
                    // The cache is copied and cleared before the merge, so it starts empty for the
                    // next drag.
                    List<RecentContact> recentContacts = new ArrayList<>(pendingContacts.size());
                    recentContacts.addAll(pendingContacts.values());
                    pendingContacts.clear();
                    onRecentContactChanged(recentContacts);
                }
            }
        }

        @Override
        public void onMessagesReceived(List<IMMessage> messages) {
            if(messages == null){
                return;
            }
            for (IMMessage message: messages) {
                // Only @-mention messages are kept; everything else in the batch is ignored.
                if (!TeamMemberAitHelper.isAitMessage(message)) {
                    continue;
                }
                Set<IMMessage> cacheMessageSet = aitMessages.get(message.getSessionId());
                if (cacheMessageSet == null) {
                    cacheMessageSet = new HashSet<>();
                    aitMessages.put(message.getSessionId(), cacheMessageSet);
                }
                cacheMessageSet.add(message);
            }
        }

        @Override
        public void onRecentContactsChanged(List<RecentContact> recentList) {
            // With no drag in progress the whole group is reloaded from the manager and recentList
            // itself is not used. During a drag, changes are keyed by contact id, so a later
            // change for the same contact replaces an earlier one until onDropCompleted merges
            // them.
            if (DropManager.getInstance().isTouchable()) {
                // The reload is skipped while the fragment is not attached, because it uses the
                // context for the server query.
                if (isAdded()) {
                    onRecentContactsLoaded();
                }
            } else {
                for (RecentContact r : recentList) {
                    pendingContacts.put(r.getContactId(), r);
                }
            }
        }

        @Override
        public void onRecentLoaded() {
            if (isAdded()) {
                onRecentContactsLoaded();
            }
        }

        @Override
        public void onMessageStatusChanged(IMMessage message) {
            // Rows are matched by the uuid of their latest message. A summary row shares its t
            // with the first session of its group, so the scan goes on after a summary match and
            // stops only on an ordinary row.
            for(int recentContactIndex = 0; recentContactIndex < sectionEntities.size(); recentContactIndex++ ){
                YbSectionEntity sectionEntity = sectionEntities.get(recentContactIndex);
                RecentContact recentContact = sectionEntity.t;
                if( TextUtils.equals(recentContact.getRecentMessageId(), message.getUuid())) {
                    recentContact.setMsgStatus(message.getStatus());
                    refreshViewHolderByIndex(recentContactIndex);
                    if(sectionEntity.cType == 0){
                        break;
                    }
                }
            }
        }

        @Override
        public void onUserInfoChanged2(List<String> accounts) {
            //刷新列表界面
            refreshList();
        }

        @Override
        public void onOnlineStateChanged(Set<String> accounts) {

            // Only repaints rows and toggles the empty view; the order is not re-sorted.
            notifyDataSetChanged();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.yb_nim_recent_contacts;
    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        emptyLayout = (ViewGroup) findView(R.id.emptyLayout);
        emptyText = (TextView) findView(R.id.tv_empty);
    }

    @Override
    protected void initListeners() {

        Bundle bundle = getArguments();
        // The arguments bundle must be present, and both creators shown here supply one with
        // cType. The hint comes from hintResIds, which has entries for 1, 3, 4, 5 and 6.
        cType = bundle.getInt("cType", 1);
        emptyText.setHint(hintResIds.get(cType));

        // Must run first, because it creates sectionEntities, pendingContacts and the adapter that
        // the load and the listener below use.
        initMessageList();
        recentContactManager = RecentContactManager.getInstance();
        if (isAdded()) {
            onRecentContactsLoaded();
        }
        // Registered after the first load; onDestroy makes the same call with false.
        recentContactManager.registerSessionListener(recentContactListener, true);
        if(cType == 4) {
            //注册新好友申请广播接收器
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.zenvator.doctor.gyt.push.friend.new.apply");
            getContext().registerReceiver(sessionReceiver, intentFilter);
        }
    }

    @Override
    protected void initData() {
        // friendItemLayout is created in initMessageList only for cType 4, so the click handler is
        // attached under the same check.
        if(cType == 4) {
            //为内容设置添加朋友界面跳转事件
            friendItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(v.getContext(), MyFriendActivity.class));
                }
            });
        }
    }

    private void initMessageList() {
        sectionEntities = new ArrayList<>();
        pendingContacts = new HashMap<>(3);
        // The adapter holds this same list instance, so later changes are made in place on
        // sectionEntities and followed by a notify call instead of replacing the list.
        adapter = new YbRecentContactAdapter(recyclerView, sectionEntities);
        initCallBack();
        adapter.setCallback(callback);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        //设置事件监听
        recyclerView.addOnItemTouchListener(itemClickListener);

        // In the friends group the header starts inside emptyLayout; notifyDataSetChanged later
        // moves it between emptyLayout and headerLayout, depending on whether the list is empty.
        if(cType == 4) {
            //好友分组特殊处理
            //为adapter添加头布局和空布局，并加载数据
            headerLayout = new LinearLayout(getContext());//重要，并定制其布局参数
            headerLayout.setLayoutParams(new AbsListView.LayoutParams(-1, -2));//长度即其中内容的真实长度

            headerView = LayoutInflater.from(getContext()).inflate(R.layout.header_friend, recyclerView, false);//第三个参数false表示不添加到父布局

            friendItemLayout = (LinearLayout) headerView.findViewById(R.id.ll_friend_item);
            newFriendCountText = (TextView) headerView.findViewById(R.id.tv_new_friend_count);

            AutoLayoutUtils.layoutView(headerView);//对自设计布局进行比例调整

            emptyLayout.addView(headerView, 0);//将内容放入emptyLayout中的第0项

            //adapter设置
            adapter.setHeaderAndEmpty(true);//设置headerview与emptyview是否成对出现，否则均无法显示
            adapter.addHeaderView(headerLayout);//添加header
        }

        // DropManager is a shared singleton; onDestroy sets its listener back to null.
        DropManager.getInstance().setDropListener(new DropManager.IDropListener() {
            @Override
            public void onDropBegin() {
                YbRecentContactsFragment.this.itemClickListener.setShouldDetectGesture(false);
            }

            @Override
            public void onDropEnd() {
                YbRecentContactsFragment.this.itemClickListener.setShouldDetectGesture(true);
            }
        });
    }

    private void initCallBack() {
        callback = new YbRecentContactsCallback() {
            @Override
            public YbConsultStatus getConsultStatus(RecentContact recent) {
                // Maps the consult type from the manager: 4 hides the status, any other non-zero
                // value shows Continue, and 0 shows Complete.
                int chatType = recentContactManager.getConsultType(recent.getContactId());
                if(chatType == 4){
                    return YbConsultStatus.Hide;
                }
                return chatType != 0 ? YbConsultStatus.Continue : YbConsultStatus.Complete;
            }

            @Override
            public boolean isDisPatient(RecentContact recent) {
                return disPatientIds.contains(recent.getContactId());
            }

            @Override
            public String getDigestOfAttachment(RecentContact recentContact,
                                                MsgAttachment attachment) {
                // Gives fixed or attachment-derived digests for the custom attachment types, and
                // null for any other attachment.
                if (attachment instanceof GuessAttachment) {
                    GuessAttachment guess = (GuessAttachment) attachment;
                    return guess.getValue().getDesc();
                } else if (attachment instanceof StickerAttachment) {
                    return "[贴图]";
                } else if (attachment instanceof SnapChatAttachment) {
                    return "[阅后即焚]";
                } else if (attachment instanceof CardAttachment) {
                    CardAttachment card = (CardAttachment) attachment;
                    return getString(R.string.yb_card_msg, card.getName());
                } else if (attachment instanceof AdviceAttachment) {
                    return "[咨询意见]";
                }

                return null;
            }

            @Override
            public String getDigestOfTipMsg(RecentContact recent) {
                // Looks up the latest message by uuid with the SDK's blocking query and reads the
                // "content" key of its remote extension. It returns null when the message is not
                // found or the extension is empty.
                String msgId = recent.getRecentMessageId();
                List<String> uuids = new ArrayList<>(1);
                uuids.add(msgId);
                List<IMMessage> msgs = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(uuids);
                if (msgs != null && !msgs.isEmpty()) {
                    Map<String, Object> content = msgs.get(0).getRemoteExtension();
                    if (content != null && !content.isEmpty()) {
                        return (String) content.get("content");
                    }
                }

                return null;
            }

            @Override
            public String getOtpName(RecentContact recent) {
                return null;
            }

            @Override
            public String getOrgFrom(RecentContact recent) {
                // Falls back to an empty string when there is no org info or no orgShortName in
                // it.
                Map<String, String> map = recentContactManager.getOrgInfo(recent.getContactId());
                return map != null && map.get("orgShortName") != null ? map.get("orgShortName") : "";
            }
        };
    }

    /**
     * Called after every change to sectionEntities: it notifies the adapter and decides the empty
     * view's visibility and, for cType 4, which parent holds the friends header.
     */
    private void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
        boolean empty = sectionEntities.isEmpty();
        if(cType == 4){
            //好友分组特殊处理
            emptyLayout.removeView(headerView);//移除指定位置的view
            headerLayout.removeView(headerView);//移除指定位置的view
            if(empty) {
                emptyLayout.addView(headerView, 0);
            }else{
                headerLayout.addView(headerView);
            }
        }
        emptyLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    //cType对应的提示
    public static final SparseIntArray hintResIds = new SparseIntArray();
    static{
        // Empty-list hints keyed by cType; groups 1, 5 and 6 share the same hint.
        hintResIds.put(1, R.string.msg_no_sz);
        hintResIds.put(3, R.string.msg_no_hz);
        hintResIds.put(4, R.string.msg_no_friend);
        hintResIds.put(5, R.string.msg_no_sz);
        hintResIds.put(6, R.string.msg_no_sz);
    }

    //会话排序器：先按置顶，再按时间
    private static Comparator<YbSectionEntity> sectionComparator = new Comparator<YbSectionEntity>() {
        @Override
        public int compare(YbSectionEntity ob1, YbSectionEntity ob2) {
            //分组项排在最前面，分组项之间保持原有顺序
            if (ob1.cType != 0 || ob2.cType != 0) {
                // Example: a summary against an ordinary row gives 0 - 1 = -1, so the summary
                // comes first. Two summaries give 0, and because Collections.sort is stable they
                // keep their insertion order of 6, 5, 3.
                return (ob1.cType != 0 ? 0 : 1) - (ob2.cType != 0 ? 0 : 1);
            }
            // 先比较置顶tag
            long tag = ob1.t.getTag() & 0x0000000000000001L;
            if (tag != (ob2.t.getTag() & 0x0000000000000001L)) {
                return tag > (ob2.t.getTag() & 0x0000000000000001L) ? -1 : 1;
            }

            // 再比较时间戳
            long time = ob1.t.getTime() - ob2.t.getTime();
            return time == 0 ? 0 : (time > 0 ? -1 : 1);
        }
    };

    private void sortRecentContacts(List<YbSectionEntity> list) {
        if (list.size() == 0) {
            return;
        }

        Collections.sort(list, sectionComparator);
    }

    private void onRecentContactChanged(List<RecentContact> recentContacts) {

        // For each changed contact, a matching ordinary row (same contact id and session type) is
        // removed and re-appended as it is; otherwise a new entity wrapping the contact is
        // appended. refreshList then sorts every row into place.
        for(RecentContact recentContact: recentContacts){
            int index = -1;
            for(int i = 0; i < sectionEntities.size(); i++) {
                YbSectionEntity recentEntity = sectionEntities.get(i);
                if (recentEntity.cType == 0) {
                    if (recentContact.getContactId().equals(recentEntity.t.getContactId())
                            && recentContact.getSessionType() == recentEntity.t.getSessionType()) {
                        index = i;
                        break;
                    }
                }else{
                    // For a summary row, a contact whose extension sets the label of that row's
                    // group to true becomes the summary's contact.
                    if(recentContact.getExtension() != null) {
                        Map<String, Object> extension = recentContact.getExtension();
                        if (extension.containsKey(RecentContactManager.sessionLabels.get(recentEntity.cType))
                                && (Boolean) extension.get(RecentContactManager.sessionLabels.get(recentEntity.cType))) {
                            recentEntity.t = recentContact;
                        }
                    }
                }
            }
            YbSectionEntity recentInEntity = null;
            if(index >= 0){
                recentInEntity = sectionEntities.remove(index);
            }
            if(recentInEntity == null) {
                recentInEntity = new YbSectionEntity(recentContact);
            }
            sectionEntities.add(recentInEntity);
            // update @
            if (recentContact.getSessionType() == SessionTypeEnum.Team && aitMessages.get(recentContact.getContactId()) != null) {
                TeamMemberAitHelper.setRecentContactAited(recentContact, aitMessages.get(recentContact.getContactId()));
            }
        }

        aitMessages.clear();
        refreshList();
        // Patient ids are queried again after every merge, because the set of listed sessions may
        // have changed.
        refreshDisPatients();
    }

    private void onRecentContactsLoaded() {
        // Ordinary sessions are added after the summaries, and sorting keeps the summaries on top
        // whatever their times.
        RecentContactManager.SessionGroup sessionGroup = recentContactManager.getGroup(cType);
        sectionEntities.clear();
        if(cType == 1){
            //各分组的汇总项放在最前面
            int[] chatTypes = new int[]{6, 5, 3};
            for(int chatType: chatTypes){
                RecentContactManager.SessionGroup group = recentContactManager.getGroup(chatType);
                if(group.getEntities().isEmpty()){
                    continue;
                }
                // Sorts the group's own list in place, so index 0 is its pinned or newest session,
                // which the summary below shows together with the group's unread count.
                sortRecentContacts(group.getEntities());
                YbSectionEntity templateEntity = new YbSectionEntity(chatType, group.getUnreadCount2(), group.getEntities().get(0).t);
                sectionEntities.add(templateEntity);
            }
        }
        sectionEntities.addAll(sessionGroup.getEntities());
        refreshList();
        refreshDisPatients();
    }

    private void refreshDisPatients(){
        // Only groups 1, 5 and 6 query the server; an empty list clears the ids locally without a
        // request.
        if(cType == 1
                || cType == 5
                || cType == 6){
            if(sectionEntities.isEmpty()){
                disPatientIds.clear();
                notifyDataSetChanged();
            }else {
                //向服务器查询列表中各会话对应的患者
                DisPatientListApi listApi = new DisPatientListApi(getContext());
                // setQueryParams is called once for each row, summary rows included, with the
                // contact id and the org id, or an empty string when none is stored.
                for (YbSectionEntity sectionEntity : sectionEntities) {
                    String uid = sectionEntity.t.getContactId();
                    Map<String, String> orgInfo = recentContactManager.getOrgInfo(uid);
                    String orgId = orgInfo != null && orgInfo.get("orgId") != null ? orgInfo.get("orgId") : "";
                    listApi.setQueryParams(sectionEntity.t.getContactId(), orgId);
                }
                listApi.setCallback(new ApiRequest.RequestCallback2<List<String>>() {
                    @Override
                    public void onSuccess(String method, String msg, List<String> data) {
                        // On success the ids are replaced as a whole and the rows repainted; on
                        // failure the previous ids stay.
                        disPatientIds.clear();
                        disPatientIds.addAll(data);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String method, String errCode, int statesCode) {

                    }
                });
                listApi.executeWithProgress(false);
            }
        }
    }

    private void refreshList() {
        sortRecentContacts(sectionEntities);
        notifyDataSetChanged();
    }

    private void updateUnreadBadge() {
        // Counts above 99 show as "99+". newFriendCountText exists only for cType 4, so every
        // caller is limited to that group.
        int count = getUserManager().getNewFriendApplyCount();
        //新的好友申请数量，为0时隐藏
        newFriendCountText.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        if(count <=99) {
            newFriendCountText.setText(String.valueOf(count));
        }else{
            newFriendCountText.setText("99+");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes what initListeners and initMessageList set up, using the same cType check that
        // guarded the receiver registration.
        recentContactManager.registerSessionListener(recentContactListener, false);
        DropManager.getInstance().setDropListener(null);
        if(cType == 4) {
            getContext().unregisterReceiver(sessionReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(cType == 4) {
            updateUnreadBadge();
        }
        // The patient marks are queried again each time the fragment returns to the foreground.
        refreshDisPatients();
    }

    /**
     * 刷新消息列表中单个联系人
     */
    protected void refreshViewHolderByIndex(final int index) {
        // Posted to the UI thread so it can be called from any thread. For cType 4 the adapter's
        // header holds position 0, so list index 0 maps to adapter position 1.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemChanged(index + (cType == 4 ? 1 : 0));
            }
        });
    }
}
