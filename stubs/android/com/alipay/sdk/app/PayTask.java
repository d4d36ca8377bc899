/* Stand-in for the Alipay SDK's PayTask (a billing service, not served by any registry). There is
 * no Alipay to pay through, so every order comes back unpaid: the result string the SDK gives
 * when the user leaves the cashier without paying (resultStatus 6001). */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Blocks like the SDK (call it off the main thread) and returns the cashier's result string. */
    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={};result={}";
    }
}
