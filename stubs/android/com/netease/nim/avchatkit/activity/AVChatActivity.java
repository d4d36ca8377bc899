/* Stand-in for the NetEase AVChatKit (not served by any registry): the call screen, plain views: who is called and a hang-up
 * button. Opened with an account the call starts (AVChatProfile); finishing the screen ends it. Opened
 * without one it shows the call in progress. */
package com.netease.nim.avchatkit.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.avchatkit.AVChatProfile;
import com.netease.nim.avchatkit.constant.AVChatExtras;
import com.netease.nim.uikit.R;

public class AVChatActivity extends Activity {

    /** A call made from within the app (AVChatKit.outgoingCall). */
    public static final int FROM_INTERNAL = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String account = getIntent().getStringExtra(AVChatExtras.EXTRA_ACCOUNT);
        if (account != null) {
            AVChatProfile.getInstance().setAccount(account);
        }
        String name = getIntent().getStringExtra(AVChatExtras.EXTRA_DISPLAY_NAME);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView peer = new TextView(this);
        peer.setText(name != null ? name : AVChatProfile.getInstance().getAccount());
        layout.addView(peer);
        Button hangUp = new Button(this);
        hangUp.setText(R.string.avchat_hang_up);
        hangUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(hangUp);
        setContentView(layout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            AVChatProfile.getInstance().setAccount(null);
        }
    }
}
