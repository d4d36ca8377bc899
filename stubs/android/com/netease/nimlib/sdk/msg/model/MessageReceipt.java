/* Stand-in for the NetEase IM SDK (not served by any registry): notice that the other side read a session up to a time. */
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

public class MessageReceipt implements Serializable {
}
