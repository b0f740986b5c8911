/*
 * Stand-in for the iResearch video-play tracker (an analytics service, not to be had): the
 * members the player's tracking calls. It keeps the last action it was told of.
 */
package cn.com.iresearch.vvtracker;

import android.content.Context;

public class IRVideo {
    private static final IRVideo INSTANCE = new IRVideo();
    private String uaId;
    private String lastAction;

    public static IRVideo getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String uaId) {
        this.uaId = uaId;
    }

    /**
     * Here play and end are only recorded, and nothing is reported to the tracking service.
     */
    public void videoPlay(Context context) {
        lastAction = "play";
    }

    public void videoEnd(Context context) {
        lastAction = "end";
    }

    /** The last action told, "play" or "end". */
    public String getLastAction() {
        return lastAction;
    }
}
