/*
 * Tracks events under the name recvFirstFrame and turns a collected batch into an array by handing
 * the whole list to the inherited convertEventToJsonArray.
 */
package com.netease.nrtc.report.firstframe;

import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.tracker.AbsEventTracker;

import f.b.b_2;

import java.util.ArrayList;

public class RecvFirstFrameTracker extends AbsEventTracker {
    @Override
    protected Object collectJson(ArrayList<AbsEvent> list) throws b_2 {
        return convertEventToJsonArray(list);
    }

    @Override
    public String eventName() {
        return "recvFirstFrame";
    }
}
