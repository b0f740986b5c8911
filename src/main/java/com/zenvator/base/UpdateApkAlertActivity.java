/*
 * Dialog-styled activity that announces a new version taken from the extra "version_model". The
 * text is an introduction chosen by importance, followed by the description with "|" turned into
 * line breaks. The positive button opens UpdateApkActivity with the model under the different key
 * "versionModel". The negative button either exits the app for an important version or stores the
 * version code under "ignoreVersionKey". Both buttons then finish the activity, using the theme's
 * window animations.
 */
package com.zenvator.base;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zenvator.area.VersionModel;
import com.zenvator.library.R;

public class UpdateApkAlertActivity extends BaseActivity implements View.OnClickListener {
    private TextView contentView;

    private VersionModel versionModel;
    private int enterAnimRes, exitAnimRes;

    private Button negativeButton;
    private Button positiveButton;

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_common;
    }

    @Override
    protected void initViews() {
        // Reads the theme's windowAnimationStyle, then that style's enter and exit animations. A
        // missing value gives 0. finish uses both.
        TypedArray array = getTheme().obtainStyledAttributes(new int[]{
                android.R.attr.windowAnimationStyle});
        int windowAnimationStyleResId = array.getResourceId(0, 0);
        array.recycle();
        array = getTheme().obtainStyledAttributes(windowAnimationStyleResId,
                new int[]{android.R.attr.windowEnterAnimation,
                        android.R.attr.windowExitAnimation});
        enterAnimRes = array.getResourceId(0, 0);
        exitAnimRes = array.getResourceId(1, 0);
        array.recycle();

        TextView titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        View buttomLayout = findViewById(R.id.llayoutButtom);
        negativeButton = (Button) findViewById(R.id.b_negative);
        positiveButton = (Button) findViewById(R.id.b_positive);
        View lineView = findViewById(R.id.v_line);

        titleView.setText(R.string.yb_new_version);

        negativeButton.setText(R.string.yb_cancel);
        positiveButton.setText(R.string.yb_apk_update_content_to_update);

        buttomLayout.setVisibility(View.VISIBLE);
        positiveButton.setVisibility(View.VISIBLE);
        negativeButton.setVisibility(View.VISIBLE);
        lineView.setVisibility(View.VISIBLE);
        positiveButton.setBackgroundResource(R.drawable.yb_dialog_right_button_press);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected void initData() {
        versionModel = (VersionModel) getIntent().getSerializableExtra("version_model");
        // "1" marks an important version, which gets its own introduction text.
        String tmpStr = getString("1".equals(versionModel.getIsImportant())
                ? R.string.yb_new_version_type_103_content : R.string.yb_new_version_type_other_content);

        StringBuilder builder = new StringBuilder();
        builder.append(tmpStr);
        // The description is appended directly after the introduction. For example, "A|B" shows A
        // and B on separate lines.
        builder.append(versionModel.getDescription().replace("|", "\n"));
        contentView.setText(builder.toString());
    }

    @Override
    protected void initListeners() {
        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        initData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.b_negative) {
            if ("1".equals(versionModel.getIsImportant())) {
                getBaseApplication().exitAppWithMessage(0, R.string.yb_version_low_toast);
            } else {
                getPrefs().setString("ignoreVersionKey", versionModel.getVersionCode());
            }
        } else if (v.getId() == R.id.b_positive) {
            Intent intent = new Intent(this, UpdateApkActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("versionModel", versionModel);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back acts exactly like cancel, so an important version cannot be dismissed without
        // exiting the app.
        negativeButton.performClick();
    }

    @Override
    public void finish() {
        super.finish();
        // Every exit path goes through finish, so all of them use the same transition taken from
        // the theme.
        overridePendingTransition(enterAnimRes, exitAnimRes);
    }
}
