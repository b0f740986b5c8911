/*
 * Lists the user's own articles in a swipe-to-refresh recycler view, paging by the last article's
 * id and create time. Rows can be swiped to reveal a delete action, and a tap opens a screen
 * chosen by the article's status and type. initListeners builds the adapter over the shared
 * articles list, registers a receiver for the modify broadcast and starts the first load. Pull
 * refresh, the bottom-of-list scroll and that receiver each set isFirstPage and the cursor before
 * calling loadMyArticles, which replaces or appends rows on success. The receiver is unregistered
 * in onDestroy.
 */
package com.zenvator.education.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yanzhenjie.recyclerview.swipe.Closeable;
import com.yanzhenjie.recyclerview.swipe.OnSwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.zenvator.education.R;
import com.zenvator.education.activity.EduArticleContentDetailActivity;
import com.zenvator.education.activity.EduArticleStatuActivity;
import com.zenvator.education.activity.EduPublicArticleActivity;
import com.zenvator.education.activity.EduPullOffVideoArticleActivity;
import com.zenvator.education.activity.EduVideoArticleActivity;
import com.zenvator.education.adapter.ArticleStatusAdapter;
import com.zenvator.education.listener.PositionCallback;
import com.zenvator.education.model.EmptyBean;
import com.zenvator.education.model.MyArticleListResponse;
import com.zenvator.education.request.DeleteArticleRequest;
import com.zenvator.education.request.MyArticleListRequest;
import com.zenvator.education.utils.DensityUtils;
import com.zenvator.education.utils.NetworkUtils2;
import com.zenvator.education.view.RecyclerDividerDecoration;
import com.zenvator.education.view.swipelistview.EduSwipeRefreshLayout;
import com.zenvator.network.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的文章列表
 *
 */
public class MyArticleListFragment extends LiveShowBaseFragment implements EduSwipeRefreshLayout.OnRefreshListener {

    private EduSwipeRefreshLayout swipeLayout;
    private SwipeMenuRecyclerView recyclerView;
    private View headView;
    private ImageView headImage;
    private TextView headStateText;
    private TextView noNetView;
    private TextView noDataView;
    private AnimationDrawable frameAnimation = null;
    private MyArticleListRequest articleListRequest;
    private ArticleStatusAdapter myArticleAdapter;
    /**
     * Backing list shared with the adapter and with the swipe and click listeners, which index
     * into it by position. A first-page load replaces it with the response list; later pages are
     * appended to it.
     */
    private List<MyArticleListResponse.ArticleListItem> articles ;

    /**
     * isFirstPage decides whether a response replaces or appends. refreshing marks a user pull, so
     * that the finished request closes the swipe header only after a pull.
     */
    private boolean isFirstPage = true;
    private boolean refreshing = false;
    /**
     * Cursor sent with every load. It is null before the first load, an empty string after a
     * reset, and otherwise the values of the last item in articles.
     */
    private String lastArticleId;
    private String lastCreateTime;
    /**
     * Size of the most recent page. The scroll listener loads more only when this equals 20, so a
     * shorter page ends paging.
     */
    private int lastPageSize;
    private Context context;
    private DeleteArticleRequest deleteRequest;
    /**
     * Registered on the fragment's context in initListeners. onDestroy unregisters it and then
     * sets it to null, so a second onDestroy does nothing.
     */
    private ArticleModifyReceiver modifyReceiver;

    @Override
    public int getLayoutId() {
        return R.layout.edu_fragment_my_article_list;
    }

    @Override
    public void initViews() {
        swipeLayout = findViewById(R.id.swipe_layout);
        headView = findViewById(R.id.swip_head);
        headImage = (ImageView) headView.findViewById(R.id.iv_head);
        headStateText = (TextView) headView.findViewById(R.id.tv_head_state);
        noNetView = findViewById(R.id.tv_no_net);
        noDataView = findViewById(R.id.tv_no_data);
    }

    @Override
    public void initListeners() {
        // Captured first because every step below uses it, including the receiver registration.
        context = getContext();
        articles = new ArrayList<>();
        // 动画
        initAnimation();
        headStateText.setTextSize(12);
        headStateText.setTextColor(getResources().getColor(R.color.yb_like_gray));

        // View初始化
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context)); // 布局
        recyclerView.addItemDecoration(new RecyclerDividerDecoration(context));
        recyclerView.setSwipeMenuCreator(menuCreator); // 侧滑菜单创造者
        recyclerView.setSwipeMenuItemClickListener(menuItemClickListener); // 侧滑点击事件
        recyclerView.addOnScrollListener(scrollListener); // 滑动监听

        myArticleAdapter = new ArticleStatusAdapter(articles, context);
        recyclerView.setAdapter(myArticleAdapter);
        myArticleAdapter.setmOnItemClickListener(articleClickListener);

        // White while rows are shown. The offline branch below and the deletion of the last row
        // switch it to transparent, and it returns to white when rows remain after a delete.
        recyclerView.setBackgroundResource(R.color.white);

        modifyReceiver = new ArticleModifyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ARTICLE_MODIFY_BROADCAST_ACTION");
        // The receiver listens for the modify action. sendRefreshBroadcast uses the separate
        // success action, so a reload triggered here does not trigger the receiver again.
        context.registerReceiver(modifyReceiver, intentFilter);

        // 初始化操作执行
        if (NetworkUtils2.isNetworkAvailable(context)) {
            // The first load runs with lastArticleId and lastCreateTime still null and with
            // progress shown.
            loadMyArticles(true);
        } else {
            showToast(getResources().getString(R.string.edunet_unavaliable));
            noNetView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setBackgroundResource(R.color.edu_transparent);
        }
    }


    @Override
    public void initData() {

        swipeLayout.setOnRefreshListener(this);// 刷新事件
    }

    /**
     * Two 100 ms frames loop until stopped. Playback starts from onRefreshAnimationStart.
     */
    private void initAnimation() {
        frameAnimation = new AnimationDrawable();
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.edu_icon_doctor_pull_change), 100);
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.edu_icon_doctor_pull_normal), 100);
        frameAnimation.setOneShot(false);
        headImage.setImageDrawable(frameAnimation);
    }

    /**
     * notifyModify is true for the first load, pull refresh and scroll paging, and it controls the
     * progress indicator. The receiver passes false, so that load runs without progress and sends
     * the success broadcast when it succeeds.
     */
    private void loadMyArticles(final boolean notifyModify) {

        Map<String, String> para = new HashMap<>();
        para.put("articleId", lastArticleId);
        para.put("createtime", lastCreateTime);

        articleListRequest = new MyArticleListRequest(getContext());
        articleListRequest.requestAll(para);
        articleListRequest.executeWithProgress(notifyModify);
        articleListRequest.setCallback(new ApiRequest.ResultCallback<List<MyArticleListResponse.ArticleListItem>>() {
            @Override
            public void onSuccess(String url, String msg, List<MyArticleListResponse.ArticleListItem> articleList) {

                lastPageSize = articleList.size();
                noNetView.setVisibility(View.GONE);


                // Example: a first page of 20 replaces the list. Scrolling to the bottom then sets
                // isFirstPage to false, and the next 20 are appended to give 40.
                if (isFirstPage) {
                    articles = articleList;
                } else {
                    articles.addAll(articleList);
                }

                //如果集合里有值，data界面隐藏，列表显示
                if (articles.size() > 0) {
                    noDataView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // The cursor comes from the last item of the whole list, so after an append it
                    // points at the end of the newest page. When the list is empty, the old cursor
                    // is kept.
                    lastArticleId = articles.get(articles.size() - 1).getArticleId();
                    lastCreateTime = articles.get(articles.size() - 1).getCreatetime();

                } else {//显示data界面，隐藏列表
                    recyclerView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                }
                myArticleAdapter.setArticles(articles);
                myArticleAdapter.notifyDataSetChanged();
                if (isFirstPage) {
                    // Only a fresh first page scrolls back to the top; appended pages keep the
                    // current scroll position.
                    recyclerView.smoothScrollToPosition(0);
                }

                // 由修改广播触发的刷新才发送
                if (!notifyModify) {
                    sendRefreshBroadcast();
                }
            }

            @Override
            public void onError(String url, String code, int rspCode) {
                // The error code string itself is shown as the toast text.
                showToast(code);
            }
        });
        articleListRequest.setOnPostRequestListener(new ApiRequest.OnPostRequestListener() {
            @Override
            public void onRequestFinished() {
                // 结束刷新状态
                if (refreshing) {
                    swipeLayout.setRefreshing(false);
                    swipeLayout.stopRefresh();// 关闭
                }
            }
        });
    }

    //侧滑删除
    private SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) { // 定义在右侧的菜单
            // Each menu item is 80 dp wide, converted to pixels for the current screen density.
            int width = DensityUtils.dpToPx(context, 80);
            // Only rows of view type 2 get a delete item; other rows get an empty right menu.
            if (viewType == 2) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(context).setBackgroundDrawable(R.drawable.edu_swipe_menu_delete_shape).setText("删除").setTextColor(Color.WHITE).setWidth(width).setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                rightMenu.addMenuItem(deleteItem);
            }
        }
    };


    /**
     * Closes the swipe menu first, then deletes only when the network is available. When offline
     * it shows a toast and leaves the row in place.
     */
    private OnSwipeMenuItemClickListener menuItemClickListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onItemClick(Closeable swipe, int menuWidth, int swipeDirection, int adapterPosition) {
            String articleId = articles.get(menuWidth).getArticleId();
            // 关闭侧滑
            swipe.smoothCloseMenu();

            // 检测网络
            if (NetworkUtils2.isNetworkAvailable(context)) {
                // 执行删除
                deleteArticle(articleId, menuWidth);
            } else {
                showToast(getResources().getString(R.string.edunet_unavaliable));
            }
        }
    };


    /**
     * Sends the delete with a progress indicator. The row is removed locally only after the server
     * reports success, using the position captured when the menu item was tapped.
     */
    private void deleteArticle(String articleId, final int position) {
        Map<String, String> para = new HashMap<>();
        para.put("articleId", articleId);
        deleteRequest = new DeleteArticleRequest(context);
        deleteRequest.requestAll(para);
        deleteRequest.executeWithProgress(true);
        deleteRequest.setCallback(new ApiRequest.ResultCallback<EmptyBean>() {
            @Override
            public void onSuccess(String url, String msg, EmptyBean response) {
                // 移除集合中的数据
                articles.remove(position);
                // 通知adapter刷新
                myArticleAdapter.setArticles(articles);
                myArticleAdapter.notifyDataSetChanged();

                //集合为空，显示data界面，隐藏列表
                if (articles.size() < 1) {
                    // Emptying the list hides the recycler and makes its background transparent,
                    // as in the offline case. Otherwise the list and its white background come
                    // back.
                    recyclerView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                    recyclerView.setBackgroundResource(R.color.edu_transparent);

                } else {//集合里有值，data界面隐藏，列表显示
                    noDataView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView.setBackgroundResource(R.color.white);
                }

            }

            @Override
            public void onError(String url, String code, int rspCode) {
                showToast(code);
            }
        });
    }

    // Swipe是否刷新
    @Override
    public void onPullToRefresh() {
        // These three callbacks set the header text for the pull, release and refreshing stages of
        // the gesture.
        headStateText.setText(R.string.yb_auto_pull_to_refresh);
    }

    @Override
    public void onReleaseToRefresh() {
        headStateText.setText(R.string.yb_auto_release_to_refresh);
    }

    @Override
    public void onRefresh() {
        headStateText.setText(R.string.yb_auto_refreshing);

        // A pull restarts paging: the cursor is cleared to empty strings, and isFirstPage makes
        // the response replace the list.
        refreshing = true;
        isFirstPage = true;
        lastArticleId = "";
        lastCreateTime = "";

        // 检测网络
        if (NetworkUtils2.isNetworkAvailable(context)) {
            loadMyArticles(true);
        } else {
            // When offline the header is closed here, because no request will run to close it in
            // onRequestFinished.
            swipeLayout.setRefreshing(false);// 手动结束刷新状态
            swipeLayout.stopRefresh();// 关闭
            showToast(getResources().getString(R.string.edunet_unavaliable));
        }
    }

    @Override
    public void onRefreshAnimationStart() {
        frameAnimation.start();
    }

    /**
     * canScrollVertically(1) is false once the list cannot move further down, so the check runs on
     * each scroll event that reaches the bottom. From then on, responses are appended rather than
     * replacing the list.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dX, int dY) {
            // 检测是否已经到达底部
            if (!recyclerView.canScrollVertically(1)) {

                isFirstPage = false;
                // 检测网络
                if (NetworkUtils2.isNetworkAvailable(context)) {
                    // 加载更多
                    if (lastPageSize == 20) {
                        loadMyArticles(true);
                    }
                } else {
                    showToast(getResources().getString(R.string.edunet_unavaliable));
                }
            }
        }
    };
    // 页面跳转
    private PositionCallback articleClickListener = new PositionCallback() {
        @Override
        public void onPositionChanged(int position) {
            //得到点击的item
            MyArticleListResponse.ArticleListItem article1 = articles.get(position);
            // The status is parsed with Integer.valueOf, so a non-numeric status throws
            // NumberFormatException. Status 0 opens the status screen for type 0 and the
            // pulled-off video screen otherwise. Status 1 opens the article or video detail.
            // Status 2 opens the editor. Any other value opens the status screen.
            int statu = Integer.valueOf(article1.getStatus());
            String articleId = article1.getArticleId();
            if (statu == 0) {

                if (String.valueOf(0).equals(article1.getType())) {
                    Intent intent = new Intent(getContext(), EduArticleStatuActivity.class);
                    intent.putExtra("articleId", article1.getArticleId());
                    intent.putExtra("statu", article1.getStatus());
                    intent.putExtra("articleExpand", article1.getExpand());
                    startActivity(intent);
                } else {
                    //视频文章类型

                    Intent intent = new Intent(getContext(), EduPullOffVideoArticleActivity.class);
                    intent.putExtra("articleId", article1.getArticleId());
                    intent.putExtra("statu", article1.getStatus());
                    intent.putExtra("articleExpand", article1.getExpand());
                    startActivity(intent);
                }

            } else if (statu == 1) {//审核成功

                if (String.valueOf(0).equals(article1.getType())) {
                    //文章类型
                    Intent intent = new Intent(getContext(), EduArticleContentDetailActivity.class);
                    intent.putExtra("articleId", article1.getArticleId());
                    startActivity(intent);

                } else {
                    //视频文章类型
                    Intent intent = new Intent(getContext(), EduVideoArticleActivity.class);
                    intent.putExtra("articleId", article1.getArticleId());
                    startActivity(intent);
                }

            } else if (statu == 2) {//可重新编辑

                Intent intent = new Intent(getContext(), EduPublicArticleActivity.class);
                intent.putExtra("articleId", articleId);
                intent.putExtra("state", 1);//1表示编辑
                startActivity(intent);

            } else {//审核中

                Intent intent = new Intent(getContext(), EduArticleStatuActivity.class);
                intent.putExtra("articleId", article1.getArticleId());
                intent.putExtra("statu", article1.getStatus());
                intent.putExtra("articleExpand", article1.getExpand());
                startActivity(intent);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the adapter's current rows each time the fragment resumes, without reloading
        // them.
        myArticleAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (modifyReceiver != null) {
            // Unregisters on the same context the receiver was registered on.
            context.unregisterReceiver(modifyReceiver);
            modifyReceiver = null;
        }
    }

    class ArticleModifyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Reloads from the first page the same way a pull does, but sets refreshing to false
            // so the swipe header is not closed. It calls loadMyArticles(false), which runs
            // without progress and ends by sending the success broadcast.
            refreshing = false;
            isFirstPage = true;
            lastArticleId = "";
            lastCreateTime = "";
            if (NetworkUtils2.isNetworkAvailable(MyArticleListFragment.this.context)) {
                loadMyArticles(false);
            } else {
                showToast(getResources().getString(R.string.edunet_unavaliable));
            }
        }
    }

    /**
     * Announces a finished modify-driven reload to receivers of the success action.
     */
    private void sendRefreshBroadcast(){
        Intent intent = new Intent();
        intent.setAction("ARTICLE_MODIFY_SUCCESS_BROADCAST_ACTION");
        context.sendBroadcast(intent);
    }
}
