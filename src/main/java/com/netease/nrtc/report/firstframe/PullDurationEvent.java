/*
 * Records one event about a pulled remote user. The constructor captures the local uid from
 * EngineInfo, the call and pull ids as strings, a type code and the current time. It also works
 * out how long has passed since the start time that PullTimeRegistry holds for that pull uid.
 * extraJson later writes these values under fixed keys.
 */
package com.netease.nrtc.report.firstframe;

import com.netease.nrtc.engine.impl.EngineInfo;
import com.netease.nrtc.report.PullTimeRegistry;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import f.b.b_2;
import f.b.c_2;

public class PullDurationEvent extends AbsEvent {

    private String localUid;
    private String callId;
    private String pullUid;
    private int type;
    private long timestamp;
    /**
     * -1 marks an unknown duration and stays so when the registry gives no positive start time.
     */
    private long durationMs = -1;


    public PullDurationEvent(long cid, long pull_uid, int type){
        this.localUid = String.valueOf(EngineInfo.uid);
        this.callId = String.valueOf(cid);
        this.pullUid = String.valueOf(pull_uid);
        this.type = type;
        this.timestamp = System.currentTimeMillis();
        long startTime = PullTimeRegistry.getInstance().getStartTime(pull_uid);
        // A start of 0 or less counts as unset: start 1000 with now 1350 gives 350, while start 0
        // leaves -1.
        if(startTime>0){
            durationMs = System.currentTimeMillis()-startTime;
        }
    }

    @Override
    public void extraJson(c_2 jsonObject) throws b_2 {
        jsonObject.F("uid", localUid);
        jsonObject.F("cid", callId);
        jsonObject.F("pull_uid", pullUid);
        jsonObject.D("type", type);
        jsonObject.E("time",timestamp);
        jsonObject.E("duration",durationMs);

    }

    @Override
    public Class reportClass() {
        return CycleEventReporter.class;
    }
}
