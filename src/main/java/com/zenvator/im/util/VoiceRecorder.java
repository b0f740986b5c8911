/*
 * Records microphone audio to a temporary file and plays audio files back through one shared
 * instance, tracking whether it is idle, recording or playing. startRecording and startPlaying
 * first call stopAll, so at most one recorder or player runs at a time, and setState requests
 * audio focus on entering either active state and abandons it on returning to idle, notifying the
 * StateListener each time. init must run before recording or any error, since it supplies the
 * context, AudioManager and the Toast used by showError. Only getInstance is synchronized.
 */
package com.zenvator.im.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.widget.Toast;

import com.zenvator.library.R;
import com.zenvator.image.FileUtils;

import java.io.File;
import java.io.IOException;

public class VoiceRecorder implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    public static final int STATE_NONE = 0;
    public static final int STATE_RECORDING = 1;
    public static final int STATE_PLAYING = 2;

    public static final int ERROR_IO = 1;
    public static final int ERROR_RECORDER_HARDWARE = 2;
    public static final int ERROR_IN_CALL = 3;

    private static VoiceRecorder instance;

    private int state = STATE_NONE;

    private StateListener listener = null;

    /**
     * Start of the current recording or playback in wall-clock milliseconds, shared by both.
     */
    private long startTime = 0;
    /**
     * Length of the last finished recording in whole seconds.
     */
    private int duration = 0;

    /**
     * Created on the first recording and reused by later ones.
     */
    private File recordFile = null;
    private MediaRecorder recorder = null;
    private String currentPath;
    private MediaPlayer player = null;

    private Context context;
    private AudioManager audioManager;
    private Toast toast;

    private VoiceRecorder() {
    }

    public static synchronized VoiceRecorder getInstance() {
        if (instance == null) {
            instance = new VoiceRecorder();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        this.toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
    }

    public int getAmplitude() {
        if (state != STATE_RECORDING) {
            return 0;
        }
        // MediaRecorder reports the peak amplitude since the previous call.
        return recorder.getMaxAmplitude();
    }

    public void setOnStateChangedListener(StateListener listener) {
        this.listener = listener;
    }

    public int getState() {
        return this.state;
    }

    public int getElapsedTime() {
        if ((state == STATE_RECORDING) || (state == STATE_PLAYING)) {
            // Whole seconds since start, truncated: started at 10000 ms and now 13900 ms gives 3.
            return (int) ((System.currentTimeMillis() - startTime) / 1000);
        }
        return 0;
    }

    public int getDuration() {
        return this.duration;
    }

    public File getRecordFile() {
        return this.recordFile;
    }

    public String getCurrentPath() {
        return this.currentPath;
    }

    public void startRecording() {
        stopAll();
        if (recordFile == null) {
            // create file
            File dir = FileUtils.getUserDirForType(context, "audio/3gp");
            // When the user directory is not writable a fixed external path is used instead.
            if (!dir.canWrite()) {
                dir = new File("/sdcard/sdcard");
            }
            try {
                // createTempFile inserts a generated part between the "recording" prefix and the
                // ".3gp" suffix.
                recordFile = File.createTempFile("recording", ".3gp", dir);
            } catch (IOException e) {
                showError(ERROR_IO);
                return;
            }
        }
        // start recording
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(recordFile.getAbsolutePath());
        try {
            // A failed prepare or start releases the recorder and returns with state unchanged, so
            // no audio focus is taken.
            recorder.prepare();
        } catch (IOException e) {
            showError(ERROR_RECORDER_HARDWARE);
            recorder.reset();
            recorder.release();
            recorder = null;
            return;
        }
        try {
            recorder.start();
        } catch (RuntimeException e) {
            // A start failure while the phone is in a call or communication mode is reported as
            // ERROR_IN_CALL, any other as a hardware error.
            boolean inCall = this.audioManager.getMode() == AudioManager.MODE_IN_CALL
                    || this.audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION;
            if (inCall) {
                showError(ERROR_IN_CALL);
            } else {
                showError(ERROR_RECORDER_HARDWARE);
            }
            recorder.reset();
            recorder.release();
            recorder = null;
            return;
        }

        startTime = System.currentTimeMillis();
        duration = 0;
        setState(STATE_RECORDING);
    }

    public void stopRecording() {
        if (recorder == null) {
            return;
        }
        try {
            // stop() throws when no valid audio was captured, as after a very short recording; it
            // is ignored so the recorder is still released and state reset.
            recorder.stop();
        } catch (RuntimeException e) {

        }
        recorder.release();
        recorder = null;
        // Duration truncates to whole seconds, e.g. 4700 ms gives 4.
        duration = (int) ((System.currentTimeMillis() - startTime) / 1000);
        setState(STATE_NONE);
    }

    public void startPlaying(String path) {
        stopAll();

        // The path is stored before the existence check, so it stays set even when the file is
        // missing and nothing plays.
        this.currentPath = path;

        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(file.getAbsolutePath());
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.prepare();
            player.start();
        } catch (IllegalArgumentException e) {
            showError(ERROR_RECORDER_HARDWARE);
            player = null;
            return;
        } catch (IOException e) {
            showError(ERROR_IO);
            player = null;
            return;
        }

        startTime = System.currentTimeMillis();
        setState(STATE_PLAYING);
    }

    public void stopPlaying() {
        if (player == null) {
            return;
        }
        player.stop();
        player.release();
        player = null;
        setState(STATE_NONE);
        this.currentPath = null;
    }

    public void stopAll() {
        // Each stop method returns early when its object is null, so stopAll on an idle instance
        // changes nothing.
        stopRecording();
        stopPlaying();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stopAll();
        showError(ERROR_IO);
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The listener sees the change to STATE_NONE before onPlayCompleted.
        stopAll();
        if (listener != null) {
            listener.onPlayCompleted();
        }
    }

    private void setState(int state) {
        // A repeated state is ignored, so listeners get no duplicate events and focus is not
        // requested twice.
        if (state == this.state) {
            return;
        }
        switch (state) {
            case STATE_NONE:
                // audioFocused pairs each focus request with one abandon; focus is asked
                // transiently on the music stream with no change listener.
                if (audioFocused) {
                    this.audioManager.abandonAudioFocus(null);
                    audioFocused = false;
                }
                break;
            case STATE_PLAYING:
            case STATE_RECORDING:
                if (!audioFocused) {
                    this.audioManager.requestAudioFocus(null,
                            AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                    audioFocused = true;
                }
                break;
        }
        this.state = state;
        notifyStateChanged(this.state);
    }

    private void notifyStateChanged(int state) {
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    private boolean audioFocused = false;

    private void showError(int error) {
        switch (error) {
            case ERROR_IO:
                toast.setText(R.string.yb_sdcard_permission_error);
                break;
            case ERROR_RECORDER_HARDWARE:
                toast.setText(R.string.yb_recording_permission_error);
                break;
            case ERROR_IN_CALL:
                toast.setText(R.string.im_error_msg_in_call);
                break;
        }

        // The toast is shown and the listener told for playback errors as well, all through
        // onRecordError.
        toast.show();
        if (listener != null) {
            listener.onRecordError(error);
        }
    }

    public static interface StateListener {
        void onStateChanged(int state);

        void onPlayCompleted();

        void onRecordError(int error);
    }

}
