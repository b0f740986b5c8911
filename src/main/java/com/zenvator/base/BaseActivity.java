/*
 * Base screen that runs a fixed startup sequence: it inflates the layout from getLayoutResId,
 * colors the status bar, then calls the subclass hooks initViews, initData and initListeners in
 * that order. It also listens to every global layout pass of the window to work out the soft
 * keyboard height from the visible display frame. Positive heights are saved in UserConfig, and
 * registered listeners are told whenever visibility flips. The keyboard is hidden on stop and
 * after launching another activity. Below API 21 the status bar is imitated with the translucent
 * flag plus a colored view, and title bar helpers keep the title centered.
 */
package com.zenvator.base;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.autolayout.AutoLayoutFragmentActivity;
import com.zenvator.autolayout.utils.AutoLayoutHelper;
import com.zenvator.autolayout.utils.ScreenUtils;
import com.zenvator.config.UserConfig;
import com.zenvator.image.Logger;
import com.zenvator.library.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AutoLayoutFragmentActivity implements
        ViewTreeObserver.OnGlobalLayoutListener {
    private InputMethodManager inputMethodManager;
    private UserConfig preferences;
    private NotificationManager notificationManager;
    /**
     * Last visibility computed by onGlobalLayout; it starts false, so the first layout pass with a
     * positive height counts as a change and notifies listeners.
     */
    private boolean keyboardShown;
    /**
     * Window content container; applyTranslucentStatusBar returns early while it is null, and the
     * pre-21 branch of setStatusBarColor uses it directly.
     */
    private ViewGroup contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        preferences = UserConfig.getInstance();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        int layoutResId = getLayoutResId();
        // A value of 0 or below leaves the content unset here, and the hooks below still run.
        if (layoutResId > 0) {
            setContentView(layoutResId);
        }
        Window window = getWindow();
        // Looked up after setContentView so the inflated layout is already its first child, which
        // applyTranslucentStatusBar relies on.
        contentView = (ViewGroup) window.findViewById(android.R.id.content);
        // Fires on every layout pass of the whole window, and opening or closing the keyboard
        // triggers one, which is how onGlobalLayout notices it.
        window.getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(this);
        // Floating windows, such as dialog-themed activities, keep the default status bar.
        if (!window.isFloating()) {
            setStatusBarColor(getStatusBarColor());
        }
        // Views are set up before data and listeners, so initData and initListeners can rely on
        // views found in initViews.
        initViews();
        initData();
        initListeners();
    }

    /**
     * Default is colorPrimary; an override returning Color.TRANSPARENT makes the layout extend
     * under the bar on API 21 and above.
     */
    protected int getStatusBarColor() {
        return getResources().getColor(R.color.colorPrimary);
    }

    protected abstract int getLayoutResId();

    protected abstract void initViews();

    protected abstract void initData();

    protected abstract void initListeners();


    public UserConfig getPrefs() {
        return preferences;
    }

    public BaseApplication getBaseApplication() {
        return (BaseApplication) getApplication();
    }

    public void showToast(String msg) {
        if (!TextUtils.isEmpty(msg))
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int msgId) {
        Toast.makeText(this, msgId, Toast.LENGTH_SHORT).show();
    }

    public void showLongToast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }


    public void showLongToast(int msgId) {
        Toast.makeText(this, msgId, Toast.LENGTH_LONG).show();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each key press points the hardware volume keys at the music stream; returning false for
        // them leaves them unhandled here, so the system volume change proceeds.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return false;
            case KeyEvent.KEYCODE_VOLUME_UP:
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Keeps the keyboard from staying up once the activity leaves the screen.
        hideSoftInput();
    }

    public void hideSoftInput() {
        View v = getCurrentFocus();
        if (v != null) {
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public void showSoftInput(final View v) {
        // Focus is requested first and the show call is posted to the view's queue, so it runs on
        // a later loop pass rather than inside this call.
        v.requestFocus();
        v.post(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(v, 0);
            }
        });
    }

    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    /*
     * 通过用主布局 (根布局的高度 -显示区域的高度)
     */
    private int getSoftInputHeight() {
        // Root height minus the bottom of the visible frame: with a 1920 px root and the frame
        // ending at 1080, the result is 840 before the navigation bar is subtracted.
        Rect r = new Rect();
        View rootView = getWindow().getDecorView();

        rootView.getWindowVisibleDisplayFrame(r);
        int softInputHeight = rootView.getRootView().getHeight() - r.bottom;
        // With a 126 px navigation bar and no keyboard, the frame ends at 1794, so 1920 - 1794 -
        // 126 gives 0.
        if (Build.VERSION.SDK_INT >= 20) {
            // SDK 20 及以上需要减去底部导航栏的高度
            softInputHeight = softInputHeight - getNavigationBarHeight();
        }

        // A negative value is only logged and still returned; onGlobalLayout treats it as hidden.
        if (softInputHeight < 0) {
            Logger.logWarn("BaseActivity",
                    "EmotionKeyboard--Warning: value of softInputHeight is below zero!");
        }

        return softInputHeight;
    }

    /**
     * getRealMetrics needs API 17; the only call site runs at SDK 20 and above.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private int getNavigationBarHeight() {
        DisplayMetrics metrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;

        // 获取屏幕的真实高度
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        // Real minus usable height, for example 1920 - 1794 = 126; any case where the real height
        // is not larger gives 0.
        return realHeight > usableHeight ? realHeight - usableHeight : 0;
    }

    @Override
    public void onGlobalLayout() {
        int softInputHeight = getSoftInputHeight();
        // Only a positive height counts as shown.
        boolean shown = softInputHeight > 0;
        // 记录最新的软键盘高度
        if (shown && getPrefs().getInt("sofe_input_height") != softInputHeight) {
            // Written only when the value changes, so repeated layout passes don't rewrite it; any
            // reader must use this exact key spelling.
            getPrefs().setInt("sofe_input_height", softInputHeight);
        }

        // 仅在键盘显示状态变化时通知监听
        if (keyboardShown != shown) {
            keyboardShown = shown;
            // Listeners run in the order they were added; null entries are skipped, and one added
            // twice is notified twice.
            for (KeyboardVisibilityListener listener : keyboardListeners) {
                if (listener != null) {
                    listener.onKeyboardVisibilityChanged(keyboardShown);
                }
            }
        }
    }

    /**
     * Receives the new state only when it differs from the previous one, not on every layout pass.
     */
    public interface KeyboardVisibilityListener {
        void onKeyboardVisibilityChanged(boolean shown);
    }

    private List<KeyboardVisibilityListener> keyboardListeners = new ArrayList<>();

    public void addKeyboardListener(KeyboardVisibilityListener observer) {
        keyboardListeners.add(observer);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // The keyboard is hidden after the launch call, on both launch paths.
        super.startActivityForResult(intent, requestCode);
        hideSoftInput();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        hideSoftInput();
    }

    public void cancelPushNotification(int resumeId) {
        // Removes only a notification posted with this exact tag and the given id.
        notificationManager.cancel("push_msg_notiy", resumeId);
    }

    public void setTitleWithBack(int resId, boolean showBack) {
        setTitleWithBack(getString(resId), showBack);
    }

    /**
     * The layout must contain tvTitle, tvTitleBack, tvLeft, tvRight and ivRight; a missing one
     * makes findViewById return null and the call on it throw NullPointerException.
     */
    public void setTitleWithBack(String title, boolean showBack) {
        ((TextView) findViewById(R.id.tvTitle)).setText(title);
        View backView = findViewById(R.id.tvTitleBack);
        if (showBack) {
            backView.setVisibility(View.VISIBLE);
        } else {
            backView.setVisibility(View.GONE);
        }
        // The click handler is attached even when the back view is hidden.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Back button visibility just changed, so the title margins are worked out again.
        adjustTitleMargins();
    }

    /**
     * Start and end margins are set to the same value so the title stays centered. For example,
     * with the back button and tvRight visible, left is 138 and right is 20 + 84 = 104, so both
     * become 138 before AutoLayoutHelper.adaptSize.
     */
    public void adjustTitleMargins() {
        int margins = 20;
        if (findViewById(R.id.tvTitleBack).getVisibility() == View.VISIBLE) {
            margins = 138;
        }
        if (findViewById(R.id.tvLeft).getVisibility() == View.VISIBLE) {
            margins += 84;
        }
        int rightMargin = 20;
        if (findViewById(R.id.tvRight).getVisibility() == View.VISIBLE) {
            rightMargin += 84;
        }
        if (findViewById(R.id.ivRight).getVisibility() == View.VISIBLE) {
            rightMargin += 84;
        }
        margins = Math.max(margins, rightMargin);
        TextView tvTitle = ((TextView) findViewById(R.id.tvTitle));
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) tvTitle
                .getLayoutParams();
        margins = AutoLayoutHelper.adaptSize(margins);
        titleParams.setMarginStart(margins);
        titleParams.setMarginEnd(margins);
        tvTitle.setLayoutParams(titleParams);
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
        // Only below API 21: fullscreen clears the translucent flag and removes the imitated bar.
        // Otherwise the translucent flag is added and the bar is shown; each branch acts only when
        // the flag is not already in the requested state.
        if (Build.VERSION.SDK_INT < 21) {
            final boolean requestFullScreen = (attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
            final boolean requestTranslucentStatus = (attrs.flags &
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
            if (requestFullScreen) {
                if (requestTranslucentStatus) {
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                    applyTranslucentStatusBar(false);
                }
            } else {
                if (!requestTranslucentStatus) {
                    attrs.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                    applyTranslucentStatusBar(true);
                }
            }
        }
        // Super receives attrs with any flag just changed.
        super.onWindowAttributesChanged(attrs);
    }

    /**
     * Shows or hides the imitated status bar view and shifts the top padding of the content root
     * by the status bar height. Calls must alternate between true and false, or the padding drifts
     * by one bar height each time.
     */
    private void applyTranslucentStatusBar(boolean use) {
        if (contentView == null) {
            return;
        }
        View statusBar = contentView.findViewById(R.id.status_bar_view);
        if (statusBar != null) {
            statusBar.setVisibility(use ? View.VISIBLE : View.GONE);
        }
        // Child 0 is the inflated layout root, because the status bar view is appended after it.
        View contentParent = contentView.getChildAt(0);
        if (contentParent != null) {
            int paddingLeft = contentParent.getPaddingLeft();
            int paddingTop = contentParent.getPaddingTop();
            int paddingRight = contentParent.getPaddingRight();
            int paddingBottom = contentParent.getPaddingBottom();
            int stateHeight = ScreenUtils.getStatusBarHeight(this);
            if (use) {
                contentParent.setPadding(paddingLeft, paddingTop + stateHeight,
                        paddingRight, paddingBottom);
            } else {
                contentParent.setPadding(paddingLeft, paddingTop - stateHeight,
                        paddingRight, paddingBottom);
            }
        }
    }

    public void setStatusBarColor(@ColorInt int color) {
        Window win = getWindow();
        ViewGroup decorView = (ViewGroup) win.getDecorView();
        // From API 21 the window colors the bar itself; a transparent color also lets the layout
        // draw under the bar while staying stable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            win.setStatusBarColor(color);
            if (color == Color.TRANSPARENT) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        } else {
            // Below API 21 a bar-height view is added to the content container once, then found
            // again by id and recolored on later calls.
            win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View statusBar = contentView.findViewById(R.id.status_bar_view);
            if (statusBar == null) {
                statusBar = new View(this);
                statusBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ScreenUtils.getStatusBarHeight(this)));
                statusBar.setId(R.id.status_bar_view);
                contentView.addView(statusBar);
            }
            statusBar.setBackgroundColor(color);
        }
    }

}
