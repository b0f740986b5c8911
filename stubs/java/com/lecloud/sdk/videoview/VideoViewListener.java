/*
 * Stand-in for the LeCloud player SDK (a renderer, not to be had): the members the app calls. It
 * takes the data source and reports the states the screens wait for; it draws no video.
 */
package com.lecloud.sdk.videoview;

import android.os.Bundle;

import java.util.LinkedHashMap;

public interface VideoViewListener {
    void onStateResult(int event, Bundle bundle);

    String onGetVideoRateList(LinkedHashMap<String, String> rates);
}
