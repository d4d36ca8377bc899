/* Stand-in for the NetEase IM SDK (not served by any registry): a user's public profile. */
package com.netease.nimlib.sdk.uinfo.model;

import java.io.Serializable;

public interface UserInfo extends Serializable {

    String getAccount();

    String getName();
}
