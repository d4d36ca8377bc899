/* Stand-in for the NetEase IM SDK (not served by any registry): the app's reader of its custom attachments. */
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

public interface MsgAttachmentParser extends Serializable {

    MsgAttachment parse(String attach);
}
