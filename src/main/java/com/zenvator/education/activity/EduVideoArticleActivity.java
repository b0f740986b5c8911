/*
 * Shows one video article with its comments, related articles and a player, and handles collect,
 * pride, share and tip actions for it. initData builds the comment adapter and calls
 * addKeyboardListener, which checks the network type and calls requestArticleDetail. On success,
 * bindArticle stores the response in articleDetail, builds the player, and runs the header, pride
 * and related-article binders, all of which read that shared field. Playback only starts when the
 * cover image is tapped, gated by the network type and mobilePlayAllowed. Comments are written in
 * a separate activity and posted from onActivityResult, and paging uses the lastCommentId and
 * lastCommentTime cursor.
 */
package com.zenvator.education.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lecloud.sdk.surfaceview.ISurfaceView;
import com.lecloud.sdk.surfaceview.impl.BaseSurfaceView;
import com.lecloud.sdk.videoview.IMediaDataVideoView;
import com.lecloud.sdk.videoview.VideoViewListener;
import com.lecloud.sdk.videoview.base.BaseMediaDataVideoView;
import com.lecloud.skin.videoview.vod.UIVodVideoView;
import com.zenvator.base.BaseApplication;
import com.zenvator.config.UserConfig;
import com.zenvator.education.R;
import com.zenvator.education.adapter.ArticleCommentAdapter2;
import com.zenvator.education.model.ArticleCommentList;
import com.zenvator.education.model.ArticleCommentResult;
import com.zenvator.education.model.ArticlePraise;
import com.zenvator.education.model.CommentPraise;
import com.zenvator.education.model.EduArticleBean;
import com.zenvator.education.request.AddArticleCommentRequest;
import com.zenvator.education.request.ArticleCommentListRequest;
import com.zenvator.education.request.ArticlePrideRequest;
import com.zenvator.education.request.CancelStoreRequest;
import com.zenvator.education.request.CommentPrideRequest;
import com.zenvator.education.request.StoreArticleRequest;
import com.zenvator.education.request.VideoArticleInfoRequest;
import com.zenvator.education.utils.DensityUtils;
import com.zenvator.education.utils.EduNetBroadcastReceiver;
import com.zenvator.education.utils.LayoutParamsHelper;
import com.zenvator.education.utils.NetworkUtils2;
import com.zenvator.education.listener.PositionCallback;
import com.zenvator.education.utils.ShareHelper;
import com.zenvator.education.view.EduRefreshListView;
import com.zenvator.image.BitmapUtils;
import com.zenvator.network.ApiRequest;
import com.zenvator.widget.ItemClickCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is the click listener for every view wired in initListeners and showMorePopup. It
 * also receives network-type changes as a PositionCallback, through the receiver registered in
 * onStart, and load-more requests as the refresh list's OnLoadListener.
 */
public class EduVideoArticleActivity extends EducationActivity implements View.OnClickListener,
        PositionCallback, EduRefreshListView.OnLoadListener {
    /**
     * Last network type delivered by onPositionChanged. Only pause4OtherNetState reads it, and it
     * acts only when the value is 3.
     */
    private int networkState;
    private TextView aboutReadCount4;
    private ImageView aboutWriterAvatar4;
    private ImageView aboutImage4;
    private TextView aboutWriter4;
    private TextView aboutTitle4;
    /**
     * Number shown in messageCountView. bindArticle seeds it from the server total only when the
     * first page has comments, and postComment adds one per posted comment. If the article had no
     * comments it stays 0, so the first post shows 1.
     */
    private int commentCount = 0;

    /**
     * Action to replay after the detail loads. When a popup action is tapped while articleDetail
     * is still null, the detail is fetched with one of these tags. requestArticleDetail's success
     * handler then calls onClick again with the matching view. RequestTypeNone replays nothing.
     */
    private enum RequestType {
        RequestTypeNone,
        RequestTypeCollect,
        RequestTypeMoney,
        RequestTypeWxFriend,
        RequestTypeWxGroup
    }

    /**
     * Created and registered once in onStart behind a null check, and unregistered in onDestroy.
     */
    private EduNetBroadcastReceiver networkReceiver;

    /**
     * The bottom popup built by showMorePopup. The share, collect, copy and monkey branches of
     * onClick dismiss it when it is showing.
     */
    PopupWindow sharePopup = null;

    private ShareHelper shareHelper;

    private TextView titleView;
    private TextView introView;
    private TextView playCountView;
    private TextView dateView;
    private TextView writerNameView;
    private TextView newWriterNameView;
    private TextView groupNameView;

    private RelativeLayout writerLayout;
    private RelativeLayout groupLayout;
    private RelativeLayout aboutLayout1;
    private RelativeLayout aboutLayout2;
    private RelativeLayout aboutLayout3;
    private RelativeLayout aboutLayout4;
    private View groupDivider;
    private View headlineDivider;
    private LinearLayout aboutTextLayout;
    private ImageView aboutWriterAvatar1;

    private ImageView aboutWriterAvatar2;

    private ImageView aboutWriterAvatar3;
    private FrameLayout aboutImageFrame1;
    private FrameLayout aboutImageFrame2;
    private FrameLayout aboutImageFrame3;
    private FrameLayout aboutImageFrame4;

    private ImageView expandButton;
    private TextView aboutTitle1;
    private TextView aboutWriter1;
    private TextView aboutReadCount1;
    private TextView aboutTitle2;
    private TextView aboutWriter2;
    private TextView aboutReadCount2;
    private TextView aboutTitle3;
    private TextView aboutWriter3;
    private TextView aboutReadCount3;
    private ImageView aboutImage1;
    private ImageView aboutImage2;
    private ImageView aboutImage3;
    private ImageView holoDarkView;
    private ImageView writerAvatarView;
    private ImageView newWriterAvatarView;

    private EduRefreshListView listView;
    private View headerView;
    /**
     * Text returned by the comment activity. postComment reads it and stops with a toast when it
     * is null or empty.
     */
    private String pendingComment = null;
    private String articleId;
    private ArticleCommentAdapter2 commentAdapter;
    /**
     * Paging cursor. It holds the id and create time of the last comment in the list, and
     * onLoadMore sends both so the server can return the following page.
     */
    private String lastCommentId;
    private String lastCommentTime;
    private AddArticleCommentRequest commentPostRequest;
    private ArticleCommentListRequest commentListRequest;
    private ArticlePrideRequest articlePrideRequest;
    private CommentPrideRequest commentPrideRequest;
    private TextView prideSumView;
    private TextView prideLabelView;
    private ImageView prideIcon;
    /**
     * Set on the first tap of the article pride icon, before the request answers. Later taps only
     * toast, and nothing resets it on failure or on a rebind.
     */
    private boolean prideDone = false;
    private StoreArticleRequest collectRequest;
    private CancelStoreRequest cancelCollectRequest;
    private TextView messageCountView;
    private TextView collectView;
    private Button printButton;
    private List<ArticleCommentList.ArticleComment> comments;
    private LinearLayout commentHeadLayout;
    private View commentDividerView;
    private TextView noCommentView;
    private RelativeLayout holoLayout;
    private TextView popupCollectView;
    private TextView fullscreenTitleView;
    private LinearLayout prideLayout;
    private TextView wxGroupView;
    private TextView wxFriendView;

    private PopupWindow morePopup;

    private TextView monkeyView;

    private TextView copyUrlView;

    private Button cancelButton;

    /**
     * Replaced by initVideoPlayer on every bind, which destroys the previous player first. It is
     * null until the first detail response arrives. It is paused in onPause and destroyed in
     * onDestroy.
     */
    private IMediaDataVideoView videoView;
    private ImageView bigImageView;
    private VideoArticleInfoRequest articleDetailRequest;
    private ImageView netImageView;
    private ImageView notWifiPlayView;
    private ImageView notWifiImage;
    private FrameLayout notWifiLayout;
    private ImageView backView;
    private ImageView moreButtonView;
    private RelativeLayout videoContainer;
    /**
     * Data-source bundle built in initVideoPlayer. Every path that starts playback hands it to
     * setDataSource.
     */
    private Bundle videoParams;
    private int playMode;
    private boolean videoReady;
    private boolean inited;
    /**
     * Null until the first successful detail response. Popup actions check it to decide whether to
     * act now or fetch first with a RequestType tag.
     */
    private ArticleCommentList articleDetail = null;
    private boolean autoPlay = true;
    /**
     * Taken from the article's content field and passed to the player as the vuid parameter.
     */
    private String videoUrl = null;

    /**
     * Holds the player's rate list after onGetVideoRateList. The map reference is assigned
     * directly, not copied.
     */
    private LinkedHashMap<String, String> rateMap = new LinkedHashMap<String, String>();

    /**
     * Attached to each player built by initVideoPlayer, so every player instance reports into the
     * same two handlers.
     */
    VideoViewListener videoListener = new VideoViewListener() {

        @Override
        public String onGetVideoRateList(
                LinkedHashMap<String, String> videoRateList) {
            rateMap = videoRateList;
            for (Map.Entry<String, String> entry : videoRateList.entrySet()) {
                if (entry.getValue().equals("超清"))
                    return entry.getKey();
            }
            return "";
        }

        @Override
        public void onStateResult(int event, Bundle bundle) {
            onVideoStateResult(event, bundle);
            handleVideoEvent(event, bundle);
        }

    };
    private LinearLayout textLayout;
    private LinearLayout aboutVideoLayout;
    private SharedPreferences sharedPrefs;

    private RelativeLayout noNetRelativeLayout;
    private LinearLayout noNetLayout;
    private RelativeLayout commentAllLayout;
    private Button nextButton;
    private LinearLayout footerLayout;
    private ImageView noNetHintView;
    private LinearLayout videoLayout;
    private ImageView defaultImageView;
    private TextView commentInput;
    private boolean titleExpanded = false;
    private boolean pendingLoad = false;

    private View footView;
    private ImageView notWifiBackView;
    private boolean mobilePlayAllowed = false;
    private TextView loadFailureView;
    private ImageView noLoadBackView;

    /**
     * Read once when the activity object is created. Until bindArticle rebuilds shareUrl, the
     * share link has no article id, so copying it before the first bind copies only the base form.
     */
    private String apiHost = UserConfig.getInstance().getString("ip_port");
    private String shareUrl = apiHost + "yibao-h5/shareArticleDetail/?articleId=";

    private Context context;
    /**
     * Filled with author and article data in bindArticle. onClick passes it as an extra to
     * EduVideoGiveMonkeyActivity.
     */
    private EduArticleBean articleBean = new EduArticleBean();

    @Override
    public int getLayoutResId() {
        context = this;
        shareHelper = ShareHelper.create(context);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return R.layout.edu_activity_videoarticle;
    }

    @Override
    public void initViews() {
        notWifiLayout = (FrameLayout) findViewById(R.id.fl_video_notwifi);
        notWifiBackView = (ImageView) findViewById(R.id.iv_notwifi_back);
        notWifiImage = (ImageView) findViewById(R.id.iv_video_not_wifi);
        loadFailureView = (TextView) findViewById(R.id.tv_load_failure);
        noLoadBackView = (ImageView) findViewById(R.id.iv_noload_back);

        ///底部加载更多
        footView = View.inflate(context, R.layout.edu_activity_article_content_detail_listview_footview, null);
        holoLayout = (RelativeLayout) findViewById(R.id.rl_holodark);
        fullscreenTitleView = (TextView) findViewById(R.id.fullscreetitle);
        //网络不可用布局
        noNetRelativeLayout = (RelativeLayout) findViewById(R.id.rl_video_nonet);
        noNetLayout = (LinearLayout) findViewById(R.id.ll_video_nonet);
        videoLayout = (LinearLayout) findViewById(R.id.ll_video);

        holoDarkView = (ImageView) findViewById(R.id.iv_holo_dark);
        noNetHintView = (ImageView) findViewById(R.id.iv_default_no_net_hint);
        textLayout = (LinearLayout) findViewById(R.id.ll_activitytext);

        bigImageView = (ImageView) findViewById(R.id.iv_videoarticlebigimg);
        netImageView = (ImageView) findViewById(R.id.iv_videoarticlenet);
        notWifiPlayView = (ImageView) findViewById(R.id.iv_videoarticlenotwifi);
        videoContainer = (RelativeLayout) findViewById(R.id.rl_videoContainer);
        backView = (ImageView) findViewById(R.id.iv_videoarticleback);
        moreButtonView = (ImageView) findViewById(R.id.iv_fullvideo_moreselector);

        nextButton = (Button) findViewById(R.id.next);
        printButton = (Button) findViewById(R.id.print_btn);

        commentEdit = (EditText) findViewById(R.id.log_text);

        aboutVideoLayout = (LinearLayout) findViewById(R.id.ll_abouvideocontent);

        listView = (EduRefreshListView) findViewById(R.id.lv_textactivity);
        defaultImageView = (ImageView) findViewById(R.id.iv_article_default_image);
        footerLayout = (LinearLayout) findViewById(R.id.ll_footer);
        commentInput = (TextView) findViewById(R.id.et_education);
        commentAllLayout = (RelativeLayout) findViewById(R.id.rl_comment_all_content);
        messageCountView = (TextView) findViewById(R.id.tv_education_message_count);
        collectView = (TextView) findViewById(R.id.tv_education_collect);
        //headerview
        headerView = View.inflate(context, R.layout.edu_videocontentheader, null);
        commentHeadLayout = (LinearLayout) headerView.findViewById(R.id.ll_comment_head);
        titleView = (TextView) headerView.findViewById(R.id.tv_videoarticletitle);
        introView = (TextView) headerView.findViewById(R.id.tv_videoarticlejianjie);
        playCountView = (TextView) headerView.findViewById(R.id.tv_videoarticontnumber);
        dateView = (TextView) headerView.findViewById(R.id.tv_videoarticledate);
        writerNameView = (TextView) headerView.findViewById(R.id.tv_videoarticlewriter);
        newWriterNameView = (TextView) headerView.findViewById(R.id.tv_videoartinewwrtiter);
        groupNameView = (TextView) headerView.findViewById(R.id.tv_aboutvidgroup);

        prideLabelView = (TextView) headerView.findViewById(R.id.tv_education_pride);
        // These two fields first point at header views. showMorePopup later reassigns both to the
        // popup's views, which is why onClick matches them by id rather than by reference.
        wxGroupView = (TextView) headerView.findViewById(R.id.tv_education_wx_group);
        wxFriendView = (TextView) headerView.findViewById(R.id.tv_education_wx_friend);

        aboutReadCount1 = (TextView) headerView.findViewById(R.id.tv_read_number);
        aboutTitle2 = (TextView) headerView.findViewById(R.id.tv_aboutvideo_titletwo);
        aboutTitle1 = (TextView) headerView.findViewById(R.id.tv_aboutvideo_title);
        aboutWriter2 = (TextView) headerView.findViewById(R.id.tv_aboutvideo_writertwo);
        aboutWriter1 = (TextView) headerView.findViewById(R.id.tv_aboutvideo_writer);
        aboutReadCount2 = (TextView) headerView.findViewById(R.id.tv_read_numbertwo);
        aboutTitle3 = (TextView) headerView.findViewById(R.id.tv_aboutvideo_titlethree);
        aboutWriter3 = (TextView) headerView.findViewById(R.id.tv_aboutvideo_writerthree);
        aboutReadCount3 = (TextView) headerView.findViewById(R.id.tv_read_numberthree);

        aboutTitle4 = (TextView) headerView.findViewById(R.id.tv_aboutvideo_titlefour);
        aboutWriter4 = (TextView) headerView.findViewById(R.id.tv_aboutvideo_writerfour);
        aboutReadCount4 = (TextView) headerView.findViewById(R.id.tv_read_numberfour);
        commentDividerView = headerView.findViewById(R.id.view_videocommendheadline);
        expandButton = (ImageView) headerView.findViewById(R.id.iv_videoarticlefloadselector);
        writerAvatarView = (ImageView) headerView.findViewById(R.id.iv_videoarticle_writer);
        newWriterAvatarView = (ImageView) headerView.findViewById(R.id.iv_videoarticle_newwriter);
        aboutImage1 = (ImageView) headerView.findViewById(R.id.iv_aboutvideo_bigimg);
        aboutWriterAvatar1 = (ImageView) headerView.findViewById(R.id.iv_aboutvideo_writer);
        aboutImage2 = (ImageView) headerView.findViewById(R.id.iv_aboutvideo_bigimgtwo);
        aboutWriterAvatar2 = (ImageView) headerView.findViewById(R.id.iv_aboutvideo_writertwo);

        aboutWriterAvatar3 = (ImageView) headerView.findViewById(R.id.iv_aboutvideo_writerthree);
        aboutImage3 = (ImageView) headerView.findViewById(R.id.iv_aboutvideo_bigimgthree);


        aboutImage4 = (ImageView) headerView.findViewById(R.id.iv_aboutvideo_bigimgfour);
        aboutWriterAvatar4 = (ImageView) headerView.findViewById(R.id.iv_aboutvideo_writerfour);


        writerLayout = (RelativeLayout) headerView.findViewById(R.id.rl_video_writer);
        groupLayout = (RelativeLayout) headerView.findViewById(R.id.rl_video_group);
        aboutLayout1 = (RelativeLayout) headerView.findViewById(R.id.rl_aboutvideo);
        aboutLayout2 = (RelativeLayout) headerView.findViewById(R.id.rl_aboutvideotwo);
        aboutLayout3 = (RelativeLayout) headerView.findViewById(R.id.rl_aboutvideothree);
        aboutLayout4 = (RelativeLayout) headerView.findViewById(R.id.rl_aboutvideofour);
        groupDivider = headerView.findViewById(R.id.view_group);
        headlineDivider = headerView.findViewById(R.id.view_headline);
        aboutTextLayout = (LinearLayout) headerView.findViewById(R.id.ll_aboutviewo_text);
        aboutImageFrame1 = (FrameLayout) headerView.findViewById(R.id.fl_aboutvideo);
        aboutImageFrame2 = (FrameLayout) headerView.findViewById(R.id.fl_aboutvideotwo);
        aboutImageFrame3 = (FrameLayout) headerView.findViewById(R.id.fl_aboutvideothree);
        aboutImageFrame4 = (FrameLayout) headerView.findViewById(R.id.fl_aboutvideofour);
        noCommentView = (TextView) headerView.findViewById(R.id.tv_nocomment);
        prideLayout = (LinearLayout) headerView.findViewById(R.id.ll_pride_layout);
        prideIcon = (ImageView) headerView.findViewById(R.id.iv_pride);
        prideSumView = (TextView) headerView.findViewById(R.id.tv_pride_sum);

//加载头布局
        listView.addHeaderView(headerView);
    }

    @Override
    public void initData() {
        articleId = getIntent().getStringExtra("articleId");

        comments = new ArrayList<ArticleCommentList.ArticleComment>();
        commentAdapter = new ArticleCommentAdapter2(this, comments, new ItemClickCallback<ArticleCommentList.ArticleComment>() {
            @Override
            public void onItemClick(View view, ArticleCommentList.ArticleComment obj) {
                // The comment pride callback. A comment is praised at most once per comment id.
                // The adapter's shared map gets the incremented count before the request is sent,
                // and requestPrideComment later displays that stored value. For example, a
                // prideCount of "4" stores "5". Integer.valueOf throws if the count is not
                // numeric.
                if (NetworkUtils2.getNetworkType(context) == 1) {
                    showToast("当前网络不可用，请检查网络设置");
                } else {
                    final ArticleCommentList.ArticleComment comment = obj;
                    Map<String, String> map = ArticleCommentAdapter2.getLikedCounts();
                    if (!map.containsKey(comment.getCommentId())) {
                        int count = Integer.valueOf(comment.getPrideCount());
                        count++;
                        map.put(comment.getCommentId(), String.valueOf(count));
                        requestPrideComment(view, comment.getCommentId());
                    }
                }
            }
        });
        listView.setAdapter(commentAdapter);
        addKeyboardListener(RequestType.RequestTypeNone);
    }

    /**
     * Network gate for loading. On type 1 it shows the no-network layouts, hides the content and
     * sends no request. Otherwise it shows the content and requests the detail, passing
     * requestType through so the tapped action can be replayed.
     */
    private void addKeyboardListener(final RequestType requestType) {
        if (NetworkUtils2.getNetworkType(context) == 1) {
            notWifiLayout.setVisibility(View.VISIBLE);
            noNetLayout.setVisibility(View.VISIBLE);
            textLayout.setVisibility(View.GONE);
            noLoadBackView.setVisibility(View.VISIBLE);
            return;
        } else {
            notWifiLayout.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.GONE);
            textLayout.setVisibility(View.VISIBLE);
            noLoadBackView.setVisibility(View.GONE);

            requestArticleDetail(requestType);
        }
    }

    private void requestArticleDetail(final RequestType requestType) {
        // The id is re-read from the launching intent, so retries and replays always fetch the
        // article this activity was started for. Long.valueOf throws if the extra is missing or
        // not numeric.
        articleId = getIntent().getStringExtra("articleId");
        articleDetailRequest = new VideoArticleInfoRequest(context);
        articleDetailRequest.requestArticle(Long.valueOf(articleId));
        articleDetailRequest.executeWithProgress(true);
        articleDetailRequest.setCallback(new ApiRequest.ResultCallback<ArticleCommentList>() {
            @Override
            public void onSuccess(String requestUrl, String message, ArticleCommentList data) {
                // A status of 0 closes the screen without binding anything. It first sends both
                // broadcasts, stores the id under brokenid in the downarticleids preferences, and
                // sets result 0 for the caller.
                Integer status = Integer.valueOf(data.getStatus());
                if (status == 0) {
                    sendStoreStatusBroadcast();
                    sendArticleModifyBroadcast();
                    Intent toArticleListIntent = new Intent();
                    sharedPrefs = context.getSharedPreferences("downarticleids", 0);
                    sharedPrefs.edit().putString("brokenid", articleId).commit();
                    EduVideoArticleActivity.this.setResult(0,toArticleListIntent);
                    showToast("您查看的内容不存在");
                    EduVideoArticleActivity.this.finish();
                    return;
                }
                bindArticle(data);
                // Replays the pending action by calling onClick with the view that started it.
                // This works now because articleDetail has just been set by bindArticle.
                if (requestType == RequestType.RequestTypeWxFriend) {
                    onClick(wxFriendView);
                } else if (requestType == RequestType.RequestTypeWxGroup) {
                    onClick(wxGroupView);
                } else if (requestType == RequestType.RequestTypeCollect) {
                    onClick(collectView);
                } else if (requestType == RequestType.RequestTypeMoney) {
                    onClick(monkeyView);
                }
            }

            @Override
            public void onError(String requestUrl, String message, int status) {
                showLongToast(message.toString());
                notWifiLayout.setVisibility(View.VISIBLE);
                noNetLayout.setVisibility(View.VISIBLE);
                textLayout.setVisibility(View.GONE);
                noLoadBackView.setVisibility(View.VISIBLE);
                if (status == 2002) {
                    sendStoreStatusBroadcast();
                    sendArticleModifyBroadcast();
                    Intent toArticleListIntent = new Intent();
                    sharedPrefs = context.getSharedPreferences("downarticleids", 0);
                    sharedPrefs.edit().putString("brokenid", articleId).commit();
                    setResult(0, toArticleListIntent);
                    finish();
                }
            }
        });
    }


    /**
     * Destroys and removes any previous player first, so a rebind does not leave two players in
     * videoContainer. With playMode fixed at 10000, the UIVodVideoView branch is taken and auto
     * play is turned on. The uuid and pu come from prefs. The layout params keep a 16:9 shape.
     * Nothing plays until setDataSource is called.
     */
    private void initVideoPlayer() {
        if (videoView != null) {
            videoView.onDestroy();
            videoContainer.removeView((View) videoView);
        }
        videoParams = new Bundle();
        playMode = 10000;
        videoParams.putInt("playMode", playMode);
        videoParams.putString("uuid", getPrefs().getString("letv_uuid"));
        videoParams.putString("vuid", videoUrl);
        videoParams.putString("pu", getPrefs().getString("letv_pu"));

        videoReady = true;
        inited = false;
        if (playMode != 10000) {
            videoView = new BaseMediaDataVideoView(this);
        } else {
            videoView = new UIVodVideoView(this);
        }
        if (videoView instanceof UIVodVideoView) {
            ((UIVodVideoView) videoView).setVideoAutoPlay(true);
        }
        videoView.setVideoViewListener(videoListener);
        videoContainer.addView((View) videoView, LayoutParamsHelper.aspectRatioLayoutParams(this, 16, 9));
    }

    private void bindArticle(ArticleCommentList data) {
        // Order matters here. articleDetail is assigned before bindArticleHeader, bindPrideButton
        // and bindAboutArticles run, because all three read it. initVideoPlayer needs videoUrl set
        // just before it.
        notWifiLayout.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.GONE);
        noLoadBackView.setVisibility(View.GONE);
        textLayout.setVisibility(View.VISIBLE);
        articleId = data.getArticleId();
        // Built from the base each time, so a later bind does not extend it.
        shareUrl = apiHost + "yibao-h5/shareArticleDetail/?articleId=" + articleId + "&sep=" + getPrefs().getSep();
        articleDetail = data;
        articleBean.setAuthorId(data.getAuthorId());
        articleBean.setAuthorType(data.getAuthorType());
        articleBean.setArticleID(articleId);
        articleBean.setArticleInfo(data);

        // In portrait the full-screen title is hidden. In landscape it shows the article title.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            fullscreenTitleView.setVisibility(View.GONE);
        } else {
            fullscreenTitleView.setText(data.getTitle());
        }
        videoUrl = data.getContent();

        initVideoPlayer();
        Glide.with(context).asBitmap().load(data.getBigPicture())
                .into(holoDarkView);
        boolean isStored;
        // An isStore of 0 means not collected, and any other number means collected. The result
        // sets both the collect button background and the collected flag further down.
        if (Integer.valueOf(data.getIsStore()) == 0) {
            isStored = false;
        } else {
            isStored = true;
        }
        bindArticleHeader();
        bindPrideButton();
        bindAboutArticles();

        // Rebuilds the first page of comments. With no comments the footer is added. Otherwise the
        // footer is removed, commentCount takes the server total, and the cursor ends on the last
        // comment; three comments, for example, leave lastCommentId at the third. Setting the
        // adapter again makes the list redraw from the new data.
        comments.clear();
        List<ArticleCommentList.ArticleComment> comentDatas = data.getCommentList();
        if (data.getCommentList() == null || comentDatas.size() == 0) {
            commentDividerView.setVisibility(View.VISIBLE);
            listView.addFooterView(footView);
        } else {
            listView.removeFooterView(footView);
            commentCount = Integer.valueOf(data.getCommentCount());
            commentDividerView.setVisibility(View.VISIBLE);
            noCommentView.setVisibility(View.GONE);
            for (ArticleCommentList.ArticleComment comment : comentDatas) {
                comments.add(comment);
                lastCommentId = comments.get(comments.size() - 1).getCommentId();
                lastCommentTime = comments.get(comments.size() - 1).getCreatetime();
            }
        }
        commentAdapter.setComments(comments);
        listView.setAdapter(commentAdapter);
        listView.setResultSize(comments.size());

        commentAdapter.notifyDataSetChanged();

        if (isStored) {
            Drawable collectDrawbale = getResources().getDrawable(R.drawable.edu_collect_article_pressed);
            collectView.setBackground(collectDrawbale);
        } else {
            Drawable collectDrawbale = getResources().getDrawable(R.drawable.edu_collect_article_nomal);
            collectView.setBackground(collectDrawbale);
        }
        collected = isStored;
        // The list is visible only in portrait. In landscape the video area takes the screen,
        // matching what onConfigurationChanged does on rotation.
        int oriendtion = getResources().getConfiguration().orientation;
        if (oriendtion == Configuration.ORIENTATION_PORTRAIT) {
            listView.setVisibility(View.VISIBLE);
        } else if (oriendtion == Configuration.ORIENTATION_LANDSCAPE) {
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the icon to its normal image and shows the server count followed by the 赞 suffix.
     * prideArticle later parses this exact text, so the number-plus-suffix format must not change.
     */
    private void bindPrideButton() {
        prideIcon.setBackgroundResource(R.drawable.edu_pride_nomal);
        prideSumView.setText(articleDetail.getPrideCount() + "赞");
        prideIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils2.getNetworkType(context) == 1) {
                    showToast("当前网络不可用，请检查网络设置");
                } else {
                    if (!prideDone) {
                        prideArticle();
                        prideDone = true;
                    } else {
                        showToast("已赞过");
                    }
                }
            }
        });
    }

    //赞文章
    private void prideArticle() {
        if (NetworkUtils2.getNetworkType(context) == 1) {
            showToast("当前网络不可用，请检查网络设置");
        } else {
            articlePrideRequest = new ArticlePrideRequest(context);
            articlePrideRequest.setParams(articleId);
            articlePrideRequest.executeWithProgress(true);
            articlePrideRequest.setCallback(new ApiRequest.ResultCallback<ArticlePraise>() {
                @Override
                public void onSuccess(String requestUrl, String message, ArticlePraise data) {
                    // Recovers the count from the displayed text rather than from the response.
                    // For example, "7赞" splits at the suffix into 7 and becomes "8赞". A parsed
                    // value of 0 or less shows "1赞". If the suffix is missing, indexOf returns -1
                    // and substring throws.
                    int i = prideSumView.getText().toString().trim().indexOf("赞");
                    int prideCount = Integer.valueOf(prideSumView.getText().toString().trim().substring(0, i));

                    if (prideCount > 0) {
                        prideCount += 1;
                        prideSumView.setText(String.valueOf(prideCount) + "赞");
                    } else {
                        prideSumView.setText("1赞");
                    }
                    prideIcon.setBackgroundResource(R.drawable.edu_pride_pressed);
                }

                @Override
                public void onError(String requestUrl, String message, int status) {
                    showToast(message);
                }
            });

        }
    }

    /**
     * Fills the header text from articleDetail. The comment count controls whether the message
     * badge shows, and the author type decides which author block is used and what clicking its
     * avatar opens.
     */
    private void bindArticleHeader() {
        if (Integer.valueOf(articleDetail.getCommentCount()) == 0) {
            commentHeadLayout.setVisibility(View.GONE);
            commentDividerView.setVisibility(View.VISIBLE);
        } else {
            commentHeadLayout.setVisibility(View.GONE);
            commentDividerView.setVisibility(View.VISIBLE);
        }
        titleView.setText(articleDetail.getTitle());
        introView.setText("简介：" + articleDetail.getDescription());
        // formatCount shortens large play counts. For example, 12345 becomes "1.3万"; see
        // formatCount for the rules.
        playCountView.setText("播放量 " + formatCount(Integer.valueOf(articleDetail.getReadCount())) + "次");
        // getDate must hold at least eight characters, split 4-2-2 with dashes. For example,
        // "12345678" shows as "1234-56-78". Shorter strings make substring throw.
        dateView.setText((articleDetail.getDate().substring(0, 4)) + "-" + articleDetail.getDate().substring(4, 6) + "-" + articleDetail.getDate().substring(6, 8));

        // A count of 0 hides the badge. Any other count is shown and can later be increased by
        // postComment.
        if (Integer.valueOf(articleDetail.getCommentCount()) == 0) {
            messageCountView.setVisibility(View.GONE);
        } else {
            messageCountView.setText(String.valueOf(articleDetail.getCommentCount()));
            messageCountView.setVisibility(View.VISIBLE);
        }

        // Author type 1 shows the group block, and its avatar opens DoctorInfoActivity after
        // pausing playback. Type 2 shows the writer block with a fixed label and loads no avatar.
        // Type 3 shows the writer block, and its avatar opens OrgDetailActivity. Any other value
        // leaves both blocks as they were. The related-tile writer labels copy the same name or
        // label.
        if (articleDetail.getAuthorType() == 1) {
            writerLayout.setVisibility(View.GONE);
            groupLayout.setVisibility(View.VISIBLE);
            newWriterNameView.setText(articleDetail.getAuthorName());
            groupNameView.setText(articleDetail.getOrgName());
            aboutWriter1.setText(articleDetail.getAuthorName());
            aboutWriter2.setText(articleDetail.getAuthorName());
            aboutWriter3.setText(articleDetail.getAuthorName());
            aboutWriter4.setText(articleDetail.getAuthorName());

            BitmapUtils.loadImageWithDefault(newWriterAvatarView, articleDetail.getAvatar(), R.drawable.yb_default_doctor);
            newWriterAvatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String userId = articleDetail.getAuthorId();
                    Intent intent = new Intent();
                    // Launches the target by its class-name string, using
                    // BaseApplication.processName as the package name.
                    intent.setClassName(BaseApplication.processName,
                            "com.zenvator.doctor.ui.contacts.DoctorInfoActivity");
                    intent.putExtra("uid", userId);
                    intent.putExtra("name", articleDetail.getAuthorName());
                    // videoView is already set here because bindArticle builds the player before
                    // binding the header.
                    if (videoView.isPlaying()){
                        videoView.onPause();
                    }
                    startActivity(intent);

                }
            });
        } else if (articleDetail.getAuthorType() == 2) {
            writerLayout.setVisibility(View.VISIBLE);
            groupLayout.setVisibility(View.GONE);
            writerNameView.setText("责任编辑");
            aboutWriter1.setText("责任编辑");
            aboutWriter2.setText("责任编辑");
            aboutWriter3.setText("责任编辑");
            aboutWriter4.setText("责任编辑");
        } else if (articleDetail.getAuthorType() == 3) {
            writerLayout.setVisibility(View.VISIBLE);
            groupLayout.setVisibility(View.GONE);
            writerNameView.setText(articleDetail.getAuthorName());
            aboutWriter1.setText(articleDetail.getAuthorName());
            aboutWriter2.setText(articleDetail.getAuthorName());
            aboutWriter3.setText(articleDetail.getAuthorName());
            aboutWriter4.setText(articleDetail.getAuthorName());
            BitmapUtils.loadImageWithDefault(writerAvatarView, articleDetail.getAvatar(), R.drawable.yb_default_doctor);
            writerAvatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    String orgId = articleDetail.getAuthorId();
                    intent.setClassName(BaseApplication.processName,
                            "com.zenvator.doctor.ui.org.OrgDetailActivity");
                    intent.putExtra("orgId", orgId);
                    intent.putExtra("name", articleDetail.getAuthorName());
                    startActivity(intent);
                }
            });
        }
        // Toggles between two states: a two-line title with the intro hidden, and a ten-line title
        // with the intro shown. titleExpanded holds the state, and a rebind does not reset it.
        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!titleExpanded) {
                    titleView.setMaxLines(10);
                    introView.setVisibility(View.VISIBLE);
                    expandButton.setImageResource(R.drawable.edu_videoarticlefloading);
                    titleExpanded = true;
                } else {
                    titleView.setMaxLines(2);
                    introView.setVisibility(View.GONE);
                    expandButton.setImageResource(R.drawable.edu_videoarticleunfloding);
                    titleExpanded = false;
                }
            }
        });
    }

    /**
     * Fills related tiles by index from getOtherList for sizes one to four. A null or empty list
     * hides the section and its divider. Sizes above four leave every tile unchanged. Tiles beyond
     * the list size keep their previous visibility. Writer avatars are skipped when the author
     * type is 2, matching the header's label-only case.
     */
    private void bindAboutArticles() {
        if (articleDetail.getOtherList() == null || articleDetail.getOtherList().size() == 0) {
            aboutTextLayout.setVisibility(View.GONE);
            headlineDivider.setVisibility(View.GONE);
        } else {
            if (articleDetail.getOtherList().size() == 1) {
                headlineDivider.setVisibility(View.VISIBLE);
                aboutTextLayout.setVisibility(View.VISIBLE);
                aboutLayout1.setVisibility(View.VISIBLE);
                aboutTitle1.setText(articleDetail.getOtherList().get(0).getTitle());
                aboutReadCount1.setText(String.valueOf(articleDetail.getOtherList().get(0).getReadCount()));
                if (articleDetail.getAuthorType() != 2) {
                    BitmapUtils.loadImageWithDefault(aboutWriterAvatar1, articleDetail.getAvatar(), R.drawable.yb_default_doctor);
                }
                BitmapUtils.loadImageWithDefault(aboutImage1, articleDetail.getOtherList().get(0).getTitlePicture(), R.drawable.edu_default_article_image);
            } else if (articleDetail.getOtherList().size() == 2) {
                headlineDivider.setVisibility(View.VISIBLE);
                aboutTextLayout.setVisibility(View.VISIBLE);
                aboutLayout1.setVisibility(View.VISIBLE);
                aboutLayout2.setVisibility(View.VISIBLE);
                aboutTitle1.setText(articleDetail.getOtherList().get(0).getTitle());
                aboutReadCount1.setText(String.valueOf(articleDetail.getOtherList().get(0).getReadCount()));
                aboutTitle2.setText(articleDetail.getOtherList().get(1).getTitle());
                aboutReadCount2.setText(String.valueOf(articleDetail.getOtherList().get(1).getReadCount()));
                if (articleDetail.getAuthorType() != 2) {
                    BitmapUtils.loadImageWithDefault(aboutWriterAvatar1, articleDetail.getAvatar(), R.drawable.yb_default_doctor);
                    BitmapUtils.loadImageWithDefault(aboutWriterAvatar2, articleDetail.getAvatar(), R.drawable.yb_default_doctor);
                }
                BitmapUtils.loadImageWithDefault(aboutImage1, articleDetail.getOtherList().get(0).getTitlePicture(), R.drawable.edu_default_article_image);
                BitmapUtils.loadImageWithDefault(aboutImage2, articleDetail.getOtherList().get(1).getTitlePicture(), R.drawable.edu_default_article_image);
            } else if (articleDetail.getOtherList().size() == 3) {
                headlineDivider.setVisibility(View.VISIBLE);
                aboutTextLayout.setVisibility(View.VISIBLE);
                aboutLayout1.setVisibility(View.VISIBLE);
                aboutLayout2.setVisibility(View.VISIBLE);
                aboutLayout3.setVisibility(View.VISIBLE);
                aboutTitle1.setText(articleDetail.getOtherList().get(0).getTitle());
                aboutReadCount1.setText(String.valueOf(articleDetail.getOtherList().get(0).getReadCount()));
                aboutTitle2.setText(articleDetail.getOtherList().get(1).getTitle());
                aboutReadCount2.setText(String.valueOf(articleDetail.getOtherList().get(1).getReadCount()));
                aboutTitle3.setText(articleDetail.getOtherList().get(2).getTitle());
                aboutReadCount3.setText(String.valueOf(articleDetail.getOtherList().get(2).getReadCount()));
                if (articleDetail.getAuthorType() != 2) {
                    BitmapUtils.loadImageWithDefault(aboutWriterAvatar1, articleDetail.getAvatar(), R.drawable.yb_default_doctor);
                    BitmapUtils.loadImageWithDefault(aboutWriterAvatar2, articleDetail.getAvatar(), R.drawable.yb_default_doctor);
                    BitmapUtils.loadImageWithDefault(aboutWriterAvatar3, articleDetail.getAvatar(), R.drawable.yb_default_doctor);
                }
                BitmapUtils.loadImageWithDefault(aboutImage1, articleDetail.getOtherList().get(0).getTitlePicture(), R.drawable.edu_default_article_image);
                BitmapUtils.loadImageWithDefault(aboutImage2, articleDetail.getOtherList().get(1).getTitlePicture(), R.drawable.edu_default_article_image);
                BitmapUtils.loadImageWithDefault(aboutImage3, articleDetail.getOtherList().get(2).getTitlePicture(), R.drawable.edu_default_article_image);
            } else if (articleDetail.getOtherList().size() == 4) {
                headlineDivider.setVisibility(View.VISIBLE);
                aboutTextLayout.setVisibility(View.VISIBLE);
                aboutLayout1.setVisibility(View.VISIBLE);
                aboutLayout2.setVisibility(View.VISIBLE);
                aboutLayout3.setVisibility(View.VISIBLE);
                aboutLayout4.setVisibility(View.VISIBLE);
                aboutTitle1.setText(articleDetail.getOtherList().get(0).getTitle());
                aboutReadCount1.setText(String.valueOf(articleDetail.getOtherList().get(0).getReadCount()));
                aboutTitle2.setText(articleDetail.getOtherList().get(1).getTitle());
                aboutReadCount2.setText(String.valueOf(articleDetail.getOtherList().get(1).getReadCount()));
                aboutTitle3.setText(articleDetail.getOtherList().get(2).getTitle());
                aboutReadCount3.setText(String.valueOf(articleDetail.getOtherList().get(2).getReadCount()));
                aboutTitle4.setText(articleDetail.getOtherList().get(3).getTitle());
                aboutReadCount4.setText(String.valueOf(articleDetail.getOtherList().get(3).getReadCount()));
                if (articleDetail.getAuthorType() != 2) {
                    BitmapUtils.loadImageWithDefault(aboutWriterAvatar1, articleDetail.getAvatar(), R.drawable.yb_default_doctor);
                    BitmapUtils.loadImageWithDefault(aboutWriterAvatar2, articleDetail.getAvatar(), R.drawable.yb_default_doctor);
                    BitmapUtils.loadImageWithDefault(aboutWriterAvatar3, articleDetail.getAvatar(), R.drawable.yb_default_doctor);
                    BitmapUtils.loadImageWithDefault(aboutWriterAvatar4, articleDetail.getAvatar(), R.drawable.yb_default_doctor);
                }
                BitmapUtils.loadImageWithDefault(aboutImage1, articleDetail.getOtherList().get(0).getTitlePicture(), R.drawable.edu_default_article_image);
                BitmapUtils.loadImageWithDefault(aboutImage2, articleDetail.getOtherList().get(1).getTitlePicture(), R.drawable.edu_default_article_image);
                BitmapUtils.loadImageWithDefault(aboutImage3, articleDetail.getOtherList().get(2).getTitlePicture(), R.drawable.edu_default_article_image);
                BitmapUtils.loadImageWithDefault(aboutImage4, articleDetail.getOtherList().get(3).getTitlePicture(), R.drawable.edu_default_article_image);
            }
        }
    }

    @Override
    public void initListeners() {
        noLoadBackView.setOnClickListener(this);
        listView.setOnLoadListener(this);
        commentInput.setOnClickListener(this);
        backView.setOnClickListener(this);
        collectView.setOnClickListener(this);
        noNetRelativeLayout.setOnClickListener(this);
        noNetLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        bigImageView.setOnClickListener(this);
        aboutLayout1.setOnClickListener(this);
        aboutLayout2.setOnClickListener(this);
        aboutLayout3.setOnClickListener(this);
        aboutLayout4.setOnClickListener(this);
        wxGroupView.setOnClickListener(this);
        wxFriendView.setOnClickListener(this);
        commentAllLayout.setOnClickListener(this);
        netImageView.setOnClickListener(this);
        notWifiPlayView.setOnClickListener(this);

        loadFailureView.setOnClickListener(this);
        moreButtonView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v == commentInput) {
            Intent intent = new Intent(this, EduVideoCommentActivity.class);
            // 2333 is the request code that onActivityResult checks before posting the returned
            // comment.
            startActivityForResult(intent, 2333);
        } else if (v == backView) {
            // Back in portrait closes the screen. In landscape it only forces portrait, which
            // onConfigurationChanged then lays out.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                finish();
            } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else if (v == collectView) {
            // Toggles the collect state based on the current collected flag. The flag and button
            // only change after the request succeeds.
            if (NetworkUtils2.getNetworkType(context) == 1) {
                showToast("当前网络不可用，请检查网络设置");
            } else {
                if (collected) {
                    cancelCollect();
                } else {
                    collectArticle();
                }
            }
        } else if (v == noNetLayout || v == loadFailureView) {
            // Retry path: rebuilds the adapter and reloads the detail through the network gate.
            initData();
        } else if (v == videoLayout) {
            if (morePopup != null && morePopup.isShowing()) {
                dismissMorePopup();
            }
        } else if (v == bigImageView) {
            // Tapping the cover starts playback. Types 1 and 2 hand videoParams to the player at
            // once. Type 3 first shows the not-wifi overlay and sets mobilePlayAllowed, so a
            // second tap plays. videoView is used without a null check, so a bind must have
            // happened first.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                backView.setVisibility(View.VISIBLE);
            } else {
                backView.setVisibility(View.GONE);
            }
            bigImageView.setVisibility(View.GONE);
            notWifiLayout.setVisibility(View.GONE);
            notWifiPlayView.setVisibility(View.GONE);
            notWifiImage.setVisibility(View.GONE);
            holoDarkView.setVisibility(View.GONE);
            if (NetworkUtils2.getNetworkType(context) == 1) {
                holoDarkView.setVisibility(View.GONE);
                videoContainer.setVisibility(View.VISIBLE);
                videoView.setDataSource(videoParams);
            } else if (NetworkUtils2.getNetworkType(context) == 2) {
                holoDarkView.setVisibility(View.GONE);
                videoContainer.setVisibility(View.VISIBLE);
                videoView.setDataSource(videoParams);
            } else if (NetworkUtils2.getNetworkType(context) == 3) {
                if (!mobilePlayAllowed) {
                    notWifiLayout.setVisibility(View.VISIBLE);
                    notWifiPlayView.setVisibility(View.VISIBLE);
                    notWifiImage.setVisibility(View.VISIBLE);
                    mobilePlayAllowed = true;
                } else {
                    notWifiLayout.setVisibility(View.GONE);
                    notWifiPlayView.setVisibility(View.GONE);
                    notWifiImage.setVisibility(View.GONE);
                    holoDarkView.setVisibility(View.GONE);
                    videoContainer.setVisibility(View.VISIBLE);
                    videoView.setDataSource(videoParams);
                }
                // In the type 3 branch, both notWifiPlayView and netImageView get anonymous
                // listeners. These replace the activity-level listeners from initListeners, so
                // later taps on those two views run these bodies instead of the matching onClick
                // branches below.
                notWifiPlayView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mobilePlayAllowed = true;
                        videoContainer.setVisibility(View.VISIBLE);
                        notWifiLayout.setVisibility(View.GONE);
                        notWifiPlayView.setVisibility(View.GONE);
                        notWifiImage.setVisibility(View.GONE);
                        holoDarkView.setVisibility(View.GONE);
                        videoView.setDataSource(videoParams);
                    }
                });
                netImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        netImageView.setVisibility(View.GONE);
                        if (NetworkUtils2.getNetworkType(context) == 1) {
                            netImageView.setVisibility(View.VISIBLE);
                        } else if (NetworkUtils2.getNetworkType(context) == 2) {
                            holoDarkView.setVisibility(View.GONE);
                            videoContainer.setVisibility(View.VISIBLE);
                            videoView.setDataSource(videoParams);
                        } else if (NetworkUtils2.getNetworkType(context) == 3) {
                            if (!mobilePlayAllowed) {
                                notWifiLayout.setVisibility(View.VISIBLE);
                                notWifiPlayView.setVisibility(View.VISIBLE);
                                notWifiImage.setVisibility(View.VISIBLE);
                                mobilePlayAllowed = true;
                            } else {
                                notWifiLayout.setVisibility(View.GONE);
                                notWifiPlayView.setVisibility(View.GONE);
                                notWifiImage.setVisibility(View.GONE);
                                holoDarkView.setVisibility(View.GONE);
                                videoContainer.setVisibility(View.VISIBLE);
                                videoView.setDataSource(videoParams);
                            }
                        }
                    }
                });
            }
        } else if (v == aboutLayout1) {
            // Each related tile opens a new instance of this activity for the article at the same
            // index in getOtherList, passing its id under articleId. requestArticleDetail reads
            // that key.
            if (NetworkUtils2.getNetworkType(context) == 1) {
                showToast("当前网络不可用，请检查网络设置");
            } else {
                Intent intent = new Intent(this, EduVideoArticleActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("articleId", String.valueOf(articleDetail.getOtherList().get(0).getArticleId()));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        } else if (v == aboutLayout2) {
            if (NetworkUtils2.getNetworkType(context) == 1) {
                showToast("当前网络不可用，请检查网络设置");
            } else {
                Intent intent = new Intent(this, EduVideoArticleActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("articleId", String.valueOf(articleDetail.getOtherList().get(1).getArticleId()));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        } else if (v == aboutLayout3) {
            if (NetworkUtils2.getNetworkType(context) == 1) {
                showToast("当前网络不可用，请检查网络设置");
            } else {
                Intent intent = new Intent(this, EduVideoArticleActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("articleId", String.valueOf(articleDetail.getOtherList().get(2).getArticleId()));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        } else if (v == aboutLayout4) {
            if (NetworkUtils2.getNetworkType(context) == 1) {
                showToast("当前网络不可用，请检查网络设置");
            } else {
                Intent intent = new Intent(this, EduVideoArticleActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("articleId", String.valueOf(articleDetail.getOtherList().get(3).getArticleId()));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.tv_education_wx_group) {
            // With no detail loaded yet, this fetches it and replays the share click once it
            // arrives; otherwise it shares now. Either way the popup is dismissed unless the
            // network type is 1.
            if (articleDetail == null) {
                addKeyboardListener(RequestType.RequestTypeWxGroup);
            } else {
                shareToMoments();
            }
            if (NetworkUtils2.getNetworkType(context) == 1) {
                showToast("当前网络不可用，请检查网络设置");
            } else {
                if (sharePopup != null && sharePopup.isShowing()) {
                    sharePopup.dismiss();
                }
            }
        } else if (v.getId() == R.id.tv_education_wx_friend) {
            if (articleDetail == null) {
                addKeyboardListener(RequestType.RequestTypeWxFriend);
            } else {
                shareToFriend();
            }
            if (NetworkUtils2.getNetworkType(context) == 1) {
                showToast("当前网络不可用，请检查网络设置");
            } else {
                if (sharePopup != null && sharePopup.isShowing()) {
                    sharePopup.dismiss();
                }
            }
        } else if (v == popupCollectView) {
            // Same deferral as the share branches, but for collect. Once the detail exists, the
            // current collected flag picks cancel or collect.
            if (articleDetail == null) {
                addKeyboardListener(RequestType.RequestTypeCollect);
            } else {
                if (collected) {
                    cancelCollect();
                } else {
                    collectArticle();
                }
            }
            if (NetworkUtils2.getNetworkType(context) == 1) {
                showToast("当前网络不可用，请检查网络设置");
            } else {
                if (sharePopup != null && sharePopup.isShowing()) {
                    sharePopup.dismiss();
                }
            }
        } else if (v == copyUrlView) {
            if (sharePopup != null && sharePopup.isShowing()) {
                sharePopup.dismiss();
            }
            // Copies shareUrl. It includes the article id and sep only after bindArticle has
            // rebuilt it.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(shareUrl);
            showToast(getResources().getString(R.string.edu_copy_success));
        } else if (v == monkeyView) {
            if (articleDetail == null) {
                addKeyboardListener(RequestType.RequestTypeMoney);
            } else {
                // Tipping your own article is refused by comparing the author id with the userId
                // stored in prefs. Otherwise articleBean is passed to the tip screen.
                if (articleDetail.getAuthorId().equals(getPrefs().getString("userId"))) {
                    showToast(getResources().getString(R.string.edu_no_support_give_monekey));
                } else {
                    Intent intent = new Intent(this, EduVideoGiveMonkeyActivity.class);
                    intent.putExtra("eduArticleSeriableBean", articleBean);
                    startActivity(intent);
                }
            }
            if (NetworkUtils2.getNetworkType(context) == 1) {
                showToast("当前网络不可用，请检查网络设置");
            } else {
                if (sharePopup != null && sharePopup.isShowing()) {
                    sharePopup.dismiss();
                }
            }
        }
        else if (v==noNetRelativeLayout){
            initData();
        } else if (v==commentAllLayout){
            // Position 1 is the first row after the header, which is the first comment, so this
            // scrolls past the article header.
            listView.setSelection(1);
        }
        else if (v == netImageView){
            // This branch only runs while the listener from initListeners is still attached. Type
            // 2 restores the cover and dark background rather than playing. Type 3 shows the
            // not-wifi overlay on the first tap and hides it on the next.
            netImageView.setVisibility(View.GONE);
            if (NetworkUtils2.getNetworkType(context) == 1) {
                netImageView.setVisibility(View.VISIBLE);
            } else if (NetworkUtils2.getNetworkType(context) == 2) {
                holoDarkView.setVisibility(View.VISIBLE);
                bigImageView.setVisibility(View.VISIBLE);
            } else if (NetworkUtils2.getNetworkType(context) == 3) {
                if (!mobilePlayAllowed) {
                    notWifiLayout.setVisibility(View.VISIBLE);
                    notWifiPlayView.setVisibility(View.VISIBLE);
                    notWifiImage.setVisibility(View.VISIBLE);
                    mobilePlayAllowed = true;
                } else {
                    notWifiLayout.setVisibility(View.GONE);
                    notWifiPlayView.setVisibility(View.GONE);
                    notWifiImage.setVisibility(View.GONE);
                }
            }
        } else if (v==notWifiPlayView){
            // Explicit consent to play on type 3. It records mobilePlayAllowed, clears the overlay
            // and, if a player exists, starts it with videoParams.
            mobilePlayAllowed=true;
            notWifiLayout.setVisibility(View.GONE);
            notWifiPlayView.setVisibility(View.GONE);
            notWifiImage.setVisibility(View.GONE);
            holoDarkView.setVisibility(View.GONE);
            videoContainer.setVisibility(View.VISIBLE);
            if (videoView != null) {
                videoView.setDataSource(videoParams);
            }
        } else if (v==noLoadBackView){
            finish();
        } else if (v==moreButtonView){
            // Opens the bottom popup; the pending transition values are passed right after it.
            showMorePopup();
            overridePendingTransition(R.anim.yb_bottom_in, R.anim.yb_bottom_out);
        }
    }

    @Override
    public void onLoadMore() {
        Map<String, String> map = new HashMap<String, String>();
        // Re-reads the id from the intent, the same source requestArticleDetail uses, so paging
        // stays on the launched article.
        articleId = getIntent().getStringExtra("articleId");
        map.put("articleId", articleId);
        map.put("commentId", lastCommentId);
        map.put("createtime", lastCommentTime);
        commentListRequest = new ArticleCommentListRequest(context);
        commentListRequest.requestAll(map);
        commentListRequest.setCallback(new ApiRequest.ResultCallback<ArticleCommentList>() {
            @Override
            public void onSuccess(String requestUrl, String message, ArticleCommentList data) {
                List<ArticleCommentList.ArticleComment> comentDatas = data.getCommentList();
                if (data.getCommentList() == null || comentDatas.size() == 0) {
                    showLongToast("暂无更多评论");
                    listView.onLoadComplete();
                } else {
                    if (data.getCommentList() != null && comentDatas.size() > 0) {
                        noCommentView.setVisibility(View.GONE);
                        for (ArticleCommentList.ArticleComment comment : comentDatas) {
                            comments.add(comment);
                        }
                        commentAdapter.setComments(comments);
                        lastCommentId = comments.get(comments.size() - 1).getCommentId();
                        lastCommentTime = comments.get(comments.size() - 1).getCreatetime();
                        commentAdapter.notifyDataSetChanged();

                        listView.setResultSize(comentDatas.size());
                    }
                }
            }

            @Override
            public void onError(String requestUrl, String message, int status) {

            }
        });
        commentListRequest.setOnPostRequestListener(new ApiRequest.OnPostRequestListener() {
            @Override
            public void onRequestFinished() {
                listView.onLoadComplete();
            }
        });
        commentListRequest.executeWithProgress(true);
    }

    @Override
    public void getSoftInputHeight() {

    }

    /**
     * Checks the helper's moments support before sharing, and passes target mode 1; shareToFriend
     * passes 0. An empty description is replaced by a fixed placeholder; otherwise it is trimmed
     * and prefixed. getDescription must not be null.
     */
    private void shareToMoments() {
        if (NetworkUtils2.getNetworkType(context) == 1) {
            showToast("当前网络不可用，请检查网络设置");
        } else {
            if (shareHelper.isWechatMomentsSupported()) {
                Dialog dialog = ApiRequest.createRequestDialog(this);
                shareHelper.setDialog(dialog);
                if (articleDetail.getDescription().isEmpty()) {
                    shareHelper.share(shareUrl, articleDetail.getTitle(),
                            articleDetail.getTitlePicture(), "简介：暂无", 1);
                } else {
                    String description = "简介：" + articleDetail.getDescription().trim().toString();
                    shareHelper.share(shareUrl, articleDetail.getTitle(),
                            articleDetail.getTitlePicture(), description, 1);
                }
            } else {
                showToast("手机上微信版本不支持分享到朋友圈");
            }
        }
    }

    /**
     * Same as shareToMoments, but with target mode 0 and no support check.
     */
    private void shareToFriend() {
        if (NetworkUtils2.getNetworkType(context) == 1) {
            showToast("当前网络不可用，请检查网络设置");
        } else {
            Dialog dialog = ApiRequest.createRequestDialog(this);
            shareHelper.setDialog(dialog);
            if (articleDetail.getDescription().isEmpty()) {
                shareHelper.share(shareUrl, articleDetail.getTitle(),
                        articleDetail.getTitlePicture(), "简介：暂无", 0);
            } else {
                String description = "简介：" + articleDetail.getDescription().trim().toString();

                shareHelper.share(shareUrl, articleDetail.getTitle(),
                        articleDetail.getTitlePicture(), description, 0);
            }
        }
    }

    /**
     * Tracks the server's collect state. bindArticle sets it from isStore, and it changes only
     * when a collect or cancel request succeeds. showMorePopup reads it to label the popup entry.
     */
    private boolean collected;

    /**
     * Cancels the collect on the server. On success it clears the flag, restores the normal button
     * background and broadcasts so other screens can refresh their collect state. Failures only
     * toast the server message.
     */
    private void cancelCollect() {
        if (NetworkUtils2.getNetworkType(context) == 1) {
            showToast("当前网络不可用，请检查网络设置");
        } else {
            cancelCollectRequest = new CancelStoreRequest(context);
            cancelCollectRequest.setParams(articleId);
            cancelCollectRequest.executeWithProgress(true);
            cancelCollectRequest.setCallback(new ApiRequest.ResultCallback<String>() {
                @Override
                public void onSuccess(String requestUrl, String message, String data) {
                    showToast(getString(R.string.edu_store_cancel_success));
                    collected = false;
                    Drawable collectDrawbale = getResources().getDrawable(R.drawable.edu_collect_article_nomal);
                    collectView.setBackground(collectDrawbale);
                    sendStoreStatusBroadcast();
                }

                @Override
                public void onError(String requestUrl, String message, int status) {
                    showToast(message);
                }
            });

        }
    }

    /**
     * Mirror of cancelCollect: on success it sets the flag, switches to the pressed background and
     * sends the same broadcast.
     */
    private void collectArticle() {
        if (NetworkUtils2.getNetworkType(context) == 1) {
            showToast("当前网络不可用，请检查网络设置");
        } else {
            collectRequest = new StoreArticleRequest(context);
            collectRequest.setParams(articleId);
            collectRequest.executeWithProgress(true);
            collectRequest.setCallback(new ApiRequest.ResultCallback<String>() {
                @Override
                public void onSuccess(String requestUrl, String message, String data) {
                    showToast(getString(R.string.edu_store_success));
                    collected = true;
                    Drawable collectDrawbale = getResources().getDrawable(R.drawable.edu_collect_article_pressed);
                    collectView.setBackground(collectDrawbale);
                    sendStoreStatusBroadcast();
                }

                @Override
                public void onError(String requestUrl, String message, int status) {
                    showToast(message);
                }
            });
        }
    }

    /**
     * Dims the window to half opacity unless the network type is 1, then inflates a fresh popup
     * each call. The share, collect, monkey and copy fields are reassigned to the new popup's
     * views and wired to onClick, so onClick always compares against the views of the latest
     * popup.
     */
    private void showMorePopup() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (NetworkUtils2.getNetworkType(context) == 1) {
            lp.alpha = 1.0f;
        } else {
            lp.alpha = 0.5f;
        }
        getWindow().setAttributes(lp);

        View contentView = LayoutInflater.from(this).inflate(R.layout.edu_activity_more_pop, null);
        // Full width and 270dp tall, focusable so it takes touches and the back key.
        sharePopup = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(this, 270.0f), true);
        wxGroupView = (TextView) contentView.findViewById(R.id.tv_education_wx_group);
        wxFriendView = (TextView) contentView.findViewById(R.id.tv_education_wx_friend);
        popupCollectView = (TextView) contentView.findViewById(R.id.tv_pop_education_collect);
        monkeyView = (TextView) contentView.findViewById(R.id.tv_education_monkey);
        copyUrlView = (TextView) contentView.findViewById(R.id.tv_education_copyurl);
        cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);

        // The popup's collect entry reflects the collected flag at the moment the popup opens. It
        // does not update while the popup is open.
        if (!collected) {
            Drawable collectDrawbale = getResources().getDrawable(R.drawable.edu_shoucang_nomal);
            collectDrawbale.setBounds(0, 0, collectDrawbale.getMinimumWidth(), collectDrawbale.getMinimumHeight());
            popupCollectView.setCompoundDrawables(null, collectDrawbale, null, null);
            popupCollectView.setText("收藏");
        } else {
            Drawable collectDrawbale = getResources().getDrawable(R.drawable.edu_shoucang_selected);
            collectDrawbale.setBounds(0, 0, collectDrawbale.getMinimumWidth(), collectDrawbale.getMinimumHeight());
            popupCollectView.setCompoundDrawables(null, collectDrawbale, null, null);
            popupCollectView.setText("已收藏");
        }
        sharePopup.setTouchable(true);

        sharePopup.setFocusable(true);
        sharePopup.setOutsideTouchable(true);
        // 刷新状态
        sharePopup.update();
        // Every dismissal, whether by cancel, outside touch or an action branch, restores full
        // window opacity here.
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                dismissMorePopup();
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);

            }
        });
        // Touches outside the popup restore full opacity and are consumed.
        sharePopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1.0f;
                    getWindow().setAttributes(lp);
                    return true;
                }
                return false;
            }
        });

        sharePopup.setOutsideTouchable(true);
        // A background drawable is set because PopupWindow needs one on older platform versions
        // for outside touches and the back key to dismiss it.
        sharePopup.setBackgroundDrawable(new BitmapDrawable());

        sharePopup.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharePopup != null && sharePopup.isShowing()) {

                    sharePopup.dismiss();
                }
            }
        });
        popupCollectView.setOnClickListener(this);
        copyUrlView.setOnClickListener(this);
        monkeyView.setOnClickListener(this);
        wxGroupView.setOnClickListener(this);
        wxFriendView.setOnClickListener(this);
    }

    /**
     * Dismisses morePopup only if it exists and is showing, then clears the field and restores
     * full window opacity.
     */
    private void dismissMorePopup() {
        if (morePopup != null && morePopup.isShowing()) {
            morePopup.dismiss();
            morePopup = null;
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 1.0f;
            getWindow().setAttributes(lp);
        }
    }


    private EditText commentEdit;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2333) {
            if (data == null) {
                return;
            }
            pendingComment = data.getStringExtra("comment");
            postComment();
            listView.setSelection(1);
        }
    }

    //发表评论
    private void postComment() {
        Map<String, String> map = new HashMap<String, String>();
        String content = pendingComment;
        if (TextUtils.isEmpty(content)) {
            showToast("请填写评论内容");
            return;
        }
        map.put("articleId", getIntent().getStringExtra("articleId"));
        map.put("content", content);
        commentPostRequest = new AddArticleCommentRequest(context);
        commentPostRequest.requestAll(map);
        commentPostRequest.executeWithProgress(true);
        commentPostRequest.setCallback(new ApiRequest.ResultCallback<ArticleCommentResult>() {
            @Override
            public void onSuccess(String requestUrl, String message, ArticleCommentResult data) {
                textLayout.setVisibility(View.VISIBLE);
                showToast(R.string.edu_comment_success);
                ArticleCommentList.ArticleComment com = new ArticleCommentList.ArticleComment();
                com.setCreatetime(data.getCommentTime());

                com.setAvatar(data.getAvatar());
                com.setCommentId(data.getCommentId());
                com.setContent(data.getContent());
                com.setPrideCount(data.getPrideCount());
                com.setUserType(data.getUserType());
                com.setUserId(data.getUserId());
                com.setUserName(data.getUserName());
                com.setPrided(false);
                noCommentView.setVisibility(View.GONE);
                messageCountView.setVisibility(View.VISIBLE);
                comments.add(0, com);
                commentCount = commentCount + 1;
                messageCountView.setText(String.valueOf(commentCount));
                commentAdapter.setComments(comments);
                listView.setResultSize(comments.size());
                commentAdapter.notifyDataSetChanged();
                listView.setSelection(1);
                commentDividerView.setVisibility(View.VISIBLE);
                listView.removeFooterView(footView);
            }

            @Override
            public void onError(String requestUrl, String message, int status) {
                showToast(message);
            }
        });
    }


    /**
     * On success the tapped view gets the selected icon and the count the click callback stored in
     * the adapter's map. For example, a map entry of "5" shows "5". prideView must be a TextView.
     */
    private void requestPrideComment(final View prideView, final String commentId) {
        if (NetworkUtils2.getNetworkType(context) == 1) {
            showToast("当前网络不可用，请检查网络设置");
        } else {
            commentPrideRequest = new CommentPrideRequest(context);
            commentPrideRequest.setParams(commentId);
            commentPrideRequest.executeWithProgress(true);
            commentPrideRequest.setCallback(new ApiRequest.ResultCallback<CommentPraise>() {
                @Override
                public void onSuccess(String requestUrl, String message, CommentPraise data) {
                    Map<String, String> likedCounts = ArticleCommentAdapter2.getLikedCounts();
                    TextView prideView2 = (TextView) prideView;
                    Drawable prideDrawable = context.getResources().getDrawable(R.drawable.edu_pride_icon_selected);
                    prideDrawable.setBounds(0, 0, prideDrawable.getIntrinsicWidth(), prideDrawable.getIntrinsicHeight());
                    prideView2.setCompoundDrawables(prideDrawable, null, null, null);
                    prideView2.setText(likedCounts.get(commentId));
                }

                @Override
                public void onError(String requestUrl, String message, int status) {
                    showToast(message);
                }
            });

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (videoView != null) {
            videoView.onConfigurationChanged(newConfig);

            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                backView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);
                footerLayout.setVisibility(View.VISIBLE);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holoLayout.getLayoutParams();
                params.height = 550;
                holoLayout.setLayoutParams(params);
            } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                backView.setVisibility(View.GONE);
                if (NetworkUtils2.getNetworkType(context) == 3 && !videoView.isPlaying()) {
                    notWifiLayout.setVisibility(View.VISIBLE);
                    notWifiBackView.setVisibility(View.VISIBLE);
                } else {
                    notWifiLayout.setVisibility(View.GONE);
                    notWifiBackView.setVisibility(View.GONE);
                }
                if (videoView.isPlaying()) {
                    notWifiBackView.setVisibility(View.GONE);
                }
                notWifiBackView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                });

                listView.setVisibility(View.GONE);
                footerLayout.setVisibility(View.GONE);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holoLayout.getLayoutParams();
                params.height = FrameLayout.LayoutParams.MATCH_PARENT;
                holoLayout.setLayoutParams(params);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        // Back is always consumed: it closes the screen in portrait and only forces portrait in
        // landscape. This matches the on-screen back view.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                finish();
            } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    //处理视频事件
    private void handleVideoEvent(int event, Bundle bundle) {
        switch (event) {
            case 208:
                if (videoView != null) {
                    videoView.onStart();
                }
                break;
            case 202:
                videoContainer.setVisibility(View.GONE);
                holoDarkView.setVisibility(View.VISIBLE);
                bigImageView.setVisibility(View.VISIBLE);
                backView.setVisibility(View.VISIBLE);
                break;
            case 210:
                if (videoView instanceof UIVodVideoView) {
                    ISurfaceView surfaceview = ((UIVodVideoView) videoView).getSurfaceView();
                    if (surfaceview instanceof BaseSurfaceView) {
                        BaseSurfaceView surface = (BaseSurfaceView) surfaceview;
                        surface.setDisplayMode(1);
                        int width = bundle.getInt("width", 0);
                        int height = bundle.getInt("height", 0);
                        surface.onVideoSizeChanged(width, height);
                    }
                }
                break;
        }
    }

    private void onVideoStateResult(int what, Bundle bundle) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (networkReceiver == null) {
            // 注册网络监听广播
            networkReceiver = new EduNetBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            this.registerReceiver(networkReceiver, filter);
            networkReceiver.setNetworkListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
    }

    //网络监听接口回调
    @Override
    public void onPositionChanged(int networkType) {
        networkState = networkType;
        pause4OtherNetState();
    }

    //网络切换
    private void pause4OtherNetState() {
        if (networkState == 3 && videoView != null && videoView.isPlaying()) {
            videoView.onPause();
            videoContainer.setVisibility(View.GONE);
            notWifiPlayView.setVisibility(View.VISIBLE);
            notWifiImage.setVisibility(View.VISIBLE);
            notWifiPlayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notWifiPlayView.setVisibility(View.GONE);
                    notWifiImage.setVisibility(View.GONE);
                    videoContainer.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * 转加载数格式
     */
    private String formatCount(int readCount) {
        if (readCount <= 10 * 1000) {
            return "" + readCount;
        } else if (readCount % 1000 == 0) {
            int wanValue = (int) Math.floor(readCount / (10 * 1000));
            int qianValue = (int) Math.floor((readCount - wanValue * 10 * 1000) / 1000);
            return wanValue + "." + qianValue + "万";
        } else {
            int wanValue = (int) Math.floor(readCount / (10 * 1000));
            double value = Math.floor(readCount / (10 * 1000.0) * 10) / 10;
            String str = String.valueOf(value);
            int index = Integer.valueOf(str.substring(str.length() - 1));
            if (index + 1 == 10) {
                wanValue += 1;
                return wanValue + "万";
            }
            return wanValue + "." + (index + 1) + "万";
        }
    }

    /**
     * 发送文章修改的广播
     */
    private void sendArticleModifyBroadcast() {
        Intent intent = new Intent();
        intent.setAction("ARTICLE_MODIFY_BROADCAST_ACTION");
        sendBroadcast(intent);
    }

    /**
     * 发送收藏状态改变的广播
     */
    private void sendStoreStatusBroadcast() {
        Intent intent = new Intent();
        intent.setAction("ARTICLE_STORE_STATU_MODIFY_BROADCAST");
        sendBroadcast(intent);
    }
}
