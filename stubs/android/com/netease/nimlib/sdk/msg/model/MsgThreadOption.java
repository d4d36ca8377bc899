/* Stand-in for the NetEase IM SDK (not served by any registry): the thread a reply belongs to. */
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

public class MsgThreadOption implements Serializable {

    private final String threadMsgIdClient;

    /** threadMsgIdClient: uuid of the thread's first message; null when the message is no reply. */
    public MsgThreadOption(String threadMsgIdClient) {
        this.threadMsgIdClient = threadMsgIdClient;
    }

    public String getThreadMsgIdClient() {
        return threadMsgIdClient;
    }
}
