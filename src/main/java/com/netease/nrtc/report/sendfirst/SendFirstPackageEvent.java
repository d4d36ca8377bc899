/*
 * Stamps an event with the local uid and call id read from EngineInfo at construction, a type code
 * and the current time, and writes those four values under uid, cid, type and time.
 */
package com.netease.nrtc.report.sendfirst;

import com.netease.nrtc.engine.impl.EngineInfo;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import f.b.b_2;
import f.b.c_2;

public class SendFirstPackageEvent extends AbsEvent {
    private String localUid;
    private String callId;
    private int type;
    private long timestamp;


    public SendFirstPackageEvent(int type){
        this.localUid = String.valueOf(EngineInfo.uid);
        // Unlike the receive-side events, the call id is not passed in but read from EngineInfo at
        // construction time.
        this.callId = String.valueOf(EngineInfo.cid);
        this.type = type;
        this.timestamp = System.currentTimeMillis();
    }

    @Override
    public void extraJson(c_2 jsonObject) throws b_2 {
        jsonObject.F("uid", localUid);
        jsonObject.F("cid", callId);
        jsonObject.D("type", type);
        jsonObject.E("time",timestamp);
    }

    @Override
    public Class reportClass() {
        return CycleEventReporter.class;
    }
}
