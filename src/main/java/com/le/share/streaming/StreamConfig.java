package com.le.share.streaming;

/** The session's listener. */
public interface StreamConfig {
}
