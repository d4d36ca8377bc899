package com.netease.nrtc.report.stream;

import com.netease.nrtc.engine.impl.EngineInfo;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import f.b.b_2;
import f.b.c_2;

/**
 * Records a stream-level switch for one stream type, with flag written as 1 or 0.
 */
public class ChangeStreamEvent extends AbsEvent {
    private String localUid;
    private String callId;
    private int streamType;
    private boolean flag;
    private long timestamp;

    // not written by extraJson; each event builds its own stream level object there
    private static  c_2 streamLevelInfo = new c_2();


    public ChangeStreamEvent(boolean flag, int type){
        this.callId = String.valueOf(EngineInfo.cid);
        this.flag = flag;
        this.streamType = type;
        this.localUid = String.valueOf(EngineInfo.uid);
        this.timestamp = System.currentTimeMillis();
    }

    @Override
    public void extraJson(c_2 jsonObject) throws b_2 {
        jsonObject.F("uid", localUid);
        jsonObject.F("cid", callId);
        // The key is the stream type as a decimal string, e.g. type 2 with flag true gives "2" →
        // 1. Each event reports only its own entry.
        c_2 streamLevelInfo = new c_2();
        streamLevelInfo.D(""+streamType, flag ? 1 : 0);
        jsonObject.F("stream_level",streamLevelInfo);
        jsonObject.E("time",timestamp);

    }

    @Override
    public Class reportClass() {
        return CycleEventReporter.class;
    }
}
