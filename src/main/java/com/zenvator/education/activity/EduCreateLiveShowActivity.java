/*
 * Collects the fields of a live show application and submits them. The title, introduction and
 * audience are each edited on their own screen, started for a result with request codes 999, 998
 * and 997, and onActivityResult writes each answer into its text view. The start time comes from a
 * TimeSelector dialog. submit reads those text views, signs the form and posts it; a reply that
 * carries activityId opens EduLiveShowPlayActivity for the new show.
 */
package com.zenvator.education.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.widget.Toast;

import com.zenvator.education.R;
import com.zenvator.image.DigestUtils;
import com.zenvator.education.view.timeSelector.TimeSelector;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 创建直播节目活动
 */

public class EduCreateLiveShowActivity extends EducationActivity implements View.OnClickListener{
    private RelativeLayout liveIconLayout;                  //直播封面布局
    private TextView liveIconText;                          //直播封面标签文本
    private ImageView liveIconPoint, liveIconImage;         //直播封面小点，封面图片
    private TextView liveChoiceText;                        //设置封面文本

    private RelativeLayout liveTitleLayout;                 //标题布局
    private TextView liveTitleLabel, liveTitleContent;      //标题标签文本内容
    private ImageView liveTitlePoint;                       //标题小点

    private RelativeLayout liveTimeLayout;                  //视频时间布局
    private TextView liveTimeLabel, liveTimeHour, liveTimeDay;//视频时间标签文本
    private ImageView liveTimePoint;                        //视频时间小点

    private RelativeLayout audienceLayout;                  //观看对象布局
    private TextView audienceLabel, audienceContent;        //观看对象标签文本
    private ImageView audiencePoint;                        //观看对象根据选择标识是否显示

    private RelativeLayout introLayout;                     //直播简介布局
    private TextView introLabel, introContent;              //直播简介标签文本
    private ImageView introPoint;                           //直播简介标识小点

    private RelativeLayout confirmLayout, confirmBlueLayout;//直播按钮层界面布局
    private Button confirmButton, confirmBlueButton;        //确认按钮

    /**
     * Reused for every screen started here, including the play screen opened after a successful
     * submit.
     */
    private Intent pendingIntent;                           //界面跳转

    @Override
    protected int getLayoutResId() {
        return R.layout.edu_activity_create_liveshow;
    }

    @Override
    protected void initViews() {
        liveIconLayout = (RelativeLayout) findViewById(R.id.rl_live_icon);
        liveIconText = (TextView) findViewById(R.id.tv_live_icon);
        liveIconPoint = (ImageView) findViewById(R.id.iv_live_icon_point);
        liveIconImage = (ImageView) findViewById(R.id.iv_live_icon);
        liveChoiceText = (TextView) findViewById(R.id.tv_live_choice);

        liveTitleLayout = (RelativeLayout) findViewById(R.id.rl_live_title);
        liveTitleLabel = (TextView) findViewById(R.id.tv_live_title);
        liveTitleContent = (TextView) findViewById(R.id.tv_live_titlecontent);
        liveTitlePoint = (ImageView) findViewById(R.id.iv_live_title_point);

        liveTimeLayout = (RelativeLayout) findViewById(R.id.rl_live_titme);
        liveTimeLabel = (TextView) findViewById(R.id.tv_live_titme);
        liveTimePoint = (ImageView) findViewById(R.id.iv_live_titme_point);
        liveTimeHour = (TextView) findViewById(R.id.tv_live_titme_hour);
        liveTimeDay = (TextView) findViewById(R.id.tv_live_titme_day);

        audienceLayout = (RelativeLayout) findViewById(R.id.rl_live_audience);
        audienceLabel = (TextView) findViewById(R.id.tv_live_audience);
        audienceContent = (TextView) findViewById(R.id.tv_live_audiencecontent);
        audiencePoint = (ImageView) findViewById(R.id.iv_live_audience_point);

        introLayout = (RelativeLayout) findViewById(R.id.rl_live_introduction);
        introLabel = (TextView) findViewById(R.id.tv_live_introduction);
        introPoint = (ImageView) findViewById(R.id.iv_live_introduction_point);
        introContent = (TextView) findViewById(R.id.tv_live_introductioncontent);

        confirmLayout = (RelativeLayout) findViewById(R.id.rl_live_confirm);
        confirmButton = (Button) findViewById(R.id.bt_live_confirm_default);
        confirmBlueLayout = (RelativeLayout) findViewById(R.id.rl_live_confirm_blue);
        confirmBlueButton = (Button) findViewById(R.id.bt_live_confirm_blue);
    }

    @Override
    protected void initData() {
        setTitleWithBack("直播申请",true);
    }

    @Override
    public void initListeners() {
        liveIconLayout.setOnClickListener(this);
        liveTitleLayout.setOnClickListener(this);
        liveTimeLayout.setOnClickListener(this);
        audienceLayout.setOnClickListener(this);
        introLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view){
        if (view == liveIconLayout){             //直播封面布局

        } else if (view == liveTitleLayout) {    //直播标题

            // Request codes tie each child screen to its case in onActivityResult: 999 title, 998
            // introduction, 997 audience.
            pendingIntent = new Intent(this, EduCreateLiveShowTitleActivity.class);
            startActivityForResult(pendingIntent,999);

        } else if (view == liveTimeLayout) {     //直播开始时间

            // The start literal goes to TimeSelector as given; the end is one year from now. The
            // chosen text is written to liveTimeHour only.
            Calendar latest = Calendar.getInstance();
            // The upper bound is one year from now, formatted in the same pattern that submit
            // later parses.
            latest.add(Calendar.YEAR, 1);
            TimeSelector timeSelector = new TimeSelector(EduCreateLiveShowActivity.this, new TimeSelector.OnTimeSelectListener() {
                @Override
                public void onTimeSelected(String text) {
                    // The chosen text goes only into liveTimeHour, which is the field submit
                    // parses for startTime.
                    liveTimeHour.setText(text);
                }
            }, "2017-03-22 17:34", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(latest.getTime()));
            timeSelector.show();

        } else if (view == audienceLayout) {     //观看对象布局

            pendingIntent = new Intent(this, EduCreateLiveShowAudienceActivity.class);
            startActivityForResult(pendingIntent, 997);

        } else if (view == introLayout) {        //直播简介布局

            pendingIntent = new Intent(this, EduCreateLiveShowInfoActivity.class);
            startActivityForResult(pendingIntent, 998);

        } else if (view == confirmButton) {      //确认提交按钮

            submit();

        }
    }

    /**
     * Applies for the live show with the LeCloud open API, signed as the live lists sign their
     * search; once created, the new show opens for watching with the extras a list row gives.
     */
    private void submit() {
        // A TreeMap keeps keys sorted, so the signature string is built in key order:
        // activityName, audience, description, method, startTime, timestamp, userid, ver.
        final Map<String, String> body = new TreeMap<>();
        body.put("method", "lecloud.cloudlive.activity.create");
        body.put("ver", "4.1");
        body.put("userid", "YOUR_LECLOUD_USER_ID");
        // The timestamp is in epoch milliseconds, taken at the moment of submitting.
        body.put("timestamp", String.valueOf(System.currentTimeMillis()));
        body.put("activityName", liveTitleContent.getText().toString());
        body.put("description", introContent.getText().toString());
        body.put("audience", audienceContent.getText().toString());
        try {
            // startTime is sent as epoch milliseconds parsed from liveTimeHour with the selector's
            // pattern; text that does not match the pattern sends an empty startTime instead.
            body.put("startTime", String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(liveTimeHour.getText().toString()).getTime()));
        } catch (ParseException e) {
            body.put("startTime", "");
        }
        // Keys and values are joined with no separators, e.g. activityName Demo then audience 医生
        // gives activityNameDemoaudience医生 and so on.
        StringBuilder sb = new StringBuilder();
        PostFormBuilder request = OkHttpUtils.post().url("http://api.open.lecloud.com/live/execute");
        // Each pair goes both into the signature string and into the form, so the two cover the
        // same pairs in the same order.
        for (Map.Entry<String, String> param : body.entrySet()) {
            sb.append(param.getKey()).append(param.getValue());
            request.addParams(param.getKey(), param.getValue());
        }
        // sign is added after the loop, so it is not part of the string it signs; the secret is
        // appended last and the whole string is turned into hex by DigestUtils.
        request.addParams("sign", DigestUtils.digestToHex(sb.append("YOUR_LECLOUD_SECRET_KEY").toString()))
                .build()
                .execute(new Callback<JSONObject>() {
                    @Override
                    public JSONObject parseNetworkResponse(Response response, int id) throws Exception {
                        // The whole response body is read as one JSON object.
                        return new JSONObject(response.body().string());
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(EduCreateLiveShowActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        // A reply without activityId counts as failure; its errMsg is shown if
                        // present, otherwise the default text.
                        if (!response.has("activityId")) {
                            Toast.makeText(EduCreateLiveShowActivity.this, response.optString("errMsg", "提交失败"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // body is final and captured, so the play screen gets the exact name and
                        // description that were sent, with activityId passed as articleId and an
                        // empty cover URL.
                        pendingIntent = new Intent(EduCreateLiveShowActivity.this, EduLiveShowPlayActivity.class);
                        pendingIntent.putExtra("articleId", response.optString("activityId"));
                        pendingIntent.putExtra("description", body.get("description"));
                        pendingIntent.putExtra("activityName", body.get("activityName"));
                        pendingIntent.putExtra("coverImgUrl", "");
                        startActivity(pendingIntent);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each case updates its view only on RESULT_OK with non-null data; a cancel leaves the
        // view unchanged.
        switch (requestCode) {
            case 999:
                if (resultCode == RESULT_OK) {
                    if (data == null) {
                        return;
                    }
                    String titleData = data.getStringExtra("title");
                    liveTitleContent.setText(titleData);
                }
                break;
            case 998:
                if (resultCode == RESULT_OK) {
                    if (data == null) {
                        return;
                    }
                    String introductionData = data.getStringExtra("introduction");
                    // The introduction view is made visible when it is first filled.
                    introContent.setVisibility(View.VISIBLE);
                    introContent.setText(introductionData);
                }
                break;
            case 997:
                if (resultCode == RESULT_OK) {
                    if (data == null) {
                        return;
                    }
                    String audienceData = data.getStringExtra("audience");
                    audienceContent.setText(audienceData);
                }
                break;
            default:
                break;
        }
    }
}
