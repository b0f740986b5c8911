/*
 * Records a voice clip for as long as this dialog, laid out across the bottom of the screen, stays
 * shown. show refuses to open without the RECORD_AUDIO permission. On show it takes a wake lock,
 * starts the shared VoiceRecorder, and starts two handler loops, one for the elapsed-time text and
 * one for the volume image. Losing window focus, reaching the time limit or the recorder leaving
 * its recording state all dismiss the dialog. The dismiss listener releases the lock, stops
 * recording and either reports the file path and duration or shows a too-short message.
 */
package com.zenvator.widget;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.content.PermissionChecker;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.config.UserConfig;
import com.zenvator.im.util.VoiceRecorder;
import com.zenvator.library.R;

public class RecordingDialog extends Dialog {
    public interface OnRecordCompleteListener {
        void onRecordComplete(String path, int time);
    }
    private final Handler handler = new Handler();
    private VoiceRecorder recorder;
    private String timerFormat;
    private TextView timerView;
    private ImageView volumeView;
    private PowerManager.WakeLock wakeLock;
    private OnRecordCompleteListener completeListener;
    private Toast tooShortToast;

    public RecordingDialog(Context context) {
        super(context, R.style.YbDialogStyle_Recorder);
        // One toast is reused for both the too-short and the permission messages, its text swapped
        // before each show.
        tooShortToast = Toast.makeText(context, R.string.yb_recording_time_too_short, Toast.LENGTH_SHORT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_dim);
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The height is read from UserConfig under the key "sofe_input_height".
        attributes.height = UserConfig.getInstance().getInt("sofe_input_height");
        attributes.gravity = Gravity.BOTTOM;

        recorder = VoiceRecorder.getInstance();
        // A dim-screen wake lock keeps the screen from turning off while recording.
        wakeLock = ((PowerManager) getContext().getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "SoundRecorder");
        timerFormat = getContext().getString(R.string.yb_record_timer_format);
        timerView = (TextView) findViewById(R.id.tv_open_record_title);
        volumeView = (ImageView) findViewById(R.id.iv_open_record_volume);
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Recording starts only after the window is shown, and both update loops begin at
                // once.
                wakeLock.acquire();
                recorder.startRecording();
                updateTimer();
                updateVolume();
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Checked because dismissal can happen without the lock ever having been taken.
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }

                // state 1: recording in progress
                if (recorder.getState() == 1) {
                    recorder.stopRecording();
                    // A zero duration counts as too short: the toast is shown and no listener is
                    // called.
                    if (recorder.getDuration() > 0) {
                        if (completeListener != null) {
                            completeListener.onRecordComplete(recorder.getRecordFile().getAbsolutePath(), recorder.getDuration());
                        }
                    } else {
                        tooShortToast.setText(R.string.yb_recording_time_too_short);
                        tooShortToast.show();
                    }
                }
            }
        });
    }

    @Override
    public void show() {
        // Without the permission the dialog never opens, so no recording starts.
        if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                != PermissionChecker.PERMISSION_GRANTED) {
            tooShortToast.setText(R.string.yb_recording_permission_error);
            tooShortToast.show();
            return;
        }
        super.show();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Any loss of focus ends the recording through the normal dismiss path.
        if (!hasFocus) {
            dismiss();
        }
    }

    private Runnable timerUpdater = new Runnable() {
        @Override
        public void run() {
            updateTimer();
        }
    };

    /**
     * Runs once a second while recording, and stops rescheduling as soon as the recorder is no
     * longer in state 1.
     */
    private void updateTimer() {
        if (recorder.getState() == 1) {
            timerView.setVisibility(View.VISIBLE);
            long elapsedTime = recorder.getElapsedTime();
            // The value is split as seconds, so 45 shows as 0 minutes 45 seconds; at 60 the dialog
            // closes, capping a clip at one minute.
            if (elapsedTime < 60) {
                String timerText = String.format(timerFormat, elapsedTime / 60, elapsedTime % 60);
                timerView.setText(timerText);
                handler.postDelayed(timerUpdater, 1000);
            } else {
                dismiss();
            }
        } else {
            // If the recorder is not recording, for example because it failed to start, the dialog
            // closes at once.
            timerView.setVisibility(View.GONE);
            dismiss();
        }
    }

    private Runnable volumeUpdater = new Runnable() {

        @Override
        public void run() {
            updateVolume();
        }
    };

    private void updateVolume() {
        if (recorder.getState() == 1) {
            volumeView.setVisibility(View.VISIBLE);
            int amplitude = recorder.getAmplitude();
            // The amplitude is scaled down by 1000 for the image level, so 5500 gives level 5.
            volumeView.setImageLevel(amplitude / 1000);
            // Polled every 70 ms, much faster than the timer, so the volume image follows the
            // voice.
            handler.postDelayed(volumeUpdater, 70);
        } else {
            volumeView.setVisibility(View.INVISIBLE);
        }
    }

    public void setOnRecordCompleteListener(OnRecordCompleteListener listener) {
        completeListener = listener;
    }
}
