/*
 * Shows one column's article list under a banner header. The column id arrives in the "key_id"
 * argument, and each request asks for the page after the last loaded article's id and effective
 * time. A first-page load clears the list, puts up to four articles in the banner and the rest in
 * the adapter, while a load-more page goes entirely into the adapter. Opening an article records
 * it in the read-article database and starts the video or mixed-content detail screen. On return,
 * an article id stored under "brokenid" is dropped from the shown articles. Failures show the
 * retry view only while nothing is shown.
 */
package com.zenvator.education.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zenvator.base.BaseFragment;
import com.zenvator.network.ApiRequest;
import com.zenvator.education.R;
import com.zenvator.education.adapter.ArticleListAdapter;
import com.zenvator.education.adapter.BannerPagerAdapter;
import com.zenvator.education.activity.EduArticleContentDetailActivity;
import com.zenvator.education.activity.EduVideoArticleActivity;
import com.zenvator.education.model.ArticleListResponse;
import com.zenvator.education.c.ReadArticleDbHelper;
import com.zenvator.education.request.ColumnArticleListRequest;
import com.zenvator.education.utils.NetworkUtils2;
import com.zenvator.education.view.EduRefreshListView;
import com.zenvator.education.view.edubanner.EduAutoLoopViewPager;
import com.zenvator.education.view.edubanner.EduCirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：科普文章页面
 */
public class EducationListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, EduRefreshListView.OnLoadListener, EduRefreshListView.OnRefreshListener {
    private EduRefreshListView listView;
    private TextView netFailView;   //网络失败点击重试
    private TextView noContentView;
    private ArticleListAdapter adapter;

    //轮播图
    private View headerView;   //头布局
    private EduAutoLoopViewPager loopViewPager;   //轮播图容器
    private EduCirclePageIndicator loopIndicator;
    private BannerPagerAdapter bannerAdapter;

    private Context context;

    /**
     * Every article received from any page, banner items included; this list is only ever appended
     * to, never cleared.
     */
    private List<ArticleListResponse.ArticleItem> allArticles = new ArrayList<>();
    private List<ArticleListResponse.ArticleItem> moreArticles = new ArrayList<>();   //除轮播图外的列表数据
    private List<ArticleListResponse.ArticleItem> bannerArticles = new ArrayList<>();   //轮播图数据

    /**
     * Together with lastEffectTime, this is the paging cursor, taken from the last article of the
     * latest non-empty page.
     */
    private int lastArticleId;

    private int columnId;
    /**
     * 已加载的最后一篇文章的生效时间
     */
    private String lastEffectTime;

    private Intent intent;

    private ReadArticleDbHelper readDbHelper;   //数据库

    private List<Integer> articleIds = new ArrayList<>();
    private SharedPreferences prefs;
    private String brokenId = null;
    /**
     * Articles received since the last first-page load. Whether it is empty decides between the
     * full retry view and a toast, and refresh reloads only while it is empty.
     */
    private List<ArticleListResponse.ArticleItem> shownArticles = new ArrayList<>();
    /**
     * Index in shownArticles of the article removed in onActivityResult, or -1 when the returned
     * id is not found.
     */
    private int brokenIndex = 0;
    private ArticleListResponse.ArticleItem brokenArticle = new ArticleListResponse.ArticleItem();

    @Override
    public int getLayoutId() {
        context = getContext();
        return R.layout.edu_listfragment;
    }

    @Override
    public void initViews() {
        listView = (EduRefreshListView) findViewById(R.id.lv_textactivity);
        netFailView = (TextView) findViewById(R.id.tv_netfail);
        noContentView = (TextView) findViewById(R.id.tv_nocontent);
        // The header is inflated with no parent and later added to the list, so its pager and
        // indicator are looked up on the header, not on the fragment layout.
        headerView = LayoutInflater.from(context).inflate(R.layout.edu_looper_view, null);
        loopViewPager = (EduAutoLoopViewPager) headerView.findViewById(R.id.edu_looper);
        loopIndicator = (EduCirclePageIndicator) headerView.findViewById(R.id.edu_looper_india);
    }

    /**
     * 列表为空时重新加载数据
     */
    public void refresh() {
        // Posts an empty message to the handler below, which reloads from the first page only when
        // nothing has been shown yet.
        handler.obtainMessage().sendToTarget();
    }

    @Override
    public void initListeners() {
        // The database helper and the column id must be ready before the first load, since
        // onItemClick uses both to build read records.
        readDbHelper = new ReadArticleDbHelper(context);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments the column id keeps its default of 0, and requests are made with
            // that id.
            columnId = bundle.getInt("key_id");
        }
        adapter = new ArticleListAdapter(context);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        loopViewPager.setBoundaryCaching(true);
        loopViewPager.setCycle(false);
        // The header is added before the first load, so banner data has a place to appear as soon
        // as the response arrives.
        listView.addHeaderView(headerView);
        // First load: show progress, start from the first page and fill the banner.
        loadArticles(true, true, true);

    }


    @Override
    public void initData() {
        listView.setOnLoadListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        netFailView.setOnClickListener(this);
    }


    /**
     * 加载数据的方法
     *
     * @param progress    是否显示进度
     * @param back        是否从第一页开始加载
     * @param ifIsRefresh 是否将前4条作为轮播图
     */
    private void loadArticles(final boolean progress, final boolean back, final boolean ifIsRefresh) {
        // Network type 1 takes the no-request branch. With nothing shown, the retry view replaces
        // the list; otherwise the list stays, a toast is shown and the load-more state ends.
        if (NetworkUtils2.getNetworkType(context) == 1) {
            if (shownArticles.size() == 0){
                listView.setVisibility(View.GONE);
                netFailView.setVisibility(View.VISIBLE);
            }else
            {
                listView.setVisibility(View.VISIBLE);
                netFailView.setVisibility(View.GONE);
                showToast("当前网络不可用，请检查网络设置");
                listView.onLoadComplete();
            }
        } else {
            listView.setVisibility(View.VISIBLE);
            netFailView.setVisibility(View.GONE);
            ColumnArticleListRequest request = new ColumnArticleListRequest(context);
            // Resetting the cursor makes the request start from the first page; otherwise it
            // continues after the last loaded article.
            if (back) {
                lastArticleId = 0;
                lastEffectTime = "";
            }
            request.setParams(columnId, lastArticleId, lastEffectTime);//请求参数传入栏目id、最后一篇文章的id和生效时间
            request.setCallback(new ApiRequest.ResultCallback<ArticleListResponse>() {
                @Override
                public void onSuccess(String code, String message, ArticleListResponse response) {
                    // A first-page response replaces everything shown, so the adapter and the
                    // banner, list and shown collections are emptied before the new page is added.
                    if (back) {
                        adapter.clear();
                        moreArticles.clear();
                        bannerArticles.clear();
                        shownArticles.clear();
                        if (response.getList().size() == 0 || response.getList() == null) {
                            noContentView.setVisibility(View.VISIBLE);
                            headerView.setVisibility(View.GONE);
                        } else {
                            headerView.setVisibility(View.VISIBLE);
                        }

                    }
                    // 本页文章数组
                    List<ArticleListResponse.ArticleItem> list = response.getList();
                    if (response.getList().size() != 0 && response.getList() != null) {
                        // The page's last item becomes the cursor; an empty page leaves the cursor
                        // unchanged, so the next load-more asks for the same position again.
                        lastArticleId = list.get(list.size() - 1).getArticleId();
                        lastEffectTime = list.get(list.size() - 1).getEffecttime();
                        noContentView.setVisibility(View.GONE);
                        allArticles.addAll(list);
                        shownArticles.addAll(list);
                        // Banner split example: a page of 6 puts items 0–3 in the banner and 4–5
                        // in the list, while a page of 3 puts all 3 in the banner and none in the
                        // list.
                        if (ifIsRefresh) {     //刷新数据的处理，前4条作为轮播图
                            List<ArticleListResponse.ArticleItem> additems = response.getList();

                            if (additems == null || response.getList().size() <= 4) {
                                //不超过4条时全部作为轮播图
                                for (int i = 0; i < response.getList().size(); i++) {   //集合中有多少条，轮播图就有多少页
                                    bannerArticles.add(response.getList().get(i));
                                }
                            } else {
                                //超过4条时前4条作为轮播图，其余放入列表
                                for (int i = 0; i < 4; i++) {
                                    bannerArticles.add(response.getList().get(i));
                                }
                                for (int i = 4; i < response.getList().size(); i++) {
                                    moreArticles.add(response.getList().get(i));
                                }
                                // With ifIsRefresh set, back is also set in every call in this
                                // class, so moreArticles was just cleared and holds only this
                                // page's extra items.
                                adapter.addAll(moreArticles);
                            }
                        } else {
                            adapter.addAll(response.getList());
                            adapter.notifyDataSetChanged();
                        }

                        // A new BannerPagerAdapter is built whenever the banner has items,
                        // including after load-more pages, where the banner still holds the first
                        // page's items.
                        if (bannerArticles.size() == 0) {   //若轮播图集合中无数据
                            headerView.setVisibility(View.GONE);
                        } else {
                            headerView.setVisibility(View.VISIBLE);
                            bannerAdapter = new BannerPagerAdapter(context, bannerArticles);
                            loopViewPager.setAdapter(bannerAdapter);
                            loopIndicator.setViewPager(loopViewPager);
                        }

                    }

                    // The page size goes to the list view after every success, empty pages
                    // included.
                    listView.setResultSize(response.getList().size());
                }

                @Override
                public void onError(String code, String message, int status) {
                    // A failed request ends like the no-request branch: the retry view when empty,
                    // otherwise the list stays and the load-more state ends.
                    showToast(message);
                    if (shownArticles.size() == 0){
                        listView.setVisibility(View.GONE);
                        netFailView.setVisibility(View.VISIBLE);
                    }else{
                        listView.setVisibility(View.VISIBLE);
                        netFailView.setVisibility(View.GONE);
                        listView.onLoadComplete();
                    }
                }
            });
            request.executeWithProgress(progress);
            // The finish listener ends both the pull-refresh and the load-more indicators,
            // whichever one started this request.
            request.setOnPostRequestListener(new ApiRequest.OnPostRequestListener() {
                @Override
                public void onRequestFinished() {
                    listView.onRefreshComplete();
                    listView.onLoadComplete();
                }
            });
        }
    }

    @Override
    public void onLoadMore() {
        // Load-more: no progress, continue from the cursor, and add the whole page to the list
        // without touching the banner.
        loadArticles(false, false, false);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh: reload the first page without progress and rebuild the banner.
        loadArticles(false, true, true);
    }


    /**
     * 描述：点击事件
     */
    @Override
    public void onClick(View v) {
        //根据条件,进行对应的操作
        if (v == netFailView) {
            // Retry starts again from the first page and shows progress.
            loadArticles(true, true, true);
        }
    }

    /**
     * 描述：listview的点击响应，position 减 2 为适配器中的位置
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // For example, a tap at list position 3 reads adapter item 1.
        int realPosition = position - 2;
        ArticleListResponse.ArticleItem artitem = adapter.getItem(realPosition);
        if (adapter.getItem(realPosition).getType() == 1) {   //该条文章是视频文章
            // Read keys join the article id and the column id as text, so article 15 in column 2
            // is stored as "152".
            String artrecord = String.valueOf(artitem.getArticleId()) + String.valueOf(columnId);
            recordRead(artrecord);
            intent = new Intent(getContext(), EduVideoArticleActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("articleId",String.valueOf(adapter.getItem(realPosition).getArticleId()));
            intent.putExtras(bundle);
            // Request code 0 is what onActivityResult checks before it looks for an article id
            // stored under "brokenid".
            startActivityForResult(intent,0);
        } else if (adapter.getItem(realPosition).getType() == 0) {   //该条文章是图文混合文章
            String artrecord = String.valueOf(artitem.getArticleId()) + String.valueOf(columnId);
            recordRead(artrecord);
            intent = new Intent(getContext(), EduArticleContentDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("articleId",String.valueOf(adapter.getItem(realPosition).getArticleId()));
            intent.putExtras(bundle);
            startActivityForResult(intent,0);
        }
        // Focus is cleared and requested again from touch, and the adapter is notified, so the
        // list rows are redrawn after the detail screen starts.
        listView.clearFocus();
        listView.requestFocusFromTouch();

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            prefs = context.getSharedPreferences("downarticleids", Context.MODE_PRIVATE);
            // The id is removed from preferences as soon as it is read, so each stored id is
            // handled by at most one return.
            brokenId = prefs.getString("brokenid", null);
            prefs.edit().remove("brokenid").commit();
            if (brokenId == null) return;
            brokenIndex = -1;
            // The loop keeps the last match, so if the same article id appears twice in
            // shownArticles, the later copy is the one removed.
            for (int i = 0; i < shownArticles.size(); i++) {
                if (shownArticles.get(i).getArticleId() == Integer.valueOf(brokenId)) {
                    brokenIndex = i;
                }
            }
            if (brokenIndex < 0) return;
            brokenArticle = shownArticles.get(brokenIndex);
            shownArticles.remove(brokenIndex);
            // The adapter copy is removed only when four or more articles remain after the
            // removal; with fewer, only shownArticles changes.
            if (shownArticles.size() >= 4) {
                adapter.remove(brokenArticle);
                adapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Each call inserts a new row, so opening the same article twice stores its key twice; the
     * database is opened for writing on every call.
     */
    private void recordRead(String artrecord) {
        SQLiteDatabase db = readDbHelper.getWritableDatabase();
        String sql = "insert into article(readid) values(?)";
        db.execSQL(sql, new Object[]{artrecord});
    }

    /**
     * Created with the no-argument constructor, so its messages are handled on the looper of the
     * thread that constructed this fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (shownArticles.size() == 0) {
                loadArticles(true, true, true);
            }
        }
    };


}
