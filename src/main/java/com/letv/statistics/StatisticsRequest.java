/*
 * Base HTTP request for the statistics events. Every request goes to one fixed http endpoint and
 * carries ten common stream and device fields taken from the shared StatisticsData. getParams puts
 * those fields into a map and then hands it to the subclass's buildParams, which adds the
 * event-specific fields, for example through withFields. processResponse logs the request URL and
 * returns the response unchanged.
 */
package com.letv.statistics;

import android.net.Uri;

import com.common.net.http.request.HttpRequest;
import com.letv.recorder.log.LogMode;
import com.letv.recorder.log.Logger;

import java.util.HashMap;
import java.util.Map;

public abstract class StatisticsRequest extends HttpRequest{
    protected StatisticsData statisticsData;

    public StatisticsRequest(StatisticsData stData)
    {
        this.statisticsData = stData;
    }

    @Override
    public final Object processResponse(Object obj) {
        Logger.debug(LogMode.KLogFileOnly, "StatisticsRequest", "日志上报地址:" + getUrl());
        return obj;
    }

    /**
     * Receives the map that already holds the common fields and returns the map to send; returning
     * a different map drops those fields.
     */
    protected abstract Map<String, String> buildParams(Map<String, String> paramMap);

    /** Adds the event's name and the named fields of the data to the parameters. */
    protected final Map<String, String> withFields(Map<String, String> paramMap, String... keys) {
        // Each request carries the event name, and every listed key is copied under the same name
        // through StatisticsData.get, so the keys must be names that get understands.
        paramMap.put("event", statisticsData.get("event"));
        for (String key : keys) {
            paramMap.put(key, statisticsData.get(key));
        }
        return paramMap;
    }

    @Override
    public final Uri.Builder getUriBuilder() {
        Uri.Builder localBuilder = new Uri.Builder();
        localBuilder.scheme("http");
        localBuilder.authority("log.cdn.example");
        localBuilder.path("/sdk/tl/");

        return localBuilder;
    }

    @Override
    public final Map<String, String> getParams() {
        Map<String, String> localHashMap = new HashMap<String, String>();
        localHashMap.put("url", this.statisticsData.getUrl());
        localHashMap.put("domain", this.statisticsData.getDomain());
        localHashMap.put("appname", this.statisticsData.getAppName());
        localHashMap.put("streamname", this.statisticsData.getStreamName());
        localHashMap.put("uuid", this.statisticsData.getUuid());
        // The time is sent as decimal epoch milliseconds.
        localHashMap.put("time", String.valueOf(this.statisticsData.getTime()));
        localHashMap.put("ver", this.statisticsData.getVersion());
        localHashMap.put("state", this.statisticsData.getState());
        localHashMap.put("package", this.statisticsData.getPackageName());
        localHashMap.put("status", this.statisticsData.getStatus());

        return buildParams(localHashMap);
    }

}
