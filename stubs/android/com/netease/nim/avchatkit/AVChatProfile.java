/* Stand-in for the NetEase AVChatKit (not served by any registry): the call in progress, if any. */
package com.netease.nim.avchatkit;

public class AVChatProfile {

    private static final AVChatProfile instance = new AVChatProfile();
    private String account;

    public static AVChatProfile getInstance() {
        return instance;
    }

    public boolean isAVChatting() {
        return account != null;
    }

    /** The other side of the call in progress, or null. */
    public String getAccount() {
        return account;
    }

    /** A call with account starts; null: the call ends. */
    public void setAccount(String account) {
        this.account = account;
    }
}
