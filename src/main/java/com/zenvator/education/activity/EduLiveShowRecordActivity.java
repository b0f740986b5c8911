/*
 * Publishes a live stream from the camera through a skin publisher view and shows an audience list
 * in a bottom popup. getLayoutResId also sets the window to full screen, keeps the screen on and
 * drops the title bar before returning the layout. initViews starts publishing with the channel
 * id, app key and the intent's article id, and the publisher follows the activity's resume, pause
 * and destroy callbacks. Tapping the audience area inflates a fresh popup, dims the window to half
 * opacity, and restores full opacity when the popup is dismissed or touched outside.
 */
package com.zenvator.education.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.le.skin.LePublisherSkinView;
import com.zenvator.education.R;
import com.zenvator.education.adapter.LiveAudienceAdapter;
import com.zenvator.education.model.ValueHolder;
import com.zenvator.education.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播视频-摄像页面
 */

public class EduLiveShowRecordActivity extends EducationActivity implements View.OnClickListener {


    private LePublisherSkinView publisher;
    private boolean skinDisabled = false;
    private FrameLayout audienceLayout;
    private TextView audienceCountText;
    private PopupWindow audiencePopup;
    private FrameLayout allAudienceLayout;
    private ImageView closeButton;
    private ListView audienceList;
    private LiveAudienceAdapter audienceAdapter;
    private List<ValueHolder> audiences = new ArrayList<>();
    private ValueHolder audience = new ValueHolder();
    private Context context;
    private String articleId = null;
    /**
     * Passed with channelId and articleId to initPublish in initViews.
     */
    private String appKey = "YOUR_APP_KEY";
    private String channelId = "YOUR_CHANNEL_ID";


    @Override
    protected int getLayoutResId() {
        // requestFeature only takes effect before content is added, so these window changes depend
        // on this method running before the layout is set.
        context = this;
        Window win = getWindow();
        win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        win.requestFeature(Window.FEATURE_NO_TITLE);
        return R.layout.edu_activity_liveshow_record;
    }

    @Override
    protected void initViews() {
        articleId = getIntent().getStringExtra("articleId");
        publisher = (LePublisherSkinView) findViewById(R.id.lpsv_stream_recorder);
        // With skinDisabled false, the skin is set to landscape.
        publisher.getSkinParams().setLanscape(!skinDisabled);
        publisher.initPublish(channelId, appKey, articleId);
        audienceLayout = (FrameLayout) findViewById(R.id.fl_live_audience);

    }

    @Override
    protected void initData() {
        // The popup list shows this adapter, which is filled here with a single entry.
        audienceAdapter = new LiveAudienceAdapter(context);
        // 在adapter里面加内容
        audience.setValue("李四");
        audiences.add(audience);
        audienceAdapter.add(audience);
    }

    @Override
    public void initListeners() {

        audienceLayout.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        publisher.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        publisher.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        publisher.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The audience area opens the popup. closeButton belongs to the most recently inflated
        // popup, so only that popup's close button matches here.
        if (v == audienceLayout) {
            showAudiencePopup();
            overridePendingTransition(R.anim.yb_bottom_in, R.anim.yb_bottom_out);         // 弹出底部动画
        } else if (v == closeButton) {
            if (audiencePopup != null && audiencePopup.isShowing()) {
                audiencePopup.dismiss();                // 取消弹窗
            }

        }
    }

    // 弹出观众列表
    private void showAudiencePopup() {
        // 添加背景透明度
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        // Each call inflates a new popup view and PopupWindow and replaces the fields that point
        // at the previous one.
        View rootView1 = LayoutInflater.from(this).inflate(R.layout.edu_record_audience_pop, null );

        // The popup fills the width and is 500dp tall, converted to pixels for this screen. The
        // final true makes it focusable.
        audiencePopup = new PopupWindow(rootView1, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dipToPx(this, 500f), true);
        audienceList = (ListView) rootView1.findViewById(R.id.lv_live_pop);
        audienceCountText = (TextView) rootView1.findViewById(R.id.tv_live_pop_number);
        allAudienceLayout = (FrameLayout) rootView1.findViewById(R.id.fl_live_pop_allaudience);
        closeButton = (ImageView) rootView1.findViewById(R.id.iv_live_pop_close);

        // 设置获得焦点
        audiencePopup.setTouchable(true);
        audiencePopup.setFocusable(true);
        audiencePopup.setOutsideTouchable(true);
        // 刷新状态

        audiencePopup.update();
        audiencePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full window opacity whenever the popup closes, by the close button, an
                // outside touch or back.
                dismissAudiencePopup();
                //恢复背景完整的不透明度
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
        audiencePopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 触摸位置在窗口外面时恢复背景透明度
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.alpha = 1f;
                    getWindow().setAttributes(params);
                    // Passes the outside touch on after restoring full opacity so the popup dismisses.
                    return false;
                }
                return false;
            }
        });
        audiencePopup.setOutsideTouchable(true);
        // 需要设置一下此参数，点击外边可消失
        audiencePopup.setBackgroundDrawable(new BitmapDrawable());
        // Shown at the bottom of the window with no offset. The close listener and list adapter
        // are set afterwards on the views just inflated.
        audiencePopup.showAtLocation(rootView1, Gravity.BOTTOM, 0, 0);
        closeButton.setOnClickListener(this);
        audienceList.setAdapter(audienceAdapter);

    }

    /**
     * 关闭观众弹窗并恢复背景透明度
     */
    private void dismissAudiencePopup() {
        // Does nothing unless a popup is showing. Clearing the field means the next open always
        // builds a new popup.
        if (null != audiencePopup && audiencePopup.isShowing()) {
            audiencePopup.dismiss();
            audiencePopup = null;
            WindowManager.LayoutParams wl = getWindow().getAttributes();
            wl.alpha = 1f;
            getWindow().setAttributes(wl);
        }
    }


}
