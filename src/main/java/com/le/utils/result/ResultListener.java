package com.le.utils.result;

import com.le.utils.log.LogLevel;

/** Receives the streaming layer's results and messages. */
public interface ResultListener {
	void onResult(LogLevel level, String msg);
}
