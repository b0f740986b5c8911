/*
 * Collects the values that go with an uploaded log. Every setter except setLogFilePath writes text
 * under a fixed query key in fields, and LogUploader copies that map as its parameters. The file
 * path is kept apart because it names the file to send and is not a parameter. Calling a setter
 * again replaces the earlier value.
 */
package com.letv.sdk.statistics.upload;

import java.util.HashMap;
import java.util.Map;

/** What goes with an uploaded log file: the push it belongs to and the device. */
public class LogUploadInfo {
    final Map<String, String> fields = new HashMap<String, String>();
    String logFilePath;

    public void setUuid(String uuid) { fields.put("uuid", uuid); }
    /**
     * Stored as decimal text, so 1500 becomes "1500".
     */
    public void setTime(long time) { fields.put("time", String.valueOf(time)); }
    public void setVersion(String version) { fields.put("ver", version); }
    public void setState(String state) { fields.put("state", state); }
    public void setPackageName(String packageName) { fields.put("package", packageName); }
    public void setStatus(String status) { fields.put("status", status); }
    public void setOsVersion(String osVersion) { fields.put("osver", osVersion); }
    public void setLogFilePath(String logFilePath) { this.logFilePath = logFilePath; }
    public void setUrl(String url) { fields.put("url", url); }
    public String getUrl() { return fields.get("url"); }
    public void setDomain(String domain) { fields.put("domain", domain); }
    public void setStreamName(String streamName) { fields.put("streamname", streamName); }
    public void setLiveType(String liveType) { fields.put("livetype", liveType); }
}
