/* Stand-in for the NetEase IM SDK (not served by any registry): the users' public profiles. */
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.uinfo.model.UserInfo;

public interface UserService {

    /** The account's profile as the IM server keeps it, or null when it has none. */
    UserInfo getUserInfo(String account);
}
