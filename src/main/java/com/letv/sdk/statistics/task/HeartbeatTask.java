/*
 * Statistics request for a push's heartbeat report; buildParams passes withFields the bitrate,
 * frame rate, send counter, cache, byte, run time, network and signal keys that StatisticsData
 * stores.
 */
package com.letv.sdk.statistics.task;

import com.letv.statistics.StatisticsData;
import com.letv.statistics.StatisticsRequest;

import java.util.Map;

/** The push's heartbeat report. */
public class HeartbeatTask extends StatisticsRequest {

    public HeartbeatTask(StatisticsData data) {
        super(data);
    }

    @Override
    protected Map<String, String> buildParams(Map<String, String> paramMap) {
        return withFields(paramMap, "vbits", "abits", "fps", "asend", "apacket", "atotal", "vsend", "vtotal", "total", "cache", "bytes", "runduration", "nettype", "signal");
    }
}
