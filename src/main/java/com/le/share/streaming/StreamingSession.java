/*
 * Holds one video sink and one audio source, each used as a StreamConnection, and connects or
 * disconnects them as a pair. startSession connects source 1 (audioStream) before source 0
 * (videoStream), and undoes the audio connect if the video connect fails. Connection failures
 * become numeric error codes that are posted to the main thread and then rethrown. A dedicated
 * HandlerThread runs the polling ticker, and the main looper receives every notifier this class
 * posts.
 */
package com.le.share.streaming;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.io.IOException;
import java.net.UnknownHostException;

public final class StreamingSession {
	Handler workHandler;
	Handler mainHandler;
	private Context context;
	private long sessionId;
	private String localAddress;
	private int bufferSize = 64;
	StreamConfig streamConfig;
	private ConnectionSink videoStream = null;
	private VideoSource audioStream = null;
	
	/**
	 * A single ticker instance is used both by prepareStream and by the ticker when it reschedules
	 * itself, so every post reuses the same Runnable.
	 */
	Runnable pollTask = new SessionTicker(this);
	
	public StreamingSession() {
		long time = System.currentTimeMillis();
		HandlerThread mHandlerThread = new HandlerThread("net.majorkernelpanic.streaming.Session");
		mHandlerThread.start();
		workHandler = new Handler(mHandlerThread.getLooper());
		mainHandler = new Handler(Looper.getMainLooper());
		long i =  time/1000;
		sessionId = i << 32 & ((time - i*1000) >> 32) / 1000;
		localAddress = "127.0.0.1";
	}
	
	public final ConnectionSink getVideoStream() {
		return videoStream;
	}

	public final void setBufferSize(int size) {
		bufferSize = size;
	}

	public final void setContext(Context context) {
		this.context = context;
	}

	public final void setStreamConfig(StreamConfig config) {
		streamConfig = config;
	}

	/**
	 * Releases any previous source before replacing it, so the session holds at most one audio
	 * source at a time.
	 */
	final void setAudioStream(VideoSource source) {
		if (audioStream != null) {
			audioStream.release();
			audioStream = null;
		}
		audioStream = source;
	}

	/**
	 * Disconnects any previous sink before replacing it, the same way as setAudioStream.
	 */
	final void setVideoStream(ConnectionSink source) {
		if (videoStream != null) {
			videoStream.disconnect();
			videoStream = null;
		}
		videoStream = source;
	}

	public final void setLocalAddress(String localAddress) {
		this.localAddress = localAddress;
	}

	/**
	 * Posts the error to the main thread with its type code and the index of the failing source.
	 */
	private void reportError(int type, int source, Exception e) {
		mainHandler.post(new ErrorNotifier(this, type, source, e));
	}

	/**
	 * Source 0 selects video and any other value selects audio. A missing stream or one that is
	 * already connected returns true with no side effects.
	 */
	private boolean prepareStream(int source) throws IOException {
		StreamConnection stream;
		if (source == 0) {
			stream = videoStream;
		} else stream = audioStream;
		if (stream != null && !stream.isConnected()) {
			try {
				stream.connect();
				// Announces the connection only when the other side is absent or already up. For
				// example, if audio connects first while video exists but is down, nothing is
				// posted here; the later video connect posts it.
				if (getStream(1-source) == null || getStream(1-source).isConnected()) {
					mainHandler.post(new ConnectedNotifier(this));
				}
				// Only the first stream to connect starts the ticker, because the second one finds
				// the other side connected and skips this post, so two 500 ms loops never run at
				// once.
				if ( !(getStream(1 - source) != null && getStream(1-source).isConnected()) ) {
					workHandler.post(pollTask);
				}
				return true;
			} catch (UnknownHostException e) {
				reportError(5, source, e);
				throw e;
			} catch (StreamOpenException e) {
				reportError(0, source, e);
				throw e;
			} catch (StreamingException e) {
				reportError(2, source, e);
				throw e;
			} catch (StreamStateException e) {
				reportError(1, source, e);
				throw e;
			} catch (StreamOutputException e) {
				reportError(4, source, e);
				throw e;
			} catch (IOException e) {
				reportError(6, source, e);
				throw e;
			} catch (RuntimeException e) {
				reportError(6, source, e);
				throw e;
			}
		}
		return true;
	}

	private void stopStream(int source) {
		StreamConnection stream;
		if (source == 0) {
			stream = videoStream;
		} else stream = audioStream;
		if (stream != null) {
			stream.disconnect();
		}
	}

	private StreamConnection getStream(int source) {
		if (source == 0) {
			return videoStream;
		} return audioStream;
	}

	public final VideoSource getAudioStream() {
		return audioStream;
	}

	/**
	 * Calls the static update hook of each stream that exists, but returns 0 in every case, so the
	 * ticker posts 0 as the elapsed time.
	 */
	public final long getElapsedTime() {
		if (videoStream != null) {
			ConnectionSink.update();
		}
		if (audioStream != null) {
			VideoSource.update();
		}
		return 0;
	}

	/**
	 * True when at least one stream is connected; the ticker keeps rescheduling for as long as
	 * this holds.
	 */
	public final boolean isStreaming() {
		return (videoStream != null && videoStream.isConnected()) || (audioStream != null && audioStream.isConnected());
	}

	/**
	 * If the video connect throws, audio is disconnected before the exception is rethrown, so a
	 * failed start does not leave audio running alone. A failure while connecting audio propagates
	 * directly.
	 */
	public final boolean startSession() throws IOException{
		prepareStream(1);
		try {
			prepareStream(0);
			return true;
		} catch (RuntimeException e) {
			stopStream(1);
			throw e;
		} catch (IOException e) {
			stopStream(1);
			throw e;
		}
	}

	/**
	 * Disconnects video and then audio, and posts the disconnect notice in every case, even when
	 * neither stream existed.
	 */
	public final void stopSession() {
		stopStream(0);
		stopStream(1);
		mainHandler.post(new DisconnectedNotifier(this));
	}
}
