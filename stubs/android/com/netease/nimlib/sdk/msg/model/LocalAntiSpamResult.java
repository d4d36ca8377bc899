/* Stand-in for the NetEase IM SDK (not served by any registry): the outcome of the local anti-spam check of a text. */
package com.netease.nimlib.sdk.msg.model;

public class LocalAntiSpamResult {

    private final int operator;
    private final String content;

    /** operator: 0 no hit, 1 masked (content is the masked text), 2 blocked. */
    public LocalAntiSpamResult(int operator, String content) {
        this.operator = operator;
        this.content = content;
    }

    public int getOperator() {
        return operator;
    }

    public String getContent() {
        return content;
    }
}
