/*
 * Stand-in for the QR scanner screen of the zxing capture module (com.dtr.zxing), which drives the
 * camera. This one shows a plain screen and decodes nothing by itself: it hands back no code unless
 * handleDecode is given one, which returns it to the caller as extra "result" and closes.
 */
package com.dtr.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView hintView = new TextView(this);
        hintView.setGravity(Gravity.CENTER);
        hintView.setText("QR scanner (no camera)");
        setContentView(hintView);
    }

    public void handleDecode(String text) {
        Intent data = new Intent();
        data.putExtra("result", text);
        setResult(RESULT_OK, data);
        finish();
    }
}
