/*
 * Inherits all behaviour of com.zenvator.wxapi.WXPayEntryActivity unchanged, declared under this
 * package.
 */
package com.zenvator.doctor.wxapi;

public class WXPayEntryActivity extends com.zenvator.wxapi.WXPayEntryActivity {

}
