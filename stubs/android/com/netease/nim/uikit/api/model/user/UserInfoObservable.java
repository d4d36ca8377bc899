/* Stand-in for the NetEase UIKit (not served by any registry): where UserInfoObservers register. The stand-in keeps no
 * profiles (a user is shown by account), so none changes and no observer is ever told. */
package com.netease.nim.uikit.api.model.user;

public class UserInfoObservable {

    public void registerObserver(UserInfoObserver observer, boolean register) {
    }
}
