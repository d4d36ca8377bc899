package com.netease.nim.common.session;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.LocalAntiSpamResult;

/**
 * Chat helpers of the IM module.
 */
public class SessionHelper {

    /**
     * Checks a text against the SDK's local anti-spam words: a hit is either masked in place (still
     * sent) or blocks the message. True = may be sent.
     */
    public static boolean checkLocalAntiSpam(IMMessage message) {
        if (message.getContent() == null) {
            return true;
        }
        LocalAntiSpamResult result = NIMClient.getService(MsgService.class).checkLocalAntiSpam(message.getContent(), "**");
        if (result == null) {
            return true;
        }
        switch (result.getOperator()) {
            case 1: // masked: send the masked text
                message.setContent(result.getContent());
                return true;
            case 2: // blocked locally
                return false;
            default:
                return true;
        }
    }
}
