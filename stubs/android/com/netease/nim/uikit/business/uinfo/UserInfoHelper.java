/* Stand-in for the NetEase UIKit (not served by any registry): the name shown for a session. The stand-in keeps no
 * profiles, so it is the account. */
package com.netease.nim.uikit.business.uinfo;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class UserInfoHelper {

    public static String getUserTitleName(String account, SessionTypeEnum sessionType) {
        return account;
    }
}
