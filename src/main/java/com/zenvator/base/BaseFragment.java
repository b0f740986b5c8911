/*
 * Base for fragments whose subclasses supply a layout id and three setup hooks. onCreateView
 * inflates the layout once, runs initViews, initListeners and initData in that order, and keeps
 * the view so later calls reuse it instead of rebuilding. The helper methods look up views inside
 * that cached root, show short toasts and set a title text.
 */
package com.zenvator.base;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.config.UserConfig;
import com.zenvator.library.R;

public abstract class BaseFragment extends Fragment {

    /**
     * Cached root view. It is non-null after the first onCreateView, so the setup hooks run only
     * once per fragment instance even if the view is requested again.
     */
    private View rootView;
    private UserConfig appConfig;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            appConfig = UserConfig.getInstance();
            rootView = inflater.inflate(getLayoutId(), container, false);
            // The order matters: listeners are set on views found in initViews, and initData may
            // use both.
            initViews();
            initListeners();
            initData();
        }
        // 缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Nullable
    public final <T extends View> T findViewById(@IdRes int resId) {
        if(rootView != null) {
            return rootView.findViewById(resId);
        }
        return null;
    }

    /**
     * Null until onCreateView has run for the first time.
     */
    public UserConfig getAppConfig() {
        return appConfig;
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void initListeners();

    protected abstract void initData();

    /**
     * toast提示
     *
     */
    public void showToast(String message) {
        // Null or empty messages are dropped without showing anything.
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * toast提示
     *
     */
    public void showToast(int resId) {
        showToast(getString(resId));
    }

    /**
     * 设置标题
     *
     */
    public void setTitle(int titleResId) {
        // Expects the subclass layout to contain a view with id tvTitle.
        TextView titleView = findViewById(R.id.tvTitle);
        titleView.setText(titleResId);
    }
}
