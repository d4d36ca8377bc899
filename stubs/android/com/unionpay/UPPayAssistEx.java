/* Stand-in for the UnionPay payment plugin (a billing service, not served by any registry).
 * startPay opens the plugin's screen for request code 10 as the plugin does; there is no bank
 * behind it, so the screen hands back pay_result "cancel": the order stays unpaid. */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {

    public static final int PLUGIN_VALID = 0;

    public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("tn", tn);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, 10);
        return PLUGIN_VALID;
    }
}
