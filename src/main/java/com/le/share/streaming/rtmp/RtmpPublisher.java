/*
 * Publishes audio and video frames to an RTMP server through native calls, with a status field
 * (closed, connecting, connected, streaming, closing) guarding each public entry point. connect,
 * startStreaming, stopStreaming and disconnect check that status and post a numbered message to an
 * RtmpPublisherHandler running on its own HandlerThread. Frames either go directly to the native
 * send functions on the caller's thread or, once enableDelayLimit sets a 1000 ms limit, into
 * per-media queues that are purged and counted as lost when the oldest frame lags too far behind.
 * configure must run while the status is closed to build the capture session that sendVideo reads.
 */
package com.le.share.streaming.rtmp;

import android.content.Context;
import android.hardware.Camera;
import android.os.HandlerThread;

import com.le.share.streaming.AudioProfile;
import com.le.share.streaming.StreamerBuilder;
import com.le.share.streaming.StreamingCallback;
import com.le.share.streaming.StreamingSession;

import java.util.LinkedList;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class RtmpPublisher {
	
	private HandlerThread workerThread = null;
	private RtmpPublisherHandler workerHandler = null;
	private long timeOffset = 0;
	private StreamerBuilder streamer;
	private boolean videoStarted;
	private boolean audioStarted;
	StreamingSession session;
	AudioSendThread audioThread;
	VideoSendThread videoThread;
	LinkedList<VideoFrame> videoQueue;
	LinkedList<AudioFrame> audioQueue;
	private StreamingCallback statusListener;
	SendStatistics stats;
	private CallbackHandler callbackHandler;
	BufferStatistics bufferStats;
	com.le.utils.log.StreamClock clock = new com.le.utils.log.StreamClock();
	/**
	 * Window length in milliseconds that the heartbeat divides uploaded bytes by to get a
	 * per-second rate.
	 */
	static int throughputWindow = 20 * 1000;
	/**
	 * errorLock guards errorReported so that onSendError fires at most once across the audio and
	 * video paths; this class never clears the flag.
	 */
	Object errorLock = new Object();
	boolean errorReported = false;
	Timer statsTimer = null;
	private long startTime = 0;
	int retryCount = 0;

	/**
	 * Written only through setStatus, including calls that arrive via changeStatus.
	 */
	RtmpStatus status = RtmpStatus.RTMP_STATUS_CLOSED;
	RtmpListener eventListener = null;
	/**
	 * Counts consecutive native send failures for both audio and video; any successful send resets
	 * it to 0.
	 */
	int audioFailures = 0;
	boolean pending = false;
	
	private final native String getserveripaddress();
	
	public RtmpPublisher() {
		stats = new SendStatistics();
		videoQueue = new LinkedList<VideoFrame>();
		audioQueue = new LinkedList<AudioFrame>();
		callbackHandler = new CallbackHandler(this);
		bufferStats = new BufferStatistics();
		maxDelayMs = 0;
		session = null;
		
		// Requests from the public methods are processed in order on this thread's looper.
		workerThread = new HandlerThread("RtmpPublisher thread");
		workerThread.start();
		workerHandler = new RtmpPublisherHandler(this, workerThread.getLooper());
		pending = false;
	}
	
	/**
	 * Counts the queued frames and their total bytes under the queue lock, then posts them with
	 * the observed delay as message 4. sendVideo calls this while already holding videoQueue,
	 * which works because Java monitors are reentrant.
	 */
	private void sendVideoStats(int delay) {
		int queueLen = 0;
		long bytes = 0;
		synchronized (videoQueue) {
			for (VideoFrame item : videoQueue) {
				queueLen++;
				bytes += item.size;
			}
		}
		
		if (workerHandler != null) {
			workerHandler.sendMessage(workerHandler.obtainMessage(4, new RtmpEvent(this, queueLen, bytes, delay)));
		}
	}

	/**
	 * These static helpers let other classes in the package reach the listener and private state;
	 * both buffer notifiers do nothing when no listener is set.
	 */
	static void notifyVideoBuffer(RtmpPublisher publisher, RtmpEvent event) {
		if (publisher.eventListener != null) {
			publisher.eventListener.onVideoBufferReport(event.frameCount, event.byteCount, event.delay);
		}
	}

	/**
	 * Routes outside status changes through the private synchronized setStatus, so they take the
	 * same publisher lock.
	 */
	static void changeStatus(RtmpPublisher publisher, RtmpStatus newStatus) {
		publisher.setStatus(newStatus);
	}
		
	/**
	 * Audio counterpart of sendVideoStats, posted as message 5.
	 */
	private void sendAudioStats(int delay) {
		int queueLen = 0;
		long bytes = 0;
		synchronized (audioQueue) {
			for (AudioFrame item : audioQueue) {
				queueLen++;
				bytes += item.size;
			}
		}
		
		if (workerHandler != null) {
			workerHandler.sendMessage(workerHandler.obtainMessage(5, new RtmpEvent(this, queueLen, bytes, delay)));
		}
	}

	static void notifyAudioBuffer(RtmpPublisher publisher, RtmpEvent event) {
		if (publisher.eventListener != null) {
			publisher.eventListener.onAudioBufferReport(event.frameCount, event.byteCount, event.delay);
		}
	}

	static void clearPending(RtmpPublisher publisher) {
		publisher.pending = false;
	}

	// Logs the current send and buffer statistics while streaming, then resets them
	static void reportHeartbeat(RtmpPublisher publisher) {
		// Only reports while streaming; in other states the counters keep accumulating until the
		// next heartbeat taken during streaming.
		if (publisher.status == RtmpStatus.RTMP_STATUS_STREAMING) {
			int frames = publisher.bufferStats.getFrameCount();
			int lostFrames = publisher.bufferStats.getLostFrameCount();
			int queueLen;
			int audioBytes;
			int videoBytes;
			synchronized (publisher.videoQueue) {
				queueLen = publisher.videoQueue.size();
				// audioBytes is zeroed inside the video lock but filled under the audio lock
				// below, so the two byte counts are taken at slightly different moments.
				audioBytes = 0;
				videoBytes = 0;
				for (VideoFrame item : publisher.videoQueue) {
					videoBytes += item.size;
				}
			}
			synchronized (publisher.audioQueue) {
				for (AudioFrame item : publisher.audioQueue) {
					audioBytes += item.size;
				}
			}
			int uploadedBytes = publisher.bufferStats.getUploadedBytes();
			// Converts bytes over the window into bytes per second, widened to long before the
			// multiply. Example: 40000 uploaded bytes gives 40000 * 1000 / 20000 = 2000.
			int uploadBps = (int) (uploadedBytes * 1000L / throughputWindow);
			int lostBytes = publisher.bufferStats.getLostBytes();
			int brakeRate = publisher.bufferStats.getBrakeRate();
			JSONObject object = new JSONObject();
			try {
				object.put("frame", frames);
				object.put("lossFrame", lostFrames);
				object.put("frameInBuf", queueLen);
				object.put("vByteInBuf", videoBytes);
				object.put("aByteInBuf", audioBytes);
				object.put("uploadbps", uploadBps);
				object.put("uploadBytes", uploadedBytes);
				object.put("lossBytes", lostBytes);
				object.put("brakeRate", brakeRate);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			com.le.utils.log.LogReporter.reportEvent("heartbeat", object.toString());
			// Resets the counters after reporting, so each heartbeat covers only the interval
			// since the previous one.
			publisher.bufferStats.reset();
		}
	}

	static void clearVideoThread(RtmpPublisher publisher) {
		publisher.videoThread = null;
	}

	static void clearAudioThread(RtmpPublisher publisher) {
		publisher.audioThread = null;
	}

	/**
	 * Shares the monitor with connect, disconnect, getStatusCode and the send and open methods, so
	 * a status change cannot interleave with their checks.
	 */
	private synchronized void setStatus(RtmpStatus newStatus) {
		com.le.utils.log.LogPrinter.info("RtmpPublisher", "setStatus: status from  " + status + "  to  " + newStatus);
		
		com.le.utils.log.LogReporter.report(com.le.utils.log.LogLevel.INFO, com.le.utils.log.LogReporter.format("RtmpPublisher", "setStatus: status from  " + status + "  to  " + newStatus));
		
		status = newStatus;
	}

	public static int getApiVersion() {
		return 1;
	}

	public static void setLoggingEnabled(boolean enabled) {
		com.le.utils.log.LogConfig.setEnabled(enabled);
	}

	/**
	 * configure relies on 0 meaning closed. The result is -1 only if the status is none of the
	 * five listed states.
	 */
	public synchronized int getStatusCode() {
		int ret = -1;
		switch (status) {
		case RTMP_STATUS_CLOSED:
			ret = 0;
			break;
		case RTMP_STATUS_CONNECTING:
			ret = 1;
			break;
		case RTMP_STATUS_CONNECTED:
			ret = 2;
			break;
		case RTMP_STATUS_CLOSING:
			ret = 3;
			break;
		case RTMP_STATUS_STREAMING:
			ret = 4;
			break;
		}
		return ret;
	}

	/**
	 * Native RTMP entry points; callers treat a return value of 1 from sendaudio and sendvideo as
	 * success and anything else as failure.
	 */
	static native void rtmpclose();
	static native int rtmpconnect(String url);
	private static native void openaudio(int sampleRate, int channels, int bitrate);
	static native int sendaudio(byte[] frame, int len, int dts);
	private static native void openvideo(byte[] sps, int spslen, byte[] pps, int ppslen);
	static native int sendvideo(byte[] frame, int len, boolean key, int dts);
	
	public static void resetStats() {
		com.le.utils.log.LibraryStats.reset();
	}
	
	public static int getLibraryVersion() {
		return com.le.utils.log.LibraryStats.getVersion();
	}

	/**
	 * Allowed only from connected or streaming. The status moves to closing immediately, and the
	 * close itself is left to message 1 on the worker.
	 */
	public final synchronized void disconnect() {
		com.le.utils.log.LogPrinter.info("RtmpPublisher", "RTMP disconnect");
		com.le.utils.log.LogReporter.report(com.le.utils.log.LogLevel.INFO, com.le.utils.log.LogReporter.format("RtmpPublisher", "RTMP disconnect"));
		
		if (status != RtmpStatus.RTMP_STATUS_CONNECTED && status != RtmpStatus.RTMP_STATUS_STREAMING) {
			com.le.utils.log.LogPrinter.warn("RtmpPublisher", "disconnect: Invalid status " + status);
			com.le.utils.log.LogReporter.report(com.le.utils.log.LogLevel.WARNING, com.le.utils.log.LogReporter.format("RtmpPublisher", "disconnect: Invalid status " + status));
			
			return;
		}
		
		setStatus(RtmpStatus.RTMP_STATUS_CLOSING);
		if (workerHandler != null) {
			workerHandler.sendMessage(workerHandler.obtainMessage(1));
		}
	}

	public final void setVolume(float volume) {
		callbackHandler.volume = volume;
	}
	
	/**
	 * Requires connected or streaming. Starts a new AudioSendThread on every call before opening
	 * the native audio side with the given sample rate and bitrate.
	 */
	public final synchronized void openAudio(int sampleRate, int bitrate) {
		if (status != RtmpStatus.RTMP_STATUS_STREAMING && status != RtmpStatus.RTMP_STATUS_CONNECTED) {
			com.le.utils.log.LogPrinter.warn("RtmpPublisher", "openAudio: Invalid status " + status);
			return;
		}
		
		audioThread = new AudioSendThread(this);
		audioStarted = true;
		audioThread.start();

		openaudio(sampleRate, 16, bitrate);
	}
	
	public final void setTimeOffset(long offset) {
		timeOffset = offset;
	}
	
	public final void setStatusListener(StreamingCallback listener) {
		statusListener = listener;
	}
	
	public final long getTimeOffset() {
		return timeOffset;
	}

	/**
	 * Does nothing unless the status code is 0. Builds the session with a fixed
	 * AudioProfile(44100, 64000), sets the angle on cameraConfig before handing it to the audio
	 * stream, then prepares whichever streams the builder produced.
	 */
	public final void configure(Context context, Camera camera, com.le.capture.CameraConfig cameraConfig, int angle2) {
		if (getStatusCode() != 0) {
			return;
		}
		AudioProfile audioProfile = new AudioProfile(44100, 64000);
		cameraConfig.setAngle(angle2);
		streamer = StreamerBuilder.getInstance();
		streamer = streamer.setCamera(camera).
		        setContext(context).
		        setPublisher(this).
		        withAacAudio().
		        withCameraSource().setAudioProfile(audioProfile);
		
		session = streamer.build();
		
		if (session.getAudioStream() != null) {
			session.getAudioStream().prepare();
			session.getAudioStream().setCameraConfig(cameraConfig);
		}
		if (session.getVideoStream() != null) {
			session.getVideoStream().prepare();
		}
	}
	
	public final void setEventListener(RtmpListener listener) {
		eventListener = listener;
	}
	
	/**
	 * Proceeds only from closed: connecting returns with a warning, connected returns silently,
	 * and any other status is rejected. The status becomes connecting before message 0 carrying
	 * the URL is queued, so any call made in the meantime is refused.
	 */
	public final synchronized void connect(String url) {
		com.le.utils.log.LogPrinter.info("RtmpPublisher", "RTMP Connect");
		com.le.utils.log.LogReporter.report(com.le.utils.log.LogLevel.INFO, com.le.utils.log.LogReporter.format("RtmpPublisher", "RTMP Connect"));
		
		if (status == RtmpStatus.RTMP_STATUS_CONNECTING) {
			com.le.utils.log.LogPrinter.warn("RtmpPublisher", "Still connecting! Try again later!");
			com.le.utils.log.LogReporter.report(com.le.utils.log.LogLevel.WARNING, com.le.utils.log.LogReporter.format("RtmpPublisher", "Still connecting! Try again later!"));

			return;
		} else if (status == RtmpStatus.RTMP_STATUS_CONNECTED) {
			return;
		} else if (status != RtmpStatus.RTMP_STATUS_CLOSED) {
			com.le.utils.log.LogPrinter.warn("RtmpPublisher", "connect: Invalid status " + status);
			
			com.le.utils.log.LogReporter.report(com.le.utils.log.LogLevel.WARNING, com.le.utils.log.LogReporter.format("RtmpPublisher", "connect: Invalid status " + status));
			return;
		}
		
		setStatus(RtmpStatus.RTMP_STATUS_CONNECTING);
		if (workerHandler != null) {
			workerHandler.sendMessage(workerHandler.obtainMessage(0, url));
		}
	}

	/**
	 * 0 means frames are sent inline; enableDelayLimit sets it to 1000, which switches both send
	 * paths to queuing with purge.
	 */
	private int maxDelayMs = 0;
	/**
	 * Frames that arrive outside the streaming status are dropped and counted through
	 * recordRejected.
	 */
	public final synchronized void sendAudio(byte[] frame, int len, int dts) {
		if (status != RtmpStatus.RTMP_STATUS_STREAMING) {
			com.le.utils.log.LogPrinter.warn("RtmpPublisher", "sendAudio: Invalid status " + status);
			
			com.le.utils.log.LogReporter.report(com.le.utils.log.LogLevel.WARNING, com.le.utils.log.LogReporter.format("RtmpPublisher", "sendAudio: Invalid status " + status));
			stats.recordRejected();
			return;
		}
		
		// The purge check runs before the add, so the incoming frame is always kept.
		if (maxDelayMs != 0) {
			synchronized (audioQueue) {
				// Needs at least two queued frames, then compares the head frame's timestamp with
				// the incoming dts. Example: head at 2000 and dts 3200 gives 1200 > 1000, so every
				// queued frame is dropped and its bytes are counted as lost.
				if (audioQueue.size() > 1) {
					AudioFrame item = audioQueue.element();
					int queueDelay = dts - item.timestamp;
					
					if (queueDelay > maxDelayMs) {
						com.le.utils.log.LogPrinter.warn("RtmpPublisher", "Audio delay " + queueDelay + "ms is too large! Purging the queue!");
						sendAudioStats(queueDelay);
						for (AudioFrame audioFrame : audioQueue) {
							bufferStats.addLostBytes(audioFrame.size);
						}
						
						com.le.utils.log.LogReporter.report(com.le.utils.log.LogLevel.WARNING, com.le.utils.log.LogReporter.format("RtmpPublisher" , "drop " + audioQueue.size() + " audio frames"));
						audioQueue.clear();
					}
				}
				audioQueue.add(new AudioFrame(this, frame, len, dts));
			}
		
		} else {		
			// Inline mode sends on the caller's thread while holding the publisher lock.
			if (sendaudio(frame, len, dts) != 1) {
				++audioFailures;
			} else {
				audioFailures = 0;
				stats.recordSent(len, dts);
			}
			
			// The 51st consecutive failure triggers the error report, and only one report is ever
			// made.
			if (audioFailures > 50) {
				synchronized (errorLock) {
					if (eventListener != null && !errorReported) {
						eventListener.onSendError();
						errorReported = true;
						com.le.utils.log.LogReporter.report(com.le.utils.log.LogLevel.ERROR, com.le.utils.log.LogReporter.format("RtmpPublisher" , "rtmp send audio error!"));
					}
				}
			}
		}
	}

	public final synchronized void sendVideo(byte[] frame, int len, boolean key, int dts) {
		if (status != RtmpStatus.RTMP_STATUS_STREAMING) {
			com.le.utils.log.LogPrinter.warn("RtmpPublisher", "sendVideo: Invalid status " + status);
			
			com.le.utils.log.LogReporter.report(com.le.utils.log.LogLevel.WARNING, com.le.utils.log.LogReporter.format("RtmpPublisher", "sendVideo: Invalid status " + status));
			stats.recordRejected();
			return;
		}
		// session must already be configured. When the audio stream's source type is 2, the frame
		// timestamp comes from statusListener, which must then be set; v keeps the original dts
		// for statistics.
		long v = dts;
		long time = 0;
		if (session.getAudioStream().getSourceType() == 2) {
			time = statusListener.getTimestamp();
		} else {
			time = v;
		}
		if (maxDelayMs != 0) {
			synchronized (videoQueue) {
				if (videoQueue.size() > 1) {
					VideoFrame item = videoQueue.element();
					int queueDelay = (int) (time - item.timestamp);
					
					// Video purges only when the incoming frame is a key frame, so the queue
					// restarts on a frame that can be decoded alone. A lag over the limit on a
					// non-key frame just keeps the queue growing.
					if (queueDelay > maxDelayMs && key) {
						com.le.utils.log.LogPrinter.warn("RtmpPublisher", "Video delay " + queueDelay + "ms is too large! Purging the queue!");
						sendVideoStats(queueDelay);
						// Each purge records the frames as both dropped and lost, adds their bytes
						// to the lost total, and counts one purge.
						bufferStats.addDroppedFrames(videoQueue.size());
						bufferStats.addLostFrames(videoQueue.size());
						for (VideoFrame videoFrame : videoQueue) {
							bufferStats.addLostBytes(videoFrame.size);
						}
						bufferStats.countPurge();
						
						com.le.utils.log.LogReporter.report(com.le.utils.log.LogLevel.WARNING, com.le.utils.log.LogReporter.format("RtmpPublisher", "drop " + videoQueue.size() + " video frames"));
				
						videoQueue.clear();
					}
				}
				videoQueue.add(new VideoFrame(this, frame, len, key, (int)time));
			}
		
		} else {	
			// The timestamp is cast to int for the native call and for queued frames, while the
			// statistics receive the original dts v.
			if (sendvideo(frame, len, key, (int)time) != 1) {
				// Shares the failure counter and the 50-failure limit with the audio path.
				++audioFailures;
			} else {
				stats.recordSent(len, v);
				stats.recordVideoTimestamp(v);
				audioFailures = 0;
			}
			
			if (audioFailures > 50) {
				synchronized (errorLock) {
					if (eventListener != null && !errorReported) {
						eventListener.onSendError();
						errorReported = true;
						com.le.utils.log.LogReporter.report(com.le.utils.log.LogLevel.ERROR, com.le.utils.log.LogReporter.format("RtmpPublisher" , "rtmp send video error!"));
					}
				}
			}
		}
	}

	/**
	 * Same status guard as openAudio. Starts a new VideoSendThread, then passes the SPS and PPS
	 * parameter sets to the native side.
	 */
	public final synchronized void openVideo(byte[] sps, int spslen, byte[] pps, int ppslen) {
		if (status != RtmpStatus.RTMP_STATUS_STREAMING && status != RtmpStatus.RTMP_STATUS_CONNECTED) {
			com.le.utils.log.LogPrinter.warn("RtmpPublisher", "openVideo: Invalid status " + status);
			return;
		}
		
		videoThread = new VideoSendThread(this);
		videoStarted = true;
		videoThread.start();
		openvideo(sps, spslen, pps, ppslen);
	}

	/**
	 * Unlike connect, this method is not synchronized. It requires connected, starts the clock,
	 * and queues message 2 without changing the status here.
	 */
	public final void startStreaming() {
		com.le.utils.log.LogPrinter.info("RtmpPublisher", "startStreaming");
		
		com.le.utils.log.LogReporter.report(com.le.utils.log.LogLevel.INFO, com.le.utils.log.LogReporter.format("RtmpPublisher", "startStreaming"));
		
		if (status != RtmpStatus.RTMP_STATUS_CONNECTED) {
			com.le.utils.log.LogPrinter.warn("RtmpPublisher", "startStreaming: Invalid status " + status);
			com.le.utils.log.LogReporter.report(com.le.utils.log.LogLevel.WARNING, com.le.utils.log.LogReporter.format("RtmpPublisher", "startStreaming: Invalid status " + status));
			
			return;
		}
		clock.start();

		if (workerHandler != null) {
			workerHandler.sendMessage(workerHandler.obtainMessage(2));
		}
	}

	/**
	 * Requires streaming and queues message 3 without changing the status here.
	 */
	public final void stopStreaming() {
		com.le.utils.log.LogPrinter.info("RtmpPublisher", "stopStreaming");
		
		com.le.utils.log.LogReporter.report(com.le.utils.log.LogLevel.INFO, com.le.utils.log.LogReporter.format("RtmpPublisher", "stopStreaming"));
		
		if (status != RtmpStatus.RTMP_STATUS_STREAMING) {
			com.le.utils.log.LogPrinter.warn("RtmpPublisher", "stopStreaming: Invalid status " + status);
			com.le.utils.log.LogReporter.report(com.le.utils.log.LogLevel.WARNING, com.le.utils.log.LogReporter.format("RtmpPublisher", "stopStreaming: Invalid status " + status));
			
			return;
		}
		
		if (workerHandler != null) {
			workerHandler.sendMessage(workerHandler.obtainMessage(3));
		}
	}

	/**
	 * Switches sendAudio and sendVideo to queued mode with a 1000 ms limit; nothing in this class
	 * turns it back off.
	 */
	public final void enableDelayLimit() {
		maxDelayMs = 1000;
	}

	public final float getVolume() {
		return callbackHandler.volume;
	}

	public final String getServerIpAddress() {
		return getserveripaddress();
	}
}
