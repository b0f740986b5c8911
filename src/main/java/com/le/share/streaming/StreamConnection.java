/*
 * Contract for a link that can connect, disconnect and report its connection state.
 */
package com.le.share.streaming;

import java.io.IOException;

public abstract interface StreamConnection {

	public abstract void connect() throws IOException;

	public abstract void disconnect();

	public abstract boolean isConnected();

}
