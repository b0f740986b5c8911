package com.le.skin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.letv.recorder.bean.LiveInfo;
import com.letv.recorder.callback.PublishListener;
import com.letv.recorder.callback.ResultListener;
import com.letv.recorder.controller.CameraSurfaceView;
import com.letv.recorder.controller.MachinePublisher;

import java.util.ArrayList;

/**
 * The push screen's skin over a cloud machine-position publisher: the camera's preview, the
 * publish's state, and a button that asks the cloud for the activity's machine positions, takes
 * the first usable one and publishes to it, or stops the publish.
 */
public class LePublisherSkinView extends FrameLayout implements PublishListener {

    /** The skin's settings. */
    public static class SkinParams {
        private boolean landscape;

        public void setLanscape(boolean landscape) {
            this.landscape = landscape;
        }
    }

    private final SkinParams params = new SkinParams();
    private final CameraSurfaceView cameraView;
    private final TextView stateView;
    private final TextView publishButton;
    private MachinePublisher publisher;
    private boolean previewing;

    public LePublisherSkinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cameraView = new CameraSurfaceView(context);
        addView(cameraView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        stateView = new TextView(context);
        stateView.setTextColor(Color.WHITE);
        addView(stateView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        publishButton = new TextView(context);
        publishButton.setText("开始直播");
        publishButton.setTextColor(Color.WHITE);
        publishButton.setBackgroundColor(Color.rgb(0xE5, 0x3E, 0x3E));
        publishButton.setPadding(40, 20, 40, 20);
        addView(publishButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        publishButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (publisher.isPublishing()) {
                    publisher.stopPublish();
                } else {
                    publishToMachine();
                }
            }
        });
    }

    public SkinParams getSkinParams() {
        return params;
    }

    /** Sets the publisher up for the cloud activity, with the account that owns it. */
    public void initPublish(String userId, String secretKey, String activityId) {
        MachinePublisher.setCredentials(activityId, userId, secretKey);
        publisher = MachinePublisher.getInstance();
        publisher.initPublisher((Activity) getContext());
        publisher.getVideoDevice().bindSurfaceView(cameraView);
        publisher.getOrientation().setHorizontal(params.landscape);
        publisher.setPublishListener(this);
    }

    private void publishToMachine() {
        stateView.setText("获取机位");
        publisher.setVideoConfig(new ResultListener<ArrayList<LiveInfo>>() {
            @Override
            public void onResult(ArrayList<LiveInfo> machines) {
                for (int i = 0; i < machines.size(); i++) {
                    if (publisher.selectMachine(i)) {
                        publisher.publish();
                        return;
                    }
                }
                stateView.setText("没有可用机位");
            }

            @Override
            public void onFailed(int code, String msg) {
                stateView.setText("获取机位失败");
            }
        });
    }

    @Override
    public void onPublish(int code, String msg) {
        stateView.setText(msg);
        publishButton.setText(publisher != null && publisher.isPublishing() ? "停止直播" : "开始直播");
    }

    public void onResume() {
        cameraView.onResume();
        previewing = true;
    }

    public void onPause() {
        cameraView.onPause();
        previewing = false;
    }

    public void onDestroy() {
        previewing = false;
        publisher.destroy();
    }

    public boolean isPreviewing() {
        return previewing;
    }
}
