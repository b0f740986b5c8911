/*
 * Plays a live stream in a video view built in code, with an intro tab and a chat tab paged below
 * it. The activity hands the intent's id, name and description to the player and the info text,
 * then attaches a listener that sends each player state event through three handlers, of which
 * only handleState acts. The player's cache settings are tuned for HLS or non-HLS playback. On an
 * orientation change the video view is re-added with full-screen or 16:9 layout params and given
 * its data source again. Lifecycle and configuration callbacks are passed on to the video view.
 */
package com.zenvator.education.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lecloud.sdk.videoview.IMediaDataVideoView;
import com.lecloud.sdk.videoview.VideoViewListener;
import com.lecloud.sdk.videoview.base.BaseMediaDataVideoView;
import com.lecloud.sdk.videoview.live.ActionLiveVideoView;
import com.zenvator.education.R;
import com.zenvator.education.adapter.StringTabPagerAdapter;
import com.zenvator.education.fragment.LiveInfoDetailFragment;
import com.zenvator.education.fragment.LiveInfoFragment;
import com.zenvator.education.utils.LayoutParamsHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EduLiveShowPlayActivity extends FragmentActivity implements View.OnClickListener {

    private IMediaDataVideoView videoView;
    private ImageView backButton;
    private ImageView fullScreenButton;
    private RelativeLayout videoContainer;
    private int playMode;
    private Bundle playParams;
    private Context appContext;
    private long startTime;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView infoContent;
    /**
     * Holds the most recent rate list the player reported, keyed by the value returned to the
     * player with a display label as the value.
     */
    LinkedHashMap<String, String> rateMap = new LinkedHashMap<String, String>();

    /**
     * Each state event goes to onPlayerStatus, handleState and onPlayerEvent in that order; only
     * handleState does any work.
     */
    VideoViewListener videoViewListener = new VideoViewListener() {
        @Override
        public void onStateResult(int event, Bundle bundle) {
            EduLiveShowPlayActivity.this.onPlayerStatus(event, bundle);
            EduLiveShowPlayActivity.this.handleState(event, bundle);
            EduLiveShowPlayActivity.this.onPlayerEvent(event, bundle);
        }

        @Override
        public String onGetVideoRateList(LinkedHashMap<String, String> rateMap) {
            EduLiveShowPlayActivity.this.rateMap = rateMap;
            for (Map.Entry<String, String> entry : rateMap.entrySet()) {
                if (entry.getValue().equals("高清")) {
                    return entry.getKey();
                }
            }
            return "";
        }
    };

    private void onPlayerEvent(int arg1, Bundle bundle) {

    }

    private void onPlayerStatus(int arg1, Bundle bundle) {

    }

    private void handleState(int event, Bundle bundle) {
        long time;
        switch (event) {
            // For event 206 the bundle's status_code is read, and only code 500006 computes the
            // time elapsed since startTime into the local time.
            case 206:
                int errorCode = bundle.getInt("status_code");
                if (errorCode == 500006) {
                    time = System.currentTimeMillis() - startTime;

                }

                break;

            case 208:
                // Event 208 restarts playback through onStart when the view exists.
                if (videoView != null) {
                    videoView.onStart();
                }
                break;

            case 8003:
                // Event 8003 reports whether HLS is in use, and the cache is retuned to match.
                boolean usehls = bundle.getBoolean("usehls");
                configureCache(usehls);
                break;

            default:
                break;
        }
    }

    /**
     * 配置缓存
     *
     * @param usehls 是否使用 hls
     */
    private void configureCache(boolean usehls) {
        // The HLS preset uses larger values throughout: watermark 1000/100, max delay 50000,
        // pre-size 1000 and max size 40000. The other preset uses 500/100, 1000, 200 and 10000.
        if (usehls) {
            videoView.setCacheWatermark(1000, 100);
            videoView.setMaxDelayTime(50000);
            videoView.setCachePreSize(1000);
            videoView.setCacheMaxSize(40000);
        } else {
            videoView.setCacheWatermark(500, 100);
            videoView.setMaxDelayTime(1000);
            videoView.setCachePreSize(200);
            videoView.setCacheMaxSize(10000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window format and keep-screen-on flag are set before super.onCreate and
        // setContentView.
        getWindow().setFormat(PixelFormat.TRANSPARENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_activity_liveshow_play);
        appContext = getApplicationContext();
        initViews();
        // startTime is taken after initViews, which has already set the data source, so the
        // elapsed time in handleState is counted from that point.
        startTime = System.currentTimeMillis();
    }

    private void initViews() {
        infoContent = (TextView) findViewById(R.id.tv_liv_info_content);
        viewPager = (ViewPager) findViewById(R.id.vp_live);
        tabLayout = (TabLayout) findViewById(R.id.tb_live);
        backButton = (ImageView) findViewById(R.id.iv_live_back);
        fullScreenButton = (ImageView) findViewById(R.id.iv_full_screen);
        videoContainer = (RelativeLayout) findViewById(R.id.videoContainer);
        tabLayout = (TabLayout) findViewById(R.id.tb_live);

        playParams = new Bundle();
        // playMode is fixed at 10002 here, so the check below always builds an
        // ActionLiveVideoView.
        playParams.putInt("playMode", 10002);
        playMode = 10002;
        // The live activity the row gives: its id, and its name and description shown above.
        playParams.putString("actionId", getIntent().getStringExtra("articleId"));
        // String concatenation turns any missing extra into the text "null" in the info line.
        infoContent.setText(getIntent().getStringExtra("activityName") + "\n" + getIntent().getStringExtra("description"));
        playParams.putBoolean("usehls", false);

        playParams.putString("cuid", "");
        playParams.putString("utoken", "");
        playParams.putString("customerId", "");
        // 是否是全景
        playParams.putBoolean("pano", false);

        // 是否为皮肤模式
        playParams.putBoolean("hasSkin", false);

        if (playMode != 10002) {
            videoView = new BaseMediaDataVideoView(this);
        } else {
            videoView = new ActionLiveVideoView(this);
            // The non-HLS cache preset is applied up front; event 8003 may switch it once the
            // player reports HLS use.
            configureCache(false);
        }
        // The listener is attached before setDataSource so that state and rate-list callbacks for
        // this source reach it.
        videoView.setVideoViewListener(videoViewListener);
        // Portrait layout keeps the video at a 16:9 aspect ratio inside the container.
        videoContainer.addView((View) videoView, LayoutParamsHelper.aspectRatioLayoutParams(this, 16, 9));

        videoView.setDataSource(playParams);

        fullScreenButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        initFragment();
    }

    /**
     * titles and fragments are index-aligned lists, with index 0 as the intro tab and index 1 as
     * the chat tab.
     */
    private List<String> titles = new ArrayList<>();
    private StringTabPagerAdapter pagerAdapter;
    private String introTitle = "简介";
    private String chatTitle = "聊天室";

    private List<Fragment> fragments = new ArrayList<>();
    private LiveInfoDetailFragment introFragment = new LiveInfoDetailFragment();
    private LiveInfoFragment chatFragment = new LiveInfoFragment();

    private void initFragment() {
        titles.add(introTitle);
        titles.add(chatTitle);
        fragments.add(introFragment);
        fragments.add(chatFragment);
        // The adapter takes titles at construction and fragments afterwards, so both must be
        // filled in the same order first.
        pagerAdapter = new StringTabPagerAdapter(getSupportFragmentManager(), titles);
        pagerAdapter.setFragments(fragments);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.onDestroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (videoView != null) {
            // 把onConfigurationChanged传递给videoview
            videoView.onConfigurationChanged(newConfig);
        }
        // 切换横竖屏时会走
        if (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            showPortrait();
        } else if (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showLandscape();
        }
    }

    private void showLandscape() {
        backButton.setVisibility(View.VISIBLE);
        fullScreenButton.setVisibility(View.GONE);
        // The view is detached and re-added with full-screen params, and setDataSource is called
        // again for the new layout.
        videoContainer.removeAllViews();
        videoContainer.addView((View) videoView, LayoutParamsHelper.fullScreenLayoutParams(this));
        videoView.setDataSource(playParams);

    }

    private void showPortrait() {
        backButton.setVisibility(View.GONE);
        fullScreenButton.setVisibility(View.VISIBLE);
        videoContainer.removeAllViews();
        videoContainer.addView((View) videoView, LayoutParamsHelper.aspectRatioLayoutParams(this, 16, 9));
        videoView.setDataSource(playParams);
    }

    @Override
    public void onClick(View v) {
        if (v == fullScreenButton) {
            // Only acts in portrait. It sets full screen and requests landscape, and the resulting
            // configuration change calls showLandscape.
            if (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } else if (v == backButton) {
            getWindow().setFormat(PixelFormat.TRANSPARENT);
            // Forces the window out of full screen and requests portrait only when in landscape,
            // which then leads to showPortrait.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }
}
