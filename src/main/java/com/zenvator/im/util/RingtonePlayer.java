/*
 * Plays a looping ringtone on the ring stream from one process-wide instance, running start and
 * teardown on a dedicated "ringer" looper thread. playUri prepares the MediaPlayer, startRinging
 * posts message 1 that starts it on that thread, and stopRinging queues message 3, which releases
 * the player handed over with it and quits the thread. Fields are guarded by the instance monitor,
 * which the message 1 handler also takes, and playUri should run before startRinging, since
 * message 1 does nothing without a player.
 */
package com.zenvator.im.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.io.IOException;

/**
 * 铃声播放服务
 */
public class RingtonePlayer {
    private Context context;
    private MediaPlayer player;
    private LooperThread listener;
    private Handler handler;
    /**
     * Both timestamps are elapsedRealtime milliseconds, -1 meaning unset; stopRinging resets them.
     */
    private long startTime = -1;
    private long playedAt = -1;

    private static RingtonePlayer instance;

    private RingtonePlayer(Context context) {
        this.context = context;
    }

    public static RingtonePlayer getInstance(Context context) {
        synchronized (RingtonePlayer.class) {
            if (instance == null) {
                // Only the first caller's context is stored; later calls ignore their argument.
                instance = new RingtonePlayer(context);
            }
            return instance;
        }

    }

    public boolean isRinging() {
        synchronized (this) {
            // A queued start message counts as ringing, so a delayed restart reports true before
            // sound begins.
            if ((player != null && player.isPlaying()) || (handler != null && handler.hasMessages(1))) {
                return true;
            }
            return false;
        }
    }

    public void startRinging() {
        synchronized (this) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // With ring volume at 0 nothing is started and no thread is created.
            if (audioManager.getStreamVolume(AudioManager.STREAM_RING) == 0) {
                return;
            }
            initHandler();
            // The first call records the start and posts message 1 at once. A later call after
            // sound began reposts it delayed by playedAt - startTime, e.g. start 1000 ms and play
            // 1040 ms give 40 ms. A later call before any playback only resets startTime.
            if (startTime < 0) {
                startTime = SystemClock.elapsedRealtime();
                handler.sendEmptyMessage(1);
            } else if (playedAt > 0) {
                handler.sendEmptyMessageDelayed(1, playedAt - startTime);
            } else {
                startTime = SystemClock.elapsedRealtime();
            }
        }
    }

    public void stopRinging() {
        synchronized (this) {
            if (handler != null) {
                // Pending starts are dropped before the release is queued, and message 1 also
                // skips while message 3 waits, so a stopped player is not restarted.
                handler.removeCallbacksAndMessages(null);
                Message message = handler.obtainMessage(3);
                // The player goes to the looper thread for release and the fields are cleared, so
                // the next startRinging builds a new thread after the old looper quits.
                message.obj = player;
                player = null;
                handler.sendMessage(message);
                listener = null;
                handler = null;
                startTime = -1;
                playedAt = -1;
            }
        }
    }

    public void playUri(Uri uri) {
        synchronized (this) {
            if (uri != null) {
                releasePlayer();
                player = new MediaPlayer();
                player.setLooping(true);
                try {
                    player.setDataSource(context, uri);
                    player.setAudioStreamType(AudioManager.STREAM_RING);
                    player.prepare();
                } catch (IOException | SecurityException e) {
                    // After a data-source or prepare failure the player is null, so a later start
                    // message plays nothing.
                    releasePlayer();
                }
            }
        }
    }

    private void initHandler() {
        if (listener == null) {
            listener = new LooperThread("ringer");
            // The LooperThread constructor waits until the looper exists, so getLooper is not null
            // here.
            handler = new Handler(listener.getLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    Handler handler = message.getTarget();
                    switch (message.what) {
                        case 1:
                            synchronized (RingtonePlayer.this) {
                                if (player != null && !handler.hasMessages(3)) {
                                    if (!player.isPlaying()) {
                                        player.start();
                                        // Only the first start sets playedAt, which fixes the
                                        // delay used by later startRinging calls.
                                        if (playedAt < 0) {
                                            playedAt = SystemClock.elapsedRealtime();
                                        }
                                    }
                                }
                            }
                            break;
                        case 3:
                            MediaPlayer old = (MediaPlayer) message.obj;
                            if (old != null) {
                                old.reset();
                                old.release();
                            }
                            handler.getLooper().quit();
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }
    }

    private class LooperThread implements Runnable {
        private final Object lock = new Object();
        private Looper looper;

        LooperThread(String name) {
            new Thread(null, this, name).start();
            synchronized (lock) {
                // Waits in a loop to survive spurious wakeups; an interrupt is printed and waiting
                // continues.
                while (looper == null) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        public Looper getLooper() {
            return looper;
        }

        @Override
        public void run() {
            synchronized (lock) {
                // The looper is prepared and stored under the lock before notifyAll, so the
                // waiting constructor sees it set.
                Looper.prepare();
                looper = Looper.myLooper();
                lock.notifyAll();
            }
            Looper.loop();
        }
    }
}
