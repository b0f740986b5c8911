/*
 * Inflates the same live-info layout as the detail fragment and leaves every setup hook empty, so
 * it shows only static layout content.
 */
package com.zenvator.education.fragment;

import com.zenvator.education.R;

public class LiveInfoFragment extends LiveShowBaseFragment {

	@Override
	protected int getLayoutId() {
		return R.layout.edu_fragment_live_info;
	}

	@Override
	protected void initViews()  {
	}

	@Override
	protected void initListeners() {
	}

	@Override
	protected void initData() {
	}
}
