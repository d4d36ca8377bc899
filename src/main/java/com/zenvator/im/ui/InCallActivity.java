/*
 * Runs the full-screen screen for one audio or video call and drives it through a bound IM
 * service. initViews looks up the views, sets the window flags and builds the proximity wake lock,
 * and reads the CallInfo from the intent's "call_info" extra. bindData fills in the contact's name
 * and avatar, and bindListeners sends button taps to the service. Once the service is ready, a
 * callback registered under the call id copies state changes into callInfo, and updateCallView
 * redraws the screen for the current state. It starts or stops the camera, the proximity sensor
 * and the timer, and finishes the activity when the call ends. Two handlers sequence the delayed
 * work.
 */
package com.zenvator.im.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvator.autolayout.AutoLayout;
import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoIMActivity;
import com.zenvator.im.IMCallback;
import com.zenvator.im.api.IMWindow;
import com.zenvator.im.api.PjCamera;
import com.zenvator.im.helper.CallMessageBuilder;
import com.zenvator.im.bean.CallInfo;
import com.zenvator.im.db.IMDBProvider;
import com.zenvator.im.service.IMService;
import com.zenvator.utils.ImageLoader;
import com.zenvator.utils.LogUtils;
import com.zenvator.utils.NetworkUtils;
import com.zenvator.utils.ScreenUtils;
import com.zenvator.utils.uikit.UiThreadUtils;
import com.zenvator.widget.CheckedImageView;

public class InCallActivity extends YibaoIMActivity {
    /**
     * Render target for the remote video. It gets its Surface from renderView and is passed to
     * IMService.setRenderWindow under the call id; passing a null window detaches it.
     */
    private IMWindow imWindow;
    /**
     * Stays null for audio calls, because only the video branch of bindData assigns it. The null
     * checks before camera use rely on that.
     */
    private PjCamera camera;

    private SensorManager sensorManager;
    /**
     * Proximity screen-off lock built in initViews. Reference counting is turned off, so one
     * release undoes any number of acquires.
     */
    private WakeLock wakeLock;
    private SensorEventListener sensorListener;
    private PowerManager powerManager;

    private View rootView;
    private View selfWindowView;
    private SurfaceView renderView;
    private SurfaceView selfView;

    private TextView titleView;
    private ImageView avatarView;
    private TextView nameView;
    private LinearLayout controlBar;

    private RelativeLayout callControlLayout;
    private LinearLayout leftLayout;
    private LinearLayout rightLayout;
    private CheckedImageView leftControl;
    private CheckedImageView rightControl;
    private TextView rightControlTitle;
    private ImageView hangupView;

    private RelativeLayout incomingControlLayout;
    private ImageView incomingHangupView;
    private ImageView incomingAnswerView;

    /**
     * Set to false when the call ends. From then on dispatchTouchEvent turns every touch into a
     * cancel until the screen finishes.
     */
    private boolean touchEnabled = true;

    /**
     * Shared call record. The service callback updates its state and start time, and
     * updateCallView, the timer and the click handlers read it.
     */
    private CallInfo callInfo;
    private String timerFormat;

    /**
     * Each message 0 redraws the timer, and updateCallTimer posts the next one, so one message
     * keeps the tick going.
     */
    private final Handler timerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            updateCallTimer();
            return false;
        }
    });

    /**
     * Registered with the service in onServiceReady under the call id, and unregistered in
     * onDestroy.
     */
    private IMCallback callListener = new IMCallback.Adapter() {
        @Override
        public void onCallStateChanged(final String imid, final int callState, final int mediaState) {
            // The state change is applied on the UI thread because updateCallView touches views
            // and the camera.
            UiThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // updateCallView runs only when the call state or the media state actually
                    // differs from the stored one. A repeated notification therefore does not
                    // restart the camera or the proximity sensor a second time.
                    boolean refresh = false;
                    if (callInfo.getCallState() != callState) {
                        callInfo.setCallState(callState);
                        refresh = true;
                    }
                    if (callInfo.getMediaState() != mediaState) {
                        callInfo.setMediaState(mediaState);
                        refresh = true;
                    }
                    if (refresh) {
                        updateCallView();
                    }
                }
            });
        }

        @Override
        public void onCallStartTime(String imid, long callTime) {
            // Only stored here. updateCallTimer subtracts this value from the current time on each
            // tick.
            callInfo.setStartTime(callTime);
        }

        @Override
        public void onVideoStateChanged(String imid, int direction) {
            // Only direction 2 is handled: the local preview moves to selfView, and message 0
            // attaches the remote surface after 400 ms.
            if (direction == 2) {
                camera.SetSurfaceView(selfView);
                callHandler.sendEmptyMessageDelayed(0, 400);
            }
        }

        @Override
        public void onSwitchCameraRequested(String imid) {
            if (camera != null && getImService() != null) {
                try {
                    // The index flips between the two cameras: an index of 1 requests 0, and any
                    // other index requests 1.
                    int idx = camera.GetCamIdx();
                    getImService().switchCamera(imid, idx == 1 ? 0 : 1);
                } catch (RemoteException e) {
                    LogUtils.error(e);
                }
            }
        }

        @Override
        public void onHeadsetChanged(boolean held) {
            // The speaker toggle is disabled while a headset is plugged in. This applies only to
            // audio calls in states 4 or 5, the states that show the in-call controls.
            if (!callInfo.isVideo() && (callInfo.getCallState() == 5 || callInfo.getCallState() == 4)) {
                rightControl.setEnabled(!held);
            }
        }
    };

    /**
     * Message 0 is posted 400 ms after the video surfaces change, and message 1 is posted 2000 ms
     * after the call ends, so the end message stays visible before the screen closes.
     */
    private Handler callHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // attach the remote video surface
                    imWindow.setWindow(renderView.getHolder().getSurface());
                    // Rebinding the window to the service under the call id makes the remote video
                    // draw on renderView's current surface.
                    IMService.setRenderWindow(callInfo.getCallId(), imWindow);
                    renderView.invalidate();
                    break;
                case 1:
                    finish();
                    break;
            }
            return false;
        }
    });

    @Override
    protected int getLayoutId() {
        return R.layout.activity_incall;
    }

    @Override
    protected int getBackgroundColor() {
        return android.R.color.transparent;
    }

    @Override
    protected void initViews() {
        Window window = getWindow();
        // The screen stays on and the keyguard is dismissed, so the call screen can show over a
        // locked device.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "bright");
        wakeLock.setReferenceCounted(false);
        sensorListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                float[] values = event.values;
                if (values != null) {
                    switch (event.sensor.getType()) {
                        case Sensor.TYPE_PROXIMITY:
                            // A distance reading of 0 acquires the lock and any other reading
                            // releases it, so the screen goes dark only while something is right
                            // at the sensor.
                            if (values[0] == 0.0) {
                                if (!wakeLock.isHeld()) {
                                    wakeLock.acquire();
                                }
                            } else {
                                wakeLock.release();
                            }
                            break;
                    }
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        rootView = findViewById(R.id.root);
        imWindow = new IMWindow();
        selfWindowView = findViewById(R.id.rv_self_window);
        renderView = (SurfaceView) findViewById(R.id.sv_render);
        selfView = (SurfaceView) findViewById(R.id.sv_self);
        selfView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        selfView.setZOrderMediaOverlay(true);
        titleView = (TextView) findViewById(R.id.tv_call_title);
        avatarView = (ImageView) findViewById(R.id.iv_contact_avatar);
        nameView = (TextView) findViewById(R.id.tv_contact_name);
        controlBar = (LinearLayout) findViewById(R.id.ll_control_bar);
        callControlLayout = (RelativeLayout) findViewById(R.id.rl_call_control);
        leftLayout = (LinearLayout) findViewById(R.id.ll_left_layout);
        rightLayout = (LinearLayout) findViewById(R.id.ll_right_layout);
        leftControl = (CheckedImageView) findViewById(R.id.iv_left_control);
        rightControl = (CheckedImageView) findViewById(R.id.iv_right_control);
        rightControlTitle = (TextView) findViewById(R.id.tv_right_control_title);
        hangupView = (ImageView) findViewById(R.id.iv_hangup);
        incomingControlLayout = (RelativeLayout) findViewById(R.id.rl_incoming_control);
        incomingHangupView = (ImageView) findViewById(R.id.iv_incoming_hangup);
        incomingAnswerView = (ImageView) findViewById(R.id.iv_incoming_answer);
        timerFormat = getString(R.string.yb_record_timer_format);
        Intent intent = getIntent();
        // The class loader must be set before getParcelableExtra, or the CallInfo parcelable
        // cannot be unpacked.
        intent.setExtrasClassLoader(CallInfo.class.getClassLoader());
        callInfo = intent.getParcelableExtra("call_info");
        int[] screenSize = ScreenUtils.getScreenSize(this);
        ViewGroup.LayoutParams screenLP = renderView.getLayoutParams();
        // The render surface is sized to a 288:352 ratio from the second element of the screen
        // size. For example, 1920 gives a width of 1920 * 288 / 352 = 1570 and a height of 1920.
        screenLP.width = screenSize[1] * 288 / 352;
        screenLP.height = screenSize[1];
        ViewGroup.LayoutParams selfCaptureLP = selfWindowView.getLayoutParams();
        // The frame around the self preview starts at 186 by 282 layout units, scaled to the
        // screen. updateSelfWindowSize replaces the height once the video size is known.
        selfCaptureLP.width = AutoLayout.scaleWidth(this, 186);
        selfCaptureLP.height = AutoLayout.scaleHeight(this, 282);

        // briefly wake the screen up
        WakeLock wakeLock2 = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "bright2");
        // The lock is local and is released at once, so it only wakes the screen and does not keep
        // it on.
        wakeLock2.acquire();
        wakeLock2.release();
    }

    @Override
    protected void bindData() {
        // Binding starts here. onServiceReady later registers the callback and draws the first
        // state.
        bindImService();
        ContentResolver contentResolver = getContentResolver();
        // The contact row is looked up by the call's contact IM id. With no row, the defaults
        // stay: an empty name, no avatar and type 1, which shows the doctor placeholder.
        Cursor cursor = contentResolver.query(IMDBProvider.contactUri, null, "im_id=?", new String[]{callInfo.getContactImId()}, null);
        String name = "", avatar = null;
        String customerId = "";
        int type = 1;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            name = cursor.getString(cursor.getColumnIndex("name"));
            avatar = cursor.getString(cursor.getColumnIndex("img"));
            type = cursor.getInt(cursor.getColumnIndex("type"));
            customerId = cursor.getString(cursor.getColumnIndex("customer_id"));
        }
        // The fallback string is used only when the row's name column is null. If no row matched,
        // the empty default name is shown instead.
        if (name != null) {
            nameView.setText(name);
        } else {
            nameView.setText(R.string.im_yibao_user);
        }
        int resid = type == 0 ? R.drawable.yb_default_patient : R.drawable.yb_default_doctor;
        String url = getImageUrlHelper().getAvatarUrl(avatar, customerId, type);
        ImageLoader.display(avatarView, url, resid);
        // The cursor is closed only after every column has been read.
        if (cursor != null) {
            cursor.close();
        }
        int titleResid;

        if (callInfo.isVideo()) {
            titleResid = R.string.im_call_state_calling;
            if (callInfo.isIncoming()) {
                titleResid = R.string.im_call_state_incoming_video;
            }
            titleView.setText(titleResid);
            rightControlTitle.setText("切换摄像头");
            incomingAnswerView.setImageResource(R.drawable.im_answer_video);
            leftControl.setImageResource(R.drawable.im_mute_video_selector);
            rightControl.setImageResource(R.drawable.im_camera_selector);
            // Only video calls get a camera and a fresh IMWindow, which replaces the one created
            // in initViews.
            camera = PjCamera.GetInstance();
            imWindow = new IMWindow();
        } else {
            titleResid = R.string.im_call_state_calling;
            if (callInfo.isIncoming()) {
                titleResid = R.string.im_call_state_incoming_audio;
            }
            titleView.setText(titleResid);
        }
    }

    @Override
    protected void bindListeners() {
        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id sent with hangup, answer and toggleCamera is the call id, not the
                // contact's IM id.
                String imid = callInfo.getCallId();
                switch (v.getId()) {
                    case R.id.iv_hangup:
                    case R.id.iv_incoming_hangup:
                        if (getImService() != null) {
                            try {
                                getImService().hangup(imid);
                            } catch (RemoteException e) {
                                LogUtils.error(e);
                            }
                        }
                        break;
                    case R.id.iv_incoming_answer:
                        if (callInfo.isVideo()) {
                            // For video, the render surface is made visible before answering, so
                            // the remote stream has a surface to draw on.
                            renderView.setVisibility(View.VISIBLE);
                        }
                        if (getImService() != null) {
                            try {
                                getImService().answer(imid);
                            } catch (RemoteException e) {
                                LogUtils.error(e);
                            }
                        }
                        break;
                    case R.id.iv_left_control:
                        if (getImService() != null) {
                            try {
                                getImService().toggleMute();
                                // The checked state is read back from the service after toggling,
                                // so the icon follows the real mute state and not the local tap
                                // count.
                                leftControl.setChecked(getImService().isMuted());
                            } catch (RemoteException e) {
                                LogUtils.error(e);
                            }
                        }
                        break;
                    case R.id.iv_right_control:
                        if (getImService() != null) {
                            try {
                                if (callInfo.isVideo()) {
                                    if (camera != null) {
                                        int idx = camera.GetCamIdx();
                                        // In state 5 the camera switch goes through the service.
                                        // In any other state only the local device is switched,
                                        // with the same flip as in onSwitchCameraRequested.
                                        if (callInfo.getCallState() == 5) {
                                            int resultCode = getImService().toggleCamera(imid);
                                            LogUtils.info("InCallActivity", "toggleCamera resultCode=" + resultCode);
                                        } else {
                                            camera.SwitchDevice(idx == 1 ? 0 : 1);
                                        }
                                    }
                                } else {
                                    getImService().toggleSpeaker();
                                    rightControl.setChecked(getImService().isSpeakerOn());
                                }
                            } catch (RemoteException e) {
                                LogUtils.error(e);
                            }
                        }
                        break;
                    case R.id.sv_render:
                        // Tapping the video area hides or shows the title and the control bar
                        // together. This works only in states 4 and 5.
                        if (callInfo.getCallState() == 4 || callInfo.getCallState() == 5) {
                            if (controlBar.getVisibility() == View.VISIBLE) {
                                animateVisibility(titleView, View.GONE, R.anim.im_top_out);
                                animateVisibility(controlBar, View.GONE, R.anim.im_bottom_out);
                            } else {
                                animateVisibility(controlBar, View.VISIBLE, R.anim.im_bottom_in);
                                animateVisibility(titleView, View.VISIBLE, R.anim.im_top_in);
                            }
                        }
                        break;
                }
            }
        };
        hangupView.setOnClickListener(mOnClickListener);
        incomingHangupView.setOnClickListener(mOnClickListener);
        incomingAnswerView.setOnClickListener(mOnClickListener);
        leftControl.setOnClickListener(mOnClickListener);
        rightControl.setOnClickListener(mOnClickListener);
        renderView.setOnClickListener(mOnClickListener);
    }

    @Override
    protected void onServiceReady() {
        try {
            if (getImService() != null) {
                int state = callInfo.getCallState();
                // In states 6 and 7 the screen skips registering the callback and does not redraw.
                if (state == 7 || state == 6) {
                    return;
                }
                updateCallView();
                getImService().registerCallback(callListener, callInfo.getCallId());
            }
        } catch (RemoteException e) {
            LogUtils.error(e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.info("InCallActivity", "onStart");
        // On the first start the service may not be bound yet. In that case only updateCallView
        // runs, and onServiceReady notifies the service later.
        if (getImService() != null) {
            try {
                getImService().onCallScreenStarted();
            } catch (RemoteException e) {
                LogUtils.error(e);
            }
        }
        updateCallView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.info("InCallActivity", "onStop");
        // Ringing stops when the screen is off or the network is down.
        if (!powerManager.isScreenOn() || !NetworkUtils.isConnected(this)) {
            if (getImService() != null) {
                try {
                    getImService().stopRinging();
                } catch (RemoteException e) {
                    LogUtils.error(e);
                }
            }
        }
        // When the screen is off and the call is in neither state 6 nor 7, the method returns
        // here. The proximity sensor, the camera surfaces and the service all stay as they are.
        if (!powerManager.isScreenOn() && callInfo.getCallState() != 7 && callInfo.getCallState() != 6) {
            return;
        }
        // For audio calls, the proximity lock is released and the sensor is unregistered, so a
        // stopped screen leaves no proximity behaviour running.
        if (sensorManager != null && !callInfo.isVideo()) {
            wakeLock.release();
            sensorManager.unregisterListener(sensorListener);
        }
        if (camera != null) {
            // Both the local preview and the remote window are detached, so the camera and
            // renderer stop using surfaces that may be destroyed.
            camera.SetSurfaceView(null);
            imWindow.setWindow(null);
            IMService.setRenderWindow(callInfo.getCallId(), imWindow);
        }
        if (getImService() != null) {
            try {
                getImService().onCallScreenStopped(callInfo.getCallId());
            } catch (RemoteException e) {
                LogUtils.error(e);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.info("InCallActivity", "onDestroy");
        // Removing message 0 ends the self-rearming timer chain.
        timerHandler.removeMessages(0);
        if (getImService() != null) {
            try {
                getImService().unregisterCallback(callInfo.getCallId());
            } catch (RemoteException e) {
                LogUtils.error(e);
            }
        }
        unbindImService();
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (getImService() != null) {
                    try {
                        // With the service bound, the key result is whatever stopRinging returns,
                        // and super is skipped. Super handles the key only when there is no
                        // service or the call throws.
                        return getImService().stopRinging();
                    } catch (RemoteException e) {
                        LogUtils.error(e);
                    }
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!touchEnabled) {
            // The event is still dispatched, but as a cancel, so pressed views reset instead of
            // firing clicks.
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void updateCallView() {
        LogUtils.info("InCallActivity", "updateCallView CallState=" + callInfo.getCallState());
        int result;
        // States 0, 1 and 3 show the pre-answer layout, states 4 and 5 show the in-call layout,
        // and states 6 and 7 tear everything down.
        switch (callInfo.getCallState()) {
            case 0:
            case 1:
            case 3:
                // An incoming call shows only the answer and decline controls. An outgoing video
                // call previews the local camera on the large render surface until the call moves
                // on.
                if (callInfo.isIncoming()) {
                    callControlLayout.setVisibility(View.GONE);
                    incomingControlLayout.setVisibility(View.VISIBLE);
                } else {
                    if (callInfo.isVideo()) {
                        renderView.setVisibility(View.VISIBLE);
                        camera.SetSurfaceView(renderView);
                        result = camera.Start();
                        // Start result 0 enables the camera switch. Results -20 and -10 disable it
                        // and show different errors, and any other result leaves the button as it
                        // was.
                        switch (result) {
                            case 0:
                                rightControl.setEnabled(true);
                                break;
                            case -20:
                                rightControl.setEnabled(false);
                                showToast(R.string.yb_camera_error);
                                break;
                            case -10:
                                rightControl.setEnabled(false);
                                showToast(R.string.yb_camera_cannot_connect);
                                break;
                        }
                    }
                }
                break;
            case 4:
            case 5:
                rootView.setBackgroundResource(R.drawable.im_bg_called);
                incomingControlLayout.setVisibility(View.GONE);
                callControlLayout.setVisibility(View.VISIBLE);
                leftLayout.setVisibility(View.VISIBLE);
                rightLayout.setVisibility(View.VISIBLE);
                if (callInfo.isVideo()) {
                    avatarView.setVisibility(View.GONE);
                    nameView.setVisibility(View.GONE);
                    selfWindowView.setVisibility(View.VISIBLE);
                    renderView.setVisibility(View.VISIBLE);
                    // The local preview moves into the small self window, which frees renderView
                    // for the remote stream.
                    camera.SetSurfaceView(selfView);
                    result = camera.Start();
                    switch (result) {
                        case 0:
                            rightControl.setEnabled(true);
                            break;
                        case -20:
                            rightControl.setEnabled(false);
                            showToast(R.string.yb_camera_error);
                            break;
                        case -10:
                            rightControl.setEnabled(false);
                            showToast(R.string.yb_camera_cannot_connect);
                            break;
                    }
                    if (getImService() != null) {
                        try {
                            int[] size = getImService().getVideoSize(callInfo.getCallId());
                            // The self window is resized to the stream's aspect ratio, as reported
                            // by the service for this call.
                            updateSelfWindowSize(size[0], size[1]);
                            leftControl.setChecked(getImService().isMuted());
                        } catch (RemoteException e) {
                            LogUtils.error(e);
                        }
                    }
                    // The remote surface is attached after a 400 ms delay through message 0 rather
                    // than at once.
                    callHandler.sendEmptyMessageDelayed(0, 400);
                } else {
                    // Audio calls use the proximity sensor so the screen turns off near the ear.
                    // onStop unregisters the listener, and so does the end of the call when the
                    // screen is off.
                    sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_NORMAL);
                    if (getImService() != null) {
                        try {
                            leftControl.setChecked(getImService().isMuted());
                            rightControl.setChecked(getImService().isSpeakerOn());
                            rightControl.setEnabled(!getImService().isHeadsetPlugged());
                        } catch (RemoteException e) {
                            LogUtils.error(e);
                        }
                    }
                }
                // The first tick is immediate and re-arms itself every second.
                updateCallTimer();
                break;
            case 7:
                // State 7 marks the call as missed and then falls through into the same teardown
                // as state 6.
                callInfo.setMissed(true);
            case 6:
                if (camera != null) {
                    camera.Stop();
                    camera.SetSurfaceView(null);
                    camera.SetUserData(-1L);
                    // The camera is left stopped, detached, with its user data cleared and
                    // switched to device 1.
                    camera.SwitchDevice(1);
                }
                timerHandler.removeMessages(0);
                if (!powerManager.isScreenOn() && sensorManager != null && !callInfo.isVideo()) {
                    wakeLock.release();
                    sensorManager.unregisterListener(sensorListener);
                }
                showMessage(CallMessageBuilder.build(callInfo, R.string.im_call_end));
                // The activity finishes 2000 ms after the end message appears, and touches are
                // disabled until then.
                callHandler.sendEmptyMessageDelayed(1, 2000);
                touchEnabled = false;
                break;
        }
    }

    private void updateSelfWindowSize(int width, int height) {
        // A zero width or height leaves the sizes unchanged, which also avoids dividing by zero.
        if (width == 0 || height == 0) {
            return;
        }
        // The height is derived from a 182-unit preview width. For example, a 288 x 352 video
        // gives 352 * 182 / 288 = 222, so the frame becomes 186 x 226 units and the surface 182 x
        // 222. This leaves a 4-unit border on each axis.
        int newH = height * 182 / width;
        ViewGroup.LayoutParams layoutParams = selfWindowView.getLayoutParams();
        layoutParams.width = AutoLayout.scaleWidth(this, 186);
        layoutParams.height = AutoLayout.scaleHeight(this, newH + 4);
        layoutParams = selfView.getLayoutParams();
        layoutParams.width = AutoLayout.scaleWidth(this, 182);
        layoutParams.height = AutoLayout.scaleHeight(this, newH);
    }

    private void updateCallTimer() {
        // The elapsed time is taken from the stored start time in whole seconds. For example, 125
        // s gives min 2 and second 5 for the format string.
        long duration = (int) ((System.currentTimeMillis() - callInfo.getStartTime()) / 1000);
        long min = duration / 60;
        long second = duration % 60;
        String text = String.format(timerFormat, min, second);
        titleView.setText(text);
        // The timer re-arms itself every second through timerHandler. The chain stops when
        // updateCallView reaches state 6 or 7, or in onDestroy, where message 0 is removed.
        timerHandler.sendEmptyMessageDelayed(0, 1000);
    }

    private void animateVisibility(View view, int visibility, int animResId) {
        // The animation and visibility change happen only when the visibility actually changes, so
        // repeated taps do not replay an animation.
        if (view.getVisibility() != visibility) {
            view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), animResId));
            view.setVisibility(visibility);
        }
    }
}
