/*
 * Base screen for a chat session. It reads the peer account and an optional SessionCustomization
 * from the launch intent, has the subclass build the message fragment, and places that fragment in
 * its container. Back presses and activity results go to the fragment first. When the subclass
 * enables it, a proximity sensor is listened to between onResume and onPause, and it moves audio
 * playback to the earpiece while the sensor is covered.
 */
package com.zenvator.nim;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.preference.UserPreferences;
import com.netease.nim.uikit.business.session.audio.MessageAudioControl;
import com.zenvator.autolayout.AutoAppCompatActivity;
import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.doctor.gyt.R;

public abstract class YbBaseMessageActivity extends AutoAppCompatActivity {

    // nim
    private SessionCustomization customization;
    /**
     * Peer account from the "account" extra; parseIntent sets it again on each new intent.
     */
    protected String account;
    protected YbMessageFragment messageFragment;

    // 感应器，用于开启近距离事件处理
    private SensorManager sensorManager;
    private Sensor proximitySensor;

    /**
     * Registered in onResume and removed in onPause, so it only runs while this screen is in the
     * foreground.
     */
    private SensorEventListener sensorListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            float range = event.values[0];
            // A reading of exactly 0 forces earpiece mode. Any other distance restores the user's
            // saved earphone preference, so moving the phone away undoes the override.
            if (0.0F == range) {
                MessageAudioControl.getInstance(YbBaseMessageActivity.this).setEarPhoneModeEnable(true);
            } else {
                MessageAudioControl.getInstance(YbBaseMessageActivity.this).setEarPhoneModeEnable(UserPreferences.isEarPhoneModeEnable());
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * 初始化感应器
     */
    private void initSensor() {
        // proximitySensor stays null when the service or the sensor is absent, and onResume and
        // onPause then skip registration.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }
    }

    protected abstract YbMessageFragment createMessageFragment();

    protected abstract boolean enableSensor();

    private void parseIntent() {
        Intent intent = getIntent();
        account = intent.getStringExtra("account");
        customization = (SessionCustomization) intent.getSerializableExtra("customization");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (messageFragment != null) {
            messageFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (customization != null) {
            customization.onActivityResult(YbBaseMessageActivity.this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance. The activity handles the press normally only when
        // the fragment reports that it did not consume it.
        if (messageFragment == null || !messageFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before createMessageFragment, because subclasses build the fragment's
        // arguments from the intent.
        parseIntent();
        // 初始化消息fragment
        messageFragment = createMessageFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(messageFragment.getContainerId(), messageFragment);
        // Allowing state loss avoids an exception if the state has already been saved. The
        // fragment is created only here, not again in onNewIntent.
        transaction.commitAllowingStateLoss();
        if (enableSensor()) {
            initSensor();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would keep returning the original intent and parseIntent
        // would reread the old account.
        setIntent(intent);
        parseIntent();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sensorManager != null && proximitySensor != null) {
            sensorManager.unregisterListener(sensorListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 监听 Sensor，实现近距离事件处理
        if (sensorManager != null && proximitySensor != null) {
            sensorManager.registerListener(sensorListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        if (tvTitle != null) {
            tvTitle.setText(title);
            // Assumes tvTitle sits in a RelativeLayout. Equal start and end margins of 168 scaled
            // units leave the same room on both sides of the title.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
            lp.setMarginStart(AutoLayoutUtils.scaleHeight(this, 168));
            lp.setMarginEnd(AutoLayoutUtils.scaleHeight(this, 168));
            tvTitle.setLayoutParams(lp);
        }
        View tvBack = findViewById(R.id.tvTitleBack);
        if (tvBack != null) {
            // The back view appears only once a title is set. Clicking it goes through
            // onBackPressed, so the fragment can still intercept it.
            tvBack.setVisibility(View.VISIBLE);
            tvBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }
}
