/*
 * Inflates the live-info layout and binds no views, listeners or data, because all three setup
 * hooks are empty.
 */
package com.zenvator.education.fragment;

import com.zenvator.education.R;

public class LiveInfoDetailFragment extends LiveShowBaseFragment {

	@Override
	protected int getLayoutId() {
		return R.layout.edu_fragment_live_info;
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void initListeners() {
	}

	@Override
	protected void initData() {
	}
}
