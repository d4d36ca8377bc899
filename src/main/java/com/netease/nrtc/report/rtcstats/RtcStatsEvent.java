/*
 * Groups one send-side stats snapshot with any number of receive-side snapshots for a call and
 * user. Callers construct it with the send stats and call addStats once for each receive snapshot
 * before it is serialized.
 */
package com.netease.nrtc.report.rtcstats;

import com.netease.nrtc.stats.RTCStats;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import f.b.a_2;
import f.b.b_2;
import f.b.c_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RtcStatsEvent extends AbsEvent {

    private RTCStats txStats;
    /**
     * Starts empty, so extraJson always writes an rx array even when no stats were added.
     */
    private List<RTCStats> rxStats = new ArrayList<>();
    private long callId;
    private long userId;

    public RtcStatsEvent(long cid, long uid, RTCStats txStats){
        callId = cid;
        userId = uid;
        this.txStats = txStats;
    }

    public void addStats(RTCStats stats) {
        rxStats.add(stats);
    }

    @Override
    public void extraJson(c_2 jsonObject) throws b_2 {
        // A null send snapshot leaves out the tx key; null receive entries below are skipped the
        // same way.
        if (this.txStats != null) {
            jsonObject.F("tx", this.txStats.toJson());
        }
        a_2 rxJsonArray = new a_2();
        Iterator<RTCStats> it = this.rxStats.iterator();
        while (it.hasNext()) {
            RTCStats next = it.next();
            if (next != null) {
                rxJsonArray.v(next.toJson());
            }
        }
        jsonObject.F("rx", rxJsonArray);
        jsonObject.E("uid", this.userId);
        jsonObject.E("cid", this.callId);
    }

    @Override
    public Class reportClass() {
        return CycleEventReporter.class;
    }
}
