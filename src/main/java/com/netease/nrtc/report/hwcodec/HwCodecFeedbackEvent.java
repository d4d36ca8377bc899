/*
 * Reports hardware codec feedback counts for a call. The constructor copies a decoder count map
 * keyed by long ids and an encoder count map keyed by int types into fresh sparse arrays, so later
 * changes to the caller's maps do not alter the event, and it stamps the current time. extraJson
 * writes the local uid, call id and time, then one array for each non-empty map, where each entry
 * holds the key and its fb_count.
 */
package com.netease.nrtc.report.hwcodec;

import android.util.LongSparseArray;
import android.util.SparseArray;

import com.netease.nrtc.engine.impl.EngineInfo;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import f.b.a_2;
import f.b.b_2;
import f.b.c_2;

public class HwCodecFeedbackEvent extends AbsEvent {

    private String callId;
    private LongSparseArray<Integer> decFeedbackCounts;
    private SparseArray<Integer> encFeedbackCounts;
    private long timestamp;


    public HwCodecFeedbackEvent(long cid, LongSparseArray<Integer> decFeedbackCounts, SparseArray<Integer> encFeedbackCounts){
        this.callId = String.valueOf(cid);
        this.decFeedbackCounts = new LongSparseArray<>();
        // A null or empty source leaves the copy empty, and extraJson then omits hw_dec_fb.
        if(decFeedbackCounts!= null&& decFeedbackCounts.size()>0){
            for(int i =0;i<decFeedbackCounts.size();i++){
                // Each value must be non-null, since intValue is called on it while copying.
                this.decFeedbackCounts.put(decFeedbackCounts.keyAt(i), decFeedbackCounts.valueAt(i).intValue());
            }
        }
        this.encFeedbackCounts = new SparseArray<>();
        if(encFeedbackCounts!= null && encFeedbackCounts.size()>0){
            for(int i =0; i < encFeedbackCounts.size();i++){
                this.encFeedbackCounts.put(encFeedbackCounts.keyAt(i), encFeedbackCounts.valueAt(i).intValue());
            }
        }
        this.timestamp = System.currentTimeMillis();
    }

    @Override
    public void extraJson(c_2 jsonObject) throws b_2 {
        jsonObject.E("uid", EngineInfo.uid);
        jsonObject.F("cid", callId);
        jsonObject.E("time", timestamp);
        // After construction the map is never null; the size check drops the key entirely when
        // there were no counts instead of writing an empty array.
        if (decFeedbackCounts != null && decFeedbackCounts.size() > 0) {
            a_2 decFeedbackJsonArray = new a_2();
            for (int i = 0; i < decFeedbackCounts.size(); i++) {
                c_2 decFeedbackJson = new c_2();
                // Decoder entries put their key under uid, while encoder entries below use type; a
                // decoder map {42→3} yields one entry with uid 42 and fb_count 3.
                decFeedbackJson.E("uid", decFeedbackCounts.keyAt(i));
                decFeedbackJson.F("fb_count", decFeedbackCounts.valueAt(i));
                decFeedbackJsonArray.v(decFeedbackJson);
            }
            jsonObject.F("hw_dec_fb", decFeedbackJsonArray);
        }
        if (encFeedbackCounts != null && encFeedbackCounts.size() > 0) {
            a_2 encFeedbackJsonArray = new a_2();
            for (int i = 0; i < encFeedbackCounts.size(); i++) {
                c_2 encFeedbackJson = new c_2();
                encFeedbackJson.D("type", encFeedbackCounts.keyAt(i));
                encFeedbackJson.F("fb_count", encFeedbackCounts.valueAt(i));
                encFeedbackJsonArray.v(encFeedbackJson);
            }
            jsonObject.F("hw_enc_fb", encFeedbackJsonArray);
        }
    }

    @Override
    public Class reportClass() {
        return CycleEventReporter.class;
    }
}
