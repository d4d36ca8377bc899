/*
 * Runs as a sticky foreground Android service that logs one account into the IM SDK and turns the
 * SDK's call and message events into database rows, notifications, broadcasts and calls on a
 * single bound client. It also carries out that client's requests through the binder. onCreate
 * starts the SDK, installs the CallEventListener, registers four broadcast receivers and takes a
 * wake lock and a Wi-Fi lock. onStartCommand adds the account when stored credentials are present,
 * and onDestroy undoes these steps. State is shared between SDK callbacks, receivers and binder
 * calls: the list of tracked CallInfo objects, the registration status, the audio-route flags and
 * the unread and missed-call maps. Several call paths synchronize on the service instance, and
 * every SDK callback brackets its work with acquireCpuLock and releaseCpuLock.
 */
package com.zenvator.im.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import com.zenvator.config.AppConfig;
import com.zenvator.doctor.R;
import com.zenvator.doctor.api.request.ConsultListRequest;
import com.zenvator.doctor.constants.BroadcastConstants;
import com.zenvator.doctor.ui.login.YibaoStartActivity;
import com.zenvator.net.ApiCallbacks;
import com.zenvator.net.upload.UploadCallback;
import com.zenvator.im.IIMService;
import com.zenvator.im.IMCallback;
import com.zenvator.im.task.OfflineMessageTask;
import com.zenvator.im.task.UploadVoiceTask;
import com.zenvator.im.api.IFC_IMCallBack;
import com.zenvator.im.api.IMAccountConfig;
import com.zenvator.im.api.IMAccountStateInfo;
import com.zenvator.im.api.IMApi;
import com.zenvator.im.api.IMCodecParam;
import com.zenvator.im.api.IMCommonConfig;
import com.zenvator.im.api.IMWindow;
import com.zenvator.im.api.IM_SUPPORTED_CODECS;
import com.zenvator.im.api.PjCamera;
import com.zenvator.im.helper.CallMessageBuilder;
import com.zenvator.im.helper.CardParser;
import com.zenvator.im.helper.MessageTypeHelper;
import com.zenvator.im.helper.Ringer;
import com.zenvator.im.bean.AccountStateInfo;
import com.zenvator.im.bean.CallInfo;
import com.zenvator.im.bean.ChatMessage;
import com.zenvator.im.bean.MessageContent;
import com.zenvator.im.db.IMDBProvider;
import com.zenvator.utils.ConvertUtils;
import com.zenvator.utils.DateUtils;
import com.zenvator.utils.LogUtils;
import com.zenvator.utils.NetworkUtils;
import com.zenvator.utils.NotificationHelper;
import com.zenvator.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 沟通服务
 */
public class IMService extends Service {
    final private static String TAG = "doctor IM-Service";
    /**
     * Settings source read for the client id, user agent, stored credentials, server address and
     * access token; loginIm and tokenReceiver read it again each time they run.
     */
    private AppConfig prefs;
    /**
     * Account id of the logged-in user, read by loginIm. It is cleared when the server reports
     * this account offline. Incoming messages are dropped unless their recipient equals it, so
     * while it is null every live message is ignored.
     */
    private String myImid;

    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;
    /**
     * Listener handed to IMApi in onCreate and detached again in onDestroy before the rest of
     * teardown.
     */
    private CallEventListener callBackApi;

    /**
     * Holds the bound client's callback for broadcasts. register keeps at most one entry by
     * unregistering registeredClient before adding the new one.
     */
    private RemoteCallbackList<IMCallback> callbackList = new RemoteCallbackList<IMCallback>();
    /**
     * The single client currently registered. While it is non-null, onIncomingCall rejects every
     * new call with 486, because an open call screen is taken to mean a call is already in
     * progress.
     */
    private IMCallback registeredClient;
    // 注册状态码，200为已注册
    private int regStatus = 403;

    /**
     * Notification facade shared by missed-call, message and call notifications; message
     * notifications are grouped by an index into unreadImids.
     */
    private NotificationHelper notifier;
    // 显示"未接电话",个数，key=imid
    private HashMap<String, Integer> missedCallCounts = new HashMap<String, Integer>();
    // 显示"未读消息",key=imid,value=number
    private HashMap<String, Integer> unreadCounts = new HashMap<String, Integer>();
    // 有未读消息的用户Imid
    private ArrayList<String> unreadImids = new ArrayList<String>();
    // 显示"新消息"，使用handler处理
    protected boolean notificationShown = false;
    /**
     * Ringtone played for incoming calls, built as an android.resource URI from a raw resource id
     * inside this package.
     */
    private Uri ringUri;
    // 服务是否唤醒
    private WifiManager.WifiLock wifiLock;
    /**
     * Non-reference-counted partial wake lock held from onCreate to onDestroy, separate from the
     * per-event inEventWakeLock.
     */
    private PowerManager.WakeLock serviceWakeLock;
    // 正在和谁沟通？
    private String viewingImid;
    // 声音提示
    private boolean notifySound;

    // 已申请音频焦点的音频流类型，-1表示未申请
    private int audioMode = -1;
    /**
     * Nesting depth of acquireCpuLock calls. inEventWakeLock is released only when this count
     * comes back to exactly zero.
     */
    private int cpuLockCount = 0;
    private AudioManager audioManager;

    /**
     * 耳机是否插着？
     */
    private boolean headsetPlugged;

    // 通话记录
    private ArrayList<CallInfo> calls = new ArrayList<CallInfo>();

    /**
     * 正在查看那个用户的信息
     */
    private int viewingCType;

    /** 本地下载服务 */
    private FileDownloader fileDownloader;

    /**
     * Background looper whose handler only clears notificationShown; showMessageNotification posts
     * its message 20 three seconds ahead.
     */
    protected HandlerThread handlerThread;
    protected Handler handler;

    private Ringer ringer;
    /**
     * Account settings given to the SDK. loginIm fills every field, and tokenReceiver later
     * changes only the token and passes the same object back.
     */
    private IMAccountConfig accountConfig = new IMAccountConfig();
    /**
     * Speakerphone state captured when a call starts ringing or reaches state 1. It is restored
     * when the call ends so the device returns to its pre-call routing.
     */
    private boolean speakerBeforeCall;
    /**
     * Reference-counted lock driven only through acquireCpuLock and releaseCpuLock, so the CPU
     * stays awake while an SDK callback runs.
     */
    private PowerManager.WakeLock inEventWakeLock;

    /**
     * One reused toast whose text is swapped before each show, so a later error replaces the
     * current message instead of queueing another toast.
     */
    private Toast errorToast;

    /**
     * 数据库操作锁，用于处理多消息操作
     */
    private final Object dbLock = new Object();

    /**
     * Speaker choice recorded only while an audio route is active. notifyHeadsetChanged reapplies
     * it when a headset comes or goes, and the binder reports it as the speaker state.
     */
    private boolean speakerOn;
    /**
     * Mirror of the last value passed to setMicMute. The binder reports this value instead of
     * asking AudioManager.
     */
    private boolean micMuted;
    /**
     * True from startAudioRoute with a new stream until stopAudioRoute. It gates both speakerOn
     * updates and headset-change notifications.
     */
    private boolean audioRouteActive;

    // cType 对应的联系人标记字段
    private static SparseArray<String> callFlagNames = new SparseArray<String>();
    static {
        // Maps a message's cType to the boolean contact column set to true when such a message
        // arrives. Empty entries and absent keys, such as 2 or 7, set nothing, because the lookup
        // then yields an empty string or null.
        callFlagNames.put(0, "");
        callFlagNames.put(1, "isConsult");
        callFlagNames.put(3, "isConsultation");
        callFlagNames.put(4, "");
        callFlagNames.put(5, "isDYFZ");
        callFlagNames.put(6, "isJJJZ");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.d(TAG, "onCreate");
        prefs = AppConfig.getInstance();
        // SDK配置
        IMCommonConfig imConfig = new IMCommonConfig();
        // The SDK is configured and started here, before onStartCommand calls loginIm to add an
        // account, and before the callback listener is installed.
        imConfig.setId(prefs.getClientId());
        imConfig.setLogLevel(0);

        // 设置服务器参数 UA
        imConfig.setUserAgent(prefs.getUserAgent());
        // 每3秒发送一次ka
        imConfig.setKaInterval(3);

        // The screen size in pixels is handed to the SDK as width and height; index 0 is the width
        // and index 1 the height, matching the log text.
        int[] size = ScreenUtils.getScreenSize(this);
        LogUtils.d(TAG, "ScreenSize " + size[0] + "x" + size[1]);
        imConfig.setWidth(size[0]);
        imConfig.setHeight(size[1]);
        // start
        IMApi.IMSystemApi().start(imConfig);

        callBackApi = new CallEventListener();
        IMApi.setIMCallBackApi(callBackApi);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Initial headset state treats a wired headset or active Bluetooth A2DP as plugged;
        // audioRouteReceiver keeps it current afterwards.
        headsetPlugged = audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn();

        ringer = Ringer.get(this);
        ringUri = Uri.parse("android.resource://" + getPackageName() + "/2131689473");

        notifier = NotificationHelper.getInstance();

        // Media messages are downloaded first, and this listener shows the message notification
        // only when FileDownloader reports the download finished. Inline messages are notified
        // directly in dealReceiveMessage.
        fileDownloader = new FileDownloader(this, new FileDownloader.DownloadListener() {

            @Override
            public void onDownloaded(ChatMessage cm) {
                showMessageNotification(cm);
            }
        });

        // lock
        // PARTIAL----Ensures that the CPU is running; the screen and keyboard backlight will be allowed to go off.
        if (inEventWakeLock == null) {
            // Reference counted, so each acquire needs its own release. acquireCpuLock acquires it
            // only while it is not held, and onDestroy releases it until isHeld reports false.
            inEventWakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "com.zenvator.im.service.inEventLock");
            // 锁计数器, 引用计数开关
            inEventWakeLock.setReferenceCounted(true);
        }

        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        // While IM calls are tracked, a ringing or off-hook phone hangs up every tracked IM call
        // with code 600. The listener is attached in onIncomingCall and makeCall2 and detached
        // when the last call ends.
        phoneStateListener = new PhoneStateListener() {

            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                LogUtils.d(TAG, "onCallStateChanged " + state);
                switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    for (CallInfo callInfo : calls) {
                        hangupCall(callInfo.getCallId(), 600);
                    }
                    break;
                default:
                }
            }
        };

        errorToast = Toast.makeText(this, R.string.im_error_msg_in_call, Toast.LENGTH_SHORT);
        // Each of the four receivers registered here is unregistered in onDestroy; both sides must
        // change together, since unregisterReceiver throws for a receiver that was never
        // registered.
        registerReceivers();
        acquireWakeLock();
        acquireWifiLock();

        handlerThread = new HandlerThread("handerThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                // Message 20 is posted by showMessageNotification. Clearing the flag lets the next
                // message notification remove its group and start a new three-second window;
                // returning false leaves the Handler's own handleMessage to run, which does
                // nothing here.
                if (20 == msg.what) {
                    notificationShown = false;
                }
                return false;
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.d(TAG, "onStartCommand");
        // Every start command retries the login. A restart of this START_STICKY service arrives
        // with a null intent, which is harmless because loginIm reads only stored settings.
        loginIm();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        LogUtils.d(TAG, "onDestroy");
        super.onDestroy();
        // The SDK is stopped and the listener detached first, so teardown of locks and receivers
        // happens after the SDK has been asked to stop.
        IMApi.IMSystemApi().stop();
        // 释放回调
        IMApi.setIMCallBackApi(null);
        callBackApi = null;

        notifier.cancelAll();
        handlerThread.quit();
        // 释放wakelock
        if (inEventWakeLock != null) {
            // inEventWakeLock counts each acquire, so it is released repeatedly until nothing is
            // held; a single release would leave a nested acquire keeping the CPU awake after the
            // service is gone.
            while (inEventWakeLock.isHeld()) {
                inEventWakeLock.release();
            }
        }
        unregisterReceiver(callEndReceiver);
        unregisterReceiver(audioRouteReceiver);
        unregisterReceiver(networkReceiver);
        unregisterReceiver(tokenReceiver);
        // Stops phone-state listening in case calls were still tracked when the service ended.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        releaseWifiLock();
        releaseWakeLock();
        // Removes the foreground notification that loginIm started, passing true so it is
        // dismissed as well.
        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.d(TAG, "onBind");
        // Every bind receives the same binder object; callbacks from only one client are kept at a
        // time.
        return binder;
    }

    /**
     * Receives SDK events and maps them onto the call list, the message and contact tables,
     * notifications and the registered client. Each handler holds the CPU lock for its duration
     * and releases it on every return path.
     */
    private class CallEventListener extends IFC_IMCallBack {

        @Override
        public void onCallState(String callid, int callState, int code) {
            synchronized (IMService.this) {
                acquireCpuLock();
                LogUtils.d(TAG, "onCallState " + "\ncallId=" + callid
                        + "\nstate=" + callState + "\ncode=" + code);

                // Events for unknown call ids are ignored, and an event repeating the stored state
                // and code is dropped, so the client sees each transition once.
                CallInfo info = findCallById(callid);
                if (info == null) {
                    releaseCpuLock();
                    return;
                }
                if (info.getState() == callState && info.getCode() == code) {
                    releaseCpuLock();
                    return;
                }

                // Start time before this event; after the switch it is compared to decide whether
                // the client also gets onCallStartTime.
                long oldTime = info.getStartTime();

                info.setState(callState);
                info.setCode(code);

                switch (callState) {
                // State 1 records the current speaker setting for later restoring, then falls
                // through to read the negotiated video resolution exactly as state 3 does.
                case 1:
                    speakerBeforeCall = audioManager.isSpeakerphoneOn();
                    /* fall through */
                case 3:
                    String resolution = IMApi.IMSystemConfigApi().getCallResolution(callid);
                    if (info.isVideo() && !TextUtils.isEmpty(resolution)) {
                        // The resolution is split on "x": "640x480" sets width 640 and height 480,
                        // while "640" alone sets width 640 and height 0, since a missing part
                        // becomes 0.
                        String[] rArr = resolution.split("x");
                        info.setWidth(rArr.length > 0 ? ConvertUtils.toInt(rArr[0], 0) : 0);
                        info.setHeight(rArr.length > 1 ? ConvertUtils.toInt(rArr[1], 0) : 0);
                    }
                    break;
                // States 4 and 5 silence the ringer, switch to the voice-call stream in
                // communication mode, turn the speaker on for video calls, and stamp the start
                // time. That non-zero start time later keeps the call from counting as missed.
                case 4:
                case 5:
                    if (ringer.isPlaying()) {
                        ringer.stop();
                    }
                    startAudioRoute(AudioManager.STREAM_VOICE_CALL, AudioManager.MODE_IN_COMMUNICATION);
                    // 视频通话默认打开扬声器
                    setSpeakerRoute(info.isVideo());
                    info.setStartTime(System.currentTimeMillis());
                    break;
                // State 7 marks the call connected and then runs the same end-of-call handling as
                // state 6.
                case 7:
                    info.setConnected(true);
                    /* fall through */
                case 6:
                    if (ringer.isPlaying()) {
                        ringer.stop();
                    }
                    // Restores the pre-call speaker state and unmutes the microphone while the
                    // route is still active, before stopAudioRoute returns to normal mode and
                    // drops focus.
                    setSpeakerRoute(speakerBeforeCall);
                    setMicMute(false);
                    stopAudioRoute();
                    if (info.isVideo()) {
                        // For video calls the shared PjCamera instance, when one exists, is
                        // stopped and its surface view and user data are cleared.
                        PjCamera pjc = PjCamera.GetInstance();
                        if (pjc != null) {
                            pjc.Stop();
                            pjc.SetSurfaceView(null);
                            pjc.SetUserData(-1L);
                            pjc.SwitchDevice(1);
                        }
                    }
                    // A ChatMessage is built from the ended CallInfo. Here it only feeds the
                    // missed-call notification, which fires for an incoming call ending in state 6
                    // with start time 0; states 4 and 5 set a non-zero time.
                    ChatMessage callMsg = CallMessageBuilder.buildCallMessage(IMService.this, info);
                    if (info.getState() == 6 && info.isIncoming() && info.getStartTime() == 0L) {
                        notifyMissedCall(callMsg);
                    }
                    // The call is removed before the size check, so phone-state listening stops as
                    // soon as the last tracked call ends.
                    calls.remove(info);
                    if (calls.size() == 0) {
                        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
                    }
                    // 通话结束后，清除其他所有通知
                    clearNotifications();
                    break;
                default:
                    break;
                }
                // changed is true only when this event stamped a start time, in states 4 and 5.
                // The client then gets onCallStartTime before onCallStateChanged.
                boolean changed = oldTime != info.getStartTime();
                // RemoteCallbackList broadcasts must be bracketed by beginBroadcast and
                // finishBroadcast. A RemoteException from a dead client is logged and the loop
                // continues.
                final int N = callbackList.beginBroadcast();
                for (int i = 0; i < N; i++) {
                    try {
                        IMCallback l = callbackList.getBroadcastItem(i);
                        if (changed) {
                            l.onCallStartTime(callid, info.getStartTime());
                        }
                        l.onCallStateChanged(callid, callState, code);
                    } catch (RemoteException e) {
                        LogUtils.e(e);
                    }
                }
                callbackList.finishBroadcast();
                releaseCpuLock();
            }
        }

        @Override
        public void onOutgoingCallResponce(String callid, String rDate) {
            synchronized (IMService.this) {
                acquireCpuLock();
                LogUtils.d(TAG, "onOutgoingCallResponce \ncallId=" + callid + "\ndate=" + rDate);
                CallInfo info = findCallById(callid);
                // For a tracked call the response date is stored once, and a repeated date returns
                // early. For a call no longer tracked, a date that parses to a positive time
                // updates the stored call message's time; 0L is the fallback passed to
                // parseToMillis.
                if (info != null) {
                    if (rDate.equals(info.getResponseDate())) {
                        releaseCpuLock();
                        return;
                    }
                    info.setResponseDate(rDate);
                } else {
                    if (!TextUtils.isEmpty(rDate)) {
                        long time = DateUtils.parseToMillis(rDate, 0L);
                        if (time > 0L) {
                            // 更新
                            CallMessageBuilder.updateCallTime(IMService.this, callid, time);
                        }
                    }
                }
                releaseCpuLock();
            }
        }

        @Override
        public void onCallMediaState(String callid, int mediaType) {
            acquireCpuLock();
            LogUtils.d(TAG, "onCallMediaState \ncallId=" + callid + "\nmediaType=" + mediaType);
            CallInfo info = findCallById(callid);
            // Returns early when the call is unknown or its recorded media type already equals
            // mediaType. Otherwise it forwards the event to the client without holding the service
            // monitor.
            if (info == null || info.getMediaType() == mediaType) {
                releaseCpuLock();
                return;
            }
            final int N = callbackList.beginBroadcast();
            int i;
            for (i = 0; i < N; i++) {
                try {
                    IMCallback l = callbackList.getBroadcastItem(i);
                    l.onCallMediaStateChanged(callid, mediaType);
                } catch (RemoteException e) {
                    LogUtils.e(e);
                }
            }
            callbackList.finishBroadcast();
            releaseCpuLock();
        }

        @Override
        public void onIncomingCall(boolean isVideoCall, String callid, String from, String to, String consultType, String date, String resolution) {
            synchronized (IMService.this) {
                acquireCpuLock();
                LogUtils.d(TAG, "onIncomingCall " + "\nisVideoCall=" + isVideoCall + "\ncallId=" + callid + "\nfrom=" + from + "\nto=" + to + "\nconsultType=" + consultType + "\ndate=" + date + "\nresolution=" + resolution);

                // A call id already tracked means a repeated notification for the same call, so it
                // is ignored.
                if (findCallById(callid) != null) {
                    releaseCpuLock();
                    return;
                }
                // Rejects with code 600 while the phone is ringing or off-hook, or while the audio
                // mode shows another communication or call is using audio.
                int callState = telephonyManager.getCallState();
                int mode = audioManager.getMode();
                boolean isBusy = mode == AudioManager.MODE_IN_COMMUNICATION || mode == AudioManager.MODE_IN_CALL;
                if (callState == TelephonyManager.CALL_STATE_OFFHOOK || callState == TelephonyManager.CALL_STATE_RINGING || isBusy) {
                    hangupCall(callid, 600);
                    releaseCpuLock();
                    return;
                }

                // 在通话界面，或者已经有一个通话了，拒绝来电。
                if (registeredClient != null) {
                    hangupCall(callid, 486);
                    releaseCpuLock();
                    return;
                }
                if (calls.size() > 0) {
                    hangupCall(callid, 486);
                    releaseCpuLock();
                    return;
                }
                // From here the call is accepted and tracked, so phone-state listening starts to
                // let a cellular call end it.
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                String contactName = CallMessageBuilder.getDisplayName(IMService.this, from, "");

                // Incoming calls start in state 2 with the incoming flag set. consultType arrives
                // as a string and is converted with 0 as the fallback, and the display name is
                // looked up locally.
                CallInfo info = new CallInfo(callid, from, isVideoCall, 2, true, ConvertUtils.toInt(consultType, 0), date, contactName);
                if (isVideoCall) {
                    // A video call without a reported resolution gets 288x352, the same default
                    // makeCall2 gives outgoing video calls.
                    if (TextUtils.isEmpty(resolution)) {
                        info.setWidth(288);
                        info.setHeight(352);
                    } else {
                        String[] rArr = resolution.split("x");
                        info.setWidth(rArr.length > 0 ? ConvertUtils.toInt(rArr[0], 0) : 0);
                        info.setHeight(rArr.length > 1 ? ConvertUtils.toInt(rArr[1], 0) : 0);
                    }
                }
                // The call is tracked before answering with the ringing code, so state callbacks
                // for this call id are not ignored as unknown.
                calls.add(info);
                // 180 振铃
                answerCall(callid, 180);

                // Saves the speaker state, takes transient focus on the ring stream in ringtone
                // mode, and starts ringing before opening the call screen.
                speakerBeforeCall = audioManager.isSpeakerphoneOn();
                startAudioRoute(AudioManager.STREAM_RING, AudioManager.MODE_RINGTONE);
                ringer.playRingtone(ringUri);
                ringer.startRinging();
                startCallActivity(info);
                releaseCpuLock();
            }
        }

        @Override
        public void onRegState(int state, int expires) {
            acquireCpuLock();
            LogUtils.d(TAG, "onRegState " + "\nstate=" + state + "\nexpires=" + expires);
            // Only status transitions are handled; a repeated status returns early without a
            // broadcast.
            if (regStatus == state) {
                releaseCpuLock();
                return;
            }
            regStatus = state;
            // A status of 200 with a positive expiry counts as registered and pulls offline
            // messages. Any other new status, including 200 with expires 0, hangs up every tracked
            // call with code 487.
            if (regStatus == 200 && expires > 0) {
                /* 登录成功时，去拉取离线消息 */
                pullOfflineMessages();
            } else {
                // 注册失败，挂断电话
                for (CallInfo callInfo : calls) {
                    hangupCall(callInfo.getCallId(), 487);
                }
            }
            // The change broadcast is sent on every status transition, whether registration
            // succeeded or failed.
            Intent intent = new Intent("com.zenvator.doctor.gyt.im.register.change");
            IMService.this.sendBroadcast(intent);
            releaseCpuLock();
        }

        @Override
        public void onSendMessageState(String callid, String rDate, int status) {
            acquireCpuLock();
            LogUtils.d(TAG, "onSendMessageState " + "\ncallId=" + callid + "\ndate=" + rDate + "\nstate=" + status);
            if (!TextUtils.isEmpty(callid)) {
                // Maps the send status to the stored message type: below 200 gives 6, exactly 200,
                // 202 or 404 gives 2, and anything else gives 5. For example, 180 gives 6, 202
                // gives 2 and 500 gives 5. The values 6 and 5 are the sending and failed values
                // resendTextMessage writes.
                int type = 5;
                if (status < 200) {
                    type = 6;
                } else if (status == 200 || status == 202 || status == 404) {
                    type = 2;
                }
                ContentValues onSendContentValues = new ContentValues();
                onSendContentValues.put("type", type);
                onSendContentValues.put("status", status);
                // An empty date leaves the stored date unchanged, and so does a date that parses
                // to 0 or less.
                if (!TextUtils.isEmpty(rDate)) {
                    long date = DateUtils.parseToMillis(rDate, 0L);
                    if (date > 0L) {
                        onSendContentValues.put("date", date);
                    }
                }
                LogUtils.d(TAG, "onSendMessageState update db, args " + onSendContentValues.toString());
                IMService.this.getContentResolver().update(IMDBProvider.messagesUri, onSendContentValues, "globalMsgId=?", new String[] { callid });
            }
            releaseCpuLock();
        }

        @Override
        public void onReceiveMessageState(final String callid, final String from, final String to, final String mimeType, final String imContent, String rDate) {
            acquireCpuLock();
            LogUtils.d(TAG, "onReceiveMessageState " + "\ncallId=" + callid + "\nfrom=" + from + "\nto=" + to + "\nmimeType=" + mimeType + "\ncontent=" + imContent + "\ndate=" + rDate);
            // 判断是否是发送给自己的
            if (myImid == null || !myImid.equals(to)) {
                LogUtils.d(TAG, "onReceiveMessageState not send to me, return!");
                releaseCpuLock();
                return;
            }
            // 对方在发重传的消息，防止消息重复的问题
            if (!TextUtils.isEmpty(callid)) {
                // Any stored row with this globalMsgId marks a retransmission; only the row count
                // is checked.
                Cursor cursor = IMService.this.getContentResolver().query(IMDBProvider.messagesUri, null, "globalMsgId=?", new String[] { callid }, null);
                int isExist = 0;
                if (cursor != null) {
                    isExist = cursor.getCount();
                    cursor.close();
                }
                if (isExist > 0) {
                    LogUtils.d(TAG, "onReceiveMessageState msg has exist, return!");
                    releaseCpuLock();
                    return;
                }
            }

            // CardParser.parse yields null for content it cannot read, and such messages are
            // dropped before any contact is changed.
            final MessageContent messageContent = CardParser.parse(imContent);
            if (messageContent == null) {
                releaseCpuLock();
                return;
            }

            // values collects contact columns from the message. It is inserted for a new sender
            // with consult info, or used as an update for a known sender when it is non-empty.
            final ContentValues values = new ContentValues();
            final int cType = messageContent.getcType();
            String consultInfo = messageContent.getInfo();
            if (!TextUtils.isEmpty(consultInfo)) {
                LogUtils.d(TAG, "onReceiveMessageState info " + consultInfo);
                // info is split on commas into type, customer id and image. For example, "1,42"
                // stores type "1" and customer_id "42" and no img, because the third part is
                // missing.
                String[] infos = consultInfo.split(",");
                values.put("im_id", from);
                values.put("name", messageContent.getName());
                if (infos.length > 0) {
                    values.put("type", infos[0]);
                }
                if (infos.length > 1) {
                    values.put("customer_id", infos[1]);
                }
                if (infos.length > 2 && !TextUtils.isEmpty(infos[2])) {
                    values.put("img", infos[2]);
                }
            }

            // Sets the flag column mapped from cType to true, for example isConsult for cType 1;
            // cTypes mapped to an empty name add nothing.
            String extraKey = callFlagNames.get(cType);
            if (!TextUtils.isEmpty(extraKey)) {
                values.put(extraKey, true);
                LogUtils.d(TAG, "onReceiveMessageState set=" + extraKey + "=true");
            }

            final String contentType = messageContent.getContentType();
            LogUtils.d(TAG, "onReceiveMessageState custom contentType = " + contentType);
            // A text/prompt message with cType 4 also resets apply_type to 0 in the contact
            // values.
            if (contentType.equals("text/prompt") && cType == 4) {
                values.put("apply_type", 0);
            }

            // Looks up the sender in the contact table to choose between a remote lookup, an
            // insert or an update.
            final Cursor cursor = IMService.this.getContentResolver().query(IMDBProvider.bjxhContactUri, null, "im_id =?", new String[] { from }, null);
            long receiveTime = System.currentTimeMillis();
            // receiveTime is now only when rDate is empty; otherwise it is whatever parseToMillis
            // returns, with 0L as the fallback.
            if (!TextUtils.isEmpty(rDate)) {
                receiveTime = DateUtils.parseToMillis(rDate, 0L);
            }
            LogUtils.d(TAG, "onReceiveMessageState rDate " + receiveTime);
            // Unknown sender without consult info: the contact list is fetched from the server and
            // the message is processed only on success, so on failure it is dropped. With consult
            // info the contact row is inserted from values at once.
            if (cursor == null || cursor.getCount() == 0) {
                if (TextUtils.isEmpty(consultInfo)) {
                    // 本地没有联系人信息，调用接口获取
                    LogUtils.d(TAG, "zw==onReceiveMessageState========== no imid=== GetListByPhoneListRequest");
                    List<String> imids = new ArrayList<String>();
                    imids.add(from);
                    ConsultListRequest request = new ConsultListRequest(IMService.this, cType);
                    request.setPhoneList(imids);
                    // Copied into a final local so the anonymous callback can read the time after
                    // this method has returned.
                    final long messageTime = receiveTime;
                    request.execute(new ApiCallbacks.ResultCallback<Void>() {
                        @Override
                        public void onSuccess(String code, String message, Void data) {
                            // 成功
                            dealReceiveMessage(from, to, contentType, imContent, cType, callid, messageTime);
                        }

                        @Override
                        public void onFailure(String code, String message, int status) {
                            // 失败，不显示消息
                        }
                    });
                    request.setShowLoading(false);
                } else {
                    LogUtils.d(TAG, "zw==onReceiveMessageState========== no imid=== insert contact info");
                    IMService.this.getContentResolver().insert(IMDBProvider.bjxhContactUri, values);

                    dealReceiveMessage(from, to, contentType, imContent, cType, callid, receiveTime);
                }
            } else {
                // Known sender: contact columns are updated only if the message carried any, then
                // the message is processed either way.
                if (values.size() > 0) {
                    // 更新联系人
                    LogUtils.d(TAG, "zw==onReceiveMessageState == has imid=== update contact info");
                    IMService.this.getContentResolver().update(IMDBProvider.bjxhContactUri, values, "im_id =?", new String[] { from });
                }
                dealReceiveMessage(from, to, contentType, imContent, cType, callid, receiveTime);
            }
            // The contact cursor is closed after all branches; the server lookup callback does not
            // use it.
            if (cursor != null) {
                cursor.close();
            }
            releaseCpuLock();
        }

        @Override
        public void onTypingIndication(String from, boolean isTyping) {
            // Typing indications are only logged and go no further.
            acquireCpuLock();
            LogUtils.d(TAG, "onTypingIndication " + "\nfrom=" + from + "\nisTyping=" + isTyping);
            releaseCpuLock();
        }

        @Override
        public void onCaptureStreamStartBefore(String callId) {
            acquireCpuLock();
            LogUtils.d(TAG, "onCaptureStreamStartBefore callId=" + callId);
            // Relays the SDK's pre-capture event to the client as onCaptureStreamStarting; it runs
            // without the service monitor.
            final int N = callbackList.beginBroadcast();
            int i = 0;
            for (i = 0; i < N; i++) {
                try {
                    IMCallback l = callbackList.getBroadcastItem(i);
                    l.onCaptureStreamStarting(callId);
                } catch (RemoteException e) {
                    LogUtils.e(e);
                }
            }
            callbackList.finishBroadcast();
            releaseCpuLock();
        }

        @Override
        public void onOffline(String account_id) {
            acquireCpuLock();
            LogUtils.d(TAG, "onOffline account=" + account_id);

            // With no logged-in account the event is ignored.
            if (myImid == null) {
                releaseCpuLock();
                return;
            }

            // Only the current account going offline counts. Calls are hung up with 487, the SDK
            // account is deleted and myImid cleared, the user gets a toast and a broadcast, and
            // the service stops itself.
            if (account_id != null && account_id.equals(myImid)) {
                for (CallInfo callinfo : calls) {
                    hangupCall(callinfo.getCallId(), 487);
                }
                IMApi.IMSystemConfigApi().deleteAccount(account_id);
                myImid = null;

                errorToast.setText(R.string.yb_login_in_other_mobiel);
                errorToast.show();
                Intent intent = new Intent(BroadcastConstants.ActionNames.ACTION_OFFLINE_NOTICE);
                IMService.this.sendBroadcast(intent);
                IMService.this.stopSelf();
            }
            releaseCpuLock();
        }
    }

    /**
     * 退出登录或重新登录时挂断通话并停止服务
     */
    private BroadcastReceiver callEndReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On logout or relogin every tracked call is hung up with 487, and the SDK account is
            // deleted when an id is set. The service then stops, and onDestroy releases locks,
            // receivers and the SDK.
            String action = intent.getAction();
            if (BroadcastConstants.ActionNames.ACTION_LOGOUT.equals(action) || BroadcastConstants.ActionNames.ACTION_RELOGIN.equals(action)) {
                for (CallInfo callinfo : calls) {
                    hangupCall(callinfo.getCallId(), 487);
                }
                if (!TextUtils.isEmpty(myImid)) {
                    IMApi.IMSystemConfigApi().deleteAccount(myImid);
                }
                stopSelf();
            }
        };
    };

    /*
     * *****************************************
     *  耳机控制代码
     *  *****************************************
     */
    private void setSpeakerRoute(boolean enable) {
        // speakerOn changes only while a route is active, so a choice made during a call survives
        // headset changes and notifyHeadsetChanged can restore it.
        if (audioRouteActive) {
            speakerOn = enable;
        }
        // With a headset the speaker is forced off regardless of enable. For example, enable true
        // with a headset leaves the speaker off but records speakerOn true, so unplugging switches
        // it on. Without a headset AudioManager is called only when the state differs.
        if (headsetPlugged) {
            audioManager.setSpeakerphoneOn(false);
        } else if (!(audioManager.isSpeakerphoneOn() == enable)) {
            audioManager.setSpeakerphoneOn(enable);
        }
    }

    /**
     * Mutes through AudioManager and mirrors the value in micMuted for the binder's isMicMuted.
     */
    private void setMicMute(boolean muted) {
        audioManager.setMicrophoneMute(muted);
        micMuted = muted;
    }

    private boolean isMicMuted() {
        return micMuted;
    }

    private BroadcastReceiver audioRouteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The previous state is kept so the client is notified only when the plugged state
            // actually flips.
            boolean oldPlugged = headsetPlugged;
            AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (action.equals("android.intent.action.HEADSET_PLUG")) {
                // A wired plug event counts as plugged when its state extra is 1 or A2DP is on, so
                // unplugging a wired set keeps the state plugged while Bluetooth audio is active.
                headsetPlugged = intent.getIntExtra("state", 0) == 1 || audio.isBluetoothA2dpOn();
            } else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                // 蓝牙耳机
                int deviceClass = ((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)).getBluetoothClass().getDeviceClass();
                // Only Bluetooth headphones and wearable headsets change the state on connect;
                // other device classes are ignored.
                if (deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET) {
                    headsetPlugged = true;
                }
            } else if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                // Becoming noisy recomputes the state from the current A2DP and wired-headset
                // state instead of assuming an unplug.
                headsetPlugged = audio.isBluetoothA2dpOn() || audio.isWiredHeadsetOn();
            } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                // 蓝牙耳机
                int deviceClass = ((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)).getBluetoothClass().getDeviceClass();
                // On disconnect of such a headset the state falls back to whether a wired headset
                // is still present.
                if (deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET) {
                    // 判断是否有线耳机
                    headsetPlugged = audio.isWiredHeadsetOn();
                }
            }
            if (oldPlugged != headsetPlugged) {
                notifyHeadsetChanged();
            }
        }
    };

    private void notifyHeadsetChanged() {
        // Outside an active audio route nothing is rerouted or reported, so a headset change
        // between calls leaves the speaker alone.
        if (!audioRouteActive) {
            return;
        }

        // Reapplies the recorded speaker choice under the new headset state, then reports the new
        // state to the client.
        setSpeakerRoute(speakerOn);
        acquireCpuLock();
        LogUtils.d(TAG, "updasteUIHeadset " + headsetPlugged);
        final int N = callbackList.beginBroadcast();
        int i = 0;
        for (i = 0; i < N; i++) {
            try {
                IMCallback l = callbackList.getBroadcastItem(i);
                l.onHeadsetStateChanged(headsetPlugged);
            } catch (RemoteException e) {
                LogUtils.e(e);
            }
        }
        callbackList.finishBroadcast();
        releaseCpuLock();
    }

    /**
     * NetworkReceiver 网络状态监听
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // When the network returns the account registers again, forcing when the status is
                // already 200: status 200 leads to accountRegisterForce, status 503 to
                // accountRegister. On loss it unregisters only if currently registered.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    LogUtils.d(TAG, "NetworkReceiver" + "====OK===accountRegister=");
                    registerAccount(regStatus == 200);
                } else {
                    if (regStatus == 200) {
                        LogUtils.d(TAG, "NetworkReceiver" + "====NO OK===accountUnRegister=");
                        unregisterAccount();
                    }
                }
            }
        }
    };

    private BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The SDK account config is modified only when the stored token differs from the one
            // already in accountConfig.
            String accessToken = prefs.getString("accessToken");
            if (!accountConfig.getToken().equals(accessToken)) {
                accountConfig.setToken(accessToken);
                IMApi.IMSystemConfigApi().modifyAccountConfig(accountConfig);
            }
        }
    };

    /**
     * 注册广播
     */
    private void registerReceivers() {
        // 广播监听
        IntentFilter filter = new IntentFilter();
        // Logout and relogin share one filter, audio-route events another, and connectivity and
        // token refresh one each.
        filter.addAction(BroadcastConstants.ActionNames.ACTION_LOGOUT);
        filter.addAction(BroadcastConstants.ActionNames.ACTION_RELOGIN);
        registerReceiver(callEndReceiver, filter);

        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(audioRouteReceiver, filter);

        // 网络状况
        filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);

        // IM Token
        filter = new IntentFilter();
        filter.addAction(BroadcastConstants.ActionNames.ACTION_TOKEN_REFRESHED);
        registerReceiver(tokenReceiver, filter);
    }

    /**
     * 运行服务<br>
     */
    private void loginIm() {
        LogUtils.d(TAG, "==doLoginIm======");
        // Credentials are read on every call. If any of id, password or server is empty it returns
        // before adding an account or going foreground; with an empty id, registerAccount later
        // calls back here.
        myImid = prefs.getString("userImid");
        String password = prefs.getString("password");
        String im_ip = prefs.getString("im_ip");

        if (TextUtils.isEmpty(myImid) || TextUtils.isEmpty(password) || TextUtils.isEmpty(im_ip)) {
            LogUtils.d(TAG, "==doLoginIm======no data, return");
            return;
        }
        LogUtils.d(TAG, "api start accountImid:" + myImid + ", imServerDomain:" + im_ip);
        // 登录
        accountConfig.setAccount(myImid);
        accountConfig.setPassword(password);
        accountConfig.setImServerDomain(im_ip);
        accountConfig.setToken(prefs.getString("accessToken"));
        IMApi.IMSystemConfigApi().addAccount(accountConfig);

        // Video calls are encoded with H.264 at 352x288, 15 frames per second and 512 kbps, set
        // through the user API after the account is added.
        IMCodecParam aacParam = new IMCodecParam();
        aacParam.setCodec(IM_SUPPORTED_CODECS.IM_CODEC_H264);
        aacParam.setWidth(352);
        aacParam.setHeight(288);
        aacParam.setFps(15);
        aacParam.setKbps(512);
        IMApi.IMUserApi().setCodecParam(aacParam);

        // 前台服务通知，点击打开应用
        Intent notificationIntent = new Intent(this, YibaoStartActivity.class);
        notificationIntent.setAction("android.intent.action.MAIN");
        notificationIntent.addCategory("android.intent.category.LAUNCHER");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.gyt_icon_notification);
        builder.setContentTitle(getString(R.string.notification_title));
        builder.setContentText(getString(R.string.yb_click_enter));
        builder.setWhen(0L);
        builder.setContentIntent(PendingIntent.getActivity(this, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        Notification notification = builder.build();
        notification.flags = notification.flags | Notification.FLAG_NO_CLEAR;
        startForeground(-1214, notification);
    }

    /**
     * Non-reference-counted, so repeated acquire calls hold the lock once and a single release
     * frees it. The release method drops the object, so the next acquire builds a new lock.
     */
    private void acquireWifiLock() {
        if (wifiLock == null) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, getClass().getName());
            wifiLock.setReferenceCounted(false);
        }
        wifiLock.acquire();
    }

    private void releaseWifiLock() {
        if (wifiLock == null) {
            return;
        }
        wifiLock.release();
        wifiLock = null;
    }

    /**
     * Same pattern as the Wi-Fi lock, using a partial wake lock that keeps the CPU running for the
     * whole service lifetime.
     */
    private void acquireWakeLock() {
        if (serviceWakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            serviceWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            serviceWakeLock.setReferenceCounted(false);
        }
        serviceWakeLock.acquire();
    }

    private void releaseWakeLock() {
        if (serviceWakeLock == null) {
            return;
        }
        serviceWakeLock.release();
        serviceWakeLock = null;
    }

    /**
     * Counts nesting around the reference-counted inEventWakeLock, acquiring only when it is not
     * held. Two nested acquires give count 2 and one held lock, and only the release bringing the
     * count to 0 frees it. Every early return in a callback must release first.
     */
    private synchronized void acquireCpuLock() {
        if (inEventWakeLock == null) {
            return;
        }
        LogUtils.v(TAG, "< LOCK CPU");
        cpuLockCount++;
        if (!inEventWakeLock.isHeld()) {
            inEventWakeLock.acquire();
        }
    }

    /**
     * Releases must pair with acquires. The lock is released only when the count reaches exactly 0
     * and the lock is still held.
     */
    private synchronized void releaseCpuLock() {
        if (inEventWakeLock == null) {
            return;
        }
        cpuLockCount--;
        if (cpuLockCount == 0 && inEventWakeLock.isHeld()) {
            inEventWakeLock.release();
        }
        LogUtils.v(TAG, "> UNLOCK CPU " + cpuLockCount);
    }

    /**
     * 是否正在查看
     *
     * @param cm
     * @return
     */
    private boolean isViewingContact(ChatMessage cm) {
        // A message counts as viewed only when both its contact id and its cType match the open
        // conversation; with viewingImid null nothing matches.
        return cm.getContactImid().equals(viewingImid) && cm.getCType() == viewingCType;
    }

    /**
     * Before switching, the unread count of the conversation being left is dropped and its
     * notification group removed. The group index is its position in unreadImids, and that entry
     * stays in the list so other contacts' indexes do not shift.
     */
    private void setViewing(String imid, int cType) {
        if (unreadCounts.containsKey(viewingImid)) {
            unreadCounts.remove(viewingImid);
            notifier.removeGroup(unreadImids.indexOf(viewingImid));
        }
        LogUtils.d(TAG, "==zw==set===viewingImid=" + imid);
        viewingImid = imid;
        viewingCType = cType;
    }

    /**
     * 启动audio通道
     * 同步
     *
     * @param streamType 申请音频焦点的音频流类型，-1 不处理
     * @param mode       AudioManager 的音频模式
     */
    private void startAudioRoute(int streamType, int mode) {
        // Focus is requested only when the stream changes. For example, ringing on STREAM_RING and
        // then answering on STREAM_VOICE_CALL requests focus twice, while a second start on the
        // same stream only sets the mode, which setAudioMode skips when unchanged.
        if (streamType == -1) {
            return;
        }
        if (this.audioMode != streamType) {
            audioManager.requestAudioFocus(null, streamType, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            audioRouteActive = true;
        }
        this.audioMode = streamType;
        setAudioMode(mode);
    }

    /**
     * 停止Audio通道
     * 同步
     */
    private void stopAudioRoute() {
        // Does nothing unless a route was started. Otherwise it returns to normal mode, abandons
        // focus and resets audioMode to -1, so the next startAudioRoute requests focus again.
        if (audioMode == -1) {
            return;
        }
        audioRouteActive = false;
        setAudioMode(AudioManager.MODE_NORMAL);
        audioManager.abandonAudioFocus(null);

        audioMode = -1;
    }

    private void setAudioMode(int mode) {
        if (audioManager.getMode() != mode) {
            audioManager.setMode(mode);
        }
    }

    /**
     * 获取账号状态
     * @return
     */
    private AccountStateInfo getAccountState() {
        // Builds the AccountStateInfo returned through the binder from the SDK's state for myImid.
        IMAccountStateInfo state = IMApi.IMSystemConfigApi().getAccountStateInfo(myImid);
        AccountStateInfo info = new AccountStateInfo(state.getAccount(), state.getRegIsActive(), state.getRegExpiresSec(), state.getRegExpiresSec(), state.getOnlineStatus());
        return info;
    }

    /**
     * 注册账号
     *
     * @param validate true为强制注册
     */
    private void registerAccount(boolean validate) {
        // With no account id this falls back to a full loginIm. Otherwise it asks the SDK to
        // register, forcing when validate is true: networkReceiver passes true when already
        // registered, and the binder passes false.
        LogUtils.d(TAG, "=zw=accountRegister==");
        if (TextUtils.isEmpty(myImid)) {
            loginIm();
        } else {
            LogUtils.d(TAG, "==accountRegister=====accountImid=" + myImid + "===force==" + validate);
            if (validate) {
                IMApi.IMSystemConfigApi().accountRegisterForce(myImid);
            } else {
                IMApi.IMSystemConfigApi().accountRegister(myImid);
            }
        }
    }

    /**
     * 取消注册账号
     */
    private void unregisterAccount() {
        LogUtils.d(TAG, "=zw=accountUnRegister==");
        // Without an account id there is nothing to unregister.
        if (TextUtils.isEmpty(myImid)) {
            return;
        }
        LogUtils.d(TAG, "==accountUnRegister=====accountImid=" + myImid);
        IMApi.IMSystemConfigApi().accountUnRegister(myImid);
    }

    /**
     * 更新正在输入状态
     *
     * @param toImid
     * @param isTyping
     */
    private void sendTypingIndication2(String toImid, boolean isTyping) {
        IMApi.IMUserApi().sendTypingIndication(myImid, toImid, isTyping);
    }

    /**
     * 启动视频，语音通话
     * 同步
     *
     * @param toImid
     * @param cType
     * @param isVideo
     */
    private void makeCall2(String toImid, int cType, boolean isVideo) {
        // 线程安全
        synchronized (IMService.this) {
            // 检查录音权限
            if (ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") != 0) {
                // Reached when RECORD_AUDIO is not granted; checkSelfPermission returns 0,
                // PERMISSION_GRANTED, only when it is granted.
                errorToast.setText(R.string.yb_recording_permission_error);
                errorToast.show();
                return;
            }
            if (!NetworkUtils.isNetworkAvailable(this)) {
                errorToast.setText(R.string.yb_net_connect_failure_toast);
                errorToast.show();
                return;

            }

            // Refuses while audio is in communication or call mode, or while isInCall reports a
            // phone call or any tracked IM call; each refusal shows the shared toast and returns.
            int mode = audioManager.getMode();
            boolean isBusyInCall = mode == AudioManager.MODE_IN_COMMUNICATION || mode == AudioManager.MODE_IN_CALL;
            if (isBusyInCall || isInCall()) {
                errorToast.setText(R.string.im_error_msg_in_call);
                errorToast.show();
                return;
            }

            CallInfo info = findCallByGlobalId(toImid);
            if (info != null) {
                startCallActivity(info);
                return;
            }

            // 发起新的通话
            String callId = CardParser.generateCallId();
            LogUtils.d(TAG, "makeCall callId:" + callId);
            // 生成临时callinfo对象
            String contactName = CallMessageBuilder.getDisplayName(this, toImid, "");
            // Outgoing calls start in state 0 with an empty date. Video calls get 288x352 until
            // the SDK reports a resolution in state 1 or 3.
            CallInfo callInfo = new CallInfo(callId, toImid, isVideo, 0, false, cType, "", contactName);
            if (isVideo) {
                callInfo.setWidth(288);
                callInfo.setHeight(352);
            }

            // Registration is checked after the CallInfo is built. When not registered, status 500
            // or 503 shows a toast and nothing is tracked.
            if (!checkRegisteredForCall()) {
                return;
            }

            // A nonzero SDK result abandons the call without a message. Only a result of 0 tracks
            // it, attaches the phone-state listener, opens the voice-call route and shows the call
            // screen.
            int code = IMApi.IMUserApi().makeCall(myImid, toImid, String.valueOf(cType), callId, isVideo);
            if (code != 0) {
                return;
            }

            LogUtils.d(TAG, "makeCall success");
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            calls.add(callInfo);
            startAudioRoute(AudioManager.STREAM_VOICE_CALL, AudioManager.MODE_IN_COMMUNICATION);
            // 开启通话界面
            startCallActivity(callInfo);
        }
    }

    /**
     * 打开通话界面
     * @param body
     */
    private void startCallActivity(CallInfo body) {
        // Starts whichever activity handles the call-screen action from the service context, which
        // requires FLAG_ACTIVITY_NEW_TASK. The CallInfo goes along as the parcelable extra
        // call_info.
        Intent callIntent = new Intent(BroadcastConstants.ActionNames.ACTION_CALL_SCREEN);
        callIntent.setExtrasClassLoader(CallInfo.class.getClassLoader());
        callIntent.putExtra("call_info", body);
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(callIntent);
    }

    /*
     * **************************************************************************************************
     * 方法用于电话状态通知
     */
    /**
     * clear 所有的 notify
     */
    private void clearAllNotifications() {
        // Gives the notifier the current size of unreadImids before that list is cleared, then
        // empties the unread and missed-call bookkeeping so counts restart at 1.
        notifier.cancelAll();
        notifier.resetState();
        notifier.setGroupCount(unreadImids.size());

        unreadCounts.clear();
        unreadImids.clear();
        missedCallCounts.clear();
    }

    /**
     * 清除通知
     */
    private void clearNotifications() {
        notifier.cancelAll();
    }

    /**
     * 显示通话的通知
     * @param callId
     */
    private void notifyCall(String callId) {
        // Shows a call notification carrying the CallInfo for an active call; for an unknown or
        // ended call id nothing is shown.
        CallInfo info = findCallById(callId);
        if (info != null) {
            LogUtils.d(TAG, "zw====notifyCall info=" + info.toString());
            Bundle data = new Bundle();
            data.setClassLoader(CallInfo.class.getClassLoader());
            data.putParcelable("call_info", info);
            notifier.showCallNotification(info.getContactImid(), data, notifySound);
        }
    }

    private void notifyMissedCall(ChatMessage message) {
        // Skipped while that conversation is open, so no count is added either.
        if (isViewingContact(message)) {
            return;
        }
        int cType = message.getCType();
        // cType 7 is shown as 5, and cType 4 sets receiverType 1; showMessageNotification applies
        // the same mapping.
        if (cType == 7) {
            cType = 5;
        }
        int chatType = 0;
        if (cType == 4) {
            chatType = 1;
        }
        String contactImid = message.getContactImid();

        String tips = "";
        // Increments this contact's missed-call count, then sums the counts of all contacts for
        // the notification text.
        if (missedCallCounts.containsKey(contactImid)) {
            Integer count = missedCallCounts.get(contactImid);
            missedCallCounts.put(contactImid, count + 1);
        } else {
            missedCallCounts.put(contactImid, 1);
        }

        Integer count = 0;
        Iterator<String> imidIterator = missedCallCounts.keySet().iterator();
        while (imidIterator.hasNext()) {
            count += missedCallCounts.get(imidIterator.next());
        }
        String name = CallMessageBuilder.getDisplayName(this, contactImid, "");
        // The text always shows the total. With one contact it also appends the name in full-width
        // parentheses, so three calls from one contact give the count string plus the name, while
        // calls from two contacts show only the total.
        if (missedCallCounts.size() > 1) {
            tips = getString(R.string.yb_miss_call_count, count);
        } else if (missedCallCounts.size() == 1) {
            tips = getString(R.string.yb_miss_call_count, count);
            if (!TextUtils.isEmpty(name)) {
                tips += "（" + name + "）";
            }
        }
        Bundle data = new Bundle();
        // 发消息的时候用
        data.putInt("cType", cType);
        data.putInt("receiverType", chatType);
        data.putString("imid", contactImid);
        data.putString("name", name);
        data.putInt("type", 2);

        notifier.showNotification(getString(R.string.notification_title), tips, data, notifySound);

        //**********发广播更新界面角标************
        Intent intent = new Intent("com.zenvator.doctor.gyt.im.new.msg");
        intent.putExtra("cType", cType);
        sendBroadcast(intent);
    }

    public void showMessageNotification(ChatMessage cm) {
        if (isViewingContact(cm)) {
            return;
        }
        String content = cm.getBody();
        // The body is parsed only for its cType; content that cannot be parsed shows no
        // notification.
        MessageContent messageContent = CardParser.parse(content);
        if (messageContent == null) {
            return;
        }

        // 通过mimeType解析出要显示的文言
        String mimeType = cm.getMimeType();
        int chatType = 0;
        String showText = MessageTypeHelper.describe(this, mimeType, content, false);

        String contactImid = cm.getContactImid();
        String name = CallMessageBuilder.getDisplayName(this, contactImid, "");
        int cType = messageContent.getcType();
        // 弹框内容转换
        if (cType == 7) {
            cType = 5;
        }
        LogUtils.d(TAG, "zw======== showNotificationForMessage cType=" + cType);
        if (cType == 4) {
            chatType = 1;
        }
        // A contact's first unread message appends it to unreadImids, and its index there becomes
        // the notification group id. Later messages raise the count, so the third message shows
        // the text followed by "(3)".
        if (unreadCounts.containsKey(contactImid)) {
            int count = unreadCounts.get(contactImid);
            unreadCounts.put(contactImid, count + 1);
        } else {
            unreadImids.add(contactImid);
            unreadCounts.put(contactImid, 1);
        }
        int index = unreadImids.indexOf(contactImid);
        int count = unreadCounts.get(contactImid);
        CharSequence text = ConvertUtils.formatNotificationText(name, showText);
        if (count > 1) {
            text = text + "(" + count + ")";
        }
        // The first message after a quiet period removes this contact's group before reposting it
        // and posts message 20 three seconds ahead. Messages within those three seconds skip the
        // removal.
        if (!notificationShown) {
            notifier.removeGroup(index);
            handler.sendEmptyMessageDelayed(20, 3000L);
            notificationShown = true;
        }

        Bundle data = new Bundle();
        // 界面的时候使用
        data.putInt("cType", cType);
        data.putInt("receiverType", chatType);
        data.putString("imid", contactImid);
        data.putString("name", name);
        data.putInt("type", 2);
        // 通知栏的聊天协议
        notifier.showGroupNotification(index, getString(R.string.notification_title), text, data, notifySound);

        //**********发广播更新界面角标************
        Intent intent = new Intent("com.zenvator.doctor.gyt.im.new.msg");
        intent.putExtra("cType", cType);
        sendBroadcast(intent);
    }

    /*
    * ************************************************************************************************
    * 方法用于挂断电话处理
    */
    /**
     * 主动结束通话
     * 同步
     */
    private void hangupCall(String callId, int code) {
        // The call stays in calls until onCallState reports state 6 or 7 for it; this only asks
        // the SDK to end it with the given code.
        IMApi.IMUserApi().hangup(callId, code);
    }

    /**
     * 接通通讯
     * 同步
     *
     * @param callId
     */
    private void answerCall(String callId, int code) {
        // Called with 180 when a call arrives to signal ringing, and with 200 from the binder when
        // the user accepts.
        IMApi.IMUserApi().answer(callId, code);
    }

    /*
     *  ************************************************************************************************
     * 方法用于视频通话时的 渲染窗口 传入 与设定视频的属性 & 开启或关闭摄像头
     */
    /**
     * 设置渲染窗口
     * @param callId
     */
    public static int setRenderWindow2(String callId, IMWindow window) {
        // Static and public, so it can be called without a service instance; it returns the SDK's
        // result code.
        return IMApi.IMUserApi().setRenderWindow(callId, window);
    }


    /**
     * 对摄像头进行操作(自动)
     * @param callId
     */
    private int toggleCamera2(String callId) {
        // Lets the SDK switch the camera for the call and returns its result code.
        return IMApi.IMUserApi().toggleCamera(callId);
    }

    /**
     * 手动设定摄像头打开关闭状态
     * @param callId
     * @param isStart
     */
    private int toggleCameraTo(String callId, int isStart) {
        // Passes isStart to the SDK unchanged and returns its result code.
        return IMApi.IMUserApi().toggleCamera(callId, isStart);
    }

    /**
     * 客户端绑定服务时使用的接口
     */
    private final IIMService.IIMServiceStub binder = new IIMService.IIMServiceStub() {
        @Override
        public void register(IMCallback client, String callId) {
            synchronized (IMService.this) {
                // A null client registers nothing, but notifications are still cleared below.
                if (client != null) {
                    // 一个service只能注册一个
                    if (registeredClient != null) {
                        callbackList.unregister(registeredClient);
                        registeredClient = null;
                    }
                    // 注册回调
                    callbackList.register(client);
                    registeredClient = client;
                    // Replays the current call state to the new client: state 5 also sends the
                    // start time, and an unknown call id reports state 6 with the status stored
                    // for that call's message.
                    CallInfo cs = findCallById(callId);
                    try {
                        if (cs != null) {
                            if (cs.getState() == 5) {
                                client.onCallStartTime(callId, cs.getStartTime());
                            }
                            client.onCallStateChanged(callId, cs.getState(), cs.getCode());
                        } else {
                            client.onCallStateChanged(callId, 6, CallMessageBuilder.getCallStatus(IMService.this, callId));
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                clearNotifications();
            }
        }

        @Override
        public void detach(String callId) {
            synchronized (IMService.this) {
                // Unregisters the client, which lets onIncomingCall accept calls again, then shows
                // the notification for callId if the call is still tracked.
                if (registeredClient != null) {
                    callbackList.unregister(registeredClient);
                    registeredClient = null;
                }
                notifyCall(callId);
            }
        }

        @Override
        public int getRegStatus() {
            return regStatus;
        }

        @Override
        public long getCallStartTime(String callId) throws RemoteException {
            synchronized (IMService.this) {
                CallInfo info = findCallById(callId);
                return info != null ? info.getStartTime() : 0L;
            }
        }

        @Override
        public int[] getCallCounts(String callId) throws RemoteException {
            synchronized (IMService.this) {
                CallInfo info = findCallById(callId);
                // Returns {width, height}, or {0, 0} for an unknown call.
                return new int[] { info != null ? info.getWidth() : 0, info != null ? info.getHeight() : 0 };
            }
        }

        @Override
        public boolean stopRingtone() {
            // Returns whether a ringtone was actually stopped.
            if (ringer.isPlaying()) {
                ringer.stop();
                return true;
            }
            return false;
        }

        @Override
        public void toggleSpeaker() {
            // Toggles from AudioManager's real state, which stays off with a headset. Each toggle
            // with a headset plugged therefore records speakerOn true while the speaker remains
            // off.
            setSpeakerRoute(!audioManager.isSpeakerphoneOn());
        }

        @Override
        public boolean isSpeakerOn() {
            // Reports the recorded choice rather than AudioManager's state, so with a headset it
            // can be true while the speaker is off.
            return speakerOn;
        }

        @Override
        public void toggleMic() {
            setMicMute(!isMicMuted());
        }

        @Override
        public boolean isMicMuted() {
            return IMService.this.isMicMuted();
        }

        @Override
        public boolean isHeadsetPlugged() {
            return headsetPlugged;
        }

        @Override
        public void registerAccount() {
            IMService.this.registerAccount(false);
        }

        @Override
        public AccountStateInfo getAccountState() {
            return IMService.this.getAccountState();
        }

        @Override
        public void uploadVoiceAndSend(String toImid, String imType, String imBody, String filePath, int cType, int duration, String callId) {
            IMService.this.uploadVoiceAndSend(toImid, imType, imBody, filePath, cType, duration, callId);
        }

        @Override
        public void sendMessage2(String toImid, String imType, String imContent, String callid) {
            IMService.this.sendMessage2(toImid, imType, imContent, callid);
        }

        @Override
        public void resendTextMessage(String toImid, String imType, String imContent, String callid) {
            IMService.this.resendTextMessage(toImid, imType, imContent, callid);
        }

        @Override
        public void sendTypingIndication2(String toImid, boolean isTyping) throws RemoteException {
            IMService.this.sendTypingIndication2(toImid, isTyping);
        }

        @Override
        public void makeCall2(String toImid, int cType, boolean isVideo) {
            IMService.this.makeCall2(toImid, cType, isVideo);
        }

        @Override
        public void answerCall(String callId) {
            IMService.this.answerCall(callId, 200);
        }

        @Override
        public void hangupCall(String callId) {
            CallInfo ci = findCallById(callId);
            // A tracked incoming call not yet in state 5 is declined with 603. Every other case,
            // including an unknown id, hangs up with 487.
            if (ci != null && ci.isIncoming() && ci.getState() != 5) {
                IMService.this.hangupCall(callId, 603);
            } else {
                IMService.this.hangupCall(callId, 487);
            }
        }

        @Override
        public int toggleCamera2(String callId) {
            return IMService.this.toggleCamera2(callId);
        }

        @Override
        public int toggleCameraTo(String callId, int isStart) {
            return IMService.this.toggleCameraTo(callId, isStart);
        }

        @Override
        public boolean isInCall() {
            return IMService.this.isInCall();
        }

        @Override
        public boolean hasVideoCall() {
            return IMService.this.hasVideoCall();
        }

        @Override
        public void clearAllNotifications() {
            IMService.this.clearAllNotifications();
        }

        @Override
        public void notifyCall(String callId) {
            IMService.this.notifyCall(callId);
        }

        @Override
        public void clearNotifications() {
            IMService.this.clearNotifications();
        }

        @Override
        public void setViewing(String imid, int cType) {
            IMService.this.setViewing(imid, cType);
        }

        @Override
        public void setNotifySound(boolean enablePlay) {
            // Affects only notifications shown after the change.
            IMService.this.notifySound = enablePlay;
        }
    };
    /*
     *  ************************************************************************************************
     * 方法用于来电处理
     */
    /**
     * 本地电话? & 是否接通?
     * @return
     */
    private boolean isInCall() {
        int phoneCallState = telephonyManager.getCallState();
        // True when the phone itself is ringing or off-hook, or when any IM call is tracked.
        return phoneCallState == TelephonyManager.CALL_STATE_OFFHOOK || phoneCallState == TelephonyManager.CALL_STATE_RINGING || calls.size() > 0;
    }

    private boolean hasVideoCall() {
        for (CallInfo info : calls) {
            if (info.isVideo()) {
                return true;
            }
        }
        return false;
    }

    /*
     *  ************************************************************************************************
     * 方法用于消息处理
     */
    /**
     * 按callId查找通话
     * @param callId
     * @return
     */
    private CallInfo findCallById(String callId) {
        CallInfo info = null;
        Iterator<CallInfo> iterator = calls.iterator();
        while (iterator.hasNext()) {
            info = iterator.next();
            // Null or empty ids match nothing; the first CallInfo with an equal call id is
            // returned.
            if (!TextUtils.isEmpty(callId) && callId.equals(info.getCallId())) {
                return info;
            }
        }
        return null;
    }
    private CallInfo findCallByGlobalId(String imid) {
        CallInfo info = null;
        Iterator<CallInfo> iterator = calls.iterator();
        while (iterator.hasNext()) {
            info = iterator.next();
            // Matches on the remote contact's imid instead of the call id, returning the first
            // match.
            if (!TextUtils.isEmpty(imid) && imid.equals(info.getRemoteImid())) {
                return info;
            }
        }
        return null;
    }

    /**
     * 处理接收消息
     *
     * @param from    发件人
     * @param to      收件人
     * @param imType  消息类型
     * @param imBody  消息内容
     * @param cType   子类型
     * @param imid    服务端唯一标识
     * @param sendSec 消息时间
     */
    private void dealReceiveMessage(final String from, final String to, final String imType, final String imBody, final int cType, String imid, long sendSec) {
        // 音频、视频通话请求的消息不保存
        if (TextUtils.isEmpty(imType) || imType.equals("application/videophone") || imType.equals("application/phone")) {
            return;
        }
        // The message is marked read when the conversation with this sender and cType is open, the
        // same test that suppresses its notification.
        final ChatMessage cm = new ChatMessage(from, to, imid, imBody, imType, sendSec, 1);
        cm.setCType(cType);
        cm.setContactImid(from);
        // 增加对消息是否未读的处理
        cm.setRead(isViewingContact(cm));

        // 判断是否受支持的消息类型
        if (!MessageTypeHelper.isSupported(imType)) {
            // Unsupported types are dropped after the ChatMessage is built, with nothing stored.
            return;
        }
        if (MessageTypeHelper.isInlineType(imType)) {
            // 避免多次生成消息
            synchronized (dbLock) {
                // Inside dbLock the check and the insert by globalMsgId with type 1 happen
                // together, so the live receive path and the offline pull cannot both insert the
                // same message.
                Cursor messageCursor = getContentResolver().query(IMDBProvider.messagesUri, null, "globalMsgId=? and type=1", new String[] { cm.getCallId() }, "date desc  limit 50");
                if (messageCursor == null || !messageCursor.moveToFirst()) {
                    getContentResolver().insert(IMDBProvider.messagesUri, cm.getContentValues());
                    LogUtils.d(TAG, "zww dealReceiveMessage=====insert callId=" + cm.getCallId());
                }
                if (messageCursor != null) {
                    messageCursor.close();
                }
            }
            // 发起更新状态
            if (imType.equals("text/notify")) {
                Intent action = new Intent("com.zenvator.doctor.gyt.push.consult.change");
                action.putExtra("imid", from);
                sendBroadcast(action);
            }
            // Inline messages are notified right after storage; file messages are notified by the
            // FileDownloader listener once downloaded.
            showMessageNotification(cm);
        } else {
            LogUtils.d(TAG, "zw dealReceiveMessage down file======");
            cm.setFileStatus(1);
            // Non-inline messages are handed to FileDownloader with file status 1 instead of being
            // inserted here.
            fileDownloader.download(cm);
        }
    }

    /**
     * 拉取所有离线消息，处理
     * 同步
     */
    private void pullOfflineMessages() {
        // Runs once registration reaches 200. Each offline message goes through dealReceiveMessage
        // with normalized sender and receiver, so the globalMsgId check skips messages already
        // stored; an unparseable send time falls back to now.
        OfflineMessageTask task = new OfflineMessageTask(this, myImid);
        task.setCallback(new OfflineMessageTask.Callback() {
            @Override
            public void onMessagesLoaded(List<MessageContent> contents) {
                for (MessageContent content : contents) {
                    String callid = content.getCallid();
                    long sendSec = DateUtils.parseToMillis(content.getSendTime(), System.currentTimeMillis());
                    LogUtils.d(TAG, "zw getOfflineMessageTask sendSec =" + sendSec);

                    String from = content.getSender();
                    String to = content.getReceiver();
                    String fromImid = CardParser.normalizeImid(from);
                    String toImid = CardParser.normalizeImid(to);
                    dealReceiveMessage(fromImid, toImid, content.getContentType(), content.getImContent(), content.getcType(), callid, sendSec);
                }
            }
        });
        task.execute();
    }

    /**
     * 发送消息
     * 同步
     *
     * @param toImid
     * @param imType
     * @param imBody
     * @param callId
     */
    private void sendMessage2(String toImid, String imType, String imBody, String callId) {
        // Sends as myImid. callId becomes the globalMsgId that onSendMessageState later uses to
        // update the stored row.
        IMApi.IMUserApi().sendMessage(myImid, toImid, imType, imBody, callId);
    }

    private void resendTextMessage(String toImid, String imType, String imBody, String callId) {
        LogUtils.d(TAG, "resendTextMessage callId = " + callId);
        // Without a call id no row could be matched, so nothing is sent.
        if (TextUtils.isEmpty(callId)) {
            return;
        }
        // 发送中的状态 & 更新时间
        ContentValues values = new ContentValues();
        // The row is set to sending (6) with a fresh date. If sendMessage2 throws it becomes
        // failed (5), and the finally block writes whichever result applies.
        values.put("type", 6);
        values.put("date", System.currentTimeMillis());
        try {
            sendMessage2(toImid, imType, imBody, callId);
            LogUtils.d(TAG, "resend message sucess!");
        } catch (Exception e) {
            // 更新状态为发送失败
            LogUtils.d(TAG, "resend message failed!");
            values.put("type", 5);
        } finally {
            IMService.this.getContentResolver().update(IMDBProvider.messagesUri, values, "globalMsgId=?", new String[] { callId });
        }
    }

    /**
     * 音频消息的上传，成功后发送消息
     * 同步
     *
     * @param toImid
     * @param imType
     * @param imBody
     * @param filePath
     * @param cType
     * @param time
     * @param callId
     */
    private void uploadVoiceAndSend(final String toImid, final String imType, String imBody, String filePath, int cType, int time, final String callId) {
        // The upload runs first. On success the row is marked sending and the uploaded URL, not
        // imBody, is sent as the message body; on failure the row gets voice_status 7 and type 5.
        UploadVoiceTask uploadTask = new UploadVoiceTask(this, toImid, imType, imBody, filePath, cType, time);
        uploadTask.setCallback(new UploadCallback() {
            @Override
            public void onSuccess(final String url) {
                LogUtils.d(TAG, "zw==== run upload=OK");
                ContentValues values = new ContentValues();
                values.put("voice_status", 6);
                values.put("type", 6);
                getContentResolver().update(IMDBProvider.messagesUri, values, "globalMsgId=? ", new String[] { callId });

                try {
                    IMService.this.sendMessage2(toImid, imType, url, callId);
                } catch (Exception e) {
                    LogUtils.d(TAG, "zw==== run upload=OK, send message failed");
                    // A send exception after a successful upload marks the message failed through
                    // CallMessageBuilder.
                    CallMessageBuilder.markSendFailed(IMService.this, callId);
                }
            }

            @Override
            public void onFailure(int statusCode, String result) {
                LogUtils.d(TAG, "zw==== run upload=failed");
                ContentValues values = new ContentValues();
                values.put("voice_status", 7);
                values.put("type", 5);
                getContentResolver().update(IMDBProvider.messagesUri, values, "globalMsgId=? ", new String[] { callId });
            }
        });
        uploadTask.execute();
    }

    /**
     * 检查用户是否已注册，可以发起通话
     * @return
     */
    private boolean checkRegisteredForCall() {
        // Shows a toast for 500 or 503 but returns true only for 200; any other status, such as
        // the initial 403, fails without a toast.
        switch (regStatus) {
        case 500:
            // 服务连接错误
            errorToast.setText(R.string.im_connect_failed);
            errorToast.show();
            break;
        case 503:
            // 网络连接错误
            errorToast.setText(R.string.yb_net_connect_failure_toast);
            errorToast.show();
            break;
        default:
            break;
        }
        return regStatus == 200;
    }
}
