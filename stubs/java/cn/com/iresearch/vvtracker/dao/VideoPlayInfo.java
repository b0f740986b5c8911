/*
 * Stand-in for the iResearch video-play tracker (an analytics service, not to be had): the play
 * information the player's tracking fills in.
 */
package cn.com.iresearch.vvtracker.dao;

public class VideoPlayInfo {
    private String videoId;
    private String customVal;
    private String action;
    private long videoLength;
    private long playTime;

    public void setVideoID(String videoId) {
        this.videoId = videoId;
    }

    public void setCustomVal(String customVal) {
        this.customVal = customVal;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setVideoLength(long videoLength) {
        this.videoLength = videoLength;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }
}
