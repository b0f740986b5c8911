/*
 * Stand-in for the native IM engine's start configuration (see IMApi).
 */
package com.zenvator.im.api;

public class IMCommonConfig {
    private String id;
    private int logLevel;
    private String userAgent;
    private int kaInterval;
    private int width;
    private int height;

    public void setId(String id) {
        this.id = id;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setKaInterval(int kaInterval) {
        this.kaInterval = kaInterval;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
