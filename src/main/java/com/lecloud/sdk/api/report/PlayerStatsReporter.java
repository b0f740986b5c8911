/*
 * Sends player statistics through three background tasks: an init report, a play-start report and
 * action reports. Each report merges the shared common params from StatsConfig with the uuid
 * inherited from StatsReporter. Every report is skipped while the player says it is playing a
 * third-party URL, the only case ThirdUrlStatsReporter reports. acParams and playParams persist
 * between calls, so keys added through putParam or putConcurrentParam go out with later reports
 * until reset clears them.
 */
package com.lecloud.sdk.api.report;

import android.content.Context;
import android.text.TextUtils;

import com.lecloud.sdk.api.stats.StatsConfig;
import com.lecloud.sdk.api.stats.task.AcStatsTask;
import com.lecloud.sdk.api.stats.task.PlayStatsTask;
import com.lecloud.sdk.api.stats.task.StatsTask;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlayerStatsReporter extends StatsReporter {

    private Map<String,String> acParams;
	private Map<String,String> playParams;
	private String statsUrl;
	
	public PlayerStatsReporter(Context context) {
		this.context = context;
		acParams = new HashMap<String,String>();
		playParams = new HashMap<String,String>();
	}
	
	public void reportPlayStart() {
		if(player != null && player.getIsThirdUrlPlay()){
			return;
		}
		PlayStatsTask playTask = new PlayStatsTask(context);
		if (!TextUtils.isEmpty(statsUrl)) {
			playTask.setUrl(statsUrl);
		}
		// Common params are merged after any keys set by putConcurrentParam, so a key that is also
		// in StatsConfig overwrites the caller's value; uuid, et and stime are written last and
		// always win.
		playParams.putAll(buildCommonParams());

		playParams.put("uuid", uuid);
		playParams.put("et", "pl");
		// stime is the wall-clock time in milliseconds, sent as a decimal string.
		playParams.put("stime", System.currentTimeMillis()+"");
		playTask.setParams(playParams);
		playTask.executeOnPoolExecutor();
	}
	
	protected Map<String,String> buildCommonParams() {
		return StatsConfig.INSTANCE.getStatsParams();
	}

	@Override
	public void putParam(String key, String value) {
		if(acParams == null){
			acParams = new HashMap<String,String>();
		}
	    acParams.put(key, value);
	}

	@Override
	public void putConcurrentParam(String key, String value) {
		if(playParams == null){
			playParams = new ConcurrentHashMap<String,String>();
		}
		playParams.put(key, value);
	}
	
	public void reportInit(Map params) {
		if(player != null && player.getIsThirdUrlPlay()){
			return;
		}
		StatsTask statsTask = new StatsTask(context);
		if (!TextUtils.isEmpty(statsUrl)) {
			statsTask.setUrl(statsUrl);
		}
		// A null map is replaced with an empty one; a supplied map is filled in place, so
		// afterwards the caller's map also holds the common params and uuid.
		if(params==null){
			params = new HashMap();
		}
		params.putAll(buildCommonParams());
		params.put("uuid", uuid);
		statsTask.setParams(params);
		statsTask.executeOnPoolExecutor();
	}
	
	@Override
	public void reset() {
		super.reset();
		// Both maps are created in the constructor, so clearing them here does not need a null
		// check.
		acParams.clear();
		playParams.clear();
	}
	
	public synchronized void reportAc() {
		if(player != null && player.getIsThirdUrlPlay()){
			return;
		}
		AcStatsTask acTask = new AcStatsTask(context);
		acParams.put("ac", action);
		if (!TextUtils.isEmpty(statsUrl)) {
			acTask.setUrl(statsUrl);
		}
		acParams.putAll(buildCommonParams());
		
		StringBuilder sb = new StringBuilder();
		sb.append("Ac==").append(action);
		// The position is in milliseconds and is sent in whole seconds, so 65400 ms becomes prg
		// "65"; no player or a non-positive position gives "0".
		long playPosition = player != null ? player.getPlayPosition() : 0;
		int seconds = (int) (playPosition > 0 ? playPosition / 1000 : 0);
		acParams.put("prg", String.valueOf(seconds));
		acParams.put("uuid", uuid);
		acTask.setParams(acParams);
		acTask.executeOnPoolExecutor();
	}
}
