package com.zenvator.doctor;

/**
 * 首页
 */
public class YibaoHomeActivity extends YibaoActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_home;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
    }
}
