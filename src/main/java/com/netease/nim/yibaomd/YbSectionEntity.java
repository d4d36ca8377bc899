package com.netease.nim.yibaomd;

import com.netease.nimlib.sdk.msg.model.RecentContact;

/**
 * A row of the recent-contact list: one session (cType 0), or the summary of a session group
 * (cType 3, 5, 6: its newest session and the group's unread count).
 */
public class YbSectionEntity {

    public int cType;
    public RecentContact t;
    public int unreadCount;

    public YbSectionEntity(RecentContact t) {
        this.t = t;
    }

    public YbSectionEntity(int cType, int unreadCount, RecentContact newest) {
        this.cType = cType;
        this.unreadCount = unreadCount;
        this.t = newest;
    }
}
