/* Stand-in for the Aliyun video player SDK (not served by any registry): what the player knows
   of the prepared video. */
package com.aliyun.vodplayer.media;

public class AliyunMediaInfo {
    private final String title;

    AliyunMediaInfo(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
