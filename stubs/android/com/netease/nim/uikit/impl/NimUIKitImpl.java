/* Stand-in for the NetEase UIKit (not served by any registry): the UIKit's settings and providers. The stand-in has no
 * online state, no robots and no push text of its own. */
package com.netease.nim.uikit.impl;

import com.netease.nim.uikit.api.UIKitOptions;
import com.netease.nim.uikit.api.model.main.CustomPushContentProvider;
import com.netease.nim.uikit.api.model.main.OnlineStateContentProvider;
import com.netease.nim.uikit.api.model.robot.RobotInfoProvider;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

public class NimUIKitImpl {

    private static final UIKitOptions options = new UIKitOptions();

    private static final RobotInfoProvider robotInfoProvider = new RobotInfoProvider() {
        @Override
        public UserInfo getRobotByAccount(String account) {
            return null; // no account is a robot here
        }
    };

    public static UIKitOptions getOptions() {
        return options;
    }

    public static boolean enableOnlineState() {
        return false;
    }

    /** Only used when enableOnlineState(); none here. */
    public static OnlineStateContentProvider getOnlineStateContentProvider() {
        return null;
    }

    public static RobotInfoProvider getRobotInfoProvider() {
        return robotInfoProvider;
    }

    /** None: messages are pushed with the SDK's own text. */
    public static CustomPushContentProvider getCustomPushContentProvider() {
        return null;
    }
}
