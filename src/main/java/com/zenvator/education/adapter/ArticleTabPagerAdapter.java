/*
 * Pages the fragments given to setFragments and titles them from the ArticleTab list passed to the
 * constructor. The page count follows the fragment list, but each title is read from the tab list
 * at the same index, so that list needs at least as many entries as there are fragments.
 */
package com.zenvator.education.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.zenvator.education.model.ArticleTab;

import java.util.ArrayList;
import java.util.List;

public class ArticleTabPagerAdapter extends FragmentStatePagerAdapter {

    private List<ArticleTab> columns;
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    public ArticleTabPagerAdapter(FragmentManager fm, List<ArticleTab> columns) {
        super(fm);
        this.columns = columns;
    }

    /**
     * Swaps in the new list and notifies the pager, which then calls getItemPosition for each page
     * it already holds.
     */
    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // A fragment still in the new list moves to its new index. Any other fragment gets
        // POSITION_NONE, so the pager removes it.
        int index = fragments.indexOf(object);
        return index >= 0 ? index : POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment)super.instantiateItem(container, position);
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return columns.get(position).getColumnName();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }
}
