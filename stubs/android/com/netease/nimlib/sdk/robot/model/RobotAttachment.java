/* Stand-in for the NetEase IM SDK (not served by any registry): the payload of a message to a robot account. */
package com.netease.nimlib.sdk.robot.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import org.json.JSONObject;

import java.util.Collections;

public class RobotAttachment implements MsgAttachment {

    private final String robotAccount;

    public RobotAttachment(String robotAccount) {
        this.robotAccount = robotAccount;
    }

    public String getFromRobotAccount() {
        return robotAccount;
    }

    @Override
    public String toJson(boolean send) {
        return new JSONObject(Collections.singletonMap("robotAccount", robotAccount)).toString();
    }
}
