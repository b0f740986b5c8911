package com.zenvator.doctor;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

import com.zenvator.im.request.ServerInfoRequest;
import com.zenvator.im.service.IMService;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页: 消息, 咨询, 通讯录, 医学教育, 我的, each tab a fragment shown above the tab bar.
 */
public class YibaoHomeActivity extends YibaoActivity implements TabLayout.OnTabSelectedListener {
    private TabLayout tabLayout;
    private final List<Fragment> tabFragments = new ArrayList<>();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_home;
    }

    @Override
    protected void initViews() {
        tabLayout = (TabLayout) findViewById(R.id.tl_home_tabs);
    }

    @Override
    protected void initData() {
        // 获取IM服务器地址与IM账号, 然后启动IM服务
        ServerInfoRequest request = new ServerInfoRequest(this);
        request.setCallback(new ServerInfoRequest.ServerInfoCallback() {
            @Override
            public void onResult(boolean isSuccess) {
                if (isSuccess) {
                    startService(new Intent(YibaoHomeActivity.this, IMService.class));
                }
            }
        });
        request.send();
    }

    @Override
    protected void initListeners() {
        tabLayout.addOnTabSelectedListener(this);
    }

    private void addTab(int titleRes, Fragment fragment) {
        tabFragments.add(fragment);
        tabLayout.addTab(tabLayout.newTab().setText(titleRes), tabFragments.size() == 1);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_home_content, tabFragments.get(tab.getPosition())).commit();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
