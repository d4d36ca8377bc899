/*
 * Subclass of com.zenvator.wxapi.WXEntryActivity placed in this app's package, adding nothing.
 */
package com.zenvator.doctor.gyt.wxapi;

public class WXEntryActivity extends com.zenvator.wxapi.WXEntryActivity {
}
