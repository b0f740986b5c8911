/*
 * Version information screen that shows the stored version name and a button that checks for
 * updates with VersionCheckRequest and a progress indicator. On success the server's hint message
 * is shown as a toast.
 */
package com.zenvator.base;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvator.library.R;
import com.zenvator.network.ApiRequest;
import com.zenvator.net.version.VersionCheckRequest;

/**
 * 版本介绍页面
 *
 */
public class VersionActivity extends BaseActivity {
	private TextView versionCodeView;
	private Button checkButton;
	
	@Override
	protected int getLayoutResId() {
		return R.layout.activity_version;
	}

	@Override
	protected void initViews() {
		setTitleWithBack(R.string.yb_version_description_title, true);
		versionCodeView = (TextView) findViewById(R.id.tvVersionCode);
		checkButton=(Button) findViewById(R.id.btnCheckVersion);
	}

	@Override
	protected void initData() {
		String versionCode=getPrefs().getVersionName();
		versionCodeView.setText(getString(R.string.yb_version_description_code)+versionCode);
	}

	@Override
	protected void initListeners() {
		checkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new request is built on every tap.
				VersionCheckRequest versionCheckRequest=new VersionCheckRequest(v.getContext(),true);
				versionCheckRequest.setCallback(new ApiRequest.ResultCallback<Void>() {
					@Override
					public void onSuccess(String requestId, String hintMessage, Void aVoid) {
						showToast(hintMessage);
					}

					@Override
					public void onError(String requestId, String hintMessage, int status) {
						// Only status 2001 shows its hint. All other error statuses are ignored
						// here.
						if(status==2001) {
							showToast(hintMessage);
						}
					}
				});
				versionCheckRequest.executeWithProgress(true);
			}
		});
	}
}
