/*
 * Statistics request for a push's start report; buildParams passes withFields the device, live
 * type, OS version, resolution and video bitrate keys, plus the logfile key that
 * StatisticsData.initLocalLog fills.
 */
package com.letv.sdk.statistics.task;

import com.letv.statistics.StatisticsData;
import com.letv.statistics.StatisticsRequest;

import java.util.Map;

/** The push's start report. */
public class StartTask extends StatisticsRequest {

    public StartTask(StatisticsData data) {
        super(data);
    }

    @Override
    protected Map<String, String> buildParams(Map<String, String> paramMap) {
        return withFields(paramMap, "deviceid", "livetype", "osver", "resolution", "vbitrate", "logfile");
    }
}
