/* Stand-in for the NetEase UIKit (not served by any registry): finds team messages that mention the logged-in user and marks their sessions. */
package com.netease.nim.uikit.business.recent;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceImpl;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MemberPushOption;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TeamMemberAitHelper {

    /** Extension key of a recent session that has a message mentioning the user. */
    private static final String KEY_AIT = "ait";

    /** A team message pushed to all members or to the user. */
    public static boolean isAitMessage(IMMessage message) {
        MemberPushOption option = message.getMemberPushOption();
        if (message.getSessionType() != SessionTypeEnum.Team || option == null || !option.isForcePush()) {
            return false;
        }
        LoginInfo login = ((AuthServiceImpl) NIMClient.getService(AuthService.class)).getLoginInfo();
        return option.getForcePushList() == null || (login != null && option.getForcePushList().contains(login.getAccount()));
    }

    /** Marks the session when one of aitMessages is its newest message. */
    public static void setRecentContactAited(RecentContact recent, Set<IMMessage> aitMessages) {
        for (IMMessage message : aitMessages) {
            if (message.getUuid().equals(recent.getRecentMessageId())) {
                Map<String, Object> extension = recent.getExtension() == null
                        ? new HashMap<String, Object>() : recent.getExtension();
                extension.put(KEY_AIT, true);
                recent.setExtension(extension);
                return;
            }
        }
    }
}
