/*
 * Machine-position publisher kept as a process-wide singleton in the inherited static instance.
 * setCredentials stores account data in static fields, and setVideoConfig(listener) then sends it
 * through a MachineClient request whose result goes to a MachineCallback. selectMachine reads
 * machineInfo, which this class only clears, and sets the push URL from the chosen entry.
 * stopPublish and destroy cancel any pending request and drop the machine info; destroy also wipes
 * the credentials.
 */
package com.letv.recorder.controller;

import android.text.TextUtils;

import com.letv.cloud.api.client.MachineClient;
import com.letv.recorder.bean.LiveInfo;
import com.letv.recorder.bean.MachineInfo;
import com.letv.recorder.callback.ResultListener;
import com.letv.recorder.log.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 类描述：乐视云机位直播
 */
public class MachinePublisher extends BasePublisher {

    /**
     * 获得云机位推流实例
     *
     * @return
     */
    public static MachinePublisher getInstance() {
        // An instance of another publisher class is only dereferenced here, not destroyed, and
        // this check runs outside the lock.
        if (null != instance && !(instance instanceof MachinePublisher)) { // 意味着前面已经使用了非云机位直播枢纽实例,而现在需要使用云机位直播枢纽
            Logger.error("程序错误....，这里不合理的逻辑需要优化它");
            instance = null;
        }
        if (null == instance) {
            // Double-checked creation; the static instance is volatile, so a thread that finds it
            // set sees a fully built object.
            synchronized (MachinePublisher.class) {
                if (null == instance) {
                    instance = new MachinePublisher();
                    // Set only when a new instance is created, so every later publish starts the
                    // engine in non-mobile mode.
                    mobileLive = false;
                }
            }
        }
        return (MachinePublisher) instance;
    }

    /**
     * 初始化云集位类型（这里传递到为每一个要使用云机位直播的类提供这些参数）
     *
     * @param userId
     * @param userSecretKey
     */
    public static void setCredentials(String aId, String userId, String userSecretKey) {
        MachinePublisher.userId = userId;
        MachinePublisher.secretKey = userSecretKey;
        activityId = aId;
    }

    /**
     * 获取云机位信息
     *
     * @param listener
     */
    public void setVideoConfig(final ResultListener<ArrayList<LiveInfo>> listener) {
        // If any of the three is empty, only an error is logged and the listener is never called.
        if (TextUtils.isEmpty(activityId) || TextUtils.isEmpty(userId) || TextUtils.isEmpty(secretKey)) {
            Logger.error("请注意你是否调用过LetvPublisher.init()方法？？");
        } else {
            Logger.info("handleMachine,活动ID:" + activityId);
            Logger.info("handleMachine,用户ID:" + userId);
            Logger.info("handleMachine,secretKey:******");
            Logger.info("handleMachine,时间:" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            // Each call makes a new client; one stored earlier is replaced without being cancelled
            // here.
            machineClient = new MachineClient();
            machineClient.requestMachineInfo(userId, secretKey, activityId, new MachineCallback(this, listener));
        }
    }

    /**
     * 选择机位号
     *
     * @param index
     * @return boolean:true/false
     */
    public boolean selectMachine(int index) {
        // The index is zero-based: out of range throws IndexOutOfBoundsException, and null
        // machineInfo throws NullPointerException. The log shows index + 1.
        LiveInfo liveInfo = machineInfo.livesInfos.get(index);
        boolean selected = false;
        // Only status 0 is accepted; any other leaves the push URL unchanged and returns false.
        if (liveInfo.status == 0) {
            setPushUrl(liveInfo.pushUrl);
            selected = true;
        }
        Logger.info("选择机位，当前选择机位：" + (index + 1) + ";选择机位" + ((selected) ? "成功" : "失败"));
        return selected;
    }

    @Override
    public void stopPublish() {
        // The base stop returns early when nothing is publishing, but the request is still
        // cancelled below.
        super.stopPublish();
        if (machineClient != null) {
            machineClient.cancel();
            machineClient = null;
        }
        if (machineInfo != null) {
            machineInfo = null;
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (machineClient != null) {
            machineClient.cancel();
            machineClient = null;
        }
        if (machineInfo != null) {
            machineInfo = null;
        }
        activityId = null;
        userId = null;
        secretKey = null;
        instance = null;
    }

    /**
     * Static, so the credentials outlive any one instance until destroy clears them.
     */
    private static String activityId; // 活动ID(缓存)
    private static String userId; // 乐视云后台账号(缓存)
    private static String secretKey; // 乐视云后台账号的验证key(缓存)
    MachineInfo machineInfo;
    private MachineClient machineClient;
}
