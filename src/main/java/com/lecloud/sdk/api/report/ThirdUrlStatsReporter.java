/*
 * Reports playback events only for third-party URL playback, the case PlayerStatsReporter skips.
 * reportInit and reportEvent act only when the player says it is playing a third-party URL. Each
 * report starts from buildParams, which combines the inherited uuid, video type, error code and cu
 * with the source url and the host and last path segment of currentUrl. It then adds "ut" and
 * "act" and hands the map to a background task. putParam and putConcurrentParam ignore their
 * input, so callers cannot add keys here.
 */
package com.lecloud.sdk.api.report;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.lecloud.sdk.api.stats.thirdurl.task.ThirdUrlEventTask;
import com.lecloud.sdk.api.stats.thirdurl.task.ThirdUrlInitTask;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ThirdUrlStatsReporter extends StatsReporter{

	protected String url;
	protected String currentUrl;
	
	public ThirdUrlStatsReporter(Context context) {
		this.context = context;
	}
	
	/**
	 * An empty or null currentUrl returns an empty string instead of trying to parse it.
	 */
	private String parseHost() {
		if (!TextUtils.isEmpty(currentUrl)) {
			Uri uri=Uri.parse(currentUrl);  
			String host=uri.getHost(); 
			return host;
		}	
		return "";
	}

	/**
	 * The stream name is the last path segment of currentUrl, or an empty string when there is no
	 * current URL.
	 */
	private String parseStreamName() {
		if (!TextUtils.isEmpty(currentUrl)) {
			Uri uri=Uri.parse(currentUrl);
			String streamname=uri.getLastPathSegment();
			return streamname;
		}	
		return "";
	}
	
	/**
	 * Finds this app's process among the running processes by package name. The app counts as in
	 * the background unless that process has importance exactly IMPORTANCE_FOREGROUND, and also
	 * when the process is not listed at all.
	 */
	@TargetApi(3)
	public static boolean isAppInBackground(Context context) {
	    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    List<RunningAppProcessInfo> runningTaskInfo = am.getRunningAppProcesses();
	    Iterator<RunningAppProcessInfo> iterator = runningTaskInfo.iterator();
	    while (iterator.hasNext()) {
	      RunningAppProcessInfo next = iterator.next();
	      if (next.processName.equals(context.getPackageName())) {
	        return next.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
	      }
	    }
	    return true;
	  }

	public void reportEvent() {
		if (player != null && player.getIsThirdUrlPlay()) {
			Bundle bundle = new Bundle();
			// Actions not listed here send nothing. finish and end send ut "-" only while the app
			// is in the foreground. play, eblock and drag send their measured use times, and
			// eblock is reported with act "block".
			switch (action) {
				case "finish":
				case "end":
					if(!isAppInBackground(context)){
						bundle.putSerializable("ut", "-");
						bundle.putString("act", action);
						sendReport(bundle);
					}
					break;
				case "play":
					bundle.putSerializable("ut", playUseTime + "");
					bundle.putString("act", "play" );
					sendReport(bundle);
					break;
				case "eblock":
					bundle.putSerializable("ut", blockUseTime + "");
					bundle.putString("act", "block" );
					sendReport(bundle);
					break;
				case "drag":
					bundle.putSerializable("ut", getDragUseTime() + "");
					bundle.putString("act", "drag" );
					sendReport(bundle);
					break;
				case "time":
					// time reports the inherited elapsedTime as its ut value.
					bundle.putString("ut", elapsedTime + "");
					bundle.putString("act", "time" );
					sendReport(bundle);
					break;
			}
		}

	}

	/**
	 * A fresh base map is built on each call, so only ut and act come from the bundle; a key
	 * missing from the bundle puts null into the map.
	 */
	public void sendReport(Bundle bundle){
		ThirdUrlEventTask thirdurleventtask = new ThirdUrlEventTask(this.context);
		HashMap<String, String> params = buildParams();
		params.put("ut", bundle.getString("ut"));
		params.put("act", bundle.getString("act"));
		thirdurleventtask.setParams(params);
		thirdurleventtask.setParams(params);
		thirdurleventtask.executeOnPoolExecutor();
	}
	
	@Override
	public void putParam(String key, String value) {
		// do nothing
	}

	@Override
	public void putConcurrentParam(String key, String value) {
		// do nothing
	}


	/**
	 * A caller-supplied map is used without the base fields from buildParams, and ut "-" and act
	 * "init" are written into it directly.
	 */
	public void reportInit(Map params) {
		if (player != null && player.getIsThirdUrlPlay()){
			ThirdUrlInitTask initTask = new ThirdUrlInitTask(context);
			if(params==null){
				params = buildParams();
			}
			params.put("ut", "-");
			params.put("act", "init");
			initTask.setParams(params);
			initTask.executeOnPoolExecutor();
		}
	}
	
	/**
	 * All values are strings: the numeric getters are turned into text by concatenation, and url
	 * or currentUrl are put in as they are, null if never set.
	 */
	protected HashMap<String, String> buildParams(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uuid", uuid);
		params.put("url", url);
		params.put("curl", currentUrl);
		params.put("vt", getVideoType() + "");
		params.put("ec", getErrorCode() + "");
		params.put("cu", getCu());
		params.put("domain",parseHost());
		params.put("streamname",parseStreamName());
		return params;
	}
}
