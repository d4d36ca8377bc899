/* Stand-in for the NetEase IM SDK (not served by any registry): the state of a message: sent ones go
 * from sending to success, received ones are unread until their session is read. */
package com.netease.nimlib.sdk.msg.constant;

public enum MsgStatusEnum {
    sending, success, unread, read
}
