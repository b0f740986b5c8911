/*
 * Builds the education tab strip. Column names and ids come either from the list cache or from a
 * column-list request, are merged in stationary-then-personal order, and become one ArticleTab and
 * one child fragment per column. Each child fragment receives its column id under "key_id" and is
 * paged by a ViewPager that the TabLayout mirrors. Selecting a page refreshes that page's
 * fragment. Returning from the channel screen rebuilds the tabs from the cache and tries to
 * reselect the previous column by name. The parallel name and id lists must stay the same length,
 * because index i of one pairs with index i of the other.
 */
package com.zenvator.education.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.zenvator.base.BaseFragment;
import com.zenvator.network.ApiRequest;
import com.zenvator.education.R;
import com.zenvator.education.adapter.ArticleTabPagerAdapter;
import com.zenvator.education.activity.EduChannelActivity;
import com.zenvator.education.model.ArticleTab;
import com.zenvator.education.model.ChannelListResponse;
import com.zenvator.education.request.ColumnListRequest2;
import com.zenvator.education.utils.NetworkUtils2;
import com.zenvator.education.utils.SharedPrefsListUtils;

import java.util.ArrayList;
import java.util.List;

public class EducationFragment extends BaseFragment implements View.OnClickListener {
    private ImageView addButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private Context context;
    private Intent intent;
    private ColumnListRequest2 channelRequest;
    /**
     * Stores and restores the column name and id lists under string keys that the cache path, the
     * network path and the return path all share.
     */
    private SharedPrefsListUtils channelCache = new SharedPrefsListUtils();

    /**
     * Holds one child fragment per entry in columns, at the same index; the casts in
     * onPageSelected rely on that pairing.
     */
    private List<android.support.v4.app.Fragment> fragments = new ArrayList<>();
    /**
     * After loading, this holds the stationary names followed by the personal names, so it also
     * serves as the full list of tab titles.
     */
    private List<String> stationaryNames = new ArrayList<>();
    private List<Integer> stationaryIds = new ArrayList<>();
    private List<String> myNames = new ArrayList<>();
    private List<Integer> myIds = new ArrayList<>();
    /**
     * The more-column lists are only filled from the network response and written to the cache;
     * they never become tabs here.
     */
    private List<String> moreNames = new ArrayList<>();
    private List<Integer> moreIds = new ArrayList<>();
    /**
     * Tab models built by setupTabs, which appends without clearing, so any caller that rebuilds
     * the tabs must clear this first, as onActivityResult does.
     */
    private List<ArticleTab> columns = new ArrayList<>();
    private ArticleTabPagerAdapter pagerAdapter = null;

    /**
     * Index and model of the last selected page; after the tab list is rebuilt, the model's name
     * is used to find the same column again.
     */
    private int selectedPosition = -1;
    private ArticleTab selectedColumn = new ArticleTab();


    @Override
    protected int getLayoutId() {
        // loadChannels, onClick and the request callbacks read this field, so it must be set
        // before initListeners runs.
        context = getContext();

        return R.layout.edu_fragment_education;
    }

    @Override
    protected void initViews() {
        addButton = (ImageView) findViewById(R.id.iv_eduadd);
        tabLayout = (TabLayout) findViewById(R.id.edu_tablyout);
        viewPager = (ViewPager) findViewById(R.id.vp_edu_pager);

    }

    @Override
    protected void initListeners() {
        // Column loading starts here; the tabs and the page listener are attached only once the
        // lists are available, from the cache or from the request.
        loadChannels();

    }

    // 加载栏目数据
    private void loadChannels() {
        // When the network type is 1, no request is made and the tabs come straight from the
        // cached lists; any other type fetches them.
        if (NetworkUtils2.getNetworkType(context) == 1) {
            stationaryNames = channelCache.getStringList(getContext(), "StationaryChannelname");
            stationaryIds = channelCache.getIntList(getContext(), "StationaryChannelnIds");
            myNames = channelCache.getStringList(getContext(), "Channelname");
            myIds = channelCache.getIntList(getContext(), "ChannelnIds");
            // Personal columns go after the stationary ones, so two stationary and three personal
            // columns give tabs 0–1 stationary and 2–4 personal.
            stationaryNames.addAll(myNames);
            stationaryIds.addAll(myIds);
            setupTabs();
            setupPageListener();
        } else {
            loadChannelsFromNetwork();
        }
    }

    // 向布局中添加列表项
    private void setupTabs() {

        // This relies on stationaryIds having at least as many entries as stationaryNames; a
        // shorter id list throws IndexOutOfBoundsException at get(i).
        for (int i = 0; i < stationaryNames.size(); i++) {
            ArticleTab articleTab = new ArticleTab();
            articleTab.setColumnName(stationaryNames.get(i));
            articleTab.setColumnId(stationaryIds.get(i));
            columns.add(articleTab);
        }

        // 向列表集合中添加列表项对应的碎片
        for (int i = 0; i < columns.size(); i++) {
            // The column id chooses the fragment type; onPageSelected repeats this same id test to
            // know which type to cast each page to.
            if (columns.get(i).getColumnId() == 2) {
                EducationListFragment educationListFragment = new EducationListFragment();
                fragments.add(i, educationListFragment);
            } else if (columns.get(i).getColumnId() == 10000) {
                MyLiveShowFragment myLiveShowFragment = new MyLiveShowFragment();
                fragments.add(i, myLiveShowFragment);
            } else {
                ArticleListFragment articleListFragment = new ArticleListFragment();
                fragments.add(i, articleListFragment);
            }
        }

        // 向碎片中传入栏目ID
        for (int i = 0; i < fragments.size(); i++) {
            // Each fragment gets its own Bundle with the column id under "key_id";
            // EducationListFragment reads this key in initListeners to choose which column to
            // request.
            Bundle bundle = new Bundle();
            bundle.putInt("key_id", columns.get(i).getColumnId());
            fragments.get(i).setArguments(bundle);
        }

        // The adapter receives the columns list and the fragment list in matching order, so each
        // tab title lines up with its page.
        pagerAdapter = new ArticleTabPagerAdapter(getChildFragmentManager(), columns);
        pagerAdapter.setFragments(fragments);
        viewPager.setAdapter(pagerAdapter);

        //将viewPager和tabLayout关联
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
            }
        });
    }

    // 监听 页面改变 和 页面滚动 事件
    private void setupPageListener() {
        // setOnPageChangeListener replaces any earlier listener instead of adding one, so calling
        // this again does not stack listeners.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectedPosition = position;
                // Kept so that onActivityResult can find the same column by name after the channel
                // list is edited.
                selectedColumn = columns.get(position);
                // 刷新选中栏目对应的页面
                if (columns.get(position).getColumnId() == 2 || columns.get(position).getColumnId() == 10000) {
                    if (columns.get(position).getColumnId() == 2) {
                        EducationListFragment educationListFragment1 = (EducationListFragment) fragments.get(position);
                        educationListFragment1.refresh();
                    } else if (columns.get(position).getColumnId() == 10000) {
                        MyLiveShowFragment MyLiveShowFragment = (MyLiveShowFragment) fragments.get(position);
                        MyLiveShowFragment.doNothing();
                    }

                } else {
                    // Every other column was given an ArticleListFragment, which reloads its list
                    // whenever its page is selected.
                    ArticleListFragment articleListFragment = (ArticleListFragment) fragments.get(position);
                    articleListFragment.reload();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initData() {
        // Only the add button needs a click listener here; the tabs and pages are wired up when
        // the column lists arrive.
        addButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == addButton) {
            intent = new Intent(context, EduChannelActivity.class);
            // onActivityResult matches request code 888 to rebuild the tabs after the channel
            // screen closes.
            startActivityForResult(intent, 888);
        }
    }

    // 网络获取栏目列表
    private void loadChannelsFromNetwork() {
        channelRequest = new ColumnListRequest2(context);
        // Success and error both end by calling setupTabs and setupPageListener, so the tabs
        // appear whichever way the request turns out.
        channelRequest.executeWithProgress(true);
        channelRequest.setCallback(new ApiRequest.ResultCallback<ChannelListResponse>() {
            @Override
            public void onSuccess(String code, String message, ChannelListResponse response) {
                viewPager.setVisibility(View.VISIBLE);
                // Each response group is copied into a name list and an id list at matching
                // indices.
                for (int i = 0; i < response.getStationaryColumn().size(); i++) {
                    stationaryNames.add(response.getStationaryColumn().get(i).getColumnName());
                    stationaryIds.add(response.getStationaryColumn().get(i).getColumnId());
                }
                for (int i = 0; i < response.getMyColumn().size(); i++) {
                    myNames.add(response.getMyColumn().get(i).getColumnName());
                    myIds.add(response.getMyColumn().get(i).getColumnId());
                }
                for (int i = 0; i < response.getMoreColumn().size(); i++) {
                    moreNames.add(response.getMoreColumn().get(i).getColumnName());
                    moreIds.add(response.getMoreColumn().get(i).getColumnId());
                }
                // All three groups are cached before the merge below, so the stored stationary
                // list holds only stationary columns and not the merged tab list.
                channelCache.putStringList(context, "StationaryChannelname", stationaryNames);
                channelCache.putIntList(context, "StationaryChannelnIds", stationaryIds);
                channelCache.putStringList(context, "Channelname", myNames);
                channelCache.putIntList(context, "ChannelnIds", myIds);
                channelCache.putStringList(context, "MoreChannelname", moreNames);
                channelCache.putIntList(context, "MoreChannelnIds", moreIds);
                stationaryNames.addAll(myNames);
                stationaryIds.addAll(myIds);
                setupTabs();
                setupPageListener();
            }

            @Override
            public void onError(String code, String message, int status) {
                // A failed request falls back to whatever was last cached, the same path as the
                // network-type-1 branch in loadChannels.
                stationaryNames = channelCache.getStringList(getContext(), "StationaryChannelname");
                stationaryIds = channelCache.getIntList(getContext(), "StationaryChannelnIds");
                myNames = channelCache.getStringList(getContext(), "Channelname");
                myIds = channelCache.getIntList(getContext(), "ChannelnIds");
                stationaryNames.addAll(myNames);
                stationaryIds.addAll(myIds);
                setupTabs();
                setupPageListener();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The tabs are rebuilt for any result code, not only for a successful one, and the lists
        // are read back from the cache.
        if (requestCode == 888) {
            // The old lists are cleared first because setupTabs appends to columns and fragments
            // rather than replacing them.
            stationaryNames.clear();
            columns.clear();
            stationaryIds.clear();
            myNames.clear();
            myIds.clear();
            fragments.clear();
            stationaryNames = channelCache.getStringList(context, "StationaryChannelname");
            stationaryIds = channelCache.getIntList(context, "StationaryChannelnIds");
            myNames = channelCache.getStringList(getContext(), "Channelname");
            myIds = channelCache.getIntList(getContext(), "ChannelnIds");
            stationaryNames.addAll(myNames);
            stationaryIds.addAll(myIds);
            setupTabs();
            // If the previously selected name survives, the loop keeps its last matching index and
            // the pager moves there. For example, a column that moved from index 4 to index 2 is
            // reselected at 2. Otherwise the first tab is shown.
            if (stationaryNames.contains(selectedColumn.getColumnName())){
                for (int i = 0; i < stationaryNames.size(); i++) {
                    if (stationaryNames.get(i).equals(selectedColumn.getColumnName())) {
                        selectedPosition = i;
                    }
                }
                viewPager.setCurrentItem(selectedPosition);
            }else
            {
                viewPager.setCurrentItem(0);
            }
        }
    }
}
