/*
 * Gets MachineClient's answer on the main thread, stores the positions on the publisher, and then
 * passes the list or the error on to the app's listener.
 */
package com.letv.recorder.controller;

import com.letv.recorder.bean.LiveInfo;
import com.letv.recorder.bean.MachineInfo;
import com.letv.recorder.callback.ResultListener;
import com.letv.recorder.log.Logger;

import java.util.ArrayList;

/** Keeps the machine positions the cloud answered in the publisher, and hands them on. */
public final class MachineCallback {
    final MachinePublisher publisher;
    private final ResultListener<ArrayList<LiveInfo>> listener;

    MachineCallback(MachinePublisher publisher, ResultListener<ArrayList<LiveInfo>> listener) {
        this.publisher = publisher;
        this.listener = listener;
    }

    public void onMachineInfo(MachineInfo info) {
        // Stored before the listener runs, so the listener can already read the publisher's
        // positions. MachineClient calls this only with a non-null info.
        publisher.machineInfo = info;
        Logger.info("获取机位信息成功,机位数:" + info.livesInfos.size());
        // Passes the same list the publisher now holds, not a copy.
        listener.onResult(info.livesInfos);
    }

    public void onError(int code, String msg) {
        Logger.error("获取机位信息失败:" + msg);
        listener.onFailed(code, msg);
    }
}
