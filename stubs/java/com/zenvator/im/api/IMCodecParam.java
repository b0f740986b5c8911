/*
 * Stand-in for the native IM engine's video codec parameters (see IMApi).
 */
package com.zenvator.im.api;

public class IMCodecParam {
    private IM_SUPPORTED_CODECS codec;
    private int width;
    private int height;
    private int fps;
    private int kbps;

    public void setCodec(IM_SUPPORTED_CODECS codec) {
        this.codec = codec;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public void setKbps(int kbps) {
        this.kbps = kbps;
    }
}
