/*
 * Shows a video article that has been pulled off or is under review. When a connection is
 * available it requests the article, fills in the title, intro, play count, date, cover, author
 * and status banner, and adds a player view. Playback starts only when the cover image is tapped,
 * and it is gated by the network type: type 3 first shows a prompt that must be confirmed. Player
 * events, connectivity broadcasts and orientation changes then switch the cover, player and prompt
 * views. The view fields filled in initViews are read by every later step, and videoView,
 * playParams and wifiPromptConfirmed are shared between the click handlers and the callbacks.
 */
package com.zenvator.education.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lecloud.sdk.surfaceview.ISurfaceView;
import com.lecloud.sdk.surfaceview.impl.BaseSurfaceView;
import com.lecloud.sdk.videoview.IMediaDataVideoView;
import com.lecloud.sdk.videoview.VideoViewListener;
import com.lecloud.sdk.videoview.base.BaseMediaDataVideoView;
import com.lecloud.skin.videoview.vod.UIVodVideoView;
import com.zenvator.base.BaseApplication;
import com.zenvator.network.ApiRequest;
import com.zenvator.education.R;
import com.zenvator.education.model.ArticleCommentList;
import com.zenvator.education.request.VideoArticleInfoRequest;
import com.zenvator.education.utils.EduNetBroadcastReceiver;
import com.zenvator.education.listener.PositionCallback;
import com.zenvator.education.utils.NetworkUtils2;
import com.zenvator.education.utils.DateUtils;
import com.zenvator.education.utils.LayoutParamsHelper;
import com.zenvator.image.BitmapUtils;

import java.util.LinkedHashMap;
import java.util.Map;

//判断网络进行操作
public class EduPullOffVideoArticleActivity extends EducationActivity implements View.OnClickListener, PositionCallback {

    /**
     * A new request object is created on each loadArticle call, so this field holds only the
     * latest request.
     */
    private VideoArticleInfoRequest articleLoader;   //下架视频
    /**
     * Starts as an empty object rather than null, so the reason and avatar click handlers can read
     * it even before the request succeeds.
     */
    private ArticleCommentList articleInfo = new ArticleCommentList();// 下架视频信息
    /**
     * Records which state the intro toggle last set. Because it starts false, the first tap shows
     * the intro.
     */
    private boolean introExpanded = false; // 简介是否展开
    private ImageView backImage, notWifiImage, netHintImage, offVideoNotWifiImage;
    private TextView titleView, introView, dateView, writerNameView, pullOffGroupView;//标题，简介，日期
    private TextView playCountView, newWriterNameView; //播放量、医生名
    private LinearLayout headLayout; // 头布局
    private ImageView introToggleImage; // 简介展开状态
    private RelativeLayout introLayout, groupLayout, doctorLayout, reasonLayout, checkingLayout; // 下架视频简介布局,下架视频集团头像角色布局，下架视频医生头像角色布局
    private ImageView writerAvatarImage, newWriterAvatarImage; //集团图像,医生图像
    private View groupView, divideView;//集团view,分割线
    private Context activityContext;
    private TextView pullOffStateView, reasonTextView, checkingTextView;  // 下架状态，原因，审核中
    private FrameLayout noNetFrame, notWifiFrame;
    private LinearLayout noNetLayout;
    private RelativeLayout noNetContainer, holoDarkLayout;
    private ImageView noNetHintImage, holoDarkImage, noLoadBackImage, notWifiPointImage, notWifiBackImage;
    private TextView loadFailureTextView;
    private ImageView bigImage;
    private IMediaDataVideoView videoView;
    private RelativeLayout videoContainer;
    /**
     * Set from the article content in onSuccess just before initVideoPlayer copies it into
     * playParams. Playback uses the value it had at that moment.
     */
    private String videoId = null;
    private String articleId = null;
    /**
     * Parsed from the "statu" extra. Only 0, 3 and 4 pick a banner in onSuccess.
     */
    private int articleStatus; // 文章是否审核通过
    private String articleExpand; // 文章状态拓展字段
    private int playMode;// 播放模式
    private Bundle playParams; // 播放视频的参数
    private EduNetBroadcastReceiver netReceiver; // 监控网络的广播
    /**
     * Holds the last value pushed by the network receiver through onPositionChanged.
     */
    private int networkState; // onPositionChanged 的回调参数 position（网络改变之后的消息）
    private TextView loadFailureView;
    private Intent doctorIntent;
    private LinearLayout belowVideoLayout;
    private boolean startPlayOnReady;
    private boolean isFullScreenPlay;
    private boolean hasPendingPlay = false;
    /**
     * Once set to true it is never reset in this class, so the type 3 prompt appears at most once
     * per activity instance.
     */
    private boolean wifiPromptConfirmed = false;
    /**
     * Replaced wholesale by the map the player passes to onGetVideoRateList.
     */
    private LinkedHashMap<String, String> videoRateMap = new LinkedHashMap<String, String>();
    /**
     * A single listener instance is shared by every player view that initVideoPlayer creates.
     */
    VideoViewListener videoListener = new VideoViewListener() {
        @Override
        public void onStateResult(int event, Bundle bundle) {
            // Each player event goes to all three handlers in this order. Only handleVideoState
            // acts on the event code.
            onVideoTimeUpdate(event, bundle);
            handleVideoState(event, bundle);
            onVideoRateChanged(event, bundle);
        }

        @Override
        public String onGetVideoRateList(LinkedHashMap<String, String> videoRateList) {
            // Keeps the player's own map object instead of copying its entries.
            videoRateMap = videoRateList;
            // Returns the key of the first entry, in insertion order, whose label equals "超清". If
            // no label matches it returns "". For example, {"a":"标清","b":"超清"} yields "b".
            for (Map.Entry<String, String> entry : videoRateList.entrySet()) {
                if (entry.getValue().equals("超清")) {
                    return entry.getKey();
                }
            }
            return "";
        }
    };

    @Override
    protected int getLayoutResId() {
        // Stores the context that later methods read, and sets a translucent window format and
        // keep-screen-on before the layout id is returned.
        activityContext = this;
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return R.layout.edu_activity_pulloffvideoarticle;
    }

    /**
     * 加载控件
     */
    @Override
    protected void initViews() {
        // Every id looked up here must exist in the returned layout; findViewById returns null for
        // an id it cannot find, and the listeners and handlers use these fields without null
        // checks.
        belowVideoLayout = (LinearLayout) findViewById(R.id.ll_below_video);

        // 四个提示框
        notWifiPointImage = (ImageView) findViewById(R.id.iv_offvideo_notwifi_point);
        notWifiBackImage = (ImageView) findViewById(R.id.iv_offnotwifi_back);
        offVideoNotWifiImage = (ImageView) findViewById(R.id.iv_offvideo_not_wifi);
        notWifiFrame = (FrameLayout) findViewById(R.id.fl_offvideo_notwifi);
        // loadFailureView and loadFailureTextView look up the same id, so both fields refer to the
        // same view.
        loadFailureView = (TextView) findViewById(R.id.tv_load_failure);

        noNetFrame = (FrameLayout) findViewById(R.id.fl_pullVideo_nonet);
        noNetLayout = (LinearLayout) findViewById(R.id.ll_video_nonet);
        noNetHintImage = (ImageView) findViewById(R.id.iv_default_no_net_hint);
        noNetContainer = (RelativeLayout) findViewById(R.id.rl_video_nonet);
        loadFailureTextView = (TextView) findViewById(R.id.tv_load_failure);
        //返回箭头
        noLoadBackImage = (ImageView) findViewById(R.id.iv_noload_back);
        //下架视频的头布局
        headLayout = (LinearLayout) findViewById(R.id.ll_pullvideo_head);
        // 下架视频简介布局
        introLayout = (RelativeLayout) findViewById(R.id.rl_pullvideo_jianjie);
        // 下架视频简介布局展开图标
        introToggleImage = (ImageView) findViewById(R.id.iv_pullvideoar_floadselector);
        // 下架视频标题
        titleView = (TextView) findViewById(R.id.tv_videoarticletitle);
        // 下架视频简介
        introView = (TextView) findViewById(R.id.tv_videoarticlejianjie);
        // 播放量
        playCountView = (TextView) findViewById(R.id.tv_videoarticontnumber);
        // 日期
        dateView = (TextView) findViewById(R.id.tv_videoarticledate);

        // 集团的布局
        groupLayout = (RelativeLayout) findViewById(R.id.rl_video_group);
        // 集团头像
        writerAvatarImage = (ImageView) findViewById(R.id.iv_videoarticle_writer);
        // 作者名称
        writerNameView = (TextView) findViewById(R.id.tv_videoarticlewriter);

        // 医生的布局
        doctorLayout = (RelativeLayout) findViewById(R.id.rl_video_doctor);
        // 新医生头像
        newWriterAvatarImage = (ImageView) findViewById(R.id.iv_videoarticle_newwriter);
        // 新作者的名字
        newWriterNameView = (TextView) findViewById(R.id.tv_videoartinewwrtiter);
        // 集团名称
        pullOffGroupView = (TextView) findViewById(R.id.tv_pulloff_group);
        // grayview
        groupView = (View) findViewById(R.id.view_group);
        // line
        divideView = (View) findViewById(R.id.view_divide);
        // 下架显示布局
        reasonLayout = (RelativeLayout) findViewById(R.id.rl_reason);
        // 下架状态
        pullOffStateView = (TextView) findViewById(R.id.tv_pulloff_state);
        // 下架原因
        reasonTextView = (TextView) findViewById(R.id.tv_pulloff_reason);
        // 审核中布局
        checkingLayout = (RelativeLayout) findViewById(R.id.rl_checking);
        // 审核中
        checkingTextView = (TextView) findViewById(R.id.tv_checking);
        holoDarkImage = (ImageView) findViewById(R.id.iv_holo_dark);
        netHintImage = (ImageView) findViewById(R.id.iv_videoarticlenet);
        notWifiImage = (ImageView) findViewById(R.id.iv_videoarticlenotwifi);
        holoDarkLayout = (RelativeLayout) findViewById(R.id.rl_holodark);
        bigImage = (ImageView) findViewById(R.id.iv_videoarticlebigimg);
        videoContainer = (RelativeLayout) findViewById(R.id.rl_videoContainer);
        backImage = (ImageView) findViewById(R.id.iv_videoarticleback);
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        // Runs again on every retry tap, so the extras are reread and the connectivity check is
        // repeated each time.
        articleId = getIntent().getStringExtra("articleId");
        // The "statu" extra must be a decimal integer string; Integer.valueOf throws on null or on
        // non-numeric text.
        articleStatus = Integer.valueOf(getIntent().getStringExtra("statu"));
        articleExpand = getIntent().getStringExtra("articleExpand");

        //网络是否可用,如果不可用，页面显示无net
        if (NetworkUtils2.isNetworkAvailable(activityContext)) {
            noNetFrame.setVisibility(View.GONE);
            headLayout.setVisibility(View.VISIBLE);
            loadArticle();
        } else {
            noNetFrame.setVisibility(View.VISIBLE);
            headLayout.setVisibility(View.GONE);
        }
    }

    private void loadArticle() {
        //请求 下架视频信息的网络请求
        articleLoader = new VideoArticleInfoRequest(activityContext);
        // articleId must parse as a long. The article is requested first, and executeWithProgress
        // is called before the result callback is attached.
        articleLoader.requestArticle(Long.valueOf(articleId));
        articleLoader.executeWithProgress(true);
        articleLoader.setCallback(new ApiRequest.ResultCallback<ArticleCommentList>() {

            @Override
            public void onSuccess(String url, String tag, ArticleCommentList data) {
                // The order here matters: videoId must be filled in before initVideoPlayer builds
                // playParams from it.
                articleInfo = data;
                //文章标题
                titleView.setText(articleInfo.getTitle());
                //文章简介
                introView.setText("简介：" + articleInfo.getDescription());
                //文章播放次数和格式转换（完成简单计数单位转换）
                playCountView.setText("播放量 " + formatPlayCount(Integer.valueOf(articleInfo.getReadCount())) + "次");
                //文章内容即视频的vuid
                videoId = articleInfo.getContent();
                //文章上架发布时间
                dateView.setText(DateUtils.formatDateOnly(articleInfo.getDate()));
                //视频预览图预览
                BitmapUtils.loadImageWithDefault(holoDarkImage, articleInfo.getTitlePicture(), R.drawable.edu_default_article_image);
//                初始化视频
                initVideoPlayer();
//                显示文章作者
                showAuthorInfo();
//                判断当前页面是已下架、审核中还是审核没通过
                if (articleStatus == 0) {
                    reasonLayout.setVisibility(View.VISIBLE);
                    checkingLayout.setVisibility(View.GONE);
                    pullOffStateView.setText("已下架");
                    reasonTextView.setText("查看原因");
                } else if (articleStatus == 3) {
                    reasonLayout.setVisibility(View.GONE);
                    checkingLayout.setVisibility(View.VISIBLE);
                    checkingTextView.setText("审核中");
                } else if (articleStatus == 4) {
                    reasonLayout.setVisibility(View.VISIBLE);
                    checkingLayout.setVisibility(View.GONE);
                    pullOffStateView.setText("审核没通过");
                    reasonTextView.setText("查看原因");
                }
            }

            @Override
            public void onError(String url, String tag, int code) {
            }
        });

    }

    /**
     * 展示文章作者
     */
    private void showAuthorInfo() {
        // Author type 1 fills the doctor layout, and types 2 and 3 fill the group layout. Any
        // other value leaves both layouts unchanged.
        switch (articleInfo.getAuthorType()) {
            //		    医生
            case 1:
                doctorLayout.setVisibility(View.VISIBLE);
                groupLayout.setVisibility(View.GONE);
                newWriterNameView.setText(articleInfo.getAuthorName());
                pullOffGroupView.setText(articleInfo.getOrgName());
                BitmapUtils.loadImageWithDefault(newWriterAvatarImage, articleInfo.getAvatar(), R.drawable.yb_default_doctor);
                break;
            //		    运营
            case 2:
                groupLayout.setVisibility(View.VISIBLE);
                doctorLayout.setVisibility(View.GONE);
                // Type 2 shows only this fixed label; no author name or avatar is loaded.
                writerNameView.setText("责任编辑");
                break;
            //		    集团
            case 3:
                groupLayout.setVisibility(View.VISIBLE);
                doctorLayout.setVisibility(View.GONE);
                writerNameView.setText(articleInfo.getAuthorName());
                BitmapUtils.loadImageWithDefault(writerAvatarImage, articleInfo.getAvatar(), R.drawable.yb_default_doctor);
                break;
        }
    }

    /**
     * 给按钮监听点击事件
     */
    @Override
    public void initListeners() {
        //下架原因
        reasonTextView.setOnClickListener(this);
        //文章导航返回键
        noLoadBackImage.setOnClickListener(this);
        //文章作者跳转
        newWriterAvatarImage.setOnClickListener(this);
        //简介跳转键
        introToggleImage.setOnClickListener(this);
        //网络无连接跳转链接事件
        noNetLayout.setOnClickListener(this);
        //简介显示
        introToggleImage.setOnClickListener(this);
        //视频播放
        backImage.setOnClickListener(this);
        bigImage.setOnClickListener(this);
        loadFailureView.setOnClickListener(this);
        // After a replacement, taps on notWifiPointImage no longer reach the notWifiPointImage
        // branch of onClick.
        notWifiPointImage.setOnClickListener(this);
    }

    /**
     * 初始化视频播放器
     */
    private void initVideoPlayer() {
        // 实例化VideoView
        playParams = new Bundle();
        // 播放模式
        playParams.putInt("playMode", 10000);
        // playMode is fixed to the same value written into the bundle, so the check below always
        // creates a UIVodVideoView.
        playMode = 10000;

        // 用户uuid
        playParams.putString("uuid"
                , getPrefs().getString("letv_uuid"));
        // 播放视频的id
        playParams.putString("vuid", videoId);
        // 播放视频的用户pu
        playParams.putString("pu"
                , getPrefs().getString("letv_pu"));
        startPlayOnReady = true;
        isFullScreenPlay = false;

        // The BaseMediaDataVideoView branch is taken only when playMode differs from 10000, which
        // the assignment above rules out.
        if (playMode != 10000) {
            videoView = new BaseMediaDataVideoView(this);
        } else {
            videoView = new UIVodVideoView(this);
        }
        // 设置是否自动播放
        if (videoView instanceof UIVodVideoView) {
            ((UIVodVideoView) videoView).setVideoAutoPlay(true);
        }


        // The shared listener is attached before the view is added. Playback does not start until
        // setDataSource is given playParams in a click handler.
        videoView.setVideoViewListener(videoListener);

        // Each call adds another player view at a 16:9 ratio. It runs after every successful load.
        videoContainer.addView((View) videoView, LayoutParamsHelper.aspectRatioLayoutParams(this, 16, 9));
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        //下架原因的窗口
        if (v == reasonTextView) {
            // Passes the expand field, the loaded article object and the article id to the reason
            // screen. The article object is the empty placeholder if the request has not succeeded
            // yet.
            Intent intent = new Intent(activityContext, EduVideoArticleCauseActivity.class);
            intent.putExtra("articleExpand", articleExpand);
            intent.putExtra("articleInfo", articleInfo);
            intent.putExtra("articleId", articleId);
            startActivity(intent);
            //无网络时，导航栏返回键事件处理
        } else if (v == noLoadBackImage) {
            // In portrait this closes the page, and in landscape it forces portrait. An undefined
            // orientation does nothing.
            if ((activityContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)) {
                finish();
            } else if (activityContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            //跳转到个人信息界面
        } else if (v == newWriterAvatarImage) {
            //跳转到个人信息界面
            doctorIntent = new Intent();
            // Starts the doctor profile screen by explicit class name, using
            // BaseApplication.processName as the package, and passes the author id and name.
            doctorIntent.setClassName(BaseApplication.processName, "com.zenvator.doctor.ui.contacts.DoctorInfoActivity");
            doctorIntent.putExtra("uid", articleInfo.getAuthorId());
            Log.i("EduDebug", "EduPullOffVideoArticleActivity onClick()" + articleInfo.getAuthorId());
            doctorIntent.putExtra("name", articleInfo.getAuthorName());
            startActivity(doctorIntent);
        } else if (v == noNetLayout || v == loadFailureView) {
            // Retry path for both the no-network view and the load-failure view: the whole
            // initData flow runs again, including the network check.
            initData();
            //下架视频简介展开和合并图片的改变
        } else if (v == introToggleImage) {
            // Each tap flips both the intro visibility and the arrow icon, and the flag records
            // the new state.
            if (!introExpanded) {
                introView.setVisibility(View.VISIBLE);
                introToggleImage.setImageResource(R.drawable.edu_videoarticlefloading);
                introExpanded = true;
            } else {
                introView.setVisibility(View.GONE);
                introToggleImage.setImageResource(R.drawable.edu_videoarticleunfloding);
                introExpanded = false;
            }
            //开启视频按钮和返回事件按钮,
        } else if (v == backImage) {
            if ((activityContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)) {
                finish();
            } else if (activityContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else if (v == bigImage) {

            // The back arrow stays visible only in portrait. The cover, the big image and any
            // earlier prompt are hidden before the network type is checked.
            if (activityContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                backImage.setVisibility(View.VISIBLE);
            } else {
                backImage.setVisibility(View.GONE);
            }
            notWifiFrame.setVisibility(View.GONE);
            bigImage.setVisibility(View.GONE);
            holoDarkImage.setVisibility(View.GONE);
            // getNetworkType is queried again in each branch. If the type is none of 1, 2 or 3,
            // the cover has been hidden but nothing starts playing.
            if (NetworkUtils2.getNetworkType(activityContext) == 1) {
                holoDarkImage.setVisibility(View.GONE);
                videoContainer.setVisibility(View.VISIBLE);
                videoView.setDataSource(playParams);
            } else if (NetworkUtils2.getNetworkType(activityContext) == 2) {
                holoDarkImage.setVisibility(View.GONE);
                videoContainer.setVisibility(View.VISIBLE);
                videoView.setDataSource(playParams);

            } else if (NetworkUtils2.getNetworkType(activityContext) == 3) {
                // On the first type 3 tap only the prompt is shown and the flag is set, so a
                // second tap on the big image starts playback directly.
                if (!wifiPromptConfirmed) {
                    notWifiFrame.setVisibility(View.VISIBLE);
                    wifiPromptConfirmed = true;
                } else {
                    notWifiFrame.setVisibility(View.GONE);
                    holoDarkImage.setVisibility(View.GONE);
                    videoContainer.setVisibility(View.VISIBLE);
                    videoView.setDataSource(playParams);
                }
                // 非wifi的时候去掉窗口
                notWifiPointImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This replaces the onClick routing for the prompt button. When the type
                        // has changed to 1 by the time of the tap, the net hint is shown instead
                        // of starting playback.
                        wifiPromptConfirmed = true;
                        notWifiFrame.setVisibility(View.GONE);
                        if (NetworkUtils2.getNetworkType(activityContext) == 1) {
                            netHintImage.setVisibility(View.VISIBLE);
                        } else {
                            videoContainer.setVisibility(View.VISIBLE);
                            holoDarkImage.setVisibility(View.GONE);
                            videoView.setDataSource(playParams);
                        }
                    }
                });


                // This is registered only from the type 3 path, so the hint image does nothing
                // when tapped until the big image has been tapped on that network type.
                netHintImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        netHintImage.setVisibility(View.GONE);
                        // For type 1 the hint is hidden and then shown again, so it stays visible
                        // and playback does not start.
                        if (NetworkUtils2.getNetworkType(activityContext) == 1) {
                            holoDarkImage.setVisibility(View.GONE);
                            netHintImage.setVisibility(View.VISIBLE);

                        } else if (NetworkUtils2.getNetworkType(activityContext) == 2) {
                            holoDarkImage.setVisibility(View.GONE);
                            videoContainer.setVisibility(View.VISIBLE);
                            videoView.setDataSource(playParams);
                        } else if (NetworkUtils2.getNetworkType(activityContext) == 3) {
                            if (!wifiPromptConfirmed) {
                                notWifiFrame.setVisibility(View.VISIBLE);
                                wifiPromptConfirmed = true;
                            } else {
                                notWifiFrame.setVisibility(View.GONE);
                                holoDarkImage.setVisibility(View.GONE);
                                videoContainer.setVisibility(View.VISIBLE);
                                videoView.setDataSource(playParams);
                            }
                        }
                    }
                });
            }
        } else if (v == notWifiPointImage) {
            // Reached only while the listener from initListeners is still in place. Confirming
            // hides both the prompt and its button, and then starts playback.
            wifiPromptConfirmed = true;
            notWifiFrame.setVisibility(View.GONE);
            notWifiPointImage.setVisibility(View.GONE);
            videoContainer.setVisibility(View.VISIBLE);
            holoDarkImage.setVisibility(View.GONE);
            videoView.setDataSource(playParams);
        }
    }

    /**
     * 播放量：画成能再首页展示1.1万的样式
     */
    private String formatPlayCount(int playCount) {
        // Counts up to and including 10000 are shown as plain digits, so 10000 stays "10000" and
        // 10001 goes to the 万 format.
        if (playCount <= 10000) {
            return "" + playCount;
        } else {
            // Exact thousands are truncated without rounding. For example, 23000 gives
            // tenThousands 2 and thousands (23000 - 20000) / 1000 = 3, which yields "2.3万".
            if (playCount % 1000 == 0) {
                int tenThousands = (int) Math.floor(playCount / 10000);
                int thousands = (int) Math.floor((playCount - tenThousands * 10000) / 1000);
                return tenThousands + "." + thousands + "万";
            } else {
                int tenThousands = (int) Math.floor(playCount / 10000);
                // Takes the last character of the floored one-decimal value and adds one. For
                // 12345: 12345 / 10000.0 * 10 = 12.345, floored to 12, divided by 10 gives "1.2",
                // the last digit 2 plus 1 is 3, and the result is "1.3万".
                int thousand = Integer.valueOf(String.valueOf(Math.floor(playCount / 10000.0 * 10) / 10).substring(String.valueOf(Math.floor(playCount / 10000.0 * 10) / 10).length() - 1)) + 1;
                // A carry past 9 moves up to the next whole unit. For 19500 the last digit is 9
                // and 9 + 1 = 10, so tenThousands + 1 gives "2万". The integer addition happens
                // before the string concatenation.
                if (thousand == 10) {
                    return tenThousands + 1 + "万";
                } else {
                    return tenThousands + "." + thousand + "万";
                }

            }
        }
    }

    /**
     * 当视频的状态改变时的处理
     */
    private void handleVideoState(int event, Bundle bundle) {
        // Event codes not listed in this switch are ignored here.
        switch (event) {
            //准备好播放后自动开始播放
            case 208:
                if (videoView != null) {
                    videoView.onStart();
                }
                break;
            // Puts the page back into its cover state: the player is hidden and the cover, big
            // image and back arrow are shown, so the user can tap to play again.
            case 202:
                videoContainer.setVisibility(View.GONE);
                holoDarkImage.setVisibility(View.VISIBLE);
                bigImage.setVisibility(View.VISIBLE);
                backImage.setVisibility(View.VISIBLE);
                break;
            // The surface is set to display mode 1 and given the width and height from the event
            // bundle. Nothing happens if the surface is not a BaseSurfaceView.
            case 210://适应横竖屏
                if (videoView != null) {
                    if (videoView instanceof UIVodVideoView) {
                        ISurfaceView surfaceView = ((UIVodVideoView) videoView).getSurfaceView();
                        if (surfaceView != null && surfaceView instanceof BaseSurfaceView) {
                            BaseSurfaceView myBaseSurfaceView = (BaseSurfaceView) surfaceView;
                            myBaseSurfaceView.setDisplayMode(1);
                            int videoWidth = bundle.getInt("width");
                            int videoHeight = bundle.getInt("height");
                            myBaseSurfaceView.onVideoSizeChanged(videoWidth, videoHeight);
                        }
                    }
                }
                break;
            case 8003:
                // The "usehls" flag from the event chooses which cache profile applyCacheProfile
                // applies to the player.
                boolean isHls = bundle.getBoolean("usehls");
                applyCacheProfile(isHls);
                break;
        }
    }

    private void applyCacheProfile(boolean isHls) {
        // The HLS profile uses larger values throughout: watermark 1000/100 against 500/100, max
        // delay 50000 against 1000, pre-size 1000 ms against 200 ms, and max size 40000 against
        // 10000.
        if (isHls) {
            videoView.setCacheWatermark(1000, 100);
            videoView.setMaxDelayTime(50000);
            videoView.setCachePreSize(1000);//ms
            videoView.setCacheMaxSize(4 * 10000);
        } else {
            videoView.setCacheWatermark(500, 100);
            videoView.setMaxDelayTime(1000);
            videoView.setCachePreSize(200);//ms
            videoView.setCacheMaxSize(1 * 10000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //页面退出时调用videoplayer的pause（）视频暂停
        if (videoView != null) {
            // The player exists only after a successful load, so the null check covers leaving the
            // page before that.
            videoView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // The player and the receiver are released here. The receiver registered in onStart is
        // unregistered only at destroy, so it keeps receiving broadcasts while the page is
        // stopped.
        super.onDestroy();
        //页面退出时销毁videoplayer视频
        if (videoView != null) {
            videoView.onDestroy();
        }
        if (netReceiver != null) {
            unregisterReceiver(netReceiver);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Nothing is adjusted until a player exists, that is, until a load has succeeded.
        if (videoView != null) {
            videoView.onConfigurationChanged(newConfig);
            if (activityContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                backImage.setVisibility(View.VISIBLE);
                belowVideoLayout.setVisibility(View.VISIBLE);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holoDarkLayout.getLayoutParams();
                // Portrait restores a fixed cover height of 550 pixels and shows the content below
                // the video again.
                params.height = 550;
                holoDarkLayout.setLayoutParams(params);
            } else if (activityContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                belowVideoLayout.setVisibility(View.GONE);
                backImage.setVisibility(View.GONE);
                // In landscape the type 3 prompt, with its own back arrow, is shown only when
                // nothing is playing.
                if (NetworkUtils2.getNetworkType(activityContext) == 3 && !videoView.isPlaying()) {
                    notWifiFrame.setVisibility(View.VISIBLE);
                    notWifiBackImage.setVisibility(View.VISIBLE);
                } else {
                    notWifiFrame.setVisibility(View.GONE);
                    notWifiBackImage.setVisibility(View.GONE);
                }
                if (videoView.isPlaying()) {
                    notWifiBackImage.setVisibility(View.GONE);
                }
                // The landscape back arrow on the prompt forces portrait, which triggers this
                // method again through the portrait branch.
                notWifiBackImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                });
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holoDarkLayout.getLayoutParams();
                // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the cover area fills the screen in
                // landscape.
                params.height = -1;
                holoDarkLayout.setLayoutParams(params);
            }
        }
    }

    /**
     * 按下键盘时调用
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 是否触发按键为back键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            //页面竖屏后退出竖屏 横屏时为竖屏
            if ((activityContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)) {
                finish();
            } else if (activityContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // The first back press is always consumed, so super never sees it. Repeats from a held
            // key are skipped by the repeat count check.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * activity.onStart()时调用
     */
    @Override
    protected void onStart() {
        super.onStart();
        // The null check keeps repeated onStart calls from registering a second receiver.
        if (netReceiver == null) {
            // 注册广播
            netReceiver = new EduNetBroadcastReceiver();
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(netReceiver, mFilter);
            // The callback is attached right after registration. Connectivity changes then arrive
            // through onPositionChanged.
            netReceiver.setNetworkListener(this);
        }
    }

    /**
     * 网络变化时的处理
     */
    @Override
    public void onPositionChanged(int position) {
        // The value is stored in a field first and then acted on.
        networkState = position;
        handleNetworkState();
    }

    /**
     * 处理网络状态
     */
    private void handleNetworkState() {
        // Only state 3 has an effect, and only while the player is actually playing. Every other
        // state leaves the page unchanged.
        switch (networkState) {
            case 3:
                if (videoView != null && videoView.isPlaying()) {
                    // 当播放的时候突然弹出提示框状态为暂停
                    videoView.onPause();
                    videoContainer.setVisibility(View.GONE);
                    notWifiFrame.setVisibility(View.VISIBLE);
                    // This replaces the prompt button's listener. Confirming only shows the player
                    // container again and does not call onStart, so playback stays paused until it
                    // is resumed from the player's own controls.
                    notWifiPointImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            notWifiFrame.setVisibility(View.GONE);
                            videoContainer.setVisibility(View.VISIBLE);
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    private void onVideoTimeUpdate(int state, Bundle bundle) {
    }

    private void onVideoRateChanged(int state, Bundle bundle) {
    }

}
