/* Stand-in for the NetEase UIKit (not served by any registry): edits AitManager makes to the input text. */
package com.netease.nim.uikit.business.ait;

public interface AitTextChangeListener {

    void onTextAdd(String content, int start, int length);
}
