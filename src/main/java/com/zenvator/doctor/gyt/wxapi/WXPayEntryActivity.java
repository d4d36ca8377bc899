/*
 * Subclass of com.zenvator.wxapi.WXPayEntryActivity placed in this app's package, adding nothing.
 */
package com.zenvator.doctor.gyt.wxapi;

public class WXPayEntryActivity extends com.zenvator.wxapi.WXPayEntryActivity {
}
