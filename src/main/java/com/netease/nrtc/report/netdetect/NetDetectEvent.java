/*
 * Probes the addresses in config.detect and reports the outcome once. When there is nothing to
 * probe, startDetect dispatches an event at once with no results. Otherwise it starts
 * INetDetectEngine with a NetDetectHandler, which counts callbacks and dispatches a single event
 * when the expected number has arrived. extraJson writes the user and channel, the probe, turn and
 * proxy address sets, and the kept results.
 */
package com.netease.nrtc.report.netdetect;

import android.content.Context;

import com.netease.nrtc.EventDispatcher;
import com.netease.nrtc.engine.rawapi.INetDetectEngine;
import com.netease.nrtc.engine.rawapi.IRtcNetDetectHandler;
import com.netease.nrtc.engine.rawapi.RtcConfig;
import com.netease.nrtc.engine.rawapi.RtcNetDetectResult;
import com.netease.nrtc.internal.NEMediaEngineConfig;
import com.netease.nrtc.utility.CollectionChecks;
import com.netease.yunxin.base.utils.CollectionUtils;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.ImmediatelyEventReporter;

import f.b.a_2;
import f.b.b_2;
import f.b.c_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NetDetectEvent extends AbsEvent {

    private final RtcConfig config;
    private NEMediaEngineConfig engineConfig;
    /**
     * Null when nothing was probed, in which case extraJson omits detectres.
     */
    private List<RtcNetDetectResult> detectResults;

    private NetDetectEvent(RtcConfig config, NEMediaEngineConfig mediaEngineConfig, List<RtcNetDetectResult> detectResults){

        this.config = config;
        this.engineConfig = mediaEngineConfig;
        this.detectResults = detectResults;

    }


    public static void startDetect(Context context, RtcConfig config,String key, NEMediaEngineConfig mediaEngineConfig){
        // A null config produces no event at all.
        if(config == null){
            return;
        }
        if(CollectionChecks.isEmpty(config.detect)){
            EventDispatcher.dispatch(new NetDetectEvent(config,mediaEngineConfig,null));
        }else{
            // The same two-element set {0,1} is passed for both the address and destination
            // parameters, and its size is the factor NetDetectHandler multiplies by; three probe
            // addresses give an expected count of 6.
            Set<Integer> addrGen = CollectionUtils.newHashSet(new Integer[]{0,1});
            Set<Integer> destGen = addrGen;
            // Each call builds its own handler, so every run collects into a separate results list
            // and counters.
            INetDetectEngine.startNetDetect(context,key,new NetDetectHandler(config, mediaEngineConfig,addrGen),new HashSet(config.detect), Collections.emptySet(),destGen,0,1);
        }
    }




    /**
     * Receives one callback per probe result and holds all the state of a single run: the kept
     * results and the two counters.
     */
    private static class NetDetectHandler implements IRtcNetDetectHandler {

        private RtcConfig config;
        private NEMediaEngineConfig engineConfig;
        private List<RtcNetDetectResult> results = new ArrayList<>();

        // 主动探测任务的预期的探测结果数量
        private int expectedCount;

        // 已收到的探测结果数量(包括非 200 的结果)
        private int receivedCount;

        NetDetectHandler(RtcConfig config, NEMediaEngineConfig engineConfig, Set<Integer> addrGen){
            this.config = config;
            this.engineConfig = engineConfig;
            // Relies on config.detect being non-empty, which startDetect checks before it creates
            // the handler.
            expectedCount = config.detect.size() * addrGen.size();
        }
        @Override
        public void onDetectResult(int results, RtcNetDetectResult rtcNetDetectResult) {
            // Only code 200 results are kept, but every result counts toward expectedCount.
            receivedCount++;
            if(results == 200){
                this.results.add(rtcNetDetectResult);
            }
            // The equality holds at most once as receivedCount grows. Callbacks beyond the
            // expected count do not dispatch again, and if fewer arrive no event is sent.
            if(expectedCount == receivedCount){
                //主动探测任务已经完成
                EventDispatcher.dispatch(new NetDetectEvent(config,engineConfig,this.results));
            }
        }
    }

    @Override
    public void extraJson(c_2 jsonObject) throws b_2 {
        jsonObject.E("uid", this.config.userId);
        jsonObject.E("cid", this.config.channel);
        jsonObject.F("detectaddrs", this.config.detect);
        // Turn and proxy IPs are comma-separated strings that are split into sets, so two
        // comma-joined IPs become two entries.
        jsonObject.F("turnaddrs", CollectionUtils.splitToSet(this.engineConfig.getTurnIp(), ","));
        jsonObject.F("proxyaddrs", CollectionUtils.splitToSet(this.engineConfig.getProxyIp(), ","));
        if (!CollectionChecks.isEmpty(this.detectResults)) {
            a_2 addrsRes = new a_2();
            for (RtcNetDetectResult res : this.detectResults) {
                // Null entries in the results are skipped rather than written.
                if (res != null) {
                    addrsRes.v(res.toJsonObj());
                }
            }
            jsonObject.F("detectres", addrsRes);
        }
    }

    @Override
    public Class reportClass() {
        return ImmediatelyEventReporter.class;
    }
}
