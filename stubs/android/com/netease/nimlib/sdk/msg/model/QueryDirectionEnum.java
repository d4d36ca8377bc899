/* Stand-in for the NetEase IM SDK (not served by any registry): which side of the anchor a history query reads. */
package com.netease.nimlib.sdk.msg.model;

public enum QueryDirectionEnum {
    QUERY_OLD
}
