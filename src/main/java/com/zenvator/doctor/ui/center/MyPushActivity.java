/*
 * Shows push messages in a pull-to-refresh list, 20 per page. A refresh restarts at page 1 and
 * load-more asks for the next page, and both go through loadPushMessages, which builds a
 * PushMessageRequest for the current pageIndex. The refreshing flag tells the success callback to
 * clear the adapter before it appends the new page.
 */
package com.zenvator.doctor.ui.center;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.request.PushMessageRequest;
import com.zenvator.doctor.bean.PushMessage;
import com.zenvator.doctor.ui.adapter.PushMessageAdapter;
import com.zenvator.network.ApiRequest;
import com.zenvator.widget.RefreshListView;

import java.util.List;

/**
 * 我的-推送消息
 */
public class MyPushActivity extends YibaoActivity {
    private RefreshListView listView;
    private PushMessageAdapter adapter;

    /**
     * Pages start at 1; onLoad advances the index before requesting and onError steps it back, so
     * a failed load-more retries the same page next time.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    private boolean refreshing = false;

    @Override
    protected void initViews() {
        setTitleWithBack(R.string.my_push, true);
        listView = findViewById(R.id.lv_my_push);
    }

    @Override
    protected void initData() {
        // The adapter is attached before the first request so that results can be appended
        // straight away.
        adapter = new PushMessageAdapter(this);
        listView.setAdapter(adapter);

        loadPushMessages(true);
    }

    private void loadPushMessages(boolean needProgress) {
        PushMessageRequest request = new PushMessageRequest(this);
        request.fetchPage(pageIndex, pageSize);
        request.setCallback(new ApiRequest.ResultCallback<List<PushMessage>>() {
            @Override
            public void onSuccess(String tag, String message, List<PushMessage> result) {
                // Old rows are dropped only once the new first page has arrived, so a failed
                // refresh keeps the previous list visible.
                if (refreshing) {
                    adapter.clear();
                    refreshing = false;
                }

                listView.setResultSize(result.size());
                adapter.addAll(result);
            }

            @Override
            public void onError(String tag, String message, int status) {
                // Never rolled back during a refresh or on page 1, so the index cannot fall below
                // 1.
                if (!refreshing && pageIndex > 1) {
                    pageIndex--;
                }
                showToast(message);
            }
        });

        request.setOnPostRequestListener(new ApiRequest.OnPostRequestListener() {
            @Override
            public void onRequestFinished() {
                // Both indicators are stopped whichever one started the request, and the gray
                // background appears only while the adapter holds rows.
                listView.finishRefresh();
                listView.finishLoad();
                listView.setBackgroundResource(adapter.getCount() > 0 ? R.color.yb_gray_bg : android.R.color.transparent);
            }
        });

        request.executeWithProgress(needProgress);
    }

    @Override
    protected void initListeners() {
        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshing = true;
                pageIndex = 1;

                loadPushMessages(false);
            }
        });

        listView.setOnLoadListener(new RefreshListView.OnLoadListener() {
            @Override
            public void onLoad() {
                pageIndex++;
                refreshing = false;

                loadPushMessages(false);
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_push;
    }
}
