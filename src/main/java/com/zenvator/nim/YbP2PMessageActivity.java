/*
 * Peer-to-peer chat screen built on the base message activity. launch packs the peer account, an
 * optional anchor message and a customization holding the input actions into an intent. onCreate
 * then sets the title, wires the health-record button and registers the UI-kit and SDK observers,
 * which onDestroy removes. The observers keep the title current and show command notifications as
 * toasts while the screen is visible. A repeat launch reaches onNewIntent, which swaps the
 * account, re-registers the observers and refreshes the existing fragment.
 */
package com.zenvator.nim;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.util.Logger;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nim.common.session.SessionHelper;
import com.netease.nim.common.session.action.AVChatAction;
import com.netease.nim.common.session.extension.StickerAttachment;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.contact.ContactChangedObserver;
import com.netease.nim.uikit.api.model.main.OnlineStateChangeObserver;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.api.model.user.UserInfoObserver;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.actions.ImageAction;
import com.netease.nim.uikit.business.session.actions.VideoAction;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zenvator.doctor.gyt.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class YbP2PMessageActivity extends YbBaseMessageActivity {

    /**
     * True from onResume until onStop, so command toasts still appear while the screen is paused
     * but visible.
     */
    private boolean resumed = false;
    private TextView rightTextView;

    // 联系人资料观察者
    private ContactChangedObserver contactChangedObserver = new ContactChangedObserver() {
        @Override
        public void onAddedOrUpdatedFriends(List<String> accounts) {
            setTitle(UserInfoHelper.getUserTitleName(account, SessionTypeEnum.P2P));
        }

        @Override
        public void onDeletedFriends(List<String> accounts) {
            setTitle(UserInfoHelper.getUserTitleName(account, SessionTypeEnum.P2P));
        }

        // The parameter named account shadows the field, which is why the two blacklist callbacks
        // reference the field through the outer class.
        @Override
        public void onAddUserToBlackList(List<String> account) {
            setTitle(UserInfoHelper.getUserTitleName(YbP2PMessageActivity.this.account, SessionTypeEnum.P2P));
        }

        @Override
        public void onRemoveUserFromBlackList(List<String> account) {
            setTitle(UserInfoHelper.getUserTitleName(YbP2PMessageActivity.this.account, SessionTypeEnum.P2P));
        }
    };

    // 在线状态观察者
    private OnlineStateChangeObserver onlineStateObserver = new OnlineStateChangeObserver() {
        @Override
        public void onlineStateChange(Set<String> accounts) {
            // Ignores updates for other users. The account is read at callback time, so the check
            // follows account changes made by onNewIntent.
            if (!accounts.contains(account)) {
                return;
            }
            displayOnlineState();
        }
    };

    // 命令消息接收观察者
    private Observer<CustomNotification> commandObserver = new Observer<CustomNotification>() {
        @Override
        public void onEvent(CustomNotification message) {
            // Only P2P notifications whose session id equals the current peer's account are shown.
            if (!account.equals(message.getSessionId()) || message.getSessionType() != SessionTypeEnum.P2P) {
                return;
            }
            showCommandMessage(message);
        }
    };

    private UserInfoObserver userInfoObserver = new UserInfoObserver() {
        @Override
        public void onUserInfoChanged(List<String> accounts) {
            if (!accounts.contains(account)) {
                return;
            }
            requestBuddyInfo();
        }
    };

    private void displayOnlineState() {
        // Does nothing when the UI kit's online-state feature is turned off.
        if (!NimUIKitImpl.enableOnlineState()) {
            return;
        }
        NimUIKitImpl.getOnlineStateContentProvider().getDetailDisplay(account);
    }

    public static void launch(Context context, String account, IMMessage anchor) {
        Intent intent = new Intent();
        intent.putExtra("account", account);
        // The customization travels as a Serializable extra, and the base class's parseIntent
        // reads it back.
        SessionCustomization customization = new SessionCustomization() {
            @Override
            public MsgAttachment createStickerAttachment(String category, String item) {
                return new StickerAttachment(category, item);
            }

            @Override
            public boolean isAllowSendMessage(IMMessage message) {
                return SessionHelper.checkLocalAntiSpam(message);
            }

            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                super.onActivityResult(activity, requestCode, resultCode, data);
            }
        };

        // 会话窗口的定制初始化。
        ArrayList<BaseAction> list = new ArrayList<>();
        list.add(new ImageAction());
        // Audio and video call actions are added only on API level 14 and above. On older devices
        // the panel offers just image and video.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            list.add(new AVChatAction(AVChatType.AUDIO));
            list.add(new AVChatAction(AVChatType.VIDEO));
        }
        list.add(new VideoAction());
        customization.actions = list;
        customization.withSticker = true;

        intent.putExtra("customization", customization);
        // The anchor extra is optional. It reaches the fragment because createMessageFragment
        // passes the whole extras bundle along.
        if (anchor != null) {
            intent.putExtra("anchor", anchor);
        }
        intent.setClass(context, YbP2PMessageActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing instance is brought forward and receives
        // onNewIntent instead of a second screen being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * 注册观察者
     */
    private void registerObservers(boolean register) {
        // The same calls add or remove observers depending on register, so each true call must be
        // matched by a false one. The online-state listener is touched only when that feature is
        // enabled.
        NimUIKit.getUserInfoObservable().registerObserver(userInfoObserver, register);
        NimUIKit.getContactChangedObservable().registerObserver(contactChangedObserver, register);
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(commandObserver, register);
        if (NimUIKit.enableOnlineState()) {
            NimUIKit.getOnlineStateChangeObservable().registerOnlineStateChangeListeners(onlineStateObserver, register);
        }
    }

    /**
     * 显示命令消息
     */
    protected void showCommandMessage(CustomNotification message) {
        if (!resumed) {
            // 界面不在前台，不显示通知
            return;
        }
        String content = message.getContent();
        try {
            JSONObject json = JSON.parseObject(content);
            // Example: content {"id":1} shows the long typing toast. Content without an id reads
            // as 0 and is shown raw after "command: ". Content that cannot be parsed is only
            // logged.
            int id = json.getIntValue("id");
            if (id == 1) {
                // 正在输入
                ToastHelper.showToastLong(this, "对方正在输入...");
            } else {
                ToastHelper.showToast(this, "command: " + content);
            }
        } catch (Exception e) {
            Logger.e(e);
        }

    }

    private void requestBuddyInfo() {
        setTitle(UserInfoHelper.getUserTitleName(account, SessionTypeEnum.P2P));
    }

    @Override
    protected int getContentViewId() {
        return R.layout.yb_nim_message_activity;
    }

    @Override
    protected boolean enableSensor() {
        return true;
    }

    @Override
    protected YbMessageFragment createMessageFragment() {
        // Assumes the intent carries extras, which launch ensures through the account extra. The
        // "type" entry marks the session as P2P for the fragment.
        Bundle bundleInfo = getIntent().getExtras();
        bundleInfo.putSerializable("type", SessionTypeEnum.P2P);
        YbMessageFragment fragment = new YbMessageFragment();
        fragment.setArguments(bundleInfo);
        fragment.setContainerId(R.id.message_fragment_container);
        return fragment;
    }

    public void setRightVisibility(int visibility) {
        // Only valid after onCreate has assigned rightTextView.
        rightTextView.setVisibility(visibility);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already parsed the intent and attached the fragment, so account and
        // messageFragment are set by this point.
        requestBuddyInfo();
        displayOnlineState();
        registerObservers(true);
        rightTextView = findViewById(R.id.tvRight);
        rightTextView.setText(R.string.yb_health_record);
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageFragment.openHealthRecord();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        registerObservers(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Observers are removed before the base class replaces account and are added back
        // afterwards. The existing fragment gets the new extras and reloads instead of being
        // replaced.
        registerObservers(false);
        super.onNewIntent(intent);
        requestBuddyInfo();
        registerObservers(true);
        Bundle bundleInfo = getIntent().getExtras();
        bundleInfo.putSerializable("type", SessionTypeEnum.P2P);
        messageFragment.setArguments(bundleInfo);
        messageFragment.refreshData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared in onStop rather than onPause, which keeps toasts showing while the screen is
        // still visible.
        resumed = false;
    }

}
