/* Stand-in for the NetEase UIKit (not served by any registry): where ContactChangedObservers register. The stand-in keeps
 * no friend list or black list, so nothing changes and no observer is ever told. */
package com.netease.nim.uikit.api.model.contact;

public class ContactChangedObservable {

    public void registerObserver(ContactChangedObserver observer, boolean register) {
    }
}
