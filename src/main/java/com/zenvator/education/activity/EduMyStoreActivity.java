/*
 * Lists the user's stored articles with a swipe-to-delete menu, pull-to-refresh and paging on
 * scroll. loadStoredArticles sends the last item's article id and store time as a cursor. A first
 * page replaces the list and later pages are appended. More pages are requested only while the
 * last response held 20 items. A swipe-menu click cancels one store and removes its row, and a
 * "ARTICLE_STORE_STATU_MODIFY_BROADCAST" broadcast resets the cursor and reloads. Read ids and
 * read counts live in static collections on ArticleStatuAdapter; each load rebuilds the counts and
 * each click updates both.
 */
package com.zenvator.education.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.Closeable;
import com.yanzhenjie.recyclerview.swipe.OnSwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.zenvator.education.R;
import com.zenvator.education.adapter.ArticleStatuAdapter;
import com.zenvator.education.listener.PositionCallback;
import com.zenvator.education.model.ArticleListData;
import com.zenvator.education.request.CancelStoreBatchRequest;
import com.zenvator.education.request.MyStoreListRequest;
import com.zenvator.education.utils.DensityUtils;
import com.zenvator.education.utils.NetworkUtils2;
import com.zenvator.education.view.RecyclerDividerDecoration;
import com.zenvator.education.view.swipelistview.EduSwipeRefreshLayout;
import com.zenvator.network.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 我的收藏
 */

public class EduMyStoreActivity extends EducationActivity implements EduSwipeRefreshLayout.OnRefreshListener {

	private EduSwipeRefreshLayout swipeRefreshLayout;
	private ImageView headImage;
	private View headView;
	private TextView pullDownStatus;
	private AnimationDrawable pullAnimation = null;
	private Context context;
	/**
	 * Chooses replace or append in the load callback. Set to false when the list reaches its
	 * bottom, and back to true by a pull refresh or the broadcast receiver.
	 */
	private boolean isFirstPage = true;
	/**
	 * Set by onRefresh so that onRequestFinished knows to close the refresh header.
	 */
	private boolean isRefreshing = false;
	private RelativeLayout failureLayout;
	private TextView failureText;
	/**
	 * Together with lastStoreTime, this is the paging cursor copied from the last list item after
	 * each successful load. It is null before the first load and "" after a refresh or broadcast,
	 * which asks for the first page.
	 */
	private String lastArticleId;
	private String lastStoreTime;
	/**
	 * Item count of the latest response; the scroll listener loads more only when it equals 20.
	 */
	private int lastPageSize;
	/**
	 * Guards against starting several page loads while the list sits at its bottom; cleared in
	 * onRequestFinished.
	 */
	private boolean isLoadingMore = false;
	private MyStoreListRequest storeListRequest;
	/** 文章实体类(包含视频文章和普通文章，区分类型为type) */
	private List<ArticleListData.ArticleItem> articles;
	private ArticleStatuAdapter adapter;
	private SwipeMenuRecyclerView recyclerView;
	private RelativeLayout contentLayout;
	private LinearLayout emptyLayout;
	private CancelStoreBatchRequest cancelStoreRequest;
	private EduMyStoreActivity.StoreStatusReceiver storeStatusReceiver;

	@Override
	public int getLayoutResId() {
		return R.layout.edu_mystoreactivity;
	}

	@Override
	public void initViews() {
		setTitleWithBack("我的收藏", true);
		swipeRefreshLayout = (EduSwipeRefreshLayout)findViewById(R.id.swipe_layout);
		failureLayout = (RelativeLayout) findViewById(R.id.rl_load_failure_layout);
		headView = findViewById(R.id.swip_head);
		headImage = (ImageView) headView.findViewById(R.id.moveImage);
		pullDownStatus = (TextView) headView.findViewById(R.id.pullDownStatus);
		failureLayout = (RelativeLayout) findViewById(R.id.rl_load_failure_layout);
		failureText = (TextView) findViewById(R.id.tv_load_failure);
		contentLayout = (RelativeLayout) findViewById(R.id.rl_content_layout);
		emptyLayout = (LinearLayout) findViewById(R.id.ll_load_null);
	}

	@Override
	public void getSoftInputHeight() {
		// Gives the pull-down head image 20 px of padding above and below.
		headImage.setPadding(0, 20, 0, 20);
	}

	@Override
	public void initData() {
		context = EduMyStoreActivity.this;
		// 初始化数据
		articles = new ArrayList<>();
		initPullAnimation();
		recyclerView = (SwipeMenuRecyclerView) findViewById(R.id.recycler_view);// 收藏的文章列表
		recyclerView.setLayoutManager(new LinearLayoutManager(context));// 设置布局样式为列表排列
		recyclerView.addItemDecoration(new RecyclerDividerDecoration(context));// 设置分隔线
		recyclerView.setSwipeMenuCreator(swipeMenuCreator);// 侧滑菜单
		recyclerView.setSwipeMenuItemClickListener(swipeMenuItemClickListener);// 侧滑菜单点击事件
		recyclerView.addOnScrollListener(scrollListener);
		adapter = new ArticleStatuAdapter(articles, context);
		recyclerView.setAdapter(adapter);
		adapter.setmOnItemClickListener(itemClickListener);
		recyclerView.setBackgroundResource(R.color.white);

		storeStatusReceiver = new EduMyStoreActivity.StoreStatusReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ARTICLE_STORE_STATU_MODIFY_BROADCAST");
		registerReceiver(storeStatusReceiver, intentFilter);

        //将已阅读文章集合清空
        Set<String> readArticleIds = ArticleStatuAdapter.getReadArticleIds();
        readArticleIds.clear();
        ArticleStatuAdapter.setReadArticleIds(readArticleIds);
		// Without a network, no request is made; the failure layout is shown instead of the empty
		// layout, and tapping its text retries.
		if(NetworkUtils2.isNetworkAvailable(context)){
			loadStoredArticles(true);
		}else{
			showToast(getResources().getString(R.string.edunet_unavaliable));
			failureLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void initListeners() {
		swipeRefreshLayout.setOnRefreshListener(this);
		// Retries the first load with a progress dialog, but only once the network is back.
		failureText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(NetworkUtils2.isNetworkAvailable(context)){
					loadStoredArticles(true);
				}else{
					showToast(getResources().getString(R.string.edunet_unavaliable));
				}
			}
		});
	}

	/**
	 * Builds a two-frame looping animation, 100 ms per frame, and sets it on the head image, so
	 * headImage must already be found; onRefreshAnimationStart starts it.
	 */
	private void initPullAnimation(){
		pullAnimation = new AnimationDrawable();
		pullAnimation.addFrame(getResources().getDrawable(R.drawable.edu_icon_doctor_pull_change), 100);
		pullAnimation.addFrame(getResources().getDrawable(R.drawable.edu_icon_doctor_pull_normal), 100);
		pullAnimation.setOneShot(false);
		headImage.setImageDrawable(pullAnimation);
	}

	/**
	 * 获取收藏列表数据
	 */
	private void loadStoredArticles(boolean isShowProgress) {
		// The cursor values go into the request as they are, so null or "" fetches from the start
		// and the last item's id and time fetch the following page.
		Map<String, String> map = new HashMap<>();
		map.put("articleId", lastArticleId);
		map.put("storeTime", lastStoreTime);
		storeListRequest = new MyStoreListRequest(context);
		storeListRequest.requestAll(map);
		storeListRequest.executeWithProgress(isShowProgress);
		storeListRequest.setCallback(new ApiRequest.ResultCallback<List<ArticleListData.ArticleItem>>() {
			@Override
			public void onSuccess(String requestId, String msg, List<ArticleListData.ArticleItem> Data) {
				failureLayout.setVisibility(View.GONE);
				lastPageSize = Data.size();
				// On a first page the field takes the response list itself, so later pages are
				// appended to that list and setArticles hands the adapter the current reference.
				if(isFirstPage){
					articles = Data;
				}else{
					articles.addAll(Data);
				}
                //添加收藏文章浏览次数
                Map<String, String>articleReadCounts = ArticleStatuAdapter.getArticleReadCounts();
                // Counts are rebuilt from the whole list rather than only the new page, keyed by
                // article id, so a repeated id keeps the last item's count.
                articleReadCounts.clear();
                for (int i = 0; i < articles.size(); i ++) {
                    articleReadCounts.put(articles.get(i).getArticleId(), articles.get(i).getReadCount());
                }
                ArticleStatuAdapter.setArticleReadCounts(articleReadCounts);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// After a page of 20 items, the cursor becomes item 19's article id and store
				// time, and the content gets a 20 dp top margin; an empty list drops the margin
				// and shows the empty layout.
				if(articles.size()>0){
					lp.setMargins(0, DensityUtils.dip2px(context, 20), 0, 0);
					contentLayout.setLayoutParams(lp);
					lastArticleId = articles.get(articles.size()-1).getArticleId();
					lastStoreTime = articles.get(articles.size()-1).getStoreTime();
					recyclerView.setBackgroundColor(getResources().getColor(R.color.edu_layout_bg));
					emptyLayout.setVisibility(View.GONE);
				}else{
					lp.setMargins(0, 0, 0, 0);
					contentLayout.setLayoutParams(lp);
					recyclerView.setBackgroundColor(getResources().getColor(R.color.edu_transparent));
					emptyLayout.setVisibility(View.VISIBLE);
				}
				contentLayout.setBackgroundColor(Color.parseColor("#f7f7f7"));
				adapter.setArticles(articles);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(String requestId, String errorMsg, int code) {
				showToast(errorMsg);
			}
		});
		// Clears isLoadingMore so the next bottom scroll can page again, and closes the refresh
		// header when a pull refresh started this load.
		storeListRequest.setOnPostRequestListener(new ApiRequest.OnPostRequestListener() {
			@Override
			public void onRequestFinished() {
				isLoadingMore = false;
				if (isRefreshing) {
					swipeRefreshLayout.setRefreshing(false);
					swipeRefreshLayout.stopRefresh();
				}
			}
		});
	}

	/**
	 * 取消收藏文章
	 * @param articleId
	 * @param position
	 */
	private void cancelStore(final String articleId, final int position){
		Map<String, String> map = new HashMap<>();
		map.put("articleId", articleId);
		cancelStoreRequest = new CancelStoreBatchRequest(context);
		cancelStoreRequest.cancelStoreBatch(map);
		cancelStoreRequest.executeWithProgress(true);
		cancelStoreRequest.setCallback(new ApiRequest.ResultCallback<String>() {
			@Override
			public void onSuccess(String requestId, String msg, String Data) {
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				articles.remove(position);
				adapter.setArticles(articles);
				adapter.notifyDataSetChanged();
				// Switches layout and background the same way loadStoredArticles does, showing the
				// empty layout when the last row is gone.
				if(articles.size() < 1){
					lp.setMargins(0, 0, 0, 0);
					contentLayout.setLayoutParams(lp);
					recyclerView.setBackgroundResource(R.color.edu_transparent);
					emptyLayout.setVisibility(View.VISIBLE);
				}else{
					lp.setMargins(0, DensityUtils.dip2px(context, 20), 0, 0);
					contentLayout.setLayoutParams(lp);
					recyclerView.setBackgroundResource(R.color.edu_layout_bg);
				}
			}

			@Override
			public void onError(String requestId, String errorMsg, int code) {
				showToast("取消收藏未成功");
			}
		});
	}

	/**
	 * 列表item点击事件监听(点击事件)
	 */
	private PositionCallback itemClickListener = new PositionCallback() {
		@Override
		public void onPositionChanged(int position) {
			//跳转到文章详情界面
			String articleId = articles.get(position).getArticleId();
			//更新已阅读文章集合
            Set<String> readArticleIds = ArticleStatuAdapter.getReadArticleIds();
            readArticleIds.add(articleId);
            ArticleStatuAdapter.setReadArticleIds(readArticleIds);
            //更新浏览次数
            Map<String, String> articleReadCounts = ArticleStatuAdapter.getArticleReadCounts();
            String readCount = articleReadCounts.get(articleId);
            articleReadCounts.put(articleId, String.valueOf(Integer.valueOf(readCount) + 1));
            ArticleStatuAdapter.setArticleReadCounts(articleReadCounts);
			// Type "0" opens the plain article page and "1" the video page; any other type is only
			// marked read.
			if(TextUtils.equals(articles.get(position).getType(), String.valueOf(0))){//0：文章1：视频文章
				Intent intent_Content = new Intent(context, EduArticleContentDetailActivity.class);
				intent_Content.putExtra("articleId", articleId);
				startActivity(intent_Content);
			}else if(TextUtils.equals(articles.get(position).getType(), String.valueOf(1))){//0：文章1：视频文章
				Intent intent_video = new Intent(context, EduVideoArticleActivity.class);
				intent_video.putExtra("articleId", articleId);
				startActivity(intent_video);
			}
		}
	};

	/**
	 * 侧滑菜单点击事件，取消收藏文章
	 */
	private OnSwipeMenuItemClickListener swipeMenuItemClickListener = new OnSwipeMenuItemClickListener() {
		@Override
		public void onItemClick(Closeable menuBridge, int adapterPosition, int menuPosition, int direction) {
			String articleId = articles.get(adapterPosition).getArticleId();
			menuBridge.smoothCloseMenu();//关闭侧滑菜单
            if(NetworkUtils2.isNetworkAvailable(context)){
				cancelStore(articleId, adapterPosition);//取消文章收藏
            }else{
				showToast(getResources().getString(R.string.edunet_unavaliable));
			}

		}
	};

	/**
	 * 生成侧滑的菜单，便于取消收藏
	 */
	private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
		@Override
		public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
			int width = DensityUtils.dip2px(context, 80);
			SwipeMenuItem item = new SwipeMenuItem(context)
					.setBackgroundDrawable(R.drawable.edu_swipe_menu_delete_shape)// 设置背景。
					.setText("删除") // 标题。
					.setTextColor(Color.WHITE) // 字体颜色。
					.setWidth(width) // 宽度。
					.setHeight(ViewGroup.LayoutParams.MATCH_PARENT); // 高度。
			// 添加RecyclerView的右菜单。
			swipeRightMenu.addMenuItem(item);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling the field after unregistering keeps a second onDestroy from unregistering the
		// receiver twice.
		if(storeStatusReceiver != null){
			unregisterReceiver(storeStatusReceiver);
			storeStatusReceiver=null;
		}

	}

	/**
	 * canScrollVertically(1) is false once the list cannot move further down. isFirstPage is
	 * cleared there even when no load follows, so the next load appends; a last page of 13 items
	 * stops paging, while 20 fetches more.
	 */
	private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			if (!recyclerView.canScrollVertically(1)) {
				isFirstPage = false;
				if (NetworkUtils2.isNetworkAvailable(context)) {
					if (lastPageSize == 20 && !isLoadingMore) {
						isLoadingMore = true;
						loadStoredArticles(true);
					}
				} else {
					showToast(getResources().getString(R.string.edunet_unavaliable));
				}
			}
		}
	};

	@Override
	public void onPullToRefresh() {
		pullDownStatus.setText(R.string.yb_auto_pull_to_refresh);
	}

	@Override
	public void onReleaseToRefresh() {
		pullDownStatus.setText(R.string.yb_auto_release_to_refresh);
	}

	/**
	 * Resets the cursor to "" and sets isFirstPage so the result replaces the list. Without a
	 * network, the header is closed at once.
	 */
	@Override
	public void onRefresh() {
		pullDownStatus.setText(R.string.yb_auto_refreshing);
		isRefreshing = true;
		isFirstPage = true;
		lastArticleId = "";
		lastStoreTime = "";
		if (NetworkUtils2.isNetworkAvailable(context)) {
			loadStoredArticles(true);
		} else {
			swipeRefreshLayout.setRefreshing(false);
			swipeRefreshLayout.stopRefresh();
			showToast(getResources().getString(R.string.edunet_unavaliable));
		}
	}

	@Override
	public void onRefreshAnimationStart() {
		// Starts the looping head animation only if it is not already running, so repeated
		// callbacks do not restart it.
		if (!pullAnimation.isRunning()) {
			pullAnimation.start();
		}
	}

	/**
	 * Any broadcast with the store-status action reloads the first page without a progress dialog.
	 * The outer activity's context field is used because the onReceive parameter shadows it.
	 */
	class StoreStatusReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			isFirstPage = true;
            lastArticleId = "";
            lastStoreTime = "";
            if(NetworkUtils2.isNetworkAvailable(EduMyStoreActivity.this.context)){
                loadStoredArticles(false);
            }else{
                showToast(getResources().getString(R.string.edunet_unavaliable));
            }
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Redraws the rows so that read marks and counts changed in the adapter's static
		// collections while a detail page was open appear on return.
		adapter.notifyDataSetChanged();
	}
}
