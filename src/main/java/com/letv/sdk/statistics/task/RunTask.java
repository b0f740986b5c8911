/*
 * Statistics request for a push's run report; buildParams passes withFields the keys for error
 * code, server address, reconnect count and error, connect time and network type.
 */
package com.letv.sdk.statistics.task;

import com.letv.statistics.StatisticsData;
import com.letv.statistics.StatisticsRequest;

import java.util.Map;

/** The push's run report. */
public class RunTask extends StatisticsRequest {

    public RunTask(StatisticsData data) {
        super(data);
    }

    @Override
    protected Map<String, String> buildParams(Map<String, String> paramMap) {
        return withFields(paramMap, "errcode", "serverip", "reconnectcount", "reconnecterror", "connecttime", "nettype");
    }
}
