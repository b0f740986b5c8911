/*
 * Dialog with a message and two progress bars: onCreate shows the initial message, and setProgress
 * switches between that message with the pre-progress bar and the progress message with the second
 * bar. Cancelability is fixed in the constructor.
 */
package com.zenvator.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvator.library.R;

public class ProgressDialog extends Dialog {
    private TextView messageView;
    private ProgressBar preProgressBar;
    private ProgressBar progressBar;
    private String progressMessage;
    private String message;

    public ProgressDialog(Context context, String message, String progressMessage, boolean isCancelable) {
        super(context, R.style.YbDialogStyle);
        setCancelable(isCancelable);
        this.progressMessage = progressMessage;
        this.message = message;
    }

    private String tag = "CommonProgressDialog";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_dialog);
        preProgressBar = (ProgressBar) findViewById(R.id.pre_progress);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        messageView = (TextView) findViewById(R.id.progress_message);
        messageView.setText(message);
    }

    /**
     * Uses views bound in onCreate, so call it only after the dialog has been shown.
     */
    public void setProgress(int progress) {
        // Any value above 0 shows the second bar at that value; 0 or below reverts, so
        // setProgress(0) after 40 brings back the initial message.
        if (progress > 0) {
            messageView.setText(progressMessage);
            preProgressBar.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
        } else {
            messageView.setText(message);
            preProgressBar.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }
}
