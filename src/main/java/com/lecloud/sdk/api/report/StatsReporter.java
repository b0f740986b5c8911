package com.lecloud.sdk.api.report;

import android.content.Context;

/**
 * What a player's statistics reporters share: the play they report (its uuid and current
 * action), the player they ask for its position, and the times and codes of the play.
 */
public abstract class StatsReporter {

	/** The player a reporter asks. */
	public interface Player {
		boolean getIsThirdUrlPlay();

		long getPlayPosition();
	}

	protected Context context;
	protected Player player;
	protected String uuid;
	protected String action;
	protected long playUseTime;
	protected long blockUseTime;
	protected long elapsedTime;
	protected long dragUseTime;
	protected int videoType;
	protected int errorCode;
	protected String cu;

	public void setPlayer(Player player) {
		this.player = player;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public long getDragUseTime() {
		return dragUseTime;
	}

	public int getVideoType() {
		return videoType;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getCu() {
		return cu;
	}

	public void reset() {
		action = null;
		playUseTime = 0;
		blockUseTime = 0;
		elapsedTime = 0;
		dragUseTime = 0;
		errorCode = 0;
	}

	public abstract void putParam(String key, String value);

	public abstract void putConcurrentParam(String key, String value);
}
