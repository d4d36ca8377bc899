/* Stand-in for the NetEase UIKit (not served by any registry): told when friends or the black list change. */
package com.netease.nim.uikit.api.model.contact;

import java.util.List;

public interface ContactChangedObserver {

    void onAddedOrUpdatedFriends(List<String> accounts);

    void onDeletedFriends(List<String> accounts);

    void onAddUserToBlackList(List<String> accounts);

    void onRemoveUserFromBlackList(List<String> accounts);
}
