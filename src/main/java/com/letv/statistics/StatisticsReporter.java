/*
 * Reports the lifecycle of one live push stream to a statistics server and uploads the local log
 * file. One StatisticsData object is shared by every event. sendStart fills in the stream and
 * device fields, while sendRun, sendHeartbeat, sendStop and sendEnd change the event name and
 * their own fields. Each send wraps the data in a new task with its matching callback. Fields are
 * never cleared, so values set by an earlier event appear again in later reports, and sendStart
 * must run first for them to carry stream details. The static LogUploadInfo and debug flag serve
 * the log upload path, which reuses what the latest sendStart recorded.
 */
package com.letv.statistics;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.letv.recorder.callback.RecordCallback;
import com.letv.recorder.config.CameraSettings;
import com.letv.recorder.log.ConnectionUtils;
import com.letv.recorder.log.DeviceInfo;
import com.letv.recorder.log.HashUtils;
import com.letv.recorder.log.LogMode;
import com.letv.recorder.log.Logger;
import com.letv.sdk.statistics.task.EndTask;
import com.letv.sdk.statistics.task.HeartbeatTask;
import com.letv.sdk.statistics.task.RunTask;
import com.letv.sdk.statistics.task.StartTask;
import com.letv.sdk.statistics.task.StopTask;
import com.letv.sdk.statistics.upload.LogUploadInfo;
import com.letv.sdk.statistics.upload.LogUploader;

import java.util.Date;

public final class StatisticsReporter {
    private Context context;

    private StartTask startSender;
    private RunTask runSender;
    private HeartbeatTask heartbeatSender;

    private StopTask stopSender;
    private EndTask endSender;

    /**
     * Wall-clock ms of the latest sendRun; sendHeartbeat subtracts it to get runDuration, and it
     * stays 0 until the first sendRun.
     */
    private long lastRunTime = 0L;

    /**
     * A single mutable record that every event reuses: each send changes some fields and then
     * sends the whole object again.
     */
    private StatisticsData data;
    /**
     * Static, so it is shared by all reporters; sendStart replaces it with a fresh instance
     * holding URL, domain, stream name and live type, and uploadLocalLog adds the device fields to
     * it.
     */
    private static LogUploadInfo statisticsData = new LogUploadInfo();
    /**
     * Set by setDebugMode; retryUpload does nothing while it is false.
     */
    private static boolean enabled = false;

    public StatisticsReporter(Context context) {
        this.context = context;
        data = new StatisticsData();
        lastRunTime = 0L;
    }

    /**
     * Starts an asynchronous upload of the file at Logger.getLogFilePath() and returns the URL
     * stored by the latest sendStart, or an empty string when there is no log path; the final
     * outcome reaches callback through UploadCallback.
     */
    public static String uploadLocalLog(RecordCallback callback){
        Logger.info("上传本地日志文件");
        // With no log path the failure is reported at once as code -1, or only logged when
        // callback is null.
        if(TextUtils.isEmpty(Logger.getLogFilePath())) {
            Logger.error("没有本地日志文件:" + Logger.getLogFilePath());
            if (callback == null) {
                Logger.error("callback 为空？不需要知道文件是否上传成功？");
                return "";
            }
            callback.onFailure(-1, "没有本地日志文件:" + Logger.getLogFilePath());
            return "";
        }
        statisticsData.setUuid(DeviceInfo.getDeviceId());
        statisticsData.setTime(System.currentTimeMillis());
        statisticsData.setVersion(DeviceInfo.getVersion());
        statisticsData.setState(DeviceInfo.getState());
        statisticsData.setPackageName(DeviceInfo.getPackageName());
        statisticsData.setStatus(DeviceInfo.getStatus());
        statisticsData.setOsVersion("Android" + DeviceInfo.getOsVersion());
        statisticsData.setLogFilePath(Logger.getLogFilePath());
        LogUploader logUploader = new LogUploader(statisticsData);
        logUploader.setRequestType(2);
        logUploader.setCallback(new UploadCallback(callback));
        // Sets the uploading flag before the upload starts; UploadCallback clears it when any
        // response arrives.
        Logger.setUploading(true);
        logUploader.upload();
        return  statisticsData.getUrl();

    }
    /**
     * Sends the local log again, but only in debug mode and with no callback, so the result is
     * only logged.
     */
    public static void retryUpload() {
        if(StatisticsReporter.enabled){
            uploadLocalLog(null);
        }

    }

    public static void setDebugMode(boolean flag){
        StatisticsReporter.enabled = flag;
    }





    /**
     * Only the event name and the time change; every other field keeps the value from the last
     * report.
     */
    public final synchronized void sendEnd() {
        data.setEvent("end");
        data.setTime(new Date().getTime());
        endSender = new EndTask(data);
        endSender.setRequestType(0);
        Logger.debug(LogMode.KLogConsoleOnly, "Statistics", "发送end状态" + data.toString());
        endSender.setCallback(new EndCallback(this));
        endSender.execute();
    }

    /**
     * Copies the counters and bit rates into data, stamps the time and sets runDuration to now
     * minus lastRunTime. For example, a heartbeat 30000 ms after sendRun reports 30000, but before
     * any sendRun it reports the full epoch time, because lastRunTime is still 0.
     */
    public final synchronized void sendHeartbeat(int videoOutputBits,
                                                 int audioOutputBits, int fps,
                                                 long audioSendCount, long totaolAudioSendCount,
                                                 long videoSendCount, long totaolVideoSendCount,
                                                 long totaolSendCount, int sendCacheSize, int sendByteSize) {

        this.data.setEvent("heartbeat");
        this.data.setVideoOutputBits(videoOutputBits);
        this.data.setAudioOutputBits(audioOutputBits);
        this.data.setFps(fps);
        this.data.setAudioSendCount(audioSendCount);
        // The same audioSendCount value goes into both the send count and the packet count fields.
        this.data.setAudioPacketCount(audioSendCount);
        this.data.setTotalAudioSendCount(totaolAudioSendCount);
        this.data.setVideoSendCount(videoSendCount);
        this.data.setTotalVideoSendCount(totaolVideoSendCount);
        this.data.setTotalSendCount(totaolSendCount);
        this.data.setSendCacheSize(sendCacheSize);//发送缓冲区大小
        this.data.setSendByteSize(sendByteSize);//发送的数据字节流的大小
        this.data.setTime(new Date().getTime());
        this.data.setRunDuration(new Date().getTime() - lastRunTime);
        this.data.setNetworkType(ConnectionUtils.getNetworkType(this.context));
        this.data.setSignalState(ConnectionUtils.getSignalState(this.context));
        Logger.debug(LogMode.KLogConsoleOnly, "Statistics", "发送heartbeat状态" + this.data.toString());

        heartbeatSender = new HeartbeatTask(this.data);
        heartbeatSender.setRequestType(0);
        heartbeatSender.setCallback(new HeartbeatCallback(this));
        heartbeatSender.execute();
    }

    /**
     * Records the push error code and server IP, then measures connectTime as the gap since the
     * previous time stamp in data (normally the one set by sendStart), then stamps a new time and
     * lastRunTime.
     */
    public final synchronized void sendRun(int errorCode, String serverIp, int connectCount, String error) {
        data.setEvent("run");
        data.setErrorCode(errorCode);//推流错误状态
        data.setServerIp(serverIp);//上一次推流服务器ip
        // With zero reconnects the reconnect fields are left as they were, so values from an
        // earlier sendRun stay in this report.
        if (connectCount != 0) {
            data.setReconnectCount(String.valueOf(connectCount));//重连次数
            data.setReconnectError(error);
        }
        // Must run before setTime below because it reads the previous stamp; for example, a start
        // stamped at 1000 and a run at 1800 give 800.
        data.setConnectTime(new Date().getTime() - data.getTime());//推流服务器连接速度
        data.setTime(new Date().getTime());
        data.setNetworkType(ConnectionUtils.getNetworkType(context));
        // Starts the interval that later heartbeats report as runDuration.
        lastRunTime = new Date().getTime();
        Logger.debug(LogMode.KLogConsoleOnly, "Statistics", "发送Run状态" + data.toString());
        runSender = new RunTask(data);
        runSender.setRequestType(0);
        runSender.setCallback(new RunCallback(this));
        runSender.execute();
    }


    /**
     * Parses publishUrl into domain, app name and stream name, hashes a new uuid, fills in the
     * device and camera fields and sends the start event; it also replaces the static upload info
     * that uploadLocalLog reads.
     */
    public final void sendStart(String publishUrl, CameraSettings MFmt, boolean isMobileLive) {
        this.statisticsData = new LogUploadInfo();
        this.data.setUrl(Uri.encode(publishUrl));//推流地址
        this.statisticsData.setUrl(Uri.encode(publishUrl));
        // The query string is cut off and the rest is split on slashes. For example, scheme,
        // empty, host h and path a/b/c give [scheme:, "", h, a, b, c], so the domain is h, the app
        // name a/b and the stream name c.
        String[] publistUrlSplit = publishUrl.split("\\?")[0].split("/");
        // Four parts are the minimum for a host plus one path segment; shorter URLs leave domain,
        // app name and stream name unset and only log an exception.
        if(publistUrlSplit!=null && publistUrlSplit.length>=4){
            this.data.setDomain(publistUrlSplit[2]);
            this.statisticsData.setDomain(publistUrlSplit[2]);
            // With exactly four parts, the single path segment serves as both the app name and the
            // stream name.
            if (publistUrlSplit.length == 4) {
                this.data.setAppName(publistUrlSplit[3]);
            } else {
                // everything between the domain and the stream name forms the app name
                String appname = "";
                for (int i = 3; i < publistUrlSplit.length - 1; i++) {
                    appname = appname + publistUrlSplit[i] + "/";
                }
                // Removes the trailing slash the loop leaves; the loop runs at least once here
                // because there are at least five parts.
                appname = appname.substring(0, appname.length() - 1);
                this.data.setAppName(appname);
            }
            this.data.setStreamName(publistUrlSplit[publistUrlSplit.length - 1]);
            this.statisticsData.setStreamName(publistUrlSplit[publistUrlSplit.length - 1]);
        }else{
            Logger.logException("推流地址有问题",null);
        }
        // Mixes domain, stream name, device tag and the current ms time before hashing, so each
        // start gets a new uuid.
        String uuid = this.data.getDomain() + this.data.getStreamName() + DeviceInfo.getDeviceTag() + new Date().getTime();
        this.data.setUuid(HashUtils.hash(uuid));
        this.data.setTime(new Date().getTime());//获取当前的时间
        this.data.setDeviceId(DeviceInfo.getDeviceId());//设备唯一标识
        if (isMobileLive) {
            this.data.setLiveType("移动直播");
            statisticsData.setLiveType("移动直播");
        } else {
            this.data.setLiveType("标准直播");
            statisticsData.setLiveType("标准直播");
        }
        this.data.setVersion(DeviceInfo.getVersion());
        this.data.setEvent("start");
        this.data.setState(DeviceInfo.getState());
        this.data.setPackageName(DeviceInfo.getPackageName());
        this.data.setStatus(DeviceInfo.getStatus());
        this.data.setOsVersion("Android" + DeviceInfo.getOsVersion());
        this.data.setResolution(MFmt.getWidth() + "*" + MFmt.getHeight());//分辨率
        this.data.setVideoBitrate((long) MFmt.getVideoBitrate());//视频码率
        this.data.initLocalLog();
        Logger.debug(LogMode.KLogConsoleOnly, "Statistics", "发送Start状态:" + this.data.toString());
        startSender = new StartTask(this.data);
        startSender.setRequestType(0);
        startSender.setCallback(new StartCallback(this));//返回发送的相关状态
        startSender.execute();//执行上报
    }

    /**
     * The stop status is reported as 0 for success and 1 for failure.
     */
    public final synchronized void sendStop(boolean success) {
        data.setEvent("stop");
        if (success) {
            data.setStopStatus(0);
        } else {
            data.setStopStatus(1);
        }
        data.setTime(new Date().getTime());

        Logger.debug(LogMode.KLogConsoleOnly, "Statistics", "发送Stop状态" + data.toString());
        stopSender = new StopTask(this.data);
        stopSender.setRequestType(0);
        stopSender.setCallback(new StopCallback(this));
        stopSender.execute();
    }

}
