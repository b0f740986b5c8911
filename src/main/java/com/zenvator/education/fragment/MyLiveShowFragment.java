/*
 * Lists the user's live activities by posting a signed search request to a cloud-live API and
 * filling a refreshable list with the parsed rows. loadRecords runs from initListeners, from a
 * pull refresh and from taps on the empty or failure views. It checks the network, puts the
 * parameters in a map, sorts the keys, joins each key with its value, appends the secret key and
 * digests the result into a sign parameter. It then posts the same values as strings. A successful
 * response replaces liveItems and the adapter contents together, and item taps read liveItems by
 * position.
 */
package com.zenvator.education.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zenvator.education.R;
import com.zenvator.education.request.ActivityListParser;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zenvator.education.activity.EduCreateLiveShowActivity;
import com.zenvator.education.activity.EduLiveShowPlayActivity;
import com.zenvator.education.adapter.LiveShowBannerAdapter;
import com.zenvator.education.model.PagedResult;
import com.zenvator.education.utils.NetworkUtils2;
import com.zenvator.education.view.EduRefreshListView;
import com.zenvator.image.DigestUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的直播
 */
public class MyLiveShowFragment extends LiveShowBaseFragment implements View.OnClickListener,EduRefreshListView.OnRefreshListener {



    /**
     * Set in getLayoutId and used by the adapter and by the network checks that follow.
     */
    private Context context;
    private Intent playIntent;

    private EduRefreshListView listView;

    private LiveShowBannerAdapter adapter;

    private TextView netFailView;

    private TextView noContentView;

    /**
     * Endpoint that receives the signed search POST.
     */
    String apiUrl = "http://api.open.lecloud.com/live/execute";

    /**
     * Rows from the last successful response, read by the item-click handler. They are cleared on
     * refresh and replaced on each success.
     */
    private List<PagedResult.Row> liveItems = new ArrayList<PagedResult.Row>();


    @Override
    protected int getLayoutId() {
        context = getContext();
        return R.layout.edu_fragment_my_live_show;
    }

    @Override
    protected void initViews() {
        noContentView = findViewById(R.id.tv_nocontent);
        netFailView = findViewById(R.id.tv_netfail);
        listView = findViewById(R.id.lv_myliveshow_record);
        // The create button's listener is set here, and onClick matches that view by its id.
        findViewById(R.id.tv_create_live).setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        adapter = new LiveShowBannerAdapter(context);
        listView.setAdapter(adapter);
        // The first load starts as soon as the adapter is attached.
        loadRecords();
    }

    /**
     * On network type 1 the failure view is shown and no request is sent. Types 2 and 3 make the
     * list visible again, and any other type goes ahead without changing visibility.
     */
    private void loadRecords() {

        // 检测网络
        if (NetworkUtils2.getNetworkType(context) == 1) {
                listView.setVisibility(View.GONE);
                netFailView.setVisibility(View.VISIBLE);
            return;
        } else {
            if (NetworkUtils2.getNetworkType(context) == 2 || NetworkUtils2.getNetworkType(context) == 3) {
                listView.setVisibility(View.VISIBLE);
                netFailView.setVisibility(View.GONE);
            }
        }
        // 乐视云请求Header
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");

        // 乐视云请求Body
        Map<String, Object> body = new HashMap<>();
        // 1、先声明时间戳
        // 获取当前时间戳
        Long timestamp = System.currentTimeMillis();
        // 2、把所有参数存入body（未排序）
        // api method
        body.put("method", "lecloud.cloudlive.activity.search");
        // api version
        body.put("ver", 4.1);
        // live user id
        body.put("userid", "YOUR_LECLOUD_USER_ID");
        // The same timestamp object is used for both the signed string and the posted parameter,
        // so the signature covers the value that is actually sent.
        body.put("timestamp", timestamp);
        body.put("fetchSize", 100);// 返回条数

        // 3、拼接参数字符串 sb
        StringBuffer sb = new StringBuffer();
        // 4、对map进行排序
        List<String> sortedKeys = new ArrayList<>(body.keySet());
        // Keys are sorted in natural string order, giving fetchSize, method, timestamp, userid and
        // ver. Each key is appended directly followed by its value, so ver with 4.1 becomes
        // "ver4.1".
        Collections.sort(sortedKeys); // 字典排序
        for (String key : sortedKeys) {
            Log.i("TAG", key);
            sb.append(key).append(body.get(key)); // key和value无间隔拼接
        }
        // 获得拼接好的参数加上乐视云（私钥）
        String secKey = "YOUR_LECLOUD_SECRET_KEY";
        // The secret key is appended after the last pair, and the digest of the whole string
        // becomes the sign parameter.
        String finalParam = sb.append(secKey).toString();
        // 5、计算签名
        String sign = DigestUtils.digestToHex(finalParam);

        // The signed search is sent with the same values as strings, as the history list does.
        OkHttpUtils.post()
                .url(apiUrl)
                .headers(headers)
                .addParams("method", "lecloud.cloudlive.activity.search")
                .addParams("ver", "4.1")
                .addParams("userid", "YOUR_LECLOUD_USER_ID")
                .addParams("timestamp", timestamp.toString())
                .addParams("fetchSize", String.valueOf(100))
                .addParams("sign", sign)
                .build()
                .execute(new ActivityListParser() {
                    @Override
                    public void onResponse(List<PagedResult.Row> rows, int id) {
                        // Both lists are filled from the same rows in the same order, so a
                        // position in the adapter matches the same index in liveItems. An empty
                        // result shows the no-content view.
                        liveItems.clear();
                        liveItems.addAll(rows);
                        adapter.clear();
                        adapter.addAll(rows);
                        noContentView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onError(okhttp3.Call call, Exception e, int id) {
                        // Any request or parse error hides the list behind the failure view, and
                        // tapping that view retries the load.
                        listView.setVisibility(View.GONE);
                        netFailView.setVisibility(View.VISIBLE);
                    }
                });


    }

    @Override
    protected void initData() {
        noContentView.setOnClickListener(this);
        netFailView.setOnClickListener(this);
        listView.setOnRefreshListener(this);
        // 列表项点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 点击item跳转到播放界面
                playIntent = new Intent(getContext(), EduLiveShowPlayActivity.class);
                // The clicked position is reduced by one before indexing liveItems, so position 1
                // reads the first row.
                Bundle bundle = new Bundle();
                bundle.putString("articleId", String.valueOf(liveItems.get(position - 1).getImageUrl()));
                bundle.putString("description", String.valueOf(liveItems.get(position - 1).getAuthor()));
                bundle.putString("activityName", String.valueOf(liveItems.get(position - 1).getDescription()));
                bundle.putString("coverImgUrl", String.valueOf(liveItems.get(position - 1).getContent()));
                playIntent.putExtras(bundle);

                getContext().startActivity(playIntent);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Refresh empties both lists before reloading, so a failed reload leaves the list empty.
        liveItems.clear();
        adapter.clear();
        loadRecords();
        listView.onRefreshComplete();
    }

    public void doNothing(){}

    @Override
    public void onClick(View view) {
        // The empty view and the failure view both retry the load. The create view is matched by
        // id because no field holds it.
        if (view == netFailView || view == noContentView) {
            loadRecords();
        } else if (view.getId() == R.id.tv_create_live) {
            startActivity(new Intent(context, EduCreateLiveShowActivity.class));
        }

    }
}
