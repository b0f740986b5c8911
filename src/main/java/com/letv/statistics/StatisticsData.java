/*
 * Holds the values that one push report carries. Each setter turns its argument into text and
 * stores it under the query key that a report task asks for by name. A setter's key must therefore
 * match the names that the task classes pass to withFields, for example "stopstatus" for StopTask.
 * The time stamp is kept outside that map, and toString prints both.
 */
package com.letv.statistics;

import com.letv.recorder.log.Logger;

import java.util.Map;
import java.util.TreeMap;

/**
 * What the push statistics report, kept under the names of the report's query. The common
 * fields have getters; the events' own fields are read by name.
 */
public class StatisticsData {
    /**
     * A TreeMap keeps the keys sorted, so toString lists them in alphabetical order; a key set to
     * null stays in the map with a null value.
     */
    private final Map<String, String> values = new TreeMap<String, String>();
    /**
     * Not stored in values, so get never returns it and it appears in toString only as the leading
     * time= part.
     */
    private long time;

    /**
     * Numbers become decimal text, so setFps(25) stores "25"; a null stays null and does not
     * become the text "null".
     */
    private void put(String key, Object value) {
        values.put(key, value == null ? null : String.valueOf(value));
    }

    /**
     * Returns null both for a key that was never set and for one that was set to null.
     */
    public String get(String key) {
        return values.get(key);
    }

    public void setEvent(String event) { put("event", event); }
    public void setTime(long time) { this.time = time; }
    public long getTime() { return time; }
    public void setVideoOutputBits(int bits) { put("vbits", bits); }
    public void setAudioOutputBits(int bits) { put("abits", bits); }
    public void setFps(int fps) { put("fps", fps); }
    public void setAudioSendCount(long count) { put("asend", count); }
    public void setAudioPacketCount(long count) { put("apacket", count); }
    public void setTotalAudioSendCount(long count) { put("atotal", count); }
    public void setVideoSendCount(long count) { put("vsend", count); }
    public void setTotalVideoSendCount(long count) { put("vtotal", count); }
    public void setTotalSendCount(long count) { put("total", count); }
    public void setSendCacheSize(int size) { put("cache", size); }
    public void setSendByteSize(int size) { put("bytes", size); }
    public void setRunDuration(long duration) { put("runduration", duration); }
    public void setNetworkType(String type) { put("nettype", type); }
    public void setSignalState(String state) { put("signal", state); }
    public void setErrorCode(int code) { put("errcode", code); }
    public void setServerIp(String ip) { put("serverip", ip); }
    /**
     * Takes text, unlike the other counters, so the value is stored exactly as given.
     */
    public void setReconnectCount(String count) { put("reconnectcount", count); }
    public void setReconnectError(String error) { put("reconnecterror", error); }
    public void setConnectTime(long time) { put("connecttime", time); }
    public void setUrl(String url) { put("url", url); }
    public String getUrl() { return get("url"); }
    public void setDomain(String domain) { put("domain", domain); }
    public String getDomain() { return get("domain"); }
    public void setAppName(String appName) { put("appname", appName); }
    public String getAppName() { return get("appname"); }
    public void setStreamName(String streamName) { put("streamname", streamName); }
    public String getStreamName() { return get("streamname"); }
    public void setUuid(String uuid) { put("uuid", uuid); }
    public String getUuid() { return get("uuid"); }
    public void setDeviceId(String deviceId) { put("deviceid", deviceId); }
    public void setLiveType(String liveType) { put("livetype", liveType); }
    public void setVersion(String version) { put("ver", version); }
    public String getVersion() { return get("ver"); }
    public void setState(String state) { put("state", state); }
    public String getState() { return get("state"); }
    public void setPackageName(String packageName) { put("package", packageName); }
    public String getPackageName() { return get("package"); }
    public void setStatus(String status) { put("status", status); }
    public String getStatus() { return get("status"); }
    public void setOsVersion(String osVersion) { put("osver", osVersion); }
    public void setResolution(String resolution) { put("resolution", resolution); }
    public void setVideoBitrate(long bitrate) { put("vbitrate", bitrate); }
    public void setStopStatus(int status) { put("stopstatus", status); }

    /** Names the local log file that the reports of this push go with. */
    public void initLocalLog() {
        // The path is read once, when this runs, and stored under the logfile key that StartTask
        // asks for.
        put("logfile", Logger.getLogFilePath());
    }

    @Override
    public String toString() {
        // Example: time 100 with only fps 25 set gives "time=100 {fps=25}".
        return "time=" + time + " " + values;
    }
}
