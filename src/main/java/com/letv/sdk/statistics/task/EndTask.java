/*
 * Statistics request for a push's end report; buildParams gives withFields the incoming parameter
 * map and no field names of its own.
 */
package com.letv.sdk.statistics.task;

import com.letv.statistics.StatisticsData;
import com.letv.statistics.StatisticsRequest;

import java.util.Map;

/** The push's end report. */
public class EndTask extends StatisticsRequest {

    public EndTask(StatisticsData data) {
        super(data);
    }

    @Override
    protected Map<String, String> buildParams(Map<String, String> paramMap) {
        return withFields(paramMap);
    }
}
