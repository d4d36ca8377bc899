/*
 * Runs a chat screen for one session: it hosts a message list panel and an input panel, sends
 * outgoing messages, and overlays a consultation toolbar and notice bar driven by a server dialog
 * lookup. initData calls refreshData, which builds or reloads the panels for the "account"
 * argument, and then registers the message, receipt and online-status observers and a broadcast
 * receiver. refreshSessionState fills the shared fields patientId, bizId, consultStatus and
 * consultType. The click handlers and onActivityResult read those fields, so they work only after
 * a lookup has succeeded. The lookup runs again when a notify-flagged message arrives for this
 * session, when the connection returns to a normal state, and when a consult-change broadcast
 * names the current patient.
 */
package com.zenvator.nim;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.http.request.ApiRequest.RequestCallback2;
import app.util.Logger;

import com.netease.nim.avchatkit.AVChatProfile;
import com.netease.nim.common.event.OnlineStateEventManager;
import com.netease.nim.common.session.extension.AdviceAttachment;
import com.netease.nim.common.session.extension.CardAttachment;
import com.netease.nim.uikit.api.UIKitOptions;
import com.netease.nim.uikit.api.model.main.CustomPushContentProvider;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.ait.AitManager;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.ModuleProxy;
import com.netease.nim.uikit.business.session.module.input.InputPanel;
import com.netease.nim.uikit.business.session.module.list.MessageListPanelEx;
import com.netease.nim.uikit.common.CommonUtil;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.IRecyclerView;
import com.netease.nim.uikit.common.ui.recyclerview.listener.OnItemClickListener;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MemberPushOption;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.robot.model.RobotAttachment;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.zenvator.base.BaseFragment;
import com.zenvator.base.BooleanCallback;
import com.zenvator.doctor.api2.ChatDialogTask;
import com.zenvator.doctor.api2.ConsultStartCheckTask;
import com.zenvator.doctor.api2.FaceDiagnoseCanStartTask;
import com.zenvator.doctor.api2.FollowUpValidTask;
import com.zenvator.doctor.api2.HelpCompleteRequest;
import com.zenvator.doctor.api2.TriageGuideCompleteTask;
import com.zenvator.doctor.api3.RecommendDoctorTask;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.DoctorProfile;
import com.zenvator.doctor.ui.consult.CompleteConsultActivity;
import com.zenvator.doctor.ui.contacts.DoctorInfoActivity;
import com.zenvator.doctor.ui.doctor.SelectDoctorActivity;
import com.zenvator.doctor.ui.doctor.SelectRecommendDoctorActivity;
import com.zenvator.doctor.ui.healthrecord.HealthRecordHomeActivity;
import com.zenvator.doctor.ui.msg.bookmz.AddBookMzActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the ModuleProxy that both panels call back into for sending, replies, long-press checks
 * and expand/collapse, and as the single click listener for every toolbar and notice button.
 */
public class YbMessageFragment extends BaseFragment implements ModuleProxy, View.OnClickListener {
    /**
     * Static, so all instances of this fragment share one handler; it is used only to post and
     * cancel the delayed display of the notice bar.
     */
    private static final Handler mainHandler = new Handler();
    /**
     * Built once, lazily, by setNotyVisibility and then reused, so removeCallbacks always cancels
     * the same Runnable instance that was posted earlier.
     */
    private Runnable showNotyTask;

    protected SessionTypeEnum sessionType;
    /**
     * Set from the "account" argument in refreshData; a repeat of the current account is ignored
     * there, so this only changes on a real session switch.
     */
    protected String sessionId; // 聊天对象
    private int containerId;
    /**
     * Stays null unless the UIKit options enable @-mentions, so every use below checks for null
     * first.
     */
    protected AitManager aitManager;
    private View containerLayout;
    protected MessageListPanelEx messageListPanel; // 消息列表面板
    protected InputPanel inputPanel; // 输入面板模块
    /**
     * Singleton that caches per-session organisation info and the consultation type; it is written
     * after each successful lookup and after each completion flow.
     */
    private RecentContactManager consultManager;
    /**
     * Recreated on each refreshData; refreshSessionState adds or removes this exact instance on
     * the input panel depending on session type and consultType.
     */
    private BaseAction consultAction;
    private SessionCustomization sessionCustomization;

    /**
     * Business id from the dialog lookup; it is sent with the completion, follow-up and
     * consult-start checks and embedded in advice attachments.
     */
    private String bizId;
    /**
     * Empty until a lookup succeeds; while empty, the consult-change receiver and openHealthRecord
     * both do nothing.
     */
    private String patientId;
    private String patientName;
    // 会话状态：1、进行中
    private int consultStatus;
    // 会话类型
    private int consultType;

    // 网络状态栏根布局
    private View statusNotifyBar;
    private TextView statusDescLabel;

    /**
     * Toolbar container with three child rows (subZx, subDy, subJz); refreshSessionState shows at
     * most one row at a time, chosen by consultType.
     */
    private View subTitleLayout;
    private View subZxLayout;
    private TextView startMzText;
    private TextView recommendZzText;
    private TextView startHzText;
    private View subDyLayout;
    private TextView recommendDyText;
    private TextView finishDyText;
    private View subJzLayout;
    private TextView finishJzText;

    /**
     * Notice bar holding the finish button; it appears only through the 200 ms delayed post in
     * setNotyVisibility and is hidden at once.
     */
    private View notyLayout;
    private TextView notyFinishButton;

    /**
     * Only caches views and hooks the keyboard; keyboard show and hide reuse the same expand and
     * collapse callbacks as the input panel, so the notice bar hides while typing and may come
     * back afterwards.
     */
    @Override
    protected void initViews() {
        containerLayout = findView(R.id.messageActivityLayout);
        // 初始化网络状态栏
        statusNotifyBar = findView(R.id.status_notify_bar);
        statusDescLabel = (TextView) findView(R.id.status_desc_label);
        // Stays hidden until statusObserver reports a connecting, logging-in, unlogged or broken
        // state.
        statusNotifyBar.setVisibility(View.GONE);

        subTitleLayout = findView(R.id.layoutSubTitle);
        subZxLayout = findView(R.id.layoutSubZX);
        startMzText = (TextView) findView(R.id.tvStartMZ);
        recommendZzText = (TextView) findView(R.id.tvRecommendZZ);
        startHzText = (TextView) findView(R.id.tvStartHZ);
        subDyLayout = findView(R.id.layoutSubDY);
        recommendDyText = (TextView) findView(R.id.tvRecommendDY);
        finishDyText = (TextView) findView(R.id.tvFinishDY);
        subJzLayout = findView(R.id.layoutSubJZ);
        finishJzText = (TextView) findView(R.id.tvFinishJZ);
        notyLayout = findView(R.id.rlayout_noty);
        notyFinishButton = (TextView) findView(R.id.btn_noty_finish);
        setKeyboardListener(new BooleanCallback() {
            @Override
            public void onResult(boolean isShown) {
                if (isShown) {
                    onInputPanelExpand();
                } else {
                    onInputPanelCollapse();
                }
            }
        });
    }

    /**
     * All seven buttons share this fragment's onClick, which tells them apart by comparing the
     * view instance.
     */
    @Override
    protected void initListeners() {
        notyFinishButton.setOnClickListener(this);
        recommendZzText.setOnClickListener(this);
        startHzText.setOnClickListener(this);
        startMzText.setOnClickListener(this);
        recommendDyText.setOnClickListener(this);
        finishDyText.setOnClickListener(this);
        finishJzText.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Fetched before refreshData because the state lookup it triggers writes organisation info
        // and consult type into this manager.
        consultManager = RecentContactManager.getInstance();

        // Runs before the observers are registered because it creates messageListPanel, which the
        // message and receipt observers call into.
        refreshData();

        // 注册观察者
        registerObservers(true);

        // Registered on the fragment's context and paired with the unregister call in onDestroy.
        registerConsultReceiver(true);
    }

    /**
     * Can be called again with new arguments to move the fragment to another session; existing
     * panels are reloaded instead of rebuilt. Example: if the arguments hold account "A" and
     * sessionId is already "A", it returns at once and no new lookup is made.
     */
    public void refreshData() {
        Bundle arguments = getArguments();
        String account = arguments.getString("account");
        if (TextUtils.isEmpty(account) || account.equals(sessionId)) return;
        // Reset before the new lookup, so onInputPanelCollapse cannot show the notice bar based on
        // the previous session's status.
        consultStatus = 0;

        sessionId = account;
        sessionType = (SessionTypeEnum) arguments.getSerializable("type");
        IMMessage anchor = (IMMessage) arguments.getSerializable("anchor");
        Logger.d("MessageActivity", "zw refreshData===sessionId=" + sessionId
                + ", sessionType=" + sessionType);
        sessionCustomization = (SessionCustomization) arguments
                .getSerializable("customization");

        // The container bundles activity, session id, type and this proxy; both panels receive it,
        // so their actions are routed back to this fragment.
        Container container = new Container(getActivity(), sessionId, sessionType, this);

        // The first call constructs the list panel and its click handling; later calls only reload
        // it with the new container and anchor.
        if (messageListPanel == null) {
            // 会话窗口
            messageListPanel = new MessageListPanelEx(container, containerLayout, anchor, false, false);
            // Tapping a card message whose user type is "1" opens the doctor info screen with a
            // DoctorProfile rebuilt field by field from the card; other messages and other card
            // types are ignored.
            messageListPanel.addOnItemTouchListener(new OnItemClickListener() {
                @Override
                public void onItemClick(IRecyclerView adapter, View view, int position) {
                    IMMessage message = messageListPanel.getItem(position);
                    if (message != null) {
                        MsgAttachment msgAttachment =message.getAttachment();
                        if(msgAttachment instanceof CardAttachment) {
                            CardAttachment cardAttachment = (CardAttachment)msgAttachment;
                            if("1".equals(cardAttachment.getUtype())) {
                                DoctorProfile doctor = new DoctorProfile();
                                doctor.setId(cardAttachment.getUid());
                                doctor.setName(cardAttachment.getName());
                                doctor.setTitle(cardAttachment.getTitle());
                                doctor.setRoomName(cardAttachment.getTroom());
                                doctor.setHospitalName(cardAttachment.getHospital());
                                doctor.setExports(cardAttachment.getGoodAt());
                                doctor.setAvatar(cardAttachment.getAvator());
                                doctor.setOrgId(cardAttachment.getOrgId());
                                Intent intent = new Intent(view.getContext(), DoctorInfoActivity.class);
                                intent.putExtra("doctor_bean", doctor);
                                startActivity(intent);
                            }
                        }
                    }
                }
            });
        } else {
            messageListPanel.reload(container, anchor);
        }

        // Created before the input panel so that the later lookup callback holds a reference to
        // the very action it may add or remove.
        consultAction = new TemplateReplyAction();

        // As with the list, the input panel is built once with the customization's action list and
        // afterwards only reloaded.
        if (inputPanel == null) {
            // 输入面板
            inputPanel = new InputPanel(container, containerLayout, getActionList());
            inputPanel.setCustomization(sessionCustomization);
        } else {
            inputPanel.reload(container, sessionCustomization);
        }

        // Rebuilt on every refresh because the team id handed to the mention manager depends on
        // the new session.
        initAitManager();
        // Robot mode is switched on exactly when the session account itself is a known robot, the
        // same test isChatWithRobot uses.
        inputPanel.switchRobotMode(NimUIKitImpl.getRobotInfoProvider().getRobotByAccount(sessionId) != null);

        // 设置背景
        if (sessionCustomization != null) {
            messageListPanel.setChattingBackground(sessionCustomization.backgroundUri,
                    sessionCustomization.backgroundColor);
        }

        // The host is cast to YbP2PMessageActivity; its right-side button stays hidden until the
        // lookup decides whether to show it.
        YbP2PMessageActivity ma = (YbP2PMessageActivity)getActivity();
        if (ma != null) {
            ma.setRightVisibility(View.GONE);
        }

        // Toolbar and notice start hidden for the new session; refreshSessionState shows them
        // again once the server reply arrives.
        subTitleLayout.setVisibility(View.GONE);
        setNotyVisibility(View.GONE);

        refreshSessionState();
    }

    /**
     * Showing is delayed by 200 ms while hiding is immediate, and any pending show is cancelled
     * first, so a quick show followed by a hide leaves the bar hidden. Example: VISIBLE at 0 ms
     * and then GONE at 100 ms removes the queued task, so the bar never appears.
     */
    private void setNotyVisibility(int visibilty) {
        if (showNotyTask == null) {
            showNotyTask = new Runnable() {
                @Override
                public void run() {
                    notyLayout.setVisibility(View.VISIBLE);
                    // Keeps the newest message in view when the bar takes up space, but only if
                    // the last message was already visible before.
                    if (messageListPanel.isLastMessageVisible()) {
                        messageListPanel.doScrollToBottom();
                    }
                }
            };
        }
        mainHandler.removeCallbacks(showNotyTask);
        if (visibilty == View.GONE) {
            notyLayout.setVisibility(View.GONE);
        } else {
            mainHandler.postDelayed(showNotyTask, 200);
        }
    }

    /**
     * Hides the input panel until the server reply arrives. On success it stores the patient and
     * consult fields, updates the shared manager and picks the toolbar row and notice to show. The
     * failure callback is empty, so after a failed lookup the input panel stays hidden.
     */
    private void refreshSessionState() {
        inputPanel.setVisibility(View.GONE);

        ChatDialogTask chatDialogTask = new ChatDialogTask(getContext());
        chatDialogTask.requestChatDialog(sessionId);
        // The callback is attached before executeWithProgress starts the request, so the reply
        // cannot arrive before there is a handler for it.
        chatDialogTask.setCallback(new RequestCallback2<Map<String, Object>>() {
            @Override
            public void onSuccess(String tag, String message, Map<String, Object> result) {
                patientName = (String)result.get("name");
                patientId = (String)result.get("uid");
                consultStatus = (Integer) result.get("status");
                consultType = (Integer)result.get("type");
                Logger.d("MessageActivity", "zw cType=" + consultType + ", status=" + consultStatus);

                bizId = (String)result.get("bizId");

                // 设置单聊对方企业信息
                consultManager.setOrgInfo(sessionId, (String)result.get("orgId"), (String)result.get("orgShortName"));

                // 结束会话设置为0
                consultManager.setConsultType(sessionId, (consultStatus == 1) ? consultType : 0);

                YbP2PMessageActivity ma = (YbP2PMessageActivity)getActivity();
                if (ma != null) {
                    // The right-side button and the template reply action are offered only for P2P
                    // sessions whose type is not 4; in every other case both are withdrawn.
                    if (sessionType == SessionTypeEnum.P2P && consultType != 4) {
                        ma.setRightVisibility(View.VISIBLE);
                        inputPanel.addAction(consultAction);
                    } else {
                        ma.setRightVisibility(View.GONE);
                        inputPanel.removeAction(consultAction);
                    }
                }

                if (consultStatus == 1) { // 进行中
                    inputPanel.setVisibility(View.VISIBLE);
                    // Each in-progress type selects one toolbar row. Types 1 and 3 also schedule
                    // the notice bar, and type 1 also re-shows its two action buttons. Type 2 and
                    // unknown types leave whatever layout was shown before.
                    switch (consultType) {
                        case 0:
                            subTitleLayout.setVisibility(View.GONE);
                            setNotyVisibility(View.GONE);
                            break;
                        case 1:
                            recommendZzText.setVisibility(View.VISIBLE);
                            startHzText.setVisibility(View.VISIBLE);
                            subTitleLayout.setVisibility(View.VISIBLE);
                            subZxLayout.setVisibility(View.VISIBLE);
                            subDyLayout.setVisibility(View.GONE);
                            subJzLayout.setVisibility(View.GONE);
                            setNotyVisibility(View.VISIBLE);
                            break;
                        case 2:
                            break;
                        case 3:
                            subTitleLayout.setVisibility(View.VISIBLE);
                            subZxLayout.setVisibility(View.VISIBLE);
                            subDyLayout.setVisibility(View.GONE);
                            subJzLayout.setVisibility(View.GONE);
                            setNotyVisibility(View.VISIBLE);
                            break;
                        case 4:
                            subTitleLayout.setVisibility(View.GONE);
                            setNotyVisibility(View.GONE);
                            break;
                        case 5:
                            subTitleLayout.setVisibility(View.VISIBLE);
                            subZxLayout.setVisibility(View.GONE);
                            subDyLayout.setVisibility(View.VISIBLE);
                            subJzLayout.setVisibility(View.GONE);
                            setNotyVisibility(View.GONE);
                            break;
                        case 6:
                            subTitleLayout.setVisibility(View.VISIBLE);
                            subZxLayout.setVisibility(View.GONE);
                            subDyLayout.setVisibility(View.GONE);
                            subJzLayout.setVisibility(View.VISIBLE);
                            setNotyVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }
                } else { // 结束
                    // An ended session loses its input, toolbar and notice, and the list scrolls
                    // to the latest message.
                    inputPanel.setVisibility(View.GONE);
                    subTitleLayout.setVisibility(View.GONE);
                    setNotyVisibility(View.GONE);
                    messageListPanel.scrollToBottom();
                }
            }

            @Override
            public void onFailure(String tag, String message, int errCode) {
            }
        });
        chatDialogTask.executeWithProgress(true);
    }

    /**
     * Copies the customization's actions into a new list, so later addAction and removeAction
     * calls do not change the customization's own list; with no customization the list is empty.
     */
    protected List<BaseAction> getActionList() {
        List<BaseAction> actions = new ArrayList<>();
        if (sessionCustomization != null && sessionCustomization.actions != null) {
            actions.addAll(sessionCustomization.actions);
        }
        return actions;
    }

    /**
     * Returns true, after showing a toast, when the account held by AVChatProfile is not empty and
     * equals this session's account; each finish button stops early in that case.
     */
    private boolean checkSelfCallBusy() {
        String account = AVChatProfile.getInstance().getAccount();
        if (!TextUtils.isEmpty(account) && sessionId.equals(account)) {
            showToastRes(R.string.avchat_local_call_busy);
            return true;
        }
        return false;
    }

    @Override
    public boolean isLongClickEnabled() {
        // Long-press on messages is turned off while the input panel reports that it is recording.
        return !inputPanel.isRecording();
    }

    @Override
    public boolean isWebOnline() {
        return OnlineStateEventManager.isWebOnline(sessionId);
    }

    /**
     * Gives the whole batch to the list panel and sends read receipts, then decides whether the
     * consult state must be fetched again.
     */
    private void onMessageIncoming(List<IMMessage> messages) {
        if (CommonUtil.isEmpty(messages)) {
            return;
        }
        messageListPanel.onIncomingMessage(messages);
        messageListPanel.sendReceipt();

        // 以当前会话最后一条消息是否带 notify 标记为准
        boolean refreshState = false;
        // Only the last message of this session in the batch decides, because each matching
        // message overwrites the flag. Example: [notify=true, plain] gives false and [plain,
        // notify=true] gives true; messages from other sessions leave the flag as it was.
        for (IMMessage msg : messages) {
            if (isCurrentSession(msg)) {
                Map<String, Object> extensionMap = msg.getRemoteExtension();
                if (extensionMap == null || !extensionMap.containsKey("notify")
                        || !(Boolean)extensionMap.get("notify")) {
                    refreshState = false;
                    continue;
                }
                refreshState = true;
            }
        }
        if (refreshState) {
            refreshSessionState();
        }
    }

    /**
     * The decision rests entirely on the session customization.
     */
    protected boolean isAllowSendMessage(final IMMessage message) {
        return sessionCustomization.isAllowSendMessage(message);
    }

    /**
     * Only non-empty push content and a non-null payload overwrite the message; if no provider is
     * configured, the message is left unchanged.
     */
    private void appendPushConfig(IMMessage message) {
        CustomPushContentProvider customConfig = NimUIKitImpl.getCustomPushContentProvider();
        if (customConfig == null) {
            return;
        }
        String content = customConfig.getPushContent(message);
        Map<String, Object> payload = customConfig.getPushPayload(message);
        if (!TextUtils.isEmpty(content)) {
            message.setPushContent(content);
        }
        if (payload != null) {
            message.setPushPayload(payload);
        }
    }

    /**
     * Acts only in team sessions that have at least one @-mentioned member; those members get a
     * forced push that uses the message text as its push content.
     */
    private void appendTeamMemberPush(IMMessage message) {
        if (aitManager == null) {
            return;
        }

        if (sessionType == SessionTypeEnum.Team) {

            List<String> pushList = aitManager.getAitTeamMember();
            if (pushList == null || pushList.isEmpty()) {
                return;
            }

            MemberPushOption memberPushOption = new MemberPushOption();
            memberPushOption.setForcePush(true);
            memberPushOption.setForcePushContent(message.getContent());
            memberPushOption.setForcePushList(pushList);
            message.setMemberPushOption(memberPushOption);
        }
    }

    /**
     * Sends the message as a threaded reply when the input panel holds a reply target and as a
     * normal message otherwise. The reply target is cleared right after the message is dispatched,
     * before the send succeeds or fails.
     */
    private void appendPushConfigAndSend(final IMMessage message) {
        appendPushConfig(message);

        MsgService service = NIMClient.getService(MsgService.class);
        IMMessage replyMsg = inputPanel.getReplyMessage();
        if (replyMsg == null) {
            service.sendMessage(message, false).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void param) {
                }

                @Override
                public void onFailed(int code) {
                    // Only failure codes are handled, through sendFailWithBlackList; the exception
                    // callback does nothing.
                    sendFailWithBlackList(code, message);
                }

                @Override
                public void onException(Throwable exception) {
                }
            });
        } else {
            service.replyMessage(message, replyMsg, false).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void param) {
                    // After a successful reply, the list item keyed by the thread's client-side
                    // message id is redrawn.
                    String key = message.getThreadOption().getThreadMsgIdClient();
                    messageListPanel.refreshMessageItem(key);
                }

                @Override
                public void onFailed(int code) {
                    sendFailWithBlackList(code, message);
                }

                @Override
                public void onException(Throwable exception) {
                }
            });
        }

        inputPanel.resetReplyMessage();
    }

    private IMMessage changeToRobotMsg(IMMessage message) {
        if (aitManager == null) {
            return message;
        }

        // Messages that are already robot messages, and every message when mentions are disabled,
        // pass through untouched.
        if (message.getMsgType() == MsgTypeEnum.robot) {
            return message;
        }

        if (isChatWithRobot()) {
            if (message.getMsgType() == MsgTypeEnum.text) {
                if (message.getContent() != null) {
                    // Empty text is swapped for a single space before the robot message is built;
                    // non-text messages in a robot session fall through to the final return
                    // unchanged.
                    String robotContent = message.getContent().equals("") ? " " : message.getContent();
                    return MessageBuilder.createRobotMessage(
                            message.getSessionId(),
                            message.getSessionType(),
                            message.getSessionId(),
                            robotContent,
                            "01",
                            robotContent,
                            null,
                            null
                    );
                }
            }
        } else {
            String robotAccount = aitManager.getAitRobot();
            // With no robot mentioned in the input, a normal chat message is sent as it is.
            if (TextUtils.isEmpty(robotAccount)) {
                return message;
            }

            String removeBeforeContent = message.getContent();
            String content = aitManager.removeRobotAitString(message.getContent(), robotAccount);
            String sendContent = content.equals("") ? " " : content;
            return MessageBuilder.createRobotMessage(
                    message.getSessionId(),
                    message.getSessionType(),
                    robotAccount,
                    removeBeforeContent,
                    "01",
                    sendContent,
                    null,
                    null
            );
        }

        return message;
    }

    private boolean isChatWithRobot() {
        return NimUIKitImpl.getRobotInfoProvider().getRobotByAccount(sessionId) != null;
    }

    /**
     * Any failure code other than this one is ignored. For this code, the failed message is marked
     * successful in local storage and the list is redrawn. A local tip, which does not count as
     * unread, is then stored to explain why the message was not delivered.
     */
    private void sendFailWithBlackList(int code, IMMessage msg) {
        // 7101：被对方拉黑
        if (code == 7101) {
            MsgStatusEnum status = MsgStatusEnum.success;
            msg.setStatus(status);
            NIMClient.getService(MsgService.class).updateIMMessageStatus(msg);
            messageListPanel.refreshMessageList();

            IMMessage tip = MessageBuilder.createTipMessage(msg.getSessionId(), msg.getSessionType());
            tip.setContent(getString(R.string.black_list_send_tip));
            tip.setStatus(status);
            CustomMessageConfig config = new CustomMessageConfig();
            config.enableUnreadCount = false;
            tip.setConfig(config);
            NIMClient.getService(MsgService.class).saveMessageToLocal(tip, true);
        }
    }

    /**
     * Both type and id must match, and a message with a null session id never counts as current.
     */
    private boolean isCurrentSession(IMMessage message) {
        return message.getSessionType() == sessionType && message.getSessionId() != null && message.getSessionId().equals(sessionId);
    }

    Observer<List<IMMessage>> messageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            // Called by the SDK with each batch of received messages while registered; it
            // delegates to onMessageIncoming.
            onMessageIncoming(messages);
        }
    };

    /**
     * Statuses that will not auto-login are ignored entirely. Four transient statuses show the bar
     * with their own text. Any other status hides the bar and runs the lookup again, so the
     * toolbar reflects the server after a reconnect.
     */
    Observer<StatusCode> statusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode code) {
            if (!code.wontAutoLogin()) {
                if (code == StatusCode.NET_BROKEN) {
                    statusNotifyBar.setVisibility(View.VISIBLE);
                    statusDescLabel.setText(R.string.net_broken);
                } else if (code == StatusCode.UNLOGIN) {
                    statusNotifyBar.setVisibility(View.VISIBLE);
                    statusDescLabel.setText(R.string.nim_status_unlogin);
                } else if (code == StatusCode.CONNECTING) {
                    statusNotifyBar.setVisibility(View.VISIBLE);
                    statusDescLabel.setText(R.string.nim_status_connecting);
                } else if (code == StatusCode.LOGINING) {
                    statusNotifyBar.setVisibility(View.VISIBLE);
                    statusDescLabel.setText(R.string.nim_status_logining);
                } else {
                    statusNotifyBar.setVisibility(View.GONE);

                    refreshSessionState();
                }
            }
        }
    };

    /**
     * Fetches the state again only when the broadcast's patientId equals the current patient;
     * broadcasts before the first successful lookup are ignored because patientId is still empty.
     */
    private BroadcastReceiver consultChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!TextUtils.isEmpty(patientId)
                    && patientId.equals(intent.getStringExtra("patientId"))) {
                refreshSessionState();
            }
        }
    };

    /**
     * The same receiver instance must be registered and unregistered on the same context;
     * onDestroy makes the second call.
     */
    private void registerConsultReceiver(boolean register) {
        if (register) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.zenvator.doctor.gyt.push.consult.change");
            getContext().registerReceiver(consultChangeReceiver, filter);
        } else {
            getContext().unregisterReceiver(consultChangeReceiver);
        }
    }

    private Observer<List<MessageReceipt>> receiptObserver = new Observer<List<MessageReceipt>>() {
        @Override
        public void onEvent(List<MessageReceipt> messageReceipts) {
            // Any receipt batch makes the list panel refresh its receipt display; the individual
            // receipts are not inspected here.
            messageListPanel.receiveReceipt();
        }
    };

    /**
     * One method both subscribes and unsubscribes, so register and unregister use identical calls;
     * the receipt observer is attached only when the UIKit options ask for receipt handling.
     */
    private void registerObservers(boolean register) {
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        service.observeReceiveMessage(messageObserver, register);
        if (NimUIKitImpl.getOptions().shouldHandleReceipt) {
            service.observeMessageReceipt(receiptObserver, register);
        }
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver, register);
    }

    /**
     * A team id is passed only for team sessions with member mentions enabled, so plain chats get
     * a manager without a team. The manager and the input panel are wired both ways: the panel
     * sends text edits to the manager, and the manager pushes text changes back to the panel.
     */
    private void initAitManager() {
        UIKitOptions options = NimUIKitImpl.getOptions();
        if (options.aitEnable) {
            String teamId = (options.aitTeamMember && sessionType == SessionTypeEnum.Team) ? sessionId : null;
            boolean includeRobot = options.aitIMRobot;
            aitManager = new AitManager(getContext(), teamId, includeRobot);
            inputPanel.addAitTextWatcher(aitManager);
            aitManager.setTextChangeListener(inputPanel);
        }
    }

    @Override
    public void onReplyMessage(IMMessage anchor) {
        // Stores the message being replied to; appendPushConfigAndSend reads it on the next send
        // and then clears it.
        inputPanel.setReplyMessage(anchor);
    }

    /**
     * Does nothing until a lookup has supplied a patientId.
     */
    public void openHealthRecord() {
        if (!TextUtils.isEmpty(patientId)) {
            Intent intent = new Intent(getContext(), HealthRecordHomeActivity.class);
            intent.putExtra("patientId", patientId);
            startActivity(intent);
        }
    }

    /**
     * Scrolls to the latest message and hides the notice at once, cancelling any pending delayed
     * show.
     */
    @Override
    public void onInputPanelExpand() {
        messageListPanel.scrollToBottom();
        setNotyVisibility(View.GONE);
    }

    @Override
    public void shouldCollapseInputPanel() {
        inputPanel.collapse(false);
    }

    /**
     * Shows the notice again only for in-progress types 1 and 3, the same rule refreshSessionState
     * uses, and still with the 200 ms delay.
     */
    @Override
    public void onInputPanelCollapse() {
        if (consultStatus == 1) {
            switch (consultType) {
                case 1:
                    setNotyVisibility(View.VISIBLE);
                    break;
                case 3:
                    setNotyVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onItemFooterClick(IMMessage message) {
        if (aitManager == null) {
            return;
        }

        if (messageListPanel.isSessionMode()) {
            RobotAttachment attachment = (RobotAttachment) message.getAttachment();
            UserInfo robotInfo = NimUIKitImpl.getRobotInfoProvider().getRobotByAccount(attachment.getFromRobotAccount());
            aitManager.insertAitRobot(robotInfo.getAccount(), robotInfo.getName(), inputPanel.getEditSelectionStart());
        }
    }

    /**
     * Only stored and returned here; this fragment never reads it.
     */
    public int getContainerId() {
        return containerId;
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    /**
     * Team push options are set before the robot conversion may replace the message, and push
     * config is applied to the final message. A message that is not allowed is replaced by a local
     * tip. In both cases the list shows the resulting message and mention state is reset. The
     * method always returns true.
     */
    @Override
    public boolean sendMessage(IMMessage message) {
        if (isAllowSendMessage(message)) {
            appendTeamMemberPush(message);
            message = changeToRobotMsg(message);
            appendPushConfigAndSend(message);
        } else {
            message = MessageBuilder.createTipMessage(message.getSessionId(), message.getSessionType());
            message.setContent("该消息无法发送");
            message.setStatus(MsgStatusEnum.success);
            NIMClient.getService(MsgService.class).saveMessageToLocal(message, false);
        }
        messageListPanel.onMsgSend(message);
        if (aitManager != null) {
            aitManager.reset();
        }

        return true;
    }

    /**
     * Returns whatever the input panel's collapse call reports, so the host can tell whether the
     * back press was used.
     */
    public boolean onBackPressed() {
        return inputPanel.collapse(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the chatting account while paused so the SDK no longer treats this session as
        // open; onResume sets it again.
        MsgService service = NIMClient.getService(MsgService.class);
        service.setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE,
                SessionTypeEnum.None);
        inputPanel.onPause();
        messageListPanel.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        messageListPanel.onDestroy();
        registerObservers(false);
        registerConsultReceiver(false);
        if (inputPanel != null) {
            inputPanel.onDestroy();
        }

        if (aitManager != null) {
            aitManager.reset();
        }
    }

    /**
     * Marks this session as the one being viewed and routes the volume keys to the voice-call
     * stream.
     */
    @Override
    public void onResume() {
        super.onResume();
        messageListPanel.onResume();
        NIMClient.getService(MsgService.class).setChattingAccount(sessionId, sessionType);
        getActivity().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }

    /**
     * Request code 32 comes from the completion screen started by the finish button, and 33 from
     * the doctor recommendation list; all other codes go on to the mention manager, the list and
     * the input panel.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 32: {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // Builds an advice attachment from the result, with rType defaulting to 0,
                        // plus the current bizId and sends it. A tip flagged notify and carrying
                        // the consult type follows, so the other side's onMessageIncoming runs its
                        // lookup again.
                        AdviceAttachment attachment = new AdviceAttachment(data.getIntExtra("rType", 0),
                                data.getStringExtra("advice"), bizId, data.getStringExtra("systime"));
                        sendMessage(MessageBuilder.createCustomMessage(sessionId, SessionTypeEnum.P2P,
                                attachment.getContent(), attachment));
                        IMMessage message = MessageBuilder.createTipMessage(sessionId, SessionTypeEnum.P2P);
                        // Chooses between the two completion texts only by whether consultType
                        // equals 1.
                        message.setContent(consultType == 1 ? getString(R.string.im_msg_complete_sz) : getString(R.string.im_msg_complete_hz));
                        Map<String, Object> extensionMap = new HashMap<>(2);
                        extensionMap.put("notify", true);
                        extensionMap.put("cType", consultType);
                        message.setRemoteExtension(extensionMap);
                        sendMessage(message);
                    }

                    // Local state is cleared on any OK result, even one without data, so the
                    // toolbar closes in both cases.
                    consultType = 0;

                    subTitleLayout.setVisibility(View.GONE);
                    setNotyVisibility(View.GONE);
                    inputPanel.setVisibility(View.GONE);

                    consultManager.setConsultType(sessionId, 0);
                }
                break;
            }
            // Records the recommendation on the server and sends the doctor as a card with user
            // type "1", which the list's click handler opens as doctor info. The card is sent
            // without waiting for the server request's result.
            case 33: {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        DoctorProfile profile = (DoctorProfile)data.getSerializableExtra("doctor_bean");
                        if (profile != null) {
                            RecommendDoctorTask task = new RecommendDoctorTask(getContext());
                            task.setDoctorAndPatientId(profile.getId(), patientId);
                            task.executeWithProgress(true);

                            // 发送名片
                            CardAttachment cardAttachment = new CardAttachment(profile.getId(), "1",
                                    profile.getName(), profile.getTitle(),
                                    profile.getRoomName(), profile.getHospitalName(),
                                    profile.getExports(), profile.getAvatar(),
                                    profile.getOrgId());
                            sendMessage(MessageBuilder.createCustomMessage(sessionId, sessionType,
                                    getString(R.string.yb_card_msg, cardAttachment.getName()),
                                    cardAttachment));
                        }
                    }
                }
                break;
            }
            // The mention manager and the list see only results that carry data, while the input
            // panel receives every result, including ones with null data.
            default:
                if (data != null) {
                    if (aitManager != null) {
                        aitManager.onActivityResult(requestCode, resultCode, data);
                    }
                    messageListPanel.onActivityResult(requestCode, resultCode, data);
                }

                inputPanel.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Matches the clicked view by identity. The finish buttons first refuse during a call with
     * this same account, and the remaining buttons refuse while the peer is online on the web.
     */
    @Override
    public void onClick(View v) {
        if (v == notyFinishButton) {
            if (checkSelfCallBusy()) return;
            // Type 1 asks the server first: a result of "11" or "21" only shows a toast, and
            // anything else opens the completion screen with request code 32. Type 3 opens it
            // directly. Other types do nothing.
            if (consultType == 1) { // 先检测会话能否完成
                FollowUpValidTask task = new FollowUpValidTask(getContext());
                task.putValidParams(bizId, patientId);
                task.setCallback(new RequestCallback2<String>() {
                    @Override
                    public void onSuccess(String tag, String message, String result) {
                        if ("11".equals(result)) {
                            showToast("转诊正在继续");
                        } else if ("21".equals(result)) {
                            showToast("会诊正在继续");
                        } else {
                            Intent intent = new Intent(getContext(), CompleteConsultActivity.class);
                            intent.putExtra("bizId", bizId);
                            intent.putExtra("cType", consultType);
                            intent.putExtra("imid", sessionId);
                            intent.putExtra("uid", patientId);
                            intent.putExtra("name", patientName);
                            startActivityForResult(intent, 32);
                        }
                    }

                    @Override
                    public void onFailure(String tag, String message, int errCode) {
                        showToast(message);
                    }
                });
                task.executeWithProgress(true);
            } else if (consultType == 3) {
                Intent intent = new Intent(getContext(), CompleteConsultActivity.class);
                intent.putExtra("bizId", bizId);
                intent.putExtra("cType", consultType);
                intent.putExtra("imid", sessionId);
                intent.putExtra("uid", patientId);
                intent.putExtra("name", patientName);
                startActivityForResult(intent, 32);
            }
        } else if (v == finishDyText) {
            if (checkSelfCallBusy()) return;
            // On success the local type drops to 0, toolbar and input hide, and a notify tip with
            // cType 5 is sent. Failure 2001 only shows a toast, 2002 also hides the row and the
            // input, and other codes are silent.
            TriageGuideCompleteTask task = new TriageGuideCompleteTask(getContext());
            task.completeTriage(patientId);
            task.setCallback(new RequestCallback2<Void>() {
                @Override
                public void onSuccess(String tag, String message, Void result) {
                    consultType = 0;

                    subTitleLayout.setVisibility(View.GONE);
                    inputPanel.setVisibility(View.GONE);

                    consultManager.setConsultType(sessionId, 0);
                    IMMessage msg = MessageBuilder.createTipMessage(sessionId, sessionType);
                    msg.setContent(getString(R.string.im_msg_complete_dy_to_self));
                    Map<String, Object> extensionMap = new HashMap<>(2);
                    extensionMap.put("notify", true);
                    extensionMap.put("cType", 5);
                    msg.setRemoteExtension(extensionMap);
                    sendMessage(msg);
                }

                @Override
                public void onFailure(String tag, String message, int errCode) {
                    switch (errCode) {
                        case 2001: {
                            showToast(message);
                            break;
                        }
                        case 2002: {
                            showToast(message);
                            subDyLayout.setVisibility(View.GONE);
                            inputPanel.setVisibility(View.GONE);
                            break;
                        }
                    }
                }
            });
            task.executeWithProgress(true);
        } else if (v == finishJzText) {
            if (checkSelfCallBusy()) return;
            // Follows the same flow as the previous button, but the success tip carries cType 6
            // and code 2002 hides the subJz row.
            HelpCompleteRequest task = new HelpCompleteRequest(getContext());
            task.completeHelp(patientId);
            task.setCallback(new RequestCallback2<Void>() {
                @Override
                public void onSuccess(String tag, String message, Void result) {
                    consultType = 0;

                    subTitleLayout.setVisibility(View.GONE);
                    inputPanel.setVisibility(View.GONE);

                    consultManager.setConsultType(sessionId, 0);
                    IMMessage msg = MessageBuilder.createTipMessage(sessionId, sessionType);
                    msg.setContent(getString(R.string.im_msg_complete_jz_to_self));
                    Map<String, Object> extensionMap = new HashMap<>(2);
                    extensionMap.put("notify", true);
                    extensionMap.put("cType", 6);
                    msg.setRemoteExtension(extensionMap);
                    sendMessage(msg);
                }

                @Override
                public void onFailure(String tag, String message, int errCode) {
                    switch (errCode) {
                        case 2001: {
                            showToast(message);
                            break;
                        }
                        case 2002: {
                            showToast(message);
                            subJzLayout.setVisibility(View.GONE);
                            inputPanel.setVisibility(View.GONE);
                            break;
                        }
                    }
                }
            });
            task.executeWithProgress(true);
        } else {
            if (isWebOnline()) {
                showToastRes(R.string.nim_other_no_support);
                return;
            }

            // Opens doctor selection only after the server check passes; a failed check shows the
            // server's message.
            if (v == startHzText) { // 发起会诊
                ConsultStartCheckTask task = new ConsultStartCheckTask(getContext());
                task.checkConsultStart(patientId, bizId);
                task.setCallback(new RequestCallback2<Void>() {
                    @Override
                    public void onSuccess(String tag, String message, Void result) {
                        Intent intent = new Intent(getContext(), SelectDoctorActivity.class);
                        intent.putExtra("bizId", bizId);
                        intent.putExtra("uid", patientId);
                        intent.putExtra("name", patientName);
                        startActivity(intent);
                    }

                    @Override
                    public void onFailure(String tag, String message, int errCode) {
                        showToast(message);
                    }
                });
                task.executeWithProgress(true);
            } else if (v == startMzText) { // 发起面诊
                // Opens the booking screen only after the server confirms it can start; a failed
                // check shows the server's message.
                FaceDiagnoseCanStartTask task = new FaceDiagnoseCanStartTask(getContext());
                task.checkCanStart(patientId);
                task.setCallback(new RequestCallback2<Void>() {
                    @Override
                    public void onSuccess(String tag, String message, Void result) {
                        Intent intent = new Intent(getContext(), AddBookMzActivity.class);
                        intent.putExtra("patientId", patientId);
                        intent.putExtra("patientName", patientName);
                        startActivity(intent);
                    }

                    @Override
                    public void onFailure(String tag, String message, int errCode) {
                        showToast(message);
                    }
                });
                task.executeWithProgress(true);
            } else if (v == recommendZzText) { // 推荐专家
                // 进入到专家列表
                Intent intent = new Intent(getContext(), SelectRecommendDoctorActivity.class);
                // Both recommend buttons open the same list with request code 33 and differ only
                // in the isFromDYFZ flag; the choice returns through onActivityResult case 33.
                intent.putExtra("isFromDYFZ", false);
                intent.putExtra("patientId", patientId);
                startActivityForResult(intent, 33);
            } else if (v == recommendDyText) { // 推荐专家
                // 进入到专家列表
                Intent intent = new Intent(getContext(), SelectRecommendDoctorActivity.class);
                intent.putExtra("isFromDYFZ", true);
                intent.putExtra("patientId", patientId);
                startActivityForResult(intent, 33);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        // BaseFragment inflates this layout, and every view id looked up in initViews must exist
        // in it.
        return R.layout.yb_nim_message_fragment;
    }
}
