/*
 * Base for the education screens. It registers each instance with ActivityStackManager in
 * onCreate, removes it in onDestroy, and fills a shared title bar. Subclass layouts must contain
 * tvTitle and btnTitleBack, because setTitleWithBack looks both up by id.
 */
package com.zenvator.education.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.education.R;
import com.zenvator.education.utils.ActivityStackManager;

/**
 * 继承BaseActivity 重写 setTitleWithBack 方法
 */
public abstract class EducationActivity extends BaseActivity
{
    public ActivityStackManager registry;
    @Override
    public void setTitleWithBack(int title, boolean isWithBack){
        // Resolves the string resource and delegates to the String overload.
        setTitleWithBack(getResources().getString(title), isWithBack);
    }

    /**
     * Acitvity 标题
     * @param title 标题内容
     * @param isWithBack 是否含返回键
     */
    @Override
    public void setTitleWithBack(String title, boolean isWithBack){
        TextView titleText = (TextView) findViewById(R.id.tvTitle);
        titleText.setText(title);
        Button backButton = (Button) findViewById(R.id.btnTitleBack);
        if (isWithBack) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
        }
        // The listener is attached even when the button is hidden; a tap calls onBackPressed.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registry = ActivityStackManager.getInstance();
        registry.pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        registry.removeActivity(this);
    }

    /**
     * Empty default that subclasses may override.
     */
    public void getSoftInputHeight(){};
}
