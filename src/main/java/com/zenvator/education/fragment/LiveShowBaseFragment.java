package com.zenvator.education.fragment;

import com.zenvator.base.BaseFragment;

/**
 * 直播相关界面的基类
 */
public abstract class LiveShowBaseFragment extends BaseFragment {
    
}
