/*
 * Fetches live-show activities from the lecloud open API with a signed form POST, keeps the rows
 * whose flag is not 3, and shows them in a pull-to-refresh list, or an empty-state text when none
 * remain. initViews builds the list and adapter and starts the first load, and initData wires
 * refresh, load-more and item clicks. The records list is shared by three paths: the response
 * callback appends to it, the click handler indexes into it, and onRefresh empties it before
 * loading again.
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
import com.zenvator.education.activity.EduLiveShowRecordActivity;
import com.zenvator.education.adapter.MyLiveShowRecordAdapter;
import com.zenvator.education.model.PagedResult;
import com.zenvator.education.request.ActivityListParser;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zenvator.education.view.EduRefreshListView;
import com.zenvator.image.DigestUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//直播历史回顾界面
public class LiveShowRecordFragment extends LiveShowBaseFragment implements EduRefreshListView.OnLoadListener, EduRefreshListView.OnRefreshListener {
    private EduRefreshListView recordListView;
    /**
     * Filtered rows in the order the server sent them; list clicks read it by index.
     */
    private List<PagedResult.Row> records;
    private MyLiveShowRecordAdapter adapter;
    private Context context;
    private Intent intent;
    private TextView netFailView;
    private TextView noContentView;

    @Override
    public int getLayoutId() {
        // The context is cached here because initViews reads this field for the adapter, so
        // getLayoutId must have run first.
        context = getContext();
        return R.layout.edu_liveshow_banner_fragment;
    }

    @Override
    public void initViews() {
        recordListView = (EduRefreshListView) findViewById(R.id.lv_myliveshow_record);
        records = new ArrayList<>();
        adapter = new MyLiveShowRecordAdapter(context);
        recordListView.setAdapter(adapter);
        netFailView = (TextView) findViewById(R.id.tv_netfail);
        noContentView = (TextView) findViewById(R.id.tv_nocontent);
        loadRecords();
    }

    private String executeUrl = "http://api.open.lecloud.com/live/execute";

    private void loadRecords() {
        // 加载请求头参数
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
        // 请求参数
        Map<String, Object> params = new HashMap<String, Object>();
        // Kept as one Long so the signed text and the posted "timestamp" field carry the same
        // value.
        Long timestamp = System.currentTimeMillis();
        params.put("method", "lecloud.cloudlive.activity.search");
        // The Double 4.1 appends to the signed text as "4.1", which matches the string posted for
        // "ver" below.
        params.put("ver", 4.1);
        params.put("userid", "YOUR_LECLOUD_USER_ID");
        params.put("timestamp", timestamp);
        params.put("fetchSize", 100);
        // 用户的密钥
        String secretkey = "YOUR_LECLOUD_SECRET_KEY";
        StringBuffer sb = new StringBuffer();
        List<String> keyList = new ArrayList<String>(params.keySet());
        // Keys are sorted so the signed text has a fixed order: fetchSize, method, timestamp,
        // userid, ver, each written as key then value, for example "fetchSize100method…", with the
        // key string appended last.
        Collections.sort(keyList);
        for (String k : keyList) {
            Log.i("TAG", k);
            sb.append(k).append(params.get(k));
        }
        sb.append(secretkey);
        // sign由排序后的参数加上密钥计算得出
        String sign = DigestUtils.digestToHex(sb.toString());

        // The posted fields repeat the signed params as strings and add sign, so a field added to
        // only one of the two is not covered by the signature.
        OkHttpUtils.post()
                .url(executeUrl)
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
                    public void onResponse(List<PagedResult.Row> list, int totalSize) {
                        for (int i = 0; i < list.size(); i++) {
                            // Rows with flag 3 are dropped; every other row is appended to
                            // records.
                            if (list.get(i).getFlag() != 3) {
                                records.add(list.get(i));
                            }
                        }
                        // An empty records list after filtering shows the no-content text and
                        // hides the list.
                        if (records.size() == 0 || records == null) {
                            recordListView.setVisibility(View.GONE);
                            noContentView.setVisibility(View.VISIBLE);
                        } else if (records.size() > 0) {
                            recordListView.setVisibility(View.VISIBLE);
                            noContentView.setVisibility(View.GONE);
                            // The unfiltered count is passed: 10 rows with 2 flagged 3 give 8
                            // records but a result size of 10.
                            recordListView.setResultSize(list.size());
                            // The whole records list is added; records and the adapter start
                            // empty, and onRefresh clears both, so rows are not doubled.
                            adapter.addAll(records);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(okhttp3.Call call, Exception e, int id) {

                    }
                });
    }

    @Override
    public void initData() {
        recordListView.setOnRefreshListener(this);
        recordListView.setOnLoadListener(this);
        recordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intent = new Intent(getContext(), EduLiveShowRecordActivity.class);
                Bundle bundle = new Bundle();
                // List positions run one ahead of records: position 1 reads records[0]. The row's
                // image URL is sent under the "articleId" key.
                bundle.putString("articleId", String.valueOf(records.get(position - 1).getImageUrl()));
                intent.putExtras(bundle);
                getContext().startActivity(intent);
            }
        });
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onLoadMore() {
        // There is no paging here, so loading more only shows a toast and ends the load state.
        showToast("暂无更多数据");
        recordListView.onLoadComplete();
        recordListView.onLoadComplete();
    }

    @Override
    public void onRefresh() {
        // Clearing first keeps the reloaded rows from being added after the old ones, in records
        // and in the list.
        records.clear();
        adapter.clear();
        loadRecords();
        // The refresh indicator is ended right after the request is started, not when the response
        // arrives.
        recordListView.onRefreshComplete();
    }
}
