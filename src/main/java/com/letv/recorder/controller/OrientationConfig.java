package com.letv.recorder.controller;

import com.letv.statistics.StatisticsReporter;

/**
 *         类描述：摄像头的控制参数的设置
 */
public class OrientationConfig {


    /**
     * Defaults to portrait. The setter returns this so calls can be chained.
     */
    private boolean horizontal = false; //初始化为竖屏推流

    public OrientationConfig setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
        return this;
    }

    /**
     * 是否横屏推流
     */
    public boolean isHorizontal() {
        return horizontal;
    }

    /** Nothing is derived from the orientation to bring up to date before a publish. */
    public void update() {
    }

    public void setMirror(boolean value) {
        StatisticsReporter.setDebugMode(value);
    }

}
