/* Stand-in for the NetEase IM SDK (not served by any registry): the payload of a non-text message. A
 * custom one is stored as its toJson text and made again by the app's MsgAttachmentParser when read. */
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

public interface MsgAttachment extends Serializable {

    String toJson(boolean send);
}
