/*
 * Lazily creates one shared ClientInfo behind a synchronized getter, holding fixed client labels;
 * only the client type "android-app" can be read from outside.
 */
package com.lecloud.sdk.api.util;

public class ClientInfo {

	private static ClientInfo instance;

	private String clientType;
	private String sourceFlag;

	private ClientInfo() {
		sourceFlag = "0";
		clientType = "android-app";
	}

	public static synchronized ClientInfo getInstance() {
		if (instance == null) {
			instance = new ClientInfo();
		}
		return instance;
	}

	public String getClientType() {
		return clientType;
	}
}
