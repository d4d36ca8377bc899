/*
 * Runs one chat screen. It reads the conversation's ids and entry type from the launching intent,
 * pages stored messages from the local message provider into a list, and sends text, voice, image,
 * video, card and template messages through a bound IM service. A loader restarted on each change
 * re-queries a window of the newest rows, and the window grows by one page on each
 * pull-to-refresh. A server status request settles consultType against the entry type comeInType,
 * and that value drives the sub-title buttons, the bottom input bar and whether calls are allowed.
 * A broadcast receiver and the service's connection state feed a status bar and further status
 * reloads.
 */
package com.zenvator.im.ui;

import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvator.autolayout.AutoLayout;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoIMActivity;
import com.zenvator.doctor.api.doctor.AddDoctorRequest;
import com.zenvator.doctor.api.request.CompleteConsultRequest;
import com.zenvator.doctor.api.request.ConsultFollowUpRequest;
import com.zenvator.doctor.api.request.ConsultListRequest;
import com.zenvator.doctor.api.request.ConsultStatusRequest;
import com.zenvator.doctor.api.request.FinishDyRequest;
import com.zenvator.doctor.api.request.FinishJzRequest;
import com.zenvator.doctor.api.request.PatientBookRequest;
import com.zenvator.doctor.bean.ConsultFollowUpBean;
import com.zenvator.doctor.bean.ConsultHzBean;
import com.zenvator.doctor.bean.DoctorBean;
import com.zenvator.doctor.ui.consult.CompleteConsultActivity;
import com.zenvator.doctor.ui.consult.HealthRecordActivity;
import com.zenvator.doctor.ui.consult.TempletyReplyActivity;
import com.zenvator.doctor.ui.contacts.DoctorInfoActivity;
import com.zenvator.doctor.ui.doctor.SelectDoctorActivity;
import com.zenvator.doctor.ui.doctor.SelectRecommendDoctorActivity;
import com.zenvator.doctor.ui.msg.bookmz.AddBookMzActivity;
import com.zenvator.http.ApiCallbacks;
import com.zenvator.im.IIMService;
import com.zenvator.im.bean.CardMessage;
import com.zenvator.im.bean.ChatMessage;
import com.zenvator.im.db.IMDBProvider;
import com.zenvator.im.ui.adapter.ChatAdapter;
import com.zenvator.im.util.AudioPlayer;
import com.zenvator.im.util.CallMessageBuilder;
import com.zenvator.im.util.CardParser;
import com.zenvator.photopicker.SelectMode;
import com.zenvator.photopicker.intent.PhotoPickerIntent;
import com.zenvator.photopicker.intent.PhotoPreviewIntent;
import com.zenvator.utils.ConvertUtils;
import com.zenvator.utils.FileUtils;
import com.zenvator.utils.JsonUtils;
import com.zenvator.utils.LogUtils;
import com.zenvator.utils.NetworkUtils;
import com.zenvator.widget.ActionDialog;
import com.zenvator.widget.OptionsDialog;
import com.zenvator.widget.RefreshTopListView;
import com.zenvator.widget.SimpleTextWatcher;
import com.zenvator.widget.VoiceRecordDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 聊天界面Activity
 * 接受消息通知并显示、发送文本消息;发送图片消息
 */
public class IMActivity extends YibaoIMActivity implements View.OnClickListener {

    /**
     * Player from AudioPlayer.getInstance(). playVoice starts or stops it, and it is paused
     * whenever the window loses focus.
     */
    private AudioPlayer audioPlayer;
    /**
     * Shown when the record button is pressed and dismissed when it is released or the touch is
     * cancelled; its completion callback sends the recording as an audio/3gp message with its
     * duration.
     */
    private VoiceRecordDialog voiceRecordDialog;

    /**
     * Backs the grid of extra actions; applyIntent shows 4 items for plain chats and 5, adding the
     * template entry, otherwise.
     */
    private MoreAdapter moreAdapter;
    private ChatAdapter chatAdapter;

    /**
     * Built in initComponents. onCreateLoader reads comeInType and imId at the moment the loader
     * is created, so a conversation switch must restart the loader rather than reuse it.
     */
    private LoaderManager.LoaderCallbacks loaderCallbacks;

    /**
     * Output file for a camera capture. It is set just before request 1 starts and is used in
     * onActivityResult when the camera returns no data URI.
     */
    private String photoPath;
    /**
     * Rows per page, read from the list in bindViews and used by checkData and onLoadFinished.
     */
    private int pageSize;
    /**
     * Message count taken at the last checkData; the paging window is measured from it, and rows
     * added later are counted as newCount in onLoadFinished.
     */
    private int initMsgCount;
    /**
     * Total from the previous load; 0 marks the first load of a conversation, which scrolls to the
     * bottom whenever rows exist.
     */
    private int lastMsgCount;
    /**
     * Number of pages in the shown window, reset to 1 in checkData and raised by one for each
     * pull-to-refresh that finds more history.
     */
    private int page;
    /**
     * Rows of history older than the current window, left by the previous load; the next page-back
     * caps it at pageSize to choose the row to select.
     */
    private int lastOffset = 0;
    /**
     * Read from the intent only when the conversation switches, then handed to the chat adapter
     * with the header info.
     */
    private int receiverType = 0;

    private String imId;
    private String patientId;// 用户id
    private String patientName;// 用户姓名
    /**
     * Type the screen was opened with (intent extra cType). It filters stored messages and read
     * marks, and calls and sub-title buttons apply only when the server's type matches it.
     */
    private int comeInType;
    /**
     * True from a pull-to-refresh until onLoadFinished completes it; it separates a page-back load
     * from a load caused by new or deleted data.
     */
    private boolean isRefreshing;
    /**
     * Once true, a later refresh only closes the refresh header and leaves page unchanged.
     */
    private boolean noMoreMessages;
    private RefreshTopListView.OnRefreshListener refreshListener;
    /**
     * Call id of the last row in the previous load; when the count is unchanged, a different last
     * id still triggers a scroll to the bottom.
     */
    private String lastMsgId;
    /**
     * Type reported by the server after loadConsultStatus. It is reset to 0 when it differs from
     * comeInType, when it is 1 or 3 with an inactive status, or when a mode is finished. It is
     * passed with every outgoing message and call.
     */
    private int consultType;
    /**
     * Set only when the server reports type 1; the type-1 finish flow and the start button for
     * type 3 read its id.
     */
    private ConsultFollowUpBean followUpBean;
    private ConsultHzBean consultHzBean;
    private ClipboardManager clipboardManager;
    /**
     * Starts at 0. updateConnectState skips any state equal to it, and stores 500 instead of the
     * reported state while the device has no network.
     */
    private int connectState; // im聊天服务的连接状态
    /**
     * 监听咨询状态变更广播和im注册状态变更广播
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A consult change is matched to this chat by the patientId extra or by the imid
            // extra; either match is enough. Panels are hidden before the status reload, and
            // loadConsultStatus brings the bottom bar back only if a non-zero type remains.
            if ("com.zenvator.doctor.gyt.push.consult.change".equals(action)) {
                if ((!TextUtils.isEmpty(patientId) && patientId.equals(intent.getStringExtra("patientId")))
                        || (!TextUtils.isEmpty(imId) && imId.equals(intent.getStringExtra("imid")))) {
                    // 咨询状态改变，刷新消息列表和咨询状态
                    messageList.scrollToBottom();
                    hideInputPanels();
                    loadConsultStatus();
                }
            } else if ("com.zenvator.doctor.gyt.im.register.change".equals(action)) {
                LogUtils.debug("IM-Activity", "=zw receiver IM_REGISTRATION_CHANGE==========");
                // 注册状态改变。
                IIMService imService = getImService();
                if (imService != null) {
                    try {
                        int currentState = imService.getConnectionState();
                        updateConnectState(currentState);
                    } catch (RemoteException e) {
                        LogUtils.error(e);

                    }
                }
            }
        }

    };

    private View contentLayout;
    private RefreshTopListView messageList; // IM聊天信息列表
    private TextView statusText; // IM服务连接的状态文本（已连接、连接失败）条显示
    private View bottomLayout;          // 聊天底部布局
    private EditText inputEdit;         // 输入框
    private ImageView voiceArrow;       // 语音输入框向上箭头
    private View voiceToggleLayout;     // 语音输入层
    private View callLayout;            // 语音图标布局
    private View moreLayout;            // 更多布局
    private ImageView voiceIcon;        // 语音输入图标
    private ImageView moreIcon;         // 更多图标
    private TextView voiceText;         // 语音输入文本
    private TextView moreText;          // 更多文本
    private TextView sendButton;        // 发送按钮
    private View optionLayout;          // 更多布局对应的父布局
    private RecyclerView moreGrid;             // 更多列表
    private View rlRecordLayout;       // 按住按钮布局
    private ImageView recordButton;    // 按住按钮
    private TextView healthRecordButton; // 病例按钮
    private View subTitleLayout; // 会诊、转诊、档药、问诊
    private View zxLayout;            // 会诊、转诊布局
    private TextView finishZxText;         // 完成转诊/会诊按钮
    private TextView startMzText;          // 预约门诊按钮
    private TextView recommendZzText;      // 推荐主治按钮
    private TextView startHzText;          // 发起会诊按钮
    private View dyLayout;            // 档药布局
    private TextView recommendDyText;      // 推荐档药按钮
    private TextView finishDyText;         // 完成档药按钮
    private View jzLayout;            // 问诊布局
    private TextView finishJzText;           // 完成问诊按钮
    private View notyLayout; //问诊提示布局（完成按钮和提示）
    private TextView notyFinishButton=null;
    /**
     * Runs once the service is bound, which covers an onStart that came before binding. It marks
     * this chat as current, clears notifications, updates the status bar, and calls connect unless
     * the state is 200, the value updateConnectState treats as connected. A RemoteException is
     * only logged.
     */
    @Override
    protected void onServiceReady() {
        try {
            IIMService imService = getImService();
            if (imService != null) {
                LogUtils.debug("IM-Activity", "=zw ======onIMServiceConnected====");
                imService.setCurrentChat(imId, comeInType);
                imService.clearNotification();
                int currentState = getImService().getConnectionState();
                updateConnectState(currentState);
                if (currentState != 200) {
                    imService.connect(); // 连接im服务
                }
            }
        } catch (RemoteException e) {
            LogUtils.error(e);

        }
    }

    @Override
    protected void bindViews() {
        // Looks up every view once. pageSize is read from the list here, before checkData and
        // onLoadFinished use it.
        contentLayout = findViewById(R.id.ll_content);
        messageList = (RefreshTopListView) findViewById(R.id.list);
        pageSize = messageList.getPageSize();
        statusText = (TextView) findViewById(R.id.tv_acc_status);
        bottomLayout = findViewById(R.id.ll_bottom);
        inputEdit = (EditText) findViewById(R.id.et_content);
        voiceArrow = (ImageView) findViewById(R.id.iv_voice_arrow);
        voiceToggleLayout = findViewById(R.id.ll_record);
        callLayout = findViewById(R.id.ll_call);
        moreLayout = findViewById(R.id.ll_more);
        voiceIcon = (ImageView) findViewById(R.id.iv_voice);
        moreIcon = (ImageView) findViewById(R.id.iv_more);
        voiceText = (TextView) findViewById(R.id.tv_voice);
        moreText = (TextView) findViewById(R.id.tv_more);
        sendButton = (TextView) findViewById(R.id.tv_send);
        optionLayout = findViewById(R.id.fl_option);
        moreGrid = (RecyclerView) findViewById(R.id.rv_more);
        rlRecordLayout = findViewById(R.id.rl_record);
        recordButton = (ImageView) findViewById(R.id.iv_record_button);
        healthRecordButton = (TextView) findViewById(R.id.tvRight);
        healthRecordButton.setText(R.string.yb_health_record);
        subTitleLayout = findViewById(R.id.layoutSubTitle);
        zxLayout = findViewById(R.id.layoutSubZX);
        finishZxText = (TextView) findViewById(R.id.tvFinishZX);
        startMzText = (TextView) findViewById(R.id.tvStartMZ);
        recommendZzText = (TextView) findViewById(R.id.tvRecommendZZ);
        startHzText = (TextView) findViewById(R.id.tvStartHZ);
        dyLayout = findViewById(R.id.layoutSubDY);
        recommendDyText = (TextView) findViewById(R.id.tvRecommendDY);
        finishDyText = (TextView) findViewById(R.id.tvFinishDY);
        jzLayout = findViewById(R.id.layoutSubJZ);
        finishJzText = (TextView) findViewById(R.id.tvFinishJZ);
        notyLayout= findViewById(R.id.rlayout_noty);
        notyFinishButton= (TextView)findViewById(R.id.btn_noty_finish);
    }

    /**
     * 检查参数，若不全则补齐
     */
    private void checkData() {

        // Missing ids are filled from each other through CallMessageBuilder: a uid without an imId
        // looks up the imId, and an imId without a uid looks up the uid. Each lookup runs only
        // when its target is empty, so values from the intent are kept.
        if (!TextUtils.isEmpty(patientId) && TextUtils.isEmpty(imId)) {
            imId = CallMessageBuilder.getImIdByUid(this, patientId);
        }
        if (TextUtils.isEmpty(patientId) && !TextUtils.isEmpty(imId)) {
            patientId = CallMessageBuilder.getUidByImId(this, imId);
        }
        // The name is looked up only when an imId exists. If it is still empty, the imId becomes
        // the title, which stays empty when both are missing.
        if (TextUtils.isEmpty(patientName) && !TextUtils.isEmpty(imId)) {
            patientName = CallMessageBuilder.getName(this, imId, patientId);
        }
        if (TextUtils.isEmpty(patientName)) {
            patientName = imId;
        }
        //若名字为空则显示会话id
        setTitleText(patientName, true);

        // The count taken here fixes the base for paging. With pageSize 20, a chat of 15 messages
        // sets noMoreMessages and installs no listener here. A chat of 45 clears the flag and
        // installs the refresh listener so older pages can be pulled.
        initMsgCount = getMessageCount(); // 第一次加载的初始消息数
        lastMsgCount = 0; // 当前的消息数（已刷新加载的）
        lastMsgId = "";

        if (initMsgCount <= pageSize) {
            noMoreMessages = true;
        } else {
            noMoreMessages = false;
            messageList.setOnRefreshListener(refreshListener);
        }
        // 重置变量为初始状态
        page = 1;
        // page and isRefreshing are reset so the next onLoadFinished starts from the newest page
        // of the new conversation.
        isRefreshing = false;
        LogUtils.debug("IM-Activity", "=zw checkData==========imid=" + imId);
        LogUtils.debug("IM-Activity", "=zw checkData==========uid=" + patientId);
        LogUtils.debug("IM-Activity", "=zw checkData==========name=" + patientName);
        LogUtils.debug("IM-Activity", "=zw checkData==========comeInCType=" + comeInType);
        LogUtils.debug("IM-Activity", "=zw checkData==========receiverType=" + receiverType);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before applyIntent, which reads getIntent(). Read marks and the
        // service's current chat are then refreshed; applyIntent itself does nothing when the ids
        // and type are unchanged.
        setIntent(intent);
        applyIntent(false);
        markMessagesRead();
        try {
            if (getImService() != null) {
                getImService().setCurrentChat(imId, comeInType);
            }
        } catch (RemoteException e) {
            LogUtils.error(e);
        }
    }

    /**
     * 切换会话
     */
    private void applyIntent(boolean isInit) {
        Intent intent = getIntent();
        final int newType = intent.getIntExtra("cType", 0);
        final String newImId = intent.getStringExtra("imid");
        final String newUid = intent.getStringExtra("uid");
        // A switch happens only if a non-empty new imId or uid differs from the current one, or if
        // the cType extra differs (a missing extra counts as 0). On a switch every id is replaced,
        // even with null, before checkData fills the gaps.
        if ((!TextUtils.isEmpty(newImId) && !newImId.equals(imId))
                || (!TextUtils.isEmpty(newUid) && !newUid.equals(patientId))
                || newType != comeInType) {
            imId = newImId;
            patientId = newUid;
            comeInType = newType;
            receiverType = intent.getIntExtra("receiverType", 0);
            patientName = intent.getStringExtra("name");
            // Entry type 4 or a missing patient id drops the fifth grid entry and hides the health
            // record button.
            if (comeInType == 4 || TextUtils.isEmpty(patientId)) {
                // 普通im，隐藏更多列表中的模板项
                moreAdapter.setItemCount(4);
                healthRecordButton.setVisibility(View.GONE);
            } else {
                moreAdapter.setItemCount(5);
                healthRecordButton.setVisibility(View.VISIBLE);
            }
            checkData();
            refreshChatHeader();
            // The first call creates the loader. Later switches restart it so onCreateLoader
            // builds its selection args from the new comeInType and imId, and they also hide the
            // panels and reload the consult status. On the first call the status is loaded later,
            // when updateConnectState sees state 200.
            if (isInit) {
                getLoaderManager().initLoader(0, intent.getExtras(), loaderCallbacks);
            } else {
                hideInputPanels();
                getLoaderManager().restartLoader(0, intent.getExtras(), loaderCallbacks);
                loadConsultStatus();
            }

            messageList.scrollToBottom();
        }
    }
    /**
     * Order matters: moreAdapter, chatAdapter and loaderCallbacks are built before
     * applyIntent(true), which uses all three. The service is bound and the receiver registered
     * only after the first conversation is set up.
     */
    @Override
    protected void initComponents() {
        audioPlayer = AudioPlayer.getInstance();
        audioPlayer.init(this);
        voiceRecordDialog = new VoiceRecordDialog(this);
        voiceRecordDialog.setOnRecordCompleteListener(new VoiceRecordDialog.OnRecordCompleteListener() {
            @Override
            public void onRecordComplete(String audioUrl, int duration) {
                LogUtils.debug("IM-Activity", "zw ---send audio-----" + audioUrl);
                // 发送语音
                sendFileMessage(imId, audioUrl, "audio/3gp", duration, consultType);
            }
        });
        moreAdapter = new MoreAdapter(this);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        moreGrid.setLayoutManager(gridLayoutManager);
        moreGrid.addItemDecoration(new SpacingDecoration());
        moreGrid.setAdapter(moreAdapter);
        chatAdapter = new ChatAdapter(this, null);
        messageList.setAdapter(chatAdapter);
        messageList.setPageSize(pageSize);
        loaderCallbacks = new LoaderManager.LoaderCallbacks() {

            @Override
            public Loader onCreateLoader(int id, Bundle args) {
                // The selection args are passed in this order: comeInType, imId, imId; they are
                // sorted oldest first by date.
                Uri.Builder builder = IMDBProvider.CHAT_MESSAGE_URI.buildUpon();
                // 设置查询条件
                return new CursorLoader(IMActivity.this, builder
                        .build(), null, IMDBProvider.CHAT_MESSAGE_SELECTION, new String[]{String
                        .valueOf(comeInType), imId, imId}, "date ASC");
            }

            @Override
            public void onLoadFinished(Loader loader, Object data) {
                // The loader's own cursor (data) is not used. Each delivery recounts the messages
                // and runs a second query whose limit and offset, carried in the sort-order
                // argument, select a window of the newest rows; that cursor goes to the adapter.
                LogUtils.debug("IM-Activity", "onLoadFinished loader.getId=" + loader.getId());
                int newAllCount = getMessageCount();
                int newCount = newAllCount - initMsgCount;
                LogUtils.debug("IM-Activity", "onLoadFinished initMsgCount=" + initMsgCount + ", lastMsgCount=" + lastMsgCount + ", newAllCount=" + newAllCount);
                // If the first load or the whole conversation fits in one page, there is nothing
                // older to pull, so pull-to-refresh is switched off. checkData turns it back on
                // for a chat with more than one page.
                if (initMsgCount <= pageSize || newAllCount <= pageSize) {
                    noMoreMessages = true;
                    messageList.setOnRefreshListener(null);
                }
                // A refresh with no older rows left only closes the refresh header. Any other
                // refresh moves on to the next page. Any non-refresh delivery (first load, new or
                // deleted messages) resets lastOffset and keeps the current page.
                if (isRefreshing) {
                    if (noMoreMessages) {
                        LogUtils.debug("IM-Activity", "refresh1 no more");
                        messageList.onRefreshComplete();
                        isRefreshing = false;
                        return;
                    }
                    page++;
                } else {
                    lastOffset = 0;
                }
                LogUtils.debug("IM-Activity", "onLoadFinished page=" + page + "， lastOffset=" + lastOffset);
                // position is the row to select after a page-back, so the message that was at the
                // top stays in view. It is the previous lastOffset capped at pageSize; with
                // pageSize 20 and 45 messages, the first refresh turns a lastOffset of 25 into a
                // position of 20.
                int position = lastOffset;
                if (position > pageSize) {
                    position = pageSize;
                }
                // 分页查询
                int startCount = pageSize * page;
                int progress = startCount - pageSize;
                // resultSize is reset to 0 and set to pageSize only when a whole page of older
                // history was found.
                messageList.setResultSize(0);
                if (initMsgCount >= startCount) {
                    lastOffset = initMsgCount - startCount;
                    messageList.setResultSize(pageSize);
                } else if (initMsgCount > progress) {
                    lastOffset = initMsgCount - progress;
                } else {
                    // Nothing older remains. An empty conversation clears the adapter. A refresh
                    // past the end undoes its page increase and stops. A conversation that was
                    // empty at checkData (initMsgCount 0) but now has rows falls through with
                    // position 0 to load them.
                    LogUtils.debug("IM-Activity", "refresh2 no more");
                    lastOffset = 0;
                    noMoreMessages = true;
                    if (newAllCount <= 0) {
                        // 无消息
                        chatAdapter.swapCursor(null);
                        return;
                    } else if (initMsgCount != 0) {
                        page--;
                        messageList.onRefreshComplete();
                        isRefreshing = false;
                        return;
                    } else {
                        // 第一次加载，定位到底部
                        position = 0;
                    }
                }
                // limit covers every loaded page plus the rows added since checkData (newCount),
                // and offset skips the older rows that are still hidden. Example with pageSize 20,
                // 45 messages at checkData and 2 new: page 1 gives limit 22 and offset 25, so rows
                // 25 to 46 are shown; page 3 gives limit 62 and offset 0.
                int limit = newCount + pageSize * page;
                int offset = 0;
                if (initMsgCount >= pageSize * page) {
                    offset = initMsgCount - pageSize * page;
                }
                LogUtils.debug("IM-Activity", "onLoadFinished position=" + position + ", limit=" + limit + ", offset=" + offset);
                Cursor mCursor = getContentResolver().query(IMDBProvider.CHAT_MESSAGE_URI, null, IMDBProvider.CHAT_MESSAGE_SELECTION, new String[]{String
                        .valueOf(comeInType), imId, imId}, "date ASC limit " + limit + " offset " + offset);
                if (mCursor != null) {
                    LogUtils.debug("IM-Activity", "onLoadFinished cursor.count=" + mCursor.getCount());
                }
                chatAdapter.swapCursor(mCursor);
                if (mCursor != null && mCursor.getCount() > 0) {
                    // 判断是否有新消息，定位到底部
                    mCursor.moveToLast();

                    ChatMessage newMessage = new ChatMessage(mCursor);
                    String msgId = newMessage.getCallId();
                    LogUtils.debug("IM-Activity", "onLoadFinished ====query last msgId=" + msgId + ", lastMsgId=" + lastMsgId);

                    if (lastMsgCount == 0) {
                        // 第一次进入，定位到底部
                        LogUtils.debug("IM-Activity", "onLoadFinished onFirstIn==Scroll to bottom===");
                        messageList.scrollToBottom();
                    } else if (lastMsgCount < newAllCount) {
                        // 有新消息，如果是自己发送的消息，则定位到底部
                        if (newMessage.getFrom().equals("SELF")) {
                            LogUtils.debug("IM-Activity", "onLoadFinished onSendMsg==Scroll to bottom===");
                            messageList.scrollToBottom();
                        }
                    } else if (lastMsgCount == newAllCount) {
                        // 未发生变化，可能是重发消息
                        if (!TextUtils.isEmpty(msgId) && !msgId.equals(lastMsgId)) {
                            LogUtils.debug("IM-Activity", "onLoadFinished onResendMsg==Scroll to bottom===");
                            messageList.scrollToBottom();
                        }
                    }

                    // Stored whether or not a scroll happened, so the next load compares against
                    // the last row of this load.
                    lastMsgId = msgId;
                    LogUtils.debug("IM-Activity", "onLoadFinished ===set=lastMsgId=" + lastMsgId);
                }
                if (isRefreshing) {
                    // After a page-back, row position + 1 is selected. In the example, page 2
                    // shows 40 rows whose first 20 are the newly added ones, and row 21 is
                    // selected.
                    messageList.setSelection(position + 1);
                }
                messageList.onRefreshComplete();
                isRefreshing = false;
                // Updated last, so every comparison above used the previous load's total.
                lastMsgCount = newAllCount;
                LogUtils.debug("IM-Activity", "onLoadFinished finish");
            }

            @Override
            public void onLoaderReset(Loader loader) {
                // Clear the Adapter's reference to the
                // now-closed cursor.
                chatAdapter.swapCursor(null);
            }
        };
        applyIntent(true);
        bindImService();
        registerPushReceiver();
    }

    @Override
    protected void setListeners() {
        // The tip layout (notyLayout) is hidden while the keyboard is up. When the keyboard hides,
        // the tip is shown again 200 ms later, and only for types 1 and 3 with the option panel
        // closed, because opening that panel also hides the keyboard.
        setKeyboardListener(new BaseActivity.KeyboardListener() {
            @Override
            public void onKeyboardChanged(boolean shown) {
                // 键盘显示时隐藏提示
                if (shown) {
                    notyLayout.setVisibility(View.GONE);
                } else {
                    inputEdit.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (!optionLayout.isShown()&&isConsultType())
                                notyLayout.setVisibility(View.VISIBLE);

                        }
                    }, 200);

                }

            }
        });

        messageList.setOnCreateContextMenuListener(this);
        // Pull-to-refresh only sets the flag and restarts the loader, and onLoadFinished does the
        // paging. checkData and onLoadFinished may later remove this listener or set it again,
        // depending on the message count.
        refreshListener = new RefreshTopListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                getLoaderManager().restartLoader(0, getIntent().getExtras(), loaderCallbacks);
            }
        };
        messageList.setOnRefreshListener(refreshListener);

        messageList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN on the list closes the input panels; returning false lets the list
                // handle the touch as usual.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideOptionPanel();
                }
                return false;
            }
        });

        messageList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Starting a drag-scroll closes the panels the same way a touch does.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    hideOptionPanel();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });
        chatAdapter.setOnIMItemClickListener(new ChatAdapter.OnIMItemClickListener() {

            @Override
            public void onItemClick(View v, final int position) {
                // The cursor row at the tapped position is read into a ChatMessage before
                // branching on the failure view or on the MIME type.
                final ChatMessage message = new ChatMessage(chatAdapter.getCursorAt(position));
                if (v.getId() == R.id.send_failed_view) {
                    // 重发
                    resendMessage(message);
                } else {
                    // 查看内容
                    String mimeType = message.getMimeType();
                    if (mimeType.equals("audio/3gp")) {
                        playVoice(position, message);
                    } else if (mimeType.equals("image/*")) {
                        PhotoPreviewIntent intent = new PhotoPreviewIntent(IMActivity.this);
                        // The original file is shown when oPath is set and the file exists on this
                        // device; otherwise tPath is shown.
                        String oPath = message.getOPath();
                        String tPath = message.getTPath();
                        if (!TextUtils.isEmpty(oPath)) {
                            File file = new File(oPath);
                            if (file.exists()) {
                                intent.setPhotoPath(oPath);
                            } else {
                                intent.setPhotoPath(tPath);
                            }
                        } else {
                            intent.setPhotoPath(tPath);
                        }
                        startActivity(intent);
                    } else if (mimeType.equals("video/*")) {
                        // Videos need an oPath and no active call. They open through ACTION_VIEW
                        // for the file URI with the stored MIME type.
                        if (TextUtils.isEmpty(message.getOPath())) {
                            return;
                        }
                        if (checkNotInCall()) {
                            return;
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(new File(message
                                .getOPath())), mimeType);
                        startActivity(intent);
                    } else if (mimeType.equals("application/phone")) {
                        // 发起语音电话申请
                        startCall(false);
                    } else if (mimeType.equals("application/videophone")) {
                        // 发起视频电话申请
                        startCall(true);
                    } else if (mimeType.equals("text/advice")) {
                    } else if (mimeType.equals("text/card")) {
                        // 名片消息
                        CardMessage cardMessage = CardParser.parseCard(message.getBodyContent());
                        if (cardMessage == null) {
                            return;
                        }
                        if (cardMessage.getType().equals("1")) {
                            DoctorBean doctorBean = new DoctorBean();
                            doctorBean.setId(cardMessage.getUid());
                            doctorBean.setDocName(cardMessage.getName());
                            doctorBean.setDocTitle(cardMessage.getTitle());
                            doctorBean.setDocRoomName(cardMessage.getTroom());
                            doctorBean.setDocHospital(cardMessage.getHospital());
                            doctorBean.setDocExports(cardMessage.getGoodAt());
                            doctorBean.setAvatar(cardMessage.getAvator());
                            doctorBean.setOrgId(cardMessage.getOrgId());
                            Intent intent = new Intent(IMActivity.this, DoctorInfoActivity.class);
                            intent.putExtra("doctor_bean", doctorBean);
                            startActivity(intent);
                        }
                        return;

                    } else if (mimeType.equals("text/plain")) {
                    }
                }
            }

            /**
             * 播放语音
             * @param position 当前语音条目的位置
             * @param message 当前语音条目的内容
             */
            private void playVoice(final int position, ChatMessage message) {
                // Tapping the clip that is already playing stops it instead of restarting it. A
                // new clip is first marked as played by its call id, then the listener is set and
                // playback starts.
                if (checkNotInCall()) {
                    return;
                }
                if (message.getOPath().equals(audioPlayer.getPlayingPath())) {
                    audioPlayer.stop();
                    return;
                }
                // 未播放的更新为已播放
                if (message.getVoiceIsPlay() != 1) {
                    ContentValues updateValues = new ContentValues();
                    updateValues.put("voice_play_status", 1);
                    getContentResolver().update(IMDBProvider.MESSAGE_URI, updateValues, "globalMsgId=?", new String[]{message.getCallId()});
                }
                audioPlayer.setOnStateChangedListener(new AudioPlayer.AudioPlayerListener() {

                    @Override
                    public void onStateChanged(int state) {
                        // Every state change redraws the whole list so the play indicators follow
                        // the player.
                        chatAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onPlayCompleted() {// 播放下一条语音
                        // When a clip ends, the adapter's cursor is walked forward from the
                        // finished row to the next audio message not yet marked as played, and
                        // that clip is played. Clips already played are skipped, so the chain ends
                        // when no unplayed audio follows.
                        Cursor cursor = chatAdapter.getCursorAt(position);
                        while (cursor.moveToNext()) {
                            ChatMessage chatMessage = new ChatMessage(cursor);
                            if (chatMessage.getMimeType().equals("audio/3gp")
                                    && chatMessage.getVoiceIsPlay() != 1) {
                                playVoice(cursor.getPosition(), chatMessage);
                                break;
                            }
                        }
                    }
                });
                audioPlayer.play(message.getOPath());
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                // Prompt and notify rows get no menu. For other rows the option panel closes and
                // an ActionDialog offers actions by id: 1 copy, 2 delete, 3 resend.
                final ChatMessage message = new ChatMessage(chatAdapter.getCursorAt(position));
                final String mimeType = message.getMimeType();
                if (mimeType.equals("text/prompt") || mimeType.equals("text/notify")) {
                    // 放弃内置提示信息长按功能
                    return false;
                }
                hideOptionPanel();
                // 长按提示框
                ActionDialog actionDialog = new ActionDialog(IMActivity.this, new ActionDialog.ActionListener() {

                    @Override
                    public void onActionClick(int actionId, String actionName) {
                        String msgId = message.getCallId();
                        String content = message.getBodyContent();
                        switch (actionId) {
                            case 1:
                                // The body of an advice message is JSON, and only its content
                                // field is copied; if parsing fails, content keeps the raw body
                                // and that is copied.
                                if (mimeType.equals("text/advice")) {
                                    try {
                                        Object json = new JSONObject(content);
                                        content = JsonUtils.getString((JSONObject) json, "content");// 复制诊断建议中的内容
                                    } catch (Exception e) {
                                        LogUtils.error(e);
                                    }
                                }
                                copyToClipboard(content);
                                break;
                            case 2:
                                // Deletion removes the row by call id and restarts the loader so
                                // the list is paged again from the new count.
                                getContentResolver().delete(IMDBProvider.MESSAGE_URI, "globalMsgId=?", new String[]{msgId});
                                getLoaderManager().restartLoader(0, getIntent().getExtras(),
                                        loaderCallbacks);
                                break;
                            case 3:
                                resendMessage(message);
                                break;
                            default:
                                break;
                        }
                    }
                });

                // Call records get only delete. Resend is offered for outgoing rows of type 5,
                // which the comment below treats as a failed send, and copy only for plain text
                // and advice.
                if (!mimeType.equals("application/phone") && !mimeType.equals("application/videophone")) {
                    if (message.isOutgoing() && message.getType() == 5) {
                        // 如果消息发送失败，则提供重发
                        actionDialog.addAction(3, getString(R.string.yb_resend));
                    }
                    if (mimeType.equals("text/plain") || mimeType.equals("text/advice")) {
                        // 如果是文本消息或者诊断建议，提供复制功能
                        actionDialog.addAction(1, getString(R.string.yb_copy));
                    }
                }
                actionDialog.addAction(2, getString(R.string.yb_delete));
                actionDialog.show();
                return false;
            }
        });
        inputEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Every edit switches between the send button and the call and more buttons.
                updateSendButtons(s.toString());
            }
        });
        inputEdit.requestFocus();
        inputEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_UP on the input field switches back to text mode; returning false still
                // lets the field take focus and place the cursor.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showTextInput();
                }
                return false;
            }
        });
        recordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for every action keeps the whole gesture on this button, so the
                // release or cancel arrives here and dismisses the recording dialog.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        voiceRecordDialog.show();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        voiceRecordDialog.dismiss();
                        break;
                }
                return true;
            }
        });
        voiceArrow.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        voiceToggleLayout.setOnClickListener(this);
        callLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        healthRecordButton.setOnClickListener(this);
        notyFinishButton.setOnClickListener(this);
        finishZxText.setOnClickListener(this);
        recommendZzText.setOnClickListener(this);
        startHzText.setOnClickListener(this);
        startMzText.setOnClickListener(this);
        recommendDyText.setOnClickListener(this);
        finishDyText.setOnClickListener(this);
        finishJzText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == voiceArrow) {
            // The arrow opens or closes the option panel under the voice recorder; when the panel
            // closes, the tip returns only for types 1 and 3.
            if (optionLayout.isShown()) {// 箭头向下，隐藏选项布局
                voiceArrow.setImageResource(R.drawable.im_open_selector);
                optionLayout.setVisibility(View.GONE);
                if (isConsultType())
                    notyLayout.setVisibility(View.VISIBLE);
            } else {// 箭头向上
                voiceArrow.setImageResource(R.drawable.im_close_selector);
                optionLayout.setVisibility(View.VISIBLE);
                notyLayout.setVisibility(View.GONE);
            }
        } else if (v == sendButton) {
            // 发送文本信息
            sendTextMessage(imId, inputEdit.getText().toString(), consultType, false, 0);
            inputEdit.setText("");
        } else if (v == voiceToggleLayout) {
            if (voiceArrow.isShown()) {//点击切换为文本编辑模式
                showTextInput();
            } else {
                showVoiceRecordMode();
            }
        } else if (v == callLayout) {
            // 发起语音电话申请
            startCall(false);
        } else if (v == moreLayout) {
            if (moreGrid.isShown()) {//点击切换编辑模式为文本编辑模式
                showTextInput();
            } else {
                showMoreMode();
            }
        } else if (v == healthRecordButton) {
            if (!TextUtils.isEmpty(patientId)) {
                Intent intent = new Intent(this, HealthRecordActivity.class);
                intent.putExtra("patient_id", patientId);
                startActivity(intent);
            }
        } else if (v == finishZxText||v==notyFinishButton) {
            // The sub-title finish button and the tip's finish button both land here, and both are
            // blocked during a call. Type 1 first asks the server through CompleteConsultRequest:
            // result codes 11 and 21 only show a toast, and any other code opens
            // CompleteConsultActivity as request 7. Type 3 opens it directly; other types do
            // nothing.
            if (checkNotInCall()) {
                return;
            }
            if (consultType == 1) {
                // 转诊中
                CompleteConsultRequest request = new CompleteConsultRequest(IMActivity.this);
                request.setParams(followUpBean.getId(), patientId);
                request.setOnResultListener(new ApiCallbacks.ResultCallback<String>() {
                    @Override
                    public void onSuccess(String code, String message, String resultCode) {
                        if ("11".equals(resultCode)) {
                            showToast("转诊正在继续");
                        } else if ("21".equals(resultCode)) {
                            showToast("会诊正在继续");
                        } else {
                            Intent intent = new Intent(IMActivity.this, CompleteConsultActivity.class);
                            intent.putExtra("consultFllowUpBean", followUpBean);
                            intent.putExtra("cType", consultType);
                            intent.putExtra("imid", imId);
                            intent.putExtra("uid", patientId);
                            intent.putExtra("name", patientName);
                            startActivityForResult(intent, 7);
                        }
                    }

                    @Override
                    public void onFailure(String code, String message, int resultCode) {
                        showToast(message);
                    }
                });
                request.start(true);

            } else if (consultType == 3) {
                // 会诊中
                Intent intent = new Intent(this, CompleteConsultActivity.class);
                intent.putExtra("consultHZBean", consultHzBean);
                intent.putExtra("cType", consultType);
                intent.putExtra("imid", imId);
                intent.putExtra("uid", patientId);
                intent.putExtra("name", patientName);
                startActivityForResult(intent, 7);
            }
        } else if (v == startHzText) {
            // The server check runs first, and the doctor picker opens with the current
            // followUpBean only on success.
            ConsultFollowUpRequest request = new ConsultFollowUpRequest(IMActivity.this);
            request.setParams(patientId, followUpBean.getId());
            request.setOnResultListener(new ApiCallbacks.ResultCallback<Void>() {
                @Override
                public void onSuccess(String code, String message, Void result) {
                    Intent intent = new Intent(IMActivity.this, SelectDoctorActivity.class);
                    intent.putExtra("consultFllowUpBean", followUpBean);
                    startActivity(intent);
                }

                @Override
                public void onFailure(String code, String message, int resultCode) {
                    showToast(message);
                }
            });
            request.start(true);
        } else if (v == startMzText) {
            // 预约门诊
            PatientBookRequest request = new PatientBookRequest(IMActivity.this);
            // Booking is checked on the server for this patient first; the booking form opens with
            // the patient's id and name only on success.
            request.setParams(patientId);
            request.setOnResultListener(new ApiCallbacks.ResultCallback<Void>() {
                @Override
                public void onSuccess(String code, String message, Void result) {
                    Intent intent = new Intent(IMActivity.this, AddBookMzActivity.class);
                    intent.putExtra("patientId", patientId);
                    intent.putExtra("patientName", patientName);
                    startActivity(intent);
                }

                @Override
                public void onFailure(String code, String message, int resultCode) {
                    showToast(message);
                }
            });
            request.start(true);
        } else if (v == recommendZzText) {
            // 推荐主治
            Intent intent = new Intent(IMActivity.this, SelectRecommendDoctorActivity.class);
            // Both recommend buttons open the same picker and are told apart by isFromDYFZ. The
            // choice comes back as request 11 and is sent as a card.
            intent.putExtra("isFromDYFZ", false);
            intent.putExtra("patientId", patientId);
            startActivityForResult(intent, 11);
        } else if (v == recommendDyText) {
            // 推荐档药医生
            Intent intent = new Intent(IMActivity.this, SelectRecommendDoctorActivity.class);
            intent.putExtra("isFromDYFZ", true);
            intent.putExtra("patientId", patientId);
            startActivityForResult(intent, 11);
        } else if (v == finishDyText) {
            // 完成档药
            FinishDyRequest request = new FinishDyRequest(IMActivity.this);
            // On success the chat leaves its mode: consultType 0 turns calls off, the sub-title
            // and input bar are hidden, and a notify and a prompt message are sent with type 5. On
            // failure, 2001 only shows the message, while 2002 also hides this mode's buttons and
            // the input bar.
            request.setParams(patientId);
            request.setOnResultListener(new ApiCallbacks.ResultCallback<Void>() {
                @Override
                public void onSuccess(String code, String message, Void result) {
                    consultType = 0;
                    subTitleLayout.setVisibility(View.GONE);
                    hideInputPanels();
                    sendNotifyMessage(imId, getString(R.string.im_msg_complete_dy), 5, false, 1);
                    sendPromptMessage(imId, getString(R.string.im_msg_complete_dy_to_self), 5, false, 2);
                }

                @Override
                public void onFailure(String code, String message, int resultCode) {
                    switch (resultCode) {
                        case 2001:
                            showToast(message);
                            break;
                        case 2002:
                            showToast(message);
                            dyLayout.setVisibility(View.GONE);
                            hideInputPanels();
                            break;
                    }
                }
            });
            request.start(true);
        } else if (v == finishJzText) {
            // 完成问诊
            FinishJzRequest request = new FinishJzRequest(IMActivity.this);
            // Same flow as the type-5 finish above, with type 6 and its own button group and
            // strings.
            request.setParams(patientId);
            request.setOnResultListener(new ApiCallbacks.ResultCallback<Void>() {
                @Override
                public void onSuccess(String code, String message, Void result) {
                    consultType = 0;
                    subTitleLayout.setVisibility(View.GONE);
                    hideInputPanels();
                    sendNotifyMessage(imId, getString(R.string.im_msg_complete_jz), 6, false, 1);
                    sendPromptMessage(imId, getString(R.string.im_msg_complete_jz_to_self), 6, false, 2);
                }

                @Override
                public void onFailure(String code, String message, int resultCode) {
                    switch (resultCode) {
                        case 2001:
                            showToast(message);
                            break;
                        case 2002:
                            showToast(message);
                            jzLayout.setVisibility(View.GONE);
                            hideInputPanels();
                            break;
                    }
                }
            });
            request.start(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.debug("IM-Activity", "onStart");
        // Each return to the foreground marks this conversation's unread messages as read. It then
        // repeats the service setup of onServiceReady when a service is already available;
        // otherwise onServiceReady does it after binding.
        markMessagesRead();
        IIMService imService = getImService();
        if (imService != null) {
            try {
                imService.setCurrentChat(imId, comeInType);
                imService.clearNotification();
                int currentState = imService.getConnectionState();
                updateConnectState(currentState);
                if (currentState != 200) {
                    imService.connect(); // 连接im服务
                }
            } catch (RemoteException e) {
                LogUtils.error(e);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            // Voice playback is paused whenever the window loses focus, for example behind a
            // dialog or another screen.
            audioPlayer.pause();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.debug("IM-Activity", "onStop");
        if (getImService() != null) {
            try {
                // While the screen is stopped the service holds no current chat (null imId, type
                // 0); onStart sets it again.
                getImService().setCurrentChat(null, 0);// 置为当前聊天为空
            } catch (RemoteException e) {
                LogUtils.error(e);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.debug("IM-Activity", "onDestroy");
        // Releases the service binding and the receiver that initComponents set up.
        unbindImService();
        unregisterPushReceiver();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled picker or screen changes nothing.
        if (resultCode == IMActivity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // photoPath was set before the capture started; a data URI, if the camera
                    // returns one, is resolved to a file path instead. The file goes to the media
                    // scanner so it shows in the gallery, then it is sent as an image.
                    String realFilePath = photoPath;
                    if (data != null) {
                        if (data.getData() != null) {
                            realFilePath = FileUtils.getPath(this, data.getData());
                        }
                    }
                    // 通知更新系统图册
                    MediaScannerConnection.scanFile(this, new String[]{realFilePath}, new String[]{"image/*"}, null);
                    sendFileMessage(imId, realFilePath, "image/*", 0, consultType);// 发送图片
                    break;
                case 2:
                    if (data != null) {
                        // 选择图片
                        List<String> pathList = data.getStringArrayListExtra("select_result");
                        String filePath = pathList.get(0);
                        if (!TextUtils.isEmpty(filePath)) {
                            sendFileMessage(imId, filePath, "image/*", 0, consultType);
                        }
                    }
                    break;
                case 3:
                    String path = FileUtils.getPath(this, data.getData());
                    sendFileMessage(imId, path, "video/*", 0, consultType);
                    break;
                case 7:
                    // 完成咨询后退出咨询模式
                    consultType = 0;
                    subTitleLayout.setVisibility(View.GONE);
                    notyLayout.setVisibility(View.GONE);
                    hideInputPanels();
                    break;
                case 11:
                    // 推荐医生返回，发送医生名片
                    if (data != null) {
                        DoctorBean doctorBean = (DoctorBean) data.getSerializableExtra("doctor_bean");
                        if (doctorBean != null) {
                            // For entry types other than 5 and 6, the recommended doctor is also
                            // linked to the patient on the server; the card is sent either way.
                            if (5 != comeInType && 6 != comeInType) {

                                AddDoctorRequest request = new AddDoctorRequest(IMActivity.this);
                                request.setParams(doctorBean.getId(), patientId);
                                request.start(true);
                            }
                            sendCardMessage(imId, doctorBean, consultType);
                        }
                    }
                    break;
                case 12:
                    // 发送常用语
                    if (data != null) {
                        // Request 12 returns a chosen template text, which is sent as an ordinary
                        // text message.
                        sendTextMessage(imId, data.getStringExtra("content"), consultType, false, 0);
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open option panel and leaves the screen only on a second press.
        if (optionLayout.isShown()) {
            hideOptionPanel();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 查询在线咨询状态,设置在线咨询的状态：转诊、会诊、问诊、档药等
     */
    private void loadConsultStatus() {
        // Nothing is requested without a patient id. Otherwise the input panels are hidden at
        // once, and the bottom bar returns only if the reply leaves a non-zero consultType; a
        // failed request leaves it hidden.
        if (TextUtils.isEmpty(patientId)) {
            return;
        }
        hideInputPanels();
        ConsultStatusRequest request = new ConsultStatusRequest(IMActivity.this);
        request.setParams(patientId);
        request.setOnResultListener(new ApiCallbacks.ResultCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(String code, String message, Map<String, Object> result) {
                // updateConsultStatus runs with the server's raw type, before the checks below may
                // reset consultType. The type becomes 0 when it differs from comeInType, or when
                // it is 1 or 3 and the status converts to 0. Example: server type 3 with status 1
                // keeps 3 if the chat was entered with 3, and gives 0 if entered with 4.
                consultType = ConvertUtils.toInt((String) result.get("cType"), 0);
                String status = (String) result.get("status");
                LogUtils.debug("IM-Activity", "zw cType=" + consultType + ", status=" + status + ", comeInCType=" + comeInType);
                updateConsultStatus(status);
                if (consultType != comeInType) {
                    consultType = 0;
                } else if (ConvertUtils.toInt(status, 0) == 0 && isConsultType()) {
                    consultType = 0;
                }
                if (comeInType != 4) {
                    healthRecordButton.setVisibility(View.VISIBLE);
                } else {
                    healthRecordButton.setVisibility(View.GONE);
                }
                if (consultType != 0) {
                    bottomLayout.setVisibility(View.VISIBLE);
                }
                // Types 1 and 3 show the button group with finish, booking, recommend and start
                // buttons, plus the tip. Types 5 and 6 each show their own group without the tip.
                // Types 0 and 4 hide the sub-title.
                switch (consultType) {
                    case 0:
                        subTitleLayout.setVisibility(View.GONE);
                        notyLayout.setVisibility(View.GONE);
                        break;
                    case 1:
                        // 转诊
                        recommendZzText.setVisibility(View.VISIBLE);
                        startHzText.setVisibility(View.VISIBLE);
                        // Type 1 takes the follow-up bean and the patient name from the reply, and
                        // both finish buttons get the follow-up completion text.
                        followUpBean = (ConsultFollowUpBean) result.get("consultFllowUpBean");
                        patientName = followUpBean.getPatName();
                        subTitleLayout.setVisibility(View.VISIBLE);
                        zxLayout.setVisibility(View.VISIBLE);
                        dyLayout.setVisibility(View.GONE);
                        jzLayout.setVisibility(View.GONE);
                        finishZxText.setText(R.string.doctor_complete_followup);
                        notyFinishButton.setText(R.string.doctor_complete_followup);
                        notyLayout.setVisibility(View.VISIBLE);
                        break;

                    case 3:
                        // 会诊
                        consultHzBean = (ConsultHzBean) result
                                .get("consultHZBean");
                        // Type 3 takes its bean and the patient name from the reply, and both
                        // finish buttons get its completion text.
                        patientName = consultHzBean.getPatName();
                        subTitleLayout.setVisibility(View.VISIBLE);
                        zxLayout.setVisibility(View.VISIBLE);
                        dyLayout.setVisibility(View.GONE);
                        jzLayout.setVisibility(View.GONE);
                        finishZxText.setText(R.string.push_msg_details_type_212_content);
                        notyFinishButton.setText(R.string.push_msg_details_type_212_content);
                        notyLayout.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        // 普通聊天
                        subTitleLayout.setVisibility(View.GONE);
                        notyLayout.setVisibility(View.GONE);
                        break;
                    case 5:
                        // 档药
                        subTitleLayout.setVisibility(View.VISIBLE);
                        zxLayout.setVisibility(View.GONE);
                        dyLayout.setVisibility(View.VISIBLE);
                        jzLayout.setVisibility(View.GONE);
                        notyLayout.setVisibility(View.GONE);
                        break;
                    case 6:
                        // 问诊
                        subTitleLayout.setVisibility(View.VISIBLE);
                        zxLayout.setVisibility(View.GONE);
                        dyLayout.setVisibility(View.GONE);
                        jzLayout.setVisibility(View.VISIBLE);
                        notyLayout.setVisibility(View.GONE);
                        break;
                }
                // 刷新标题
                setTitleText(patientName, true);
            }

            @Override
            public void onFailure(String code, String message, int resultCode) {
            }
        });
        request.start(true);

    }

    private void updateConsultStatus(String status) {
        // 更新标志位
        if (TextUtils.isEmpty(patientId)) {
            return;
        }
        // Keeps completion flags in the conversation row. Type 1 with status "1" sets isConsult;
        // for any other type, a row already flagged isConsult gets status_consult set to the
        // completion text. Type 3 does the same with isConsultation and status_consultation. The
        // row is written only when there is at least one value, and the cursor is closed either
        // way.
        Cursor cursor = getContentResolver().query(IMDBProvider.CONVERSATION_URI, null, "im_id =?", new String[]{imId}, null);
        if (cursor != null && cursor.moveToFirst()) {
            String isConsult = cursor.getString(cursor.getColumnIndex("isConsult"));
            String isConsultation = cursor.getString(cursor.getColumnIndex("isConsultation"));
            ContentValues values = new ContentValues();
            if (consultType == 1) {
                if ("1".equals(status)) {
                    values.put("isConsult", true);
                }
            } else {
                if ("1".equals(isConsult)) {
                    values.put("status_consult", getString(R.string.sz_complete));
                }
            }
            if (consultType == 3) {
                if ("1".equals(status)) {
                    values.put("isConsultation", true);
                }
            } else {
                if ("1".equals(isConsultation)) {
                    values.put("status_consultation", getString(R.string.hz_complete));
                }

            }

            if (values.size() > 0) {
                getContentResolver().update(IMDBProvider.CONVERSATION_URI, values, " im_id =?", new String[]{imId});
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * 更新聊天头像信息
     */
    public void refreshChatHeader() {
        String uHeadImg = "";
        // The avatar comes from the local conversation row. Without a row, a ConsultListRequest
        // for this imId starts and the header is set with an empty avatar for now. The adapter
        // also gets the user id and avatar stored in prefs.
        Cursor cursor = getContentResolver().query(IMDBProvider.CONVERSATION_URI, null, "im_id=?", new String[]{imId}, null);
        if (cursor != null && cursor.moveToFirst()) {
            uHeadImg = cursor.getString(cursor.getColumnIndex("img"));
        } else {
            //查询不到会话，从服务器获取该会话
            List<String> imIds = new ArrayList<>();
            imIds.add(imId);
            ConsultListRequest request = new ConsultListRequest(this, consultType);
            request.setParams(imIds);
            request.start(false);
        }
        if (cursor != null) {
            cursor.close();
        }

        chatAdapter.setChatInfo(receiverType, getPrefs().getString(
                "userId"), getPrefs().getString("userAvatar"), patientId, uHeadImg);
    }

    private void registerPushReceiver() {
        // Listens for consult changes and IM registration changes; onDestroy unregisters the
        // receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zenvator.doctor.gyt.push.consult.change");
        filter.addAction("com.zenvator.doctor.gyt.im.register.change");
        registerReceiver(receiver, filter);
    }

    private void unregisterPushReceiver() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * 重发失败的消息
     */
    private void resendMessage(ChatMessage message) {
        String callId = message.getCallId();
        String mimeType = message.getMimeType();
        String body = message.getBody();
        // When offline, only a toast is shown. Text-like types (plain, card, advice, prompt,
        // notify) are resent by the service under the same call id. Files with an oPath go through
        // sendMessageToIm under the same call id; files without one are sent again through
        // sendFileMessage, with the body as the path.
        if (!NetworkUtils.isConnected(this)) {
            showToast(R.string.yb_net_connect_failure_toast);
            return;
        }
        if (mimeType.equals("text/plain") || mimeType.equals("text/card") || mimeType.equals("text/advice") || mimeType.equals("text/prompt") || mimeType.equals("text/notify")) {
            // 文本信息，直接通过服务发送
            if (getImService() != null) {
                try {
                    getImService().resendMessage(imId, mimeType, body, callId);
                } catch (RemoteException e) {
                    LogUtils.error(e);
                }
            }
        } else {
            if (TextUtils.isEmpty(message.getOPath())) {
                // 没有原文件路径，重新发送文件
                sendFileMessage(imId, body, mimeType, message.getVoiceTime(), consultType);
            } else {
                // 文件信息，通过服务发送
                sendMessageToIm(message.getMimeType(), message.getTPath(), message.getOPath(), message.getVoiceTime(), callId);
            }
        }
    }

    /**
     * 通过服务发送消息
     */
    private void sendMessageToIm(String mimeType, String tPath, String oPath, int voiceTime, String callId) {
        if (getImService() != null) {
            // The row is marked as sending before the remote call and as failed if the call
            // throws. With no service, nothing is marked and the row keeps its old state.
            CallMessageBuilder.markSending(this, callId);
            try {
                getImService().sendFileMessage(imId, mimeType, tPath, oPath, voiceTime, consultType, callId);
            } catch (Exception e) {
                LogUtils.debug("IM-Activity", "send text message failed");
                CallMessageBuilder.markFailed(this, callId);
            }
        }
    }

    /**
     * 判断是否可以调用相机
     */
    private boolean checkCamera() {
        try {
            // A video call in progress blocks the camera with its own toast. Otherwise the camera
            // is opened and released at once as a probe; a null camera or any exception ends in
            // the permission toast and false.
            if (getImService() != null && getImService().isInVideoCall()) {
                showToast(R.string.im_error_msg_in_call);
                return false;
            }
            Camera cameraDevice = Camera.open();
            if (cameraDevice != null) {
                cameraDevice.release();
                return true;
            }
        } catch (Exception e) {
            LogUtils.error(e);
        }
        showToast(R.string.yb_camera_permission_error);
        return false;
    }

    /**
     * 重置消息为已读
     */
    private void markMessagesRead() {
        // Only unread rows of this imId and entry type are updated, and nothing happens while imId
        // is empty.
        if (!TextUtils.isEmpty(imId)) {
            ContentValues updateValues = new ContentValues();
            updateValues.put("read", true);
            // 用bjxh_state区分咨询模式或者普通对话，用im_id确定唯一映射
            getContentResolver().update(IMDBProvider.MESSAGE_URI, updateValues, "im_id=? and bjxh_state=? and read=0",
                    new String[]{imId, String.valueOf(comeInType)});
        }
    }

    /**
     * 查询对话框消息总数
     */
    public int getMessageCount() {
        int count = 0;
        // Returns 0 when imId is empty or the query yields no rows; otherwise returns the first
        // column of the first row.
        if (!TextUtils.isEmpty(imId)) {
            Cursor cursor = getContentResolver().query(IMDBProvider.CHAT_MESSAGE_URI, null, "allMsgCount", new String[]{
                    imId, String.valueOf(comeInType)}, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }

            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * 更新im状态,并根据状态更新UI
     */
    private void updateConnectState(int currentState) {
        // Example: with connectState 0, a reported 200 while online hides the bar and reloads the
        // consult status, and a second 200 then returns early. A 200 reported while offline is
        // stored as 500 and shows the failure bar. A reported 0 while connectState is still 0
        // changes nothing.
        if (connectState == currentState) {
            return;
        }
        connectState = currentState;
        if (!NetworkUtils.isConnected(this)) {
            connectState = 500;
        }
        if (connectState == 200) {
            // 连接成功，隐藏连接状态条
            statusText.setText(R.string.im_connected);
            setVisibilityAnimated(statusText, View.GONE, R.anim.im_top_out);
            loadConsultStatus();
        } else {
            // 无连接状态提示
            statusText.setText(R.string.im_connect_failed);
            setVisibilityAnimated(statusText, View.VISIBLE, R.anim.im_top_in);
        }
    }

    /**
     * 文本编辑框模式
     */
    private void showTextInput() {
        // When the option panel is open, the content layout is pinned to its height, the panel is
        // hidden and the keyboard requested, and the weight comes back 200 ms later. This keeps
        // the message list the same size while the keyboard takes the panel's place.
        voiceIcon.setImageResource(R.drawable.im_voice_selector);
        voiceText.setText(R.string.im_voice);
        voiceArrow.setVisibility(View.GONE);
        moreIcon.setImageResource(R.drawable.im_more_selector);
        moreText.setText(R.string.im_more);
        moreGrid.setVisibility(View.GONE);
        rlRecordLayout.setVisibility(View.GONE);

        inputEdit.setVisibility(View.VISIBLE);
        updateSendButtons(inputEdit.getText().toString());

        if (optionLayout.isShown()) {
            resetContentWeight();
            optionLayout.setVisibility(View.GONE);
            showSoftInput(inputEdit);
            restoreContentWeight();
        } else {
            showSoftInput(inputEdit);
        }
        notyLayout.setVisibility(View.GONE);
    }

    private void updateSendButtons(String text) {
        // An empty field shows the call and more buttons, and any text swaps them for the send
        // button.
        if (TextUtils.isEmpty(text)) {
            sendButton.setVisibility(View.GONE);
            callLayout.setVisibility(View.VISIBLE);
            moreLayout.setVisibility(View.VISIBLE);
        } else {
            sendButton.setVisibility(View.VISIBLE);
            callLayout.setVisibility(View.GONE);
            moreLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 固定内容布局的当前高度
     */
    private void resetContentWeight() {
        // Pins the content to its measured height in pixels and sets its weight to 0 so it stops
        // resizing with its siblings; restoreContentWeight puts the weight back.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        layoutParams.height = contentLayout.getHeight();
        layoutParams.weight = 0;
        contentLayout.setLayoutParams(layoutParams);
    }

    /**
     * 延迟恢复内容布局的权重
     */
    public void restoreContentWeight() {
        // The 200 ms delay gives the keyboard or panel switch time to happen before the content
        // layout takes up the free space again.
        inputEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
                layoutParams.weight = 1;
                contentLayout.setLayoutParams(layoutParams);
            }
        }, 200);
    }

    /**
     * 隐藏下方输入布局和选项布局
     */
    private void hideInputPanels() {
        // Hides the keyboard, the input bar and the option panel together; loadConsultStatus, the
        // finish flows and conversation switches use it.
        hideSoftInput();
        bottomLayout.setVisibility(View.GONE);
        optionLayout.setVisibility(View.GONE);
    }

    /**
     * 显示选项布局
     */
    private void showOptionPanel() {
        // The panel is sized to the height stored under sofe_input_height so it fills the
        // keyboard's place. If the keyboard is open, the same pin-and-restore of the content
        // weight is used while it closes.
        optionLayout.getLayoutParams().height = getPrefs().getInt("sofe_input_height");
        if (isSoftInputShown()) {
            hideSoftInput();
            resetContentWeight();
            optionLayout.setVisibility(View.VISIBLE);
            restoreContentWeight();
        } else {
            optionLayout.setVisibility(View.VISIBLE);
            notyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 显示语音录制模式
     */
    private void showVoiceRecordMode() {
        // Voice mode hides the text field and send button, shows the record area and arrow, and
        // opens the option panel under them.
        voiceIcon.setImageResource(R.drawable.im_keybord_selector);
        voiceText.setText(R.string.im_keybord);
        voiceArrow.setVisibility(View.VISIBLE);
        voiceArrow.setImageResource(R.drawable.im_close_selector);

        inputEdit.setVisibility(View.GONE);
        sendButton .setVisibility(View.GONE);
        callLayout.setVisibility(View.VISIBLE);
        moreLayout.setVisibility(View.VISIBLE);

        moreIcon.setImageResource(R.drawable.im_more_selector);
        moreText.setText(R.string.im_more);
        moreGrid.setVisibility(View.GONE);

        rlRecordLayout.setVisibility(View.VISIBLE);

        showOptionPanel();
    }

    /**
     * 隐藏选项
     */
    private void hideOptionPanel() {
        // Puts the voice and more buttons back to their default look. An open panel is closed,
        // bringing back the tip for types 1 and 3; when no panel is open, the keyboard is hidden
        // instead.
        voiceIcon.setImageResource(R.drawable.im_voice_selector);
        voiceText.setText(R.string.im_voice);
        voiceArrow.setVisibility(View.GONE);

        inputEdit.setVisibility(View.VISIBLE);

        moreIcon.setImageResource(R.drawable.im_more_selector);
        moreText.setText(R.string.im_more);

        if (optionLayout.isShown()) {
            optionLayout.setVisibility(View.GONE);
            if (isConsultType())
                notyLayout.setVisibility(View.VISIBLE);
        } else {
            hideSoftInput();
        }
    }

    /**
     * 显示更多布局
     */
    private void showMoreMode() {
        // Shows the extra-action grid in the option panel, keeps the text field visible, and turns
        // the more button into a keyboard toggle.
        voiceIcon.setImageResource(R.drawable.im_voice_selector);
        voiceText.setText(R.string.im_voice);
        voiceArrow.setVisibility(View.GONE);

        inputEdit.setVisibility(View.VISIBLE);
        updateSendButtons(inputEdit.getText().toString());

        moreIcon.setImageResource(R.drawable.im_keybord_selector);
        moreText.setText(R.string.im_keybord);

        rlRecordLayout.setVisibility(View.GONE);
        moreGrid.setVisibility(View.VISIBLE);

        showOptionPanel();
    }

    /**
     * 以动画切换布局的显示状态
     *
     * @param view       需要显示或者隐藏的布局
     * @param visibility 显示或是隐藏
     * @param animResId  动画资源id
     */
    private void setVisibilityAnimated(View view, int visibility, int animResId) {
        // Animates only when the visibility actually changes, so repeated calls with the same
        // state do not replay the animation.
        if (view.getVisibility() != visibility) {
            view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), animResId));
            view.setVisibility(visibility);
        }
    }

    /**
     * 复制文本
     */
    private void copyToClipboard(String content) {
        // The clipboard service is looked up on first use and kept for later copies.
        if (clipboardManager == null) {
            clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        }
        ClipData clipData = ClipData.newPlainText("simple text", content);
        clipboardManager.setPrimaryClip(clipData);
    }

    /**
     * 检查是否正在通话中，是则提示并返回true
     */
    private boolean checkNotInCall() {
        // Returns true, after a toast, when the service reports a call in progress. A missing
        // service or a remote error returns false, so the action goes ahead.
        if (getImService() != null) {
            try {
                if (getImService().isInCall()) {
                    showToast(R.string.im_error_msg_in_call);
                    return true;
                }
            } catch (RemoteException e) {
                LogUtils.error(e);
            }
        }
        return false;
    }

    /**
     * 发起语音或视频申请
     */
    private void startCall(boolean isVideo) {
        // A call is requested from the service only when isCallable allows it; otherwise the tap
        // does nothing and shows no message.
        if (!isCallable()) {
            return;
        }
        if (getImService() != null) {
            try {
                getImService().startCall(imId, consultType, isVideo);
            } catch (RemoteException e) {
                LogUtils.error(e);
            }
        }
    }

    /**
     * 是否可以语音或者视频聊天
     */
    private boolean isCallable() {
        // Example: after a finish, consultType is 0, so calls stop. A chat entered with type 4 can
        // call only when the server also reports 4. Type 2 is never callable.
        return (consultType == 1 || consultType == 3 || consultType == 4
                || consultType == 5 || consultType == 6 || consultType == 7)
                && consultType == comeInType;
    }

    /**
     * 判断是否为转诊或会诊
     */
    private boolean isConsultType() {
        // True only for types 1 and 3, the two modes that show the tip and its finish button.
        return (consultType == 1 || consultType == 3);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_im;
    }

    /**
     * Grid of extra actions. The title and icon arrays are parallel, and an itemCount of 4 or 5
     * decides whether the last (template) entry is shown.
     */
    private class MoreAdapter extends RecyclerView.Adapter {
        private LayoutInflater inflater;
        private int itemCount;
        private int[] titleResIds = {R.string.im_upload_photo, R.string.im_voice_consult, R.string.im_video_consult
                , R.string.im_upload_video, R.string.im_template};
        private int[] iconResIds = {R.drawable.im_more_photo_selector, R.drawable.im_more_voicecall_selector,
                R.drawable.im_more_videocall_selector, R.drawable.im_more_video_selector
                , R.drawable.im_more_template_selector};

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemView((MoreViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return inflateItemView(viewGroup, viewType);
        }

        MoreAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public MoreViewHolder inflateItemView(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.im_more_grid_item, parent, false);
            AutoLayout.autoSize(view);
            final MoreViewHolder holder = new MoreViewHolder(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cases 0 to 4 follow the indexes of titleResIds and iconResIds: photo, voice
                    // call, video call, video upload and templates. Their results come back in
                    // onActivityResult as requests 1, 2, 3 and 12.
                    switch (holder.d()) {
                        case 0:
                            OptionsDialog imgDialog = new OptionsDialog(IMActivity.this);
                            imgDialog.setOptions(OptionsDialog.PHOTO_OPTIONS);
                            imgDialog.setOnItemClickListener(new OptionsDialog.OnOptionClickListener() {
                                @Override
                                public void onOptionClick(int dialogId, String option) {
                                    switch (dialogId) {
                                        case 0: // 拍照
                                            // The camera is probed first; photoPath is set only
                                            // after that, right before launch, so request 1 can
                                            // find the picture when the camera returns no URI.
                                            if (!checkCamera()) {
                                                return;
                                            }
                                            photoPath = FileUtils.createPhotoPath(IMActivity.this);
                                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
                                                    .fromFile(new File(photoPath)));
                                            startActivityForResult(cameraIntent, 1);
                                            break;
                                        case 1: // 选择照片,相册
                                            PhotoPickerIntent photoPickerIntent = new PhotoPickerIntent(IMActivity.this);
                                            photoPickerIntent.setSelectMode(SelectMode.SINGLE);
                                            photoPickerIntent.setShowCamera(false);
                                            startActivityForResult(photoPickerIntent, 2);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                            imgDialog.show();
                            break;
                        case 1: // 语音电话
                            startCall(false);
                            break;
                        case 2:// 视频电话
                            startCall(true);
                            break;
                        case 3:// 视频
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setType("video/*");
                            Intent video = Intent.createChooser(intent, getString(R.string.please_select));
                            // With no app able to pick a video, a toast is shown instead of a
                            // crash.
                            try {
                                startActivityForResult(video, 3);
                            } catch (ActivityNotFoundException ex) {
                                showToast(R.string.not_found);
                            }
                            break;
                        case 4:
                            // 常用语
                            Intent templetyIntent = new Intent(v.getContext(), TempletyReplyActivity.class);
                            startActivityForResult(templetyIntent, 12);
                            break;
                        default:
                            break;
                    }
                }
            });
            return holder;
        }

        public void bindItemView(MoreViewHolder viewHolder, int position) {
            // The position indexes both arrays directly, so the item count must not exceed their
            // length of 5.
            viewHolder.iconView.setImageResource(iconResIds[position]);
            viewHolder.titleView.setText(titleResIds[position]);

        }

        public void setItemCount(int count) {
            // Changing the count redraws the whole grid at once.
            itemCount = count;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        public class MoreViewHolder extends RecyclerView.ViewHolder {
            private ImageView iconView;
            private TextView titleView;

            private MoreViewHolder(View itemView) {
                super(itemView);
                iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
                titleView = (TextView) itemView.findViewById(R.id.tv_title);
            }
        }
    }

    private class SpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Each cell gets 50 units of space on the left, right and bottom, scaled for the
            // screen by AutoLayout, and none on top.
            outRect.left = AutoLayout.scaleWidth(view.getContext(), 50);
            outRect.top = 0;
            outRect.right = AutoLayout.scaleWidth(view.getContext(), 50);
            outRect.bottom = AutoLayout.scaleHeight(view.getContext(), 50);
        }
    }
}
