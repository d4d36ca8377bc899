/* Stand-in for the NetEase UIKit (not served by any registry): the text that shows a user's online state. */
package com.netease.nim.uikit.api.model.main;

public interface OnlineStateContentProvider {

    String getDetailDisplay(String account);
}
