/* Stand-in for the NetEase UIKit (not served by any registry): looks up robot accounts. */
package com.netease.nim.uikit.api.model.robot;

import com.netease.nimlib.sdk.uinfo.model.UserInfo;

public interface RobotInfoProvider {

    /** The robot with that account, or null when it is no robot. */
    UserInfo getRobotByAccount(String account);
}
