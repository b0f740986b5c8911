/*
 * Static screen that shows the service clause layout under a title bar with back navigation; it
 * loads no data and registers no listeners.
 */
package com.zenvator.ui.register;

import com.zenvator.base.BaseActivity;
import com.zenvator.library.R;

public class ServiceClauseActivity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_service_clause;
    }

    @Override
    protected void initViews() {
        setTitleWithBack(R.string.yb_register_service_clause, true);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }
}
