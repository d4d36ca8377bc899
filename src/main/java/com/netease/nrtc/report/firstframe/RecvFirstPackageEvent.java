/*
 * Captures, when built, the local uid from EngineInfo, the call and pull ids exactly as passed, a
 * type code and the current time. extraJson writes just these five values under uid, cid,
 * pull_uid, type and time.
 */
package com.netease.nrtc.report.firstframe;

import com.netease.nrtc.engine.impl.EngineInfo;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import f.b.b_2;
import f.b.c_2;

public class RecvFirstPackageEvent extends AbsEvent {
    private String localUid;
    private String callId;
    private String pullUid;
    private int type;
    private long timestamp;


    public RecvFirstPackageEvent(String cid,String pull_uid, int type){
        this.localUid = String.valueOf(EngineInfo.uid);
        this.callId = cid;
        this.pullUid = pull_uid;
        this.type = type;
        // The time is taken at construction rather than when the event is serialized, so it marks
        // when the event was created.
        this.timestamp = System.currentTimeMillis();
    }

    @Override
    public void extraJson(c_2 jsonObject) throws b_2 {
        jsonObject.F("uid", localUid);
        jsonObject.F("cid", callId);
        jsonObject.F("pull_uid", pullUid);
        jsonObject.D("type", type);
        jsonObject.E("time",timestamp);

    }

    @Override
    public Class reportClass() {
        return CycleEventReporter.class;
    }
}
