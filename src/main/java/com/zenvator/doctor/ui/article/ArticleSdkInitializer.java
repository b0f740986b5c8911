/*
 * Static helpers that start the playback SDK with the application object and clear the stored
 * list-view status for a given context.
 */
package com.zenvator.doctor.ui.article;

import android.app.Application;
import android.content.Context;

import com.lecloud.sdk.SdkInitializer;
import com.zenvator.education.utils.ListViewStatusUtils;

public class ArticleSdkInitializer {
    public static void initPlayerSdk(Application application){
        //初始化播放sdk
        SdkInitializer.initialize(application);
    }

    public static void initEducationUtils(Context context){
        //清除状态
        ListViewStatusUtils.clearListViewStatus(context);
    }
}
