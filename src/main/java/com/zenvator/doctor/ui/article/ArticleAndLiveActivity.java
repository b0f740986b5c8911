/*
 * Screen listing the doctor's own articles and live-show records in two tabs. When initViews runs,
 * it sets the back-enabled title, sets up the FragmentTabHost on the realtabcontent container,
 * then adds one centred text tab per title. Fragments are created by the tab host from their
 * classes with no arguments. initData and initListeners are left empty.
 */
package com.zenvator.doctor.ui.article;

import android.support.v4.app.FragmentTabHost;
import android.widget.TextView;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.education.fragment.LiveShowRecordFragment;
import com.zenvator.education.fragment.MyArticleListFragment;

/**
 * The doctor's own articles and live shows, one tab each: the "me" tab's live/article row.
 */
public class ArticleAndLiveActivity extends YibaoActivity {
    /**
     * TAB_TITLES and TAB_FRAGMENTS are parallel: index i pairs a title with its fragment class, so
     * both arrays must change together and stay the same length.
     */
    private static final int[] TAB_TITLES = {R.string.article_tab_my_article, R.string.article_tab_live_record};
    private static final Class<?>[] TAB_FRAGMENTS = {MyArticleListFragment.class, LiveShowRecordFragment.class};

    @Override
    protected int getLayoutResId() {
        // The title bar over a tab host, as the consultations tab has it.
        return R.layout.fragment_consult;
    }

    @Override
    protected void initViews() {
        setTitleWithBack(R.string.article_and_live_title, true);
        FragmentTabHost tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // FragmentTabHost requires setup before any addTab call.
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        for (int i = 0; i < TAB_TITLES.length; i++) {
            TextView indicator = new TextView(this);
            indicator.setText(TAB_TITLES[i]);
            indicator.setGravity(android.view.Gravity.CENTER);
            indicator.setTextColor(getResources().getColorStateList(R.color.tab_text));
            // The tab tag is the localized title text, so tags change with the language, and two
            // titles with the same text would clash.
            tabHost.addTab(tabHost.newTabSpec(getString(TAB_TITLES[i])).setIndicator(indicator), TAB_FRAGMENTS[i], null);
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
    }
}
