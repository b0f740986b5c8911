/*
 * Shows one column's articles in a pull-to-refresh list and pages through them with a request
 * keyed by the column id plus the id and effect time of the last loaded item. getLayoutId captures
 * the context, which initListeners then uses to build the read-record helper and the adapter.
 * Loads start from reload(), a pull refresh, load-more or a tap on the failure view, and each
 * success updates the articles list and the adapter together. Tapping a row stores a read record
 * and opens a detail screen for a result. On return, an article id left in shared preferences
 * removes that article from both lists.
 */
package com.zenvator.education.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zenvator.education.R;
import com.zenvator.education.activity.EduArticleContentDetailActivity;
import com.zenvator.education.activity.EduVideoArticleActivity;
import com.zenvator.education.adapter.ArticleListAdapter2;
import com.zenvator.education.c.ReadArticleDbHelper;
import com.zenvator.education.model.ArticleListResponse;
import com.zenvator.education.request.ColumnArticleListRequest;
import com.zenvator.education.utils.NetworkUtils2;
import com.zenvator.education.view.EduRefreshListView;
import com.zenvator.network.ApiRequest;

import java.util.ArrayList;
import java.util.List;

public class ArticleListFragment extends LiveShowBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, EduRefreshListView.OnLoadListener, EduRefreshListView.OnRefreshListener {

    /**
     * Set in getLayoutId and used by every later step, so it is null until that call has run.
     */
    private Context context;
    private EduRefreshListView listView;
    private TextView netFailView;
    private TextView noContentView;
    /**
     * Column id read from the key_id argument, or 0 when there are no arguments. It is sent with
     * each request and appended to each read-record key.
     */
    private int keyId;
    private ArticleListAdapter2 adapter;
    /**
     * Paging cursor taken from the last item of the most recent non-empty page. A pull refresh
     * resets it to 0 and an empty string so that the request fetches the first page again.
     */
    private int lastArticleId = 0;
    private String lastEffectTime = "";


    private List<Integer> articleIds = new ArrayList<>();
    private List<ArticleListResponse.ArticleItem> articles = new ArrayList<>();
    /**
     * Scratch state for onActivityResult. removeIndex is set to -1 before each scan and stays -1
     * when the returned id is not in the list.
     */
    private int removeIndex = 0;
    private ArticleListResponse.ArticleItem removedArticle = new ArticleListResponse.ArticleItem();
    private SharedPreferences prefs;
    private String brokenId = null;
    // 已读记录数据库帮助类
    private ReadArticleDbHelper dbHelper;


    @Override
    public int getLayoutId() {
        // Captured here because initListeners builds the database helper and the adapter from it.
        context = getContext();

        return R.layout.edu_listfragment;
    }

    @Override
    public void initViews() {
        listView = findViewById(R.id.lv_textactivity);
        netFailView = findViewById(R.id.tv_netfail);
        noContentView = findViewById(R.id.tv_nocontent);
    }

    @Override
    public void initListeners() {
        dbHelper = new ReadArticleDbHelper(context);
        Bundle data = this.getArguments();
        if (data != null) {
            keyId = data.getInt("key_id");
        }
        // Built only after keyId is read, so the adapter gets the argument's column id rather than
        // the default 0.
        adapter = new ArticleListAdapter2(context, keyId);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    /**
     * Posts an empty message to the handler. The handler loads only while nothing is shown yet, so
     * calling reload on a filled list does nothing.
     */
    public void reload() {
        handler.obtainMessage().sendToTarget();
    }

    /**
     * Uses the no-argument Handler constructor, so it binds to the looper of the thread that
     * creates the fragment. Message contents are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (articles.size() == 0) {
                loadArticles(true, true);
            }
        }
    };

    @Override
    public void initData() {

        listView.setOnLoadListener(this);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        netFailView.setOnClickListener(this);

    }

    /**
     * Fetches one page. When isPullRefresh is set, the cursor is reset and the page replaces the
     * list; otherwise it is appended using the stored cursor. On network type 1 nothing is
     * requested: an empty list is swapped for the failure view, while a filled list stays visible
     * with a toast and a closed refresh header.
     */
    private void loadArticles(boolean showProgress, final boolean isPullRefresh) {
        if (NetworkUtils2.getNetworkType(context) == 1) {
            if (articles.size() == 0) {
                listView.setVisibility(View.GONE);
                netFailView.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
                netFailView.setVisibility(View.GONE);
                showToast("当前网络不可用，请检查网络设置");
                listView.onRefreshComplete();
            }

            return;
        } else {
            // Only types 2 and 3 restore the list's visibility. Any other type other than 1 goes
            // on to the request without changing the views.
            if (NetworkUtils2.getNetworkType(context) == 2 || NetworkUtils2.getNetworkType(context) == 3) {
                listView.setVisibility(View.VISIBLE);
                netFailView.setVisibility(View.GONE);
            }
        }

        final ColumnArticleListRequest request = new ColumnArticleListRequest(context);
        if (isPullRefresh) {
            lastArticleId = 0;
            lastEffectTime = "";
        }
        // Example: after a page whose last item has id 57, load-more sends 57 and that item's
        // effect time, while a pull refresh sends 0 and an empty string.
        request.setParams(keyId, lastArticleId, lastEffectTime);

        request.setCallback(new ApiRequest.ResultCallback<ArticleListResponse>() {
            @Override
            public void onSuccess(String url, String msg, ArticleListResponse response) {

                if (isPullRefresh) {

                    // The empty message appears only on a refresh. An empty load-more page leaves
                    // the view as it is.
                    if (response.getList() == null || response.getList().size() == 0) {
                        noContentView.setVisibility(View.VISIBLE);
                        noContentView.setText("暂无相关内容");
                    }
                }
                // A null list counts as empty, so the cursor keeps pointing at the previous page's
                // last item.
                List<ArticleListResponse.ArticleItem> list = response.getList() != null ? response.getList() : new ArrayList<ArticleListResponse.ArticleItem>();
                if (list.size() != 0) {
                    noContentView.setVisibility(View.GONE);
                    lastArticleId = list.get(list.size() - 1).getArticleId();
                    lastEffectTime = list.get(list.size() - 1).getEffecttime();
                }
                // On a refresh, old rows are cleared before the new page is added, so the first
                // page replaces them instead of being appended.
                if (isPullRefresh) {
                    articles.clear();
                    adapter.clear();
                }
                adapter.addAll(list);
                articles.addAll(list);
                adapter.notifyDataSetChanged();
                listView.setResultSize(list.size());


            }

            @Override
            public void onError(String url, String code, int rspCode) {
                // Same fallback as the offline branch: the failure view appears only while nothing
                // is loaded; otherwise the rows are kept and a toast is shown.
                if (articles.size() == 0) {
                    listView.setVisibility(View.GONE);
                    netFailView.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    netFailView.setVisibility(View.GONE);
                    showToast("当前网络不可用，请检查网络设置");
                    listView.onRefreshComplete();
                }

            }
        });

        // Closes both the load-more footer and the refresh header, whichever kind of load this
        // was.
        request.setOnPostRequestListener(new ApiRequest.OnPostRequestListener() {
            @Override
            public void onRequestFinished() {
                listView.onLoadComplete();
                listView.onRefreshComplete();
            }
        });

        // showProgress is true only for reload and the failure-view tap. A pull refresh and
        // load-more pass false.
        request.executeWithProgress(showProgress);
    }

    @Override
    public void onRefresh() {
        loadArticles(false, true);
    }


    @Override
    public void onLoadMore() {
        loadArticles(false, false);
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {


        Intent intent = new Intent();
        // The adapter index is one less than the clicked position, so position 1 reads item 0.
        ArticleListResponse.ArticleItem article = adapter.getItem(position - 1);
        // 如果是视频文章
        if (article.getType() == 1) {
            // 记录为已读
            insertReadRecord(article.getArticleId() + String.valueOf(keyId));

            // The read key is the article id followed by the column id as text; for example,
            // article 57 in column 3 gives "573". Both branches then start their screen with
            // request code 0, which onActivityResult checks.
            intent.setClass(getContext(), EduVideoArticleActivity.class);
            intent.putExtra("articleId", String.valueOf(article.getArticleId()));
            startActivityForResult(intent, 0);
        } else {
            insertReadRecord(article.getArticleId() + String.valueOf(keyId));


            intent.setClass(getContext(), EduArticleContentDetailActivity.class);
            intent.putExtra("articleId", String.valueOf(article.getArticleId()));
            startActivityForResult(intent, 0);
        }

        listView.clearFocus();// 取消焦点
        listView.requestFocusFromTouch();
        // Redraws the rows after the read record has been inserted.
        adapter.notifyDataSetChanged();


    }


    @Override
    public void onClick(View view) {
        // The failure view is the only view registered for clicks here; tapping it reloads the
        // first page with progress shown.
        if (view == netFailView) {
            loadArticles(true, true);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            // The opened screen may leave an article id under brokenid. It is read and removed at
            // once, so each stored id is applied only once.
            prefs = context.getSharedPreferences("downarticleids", Context.MODE_PRIVATE);
            brokenId = prefs.getString("brokenid", null);
            prefs.edit().remove("brokenid").commit();

            if (brokenId != null) {


                removeIndex = -1;
                // The scan keeps the last matching index. Integer.valueOf throws
                // NumberFormatException if the stored value is not numeric.
                for (int i = 0; i < articles.size(); i++) {
                    if (articles.get(i).getArticleId() == Integer.valueOf(brokenId)) {
                        removeIndex = i;
                    }
                }
                if (removeIndex < 0) {
                    return;
                }
                // The article is removed from both the fragment's list and the adapter, which
                // keeps the empty checks in loadArticles and onError in line with what is shown.
                removedArticle = articles.get(removeIndex);
                articles.remove(removeIndex);
                adapter.remove(removedArticle);
                adapter.notifyDataSetChanged();
                if (articles.size() == 0) {
                    noContentView.setVisibility(View.VISIBLE);
                } else {
                    noContentView.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Opens the writable database on each call and inserts one row into the article table's readid
     * column, passing the key as a bound argument.
     */
    private void insertReadRecord(String pk){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("insert into article(readid) values(?)",
                new Object[]{pk});
    }
}
