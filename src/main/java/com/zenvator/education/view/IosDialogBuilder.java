/*
 * Builds a dialog that asks for a web address and an optional second text, and hands both to a
 * listener only after checking the address. build() inflates the layout, hides the title, buttons
 * and divider, and creates the dialog. It must be called before any setter, since every setter
 * works on those views or the dialog. The setters record which parts were configured in flags, and
 * show2() then lays out the dialog from those flags and shows it. Most setters return the builder
 * for chaining; setOnDismissListener and setOnKeyListener return nothing.
 */
package com.zenvator.education.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.education.R;
import com.zenvator.education.utils.UrlUtils;

/**
 * iOS样式的输入网址对话框
 */
public class IosDialogBuilder {
	private Context context;
	private Dialog dialog;
	private LinearLayout layoutBg;
	private TextView titleView;
	private EditText urlEditText;
	private EditText altEditText;
	private Button negButton, posButton;
	private ImageView lineView;

	/**
	 * These flags are read only in updateButtonVisibility, to pick which title and buttons appear.
	 */
	private boolean hasTitle = false;
	private boolean hasMessage = false;
	private boolean hasPosButton = false;
	private boolean hasNegButton = false;
	/**
	 * Used to size the dialog in build().
	 */
	private Display display;

	public IosDialogBuilder(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	public IosDialogBuilder build() {
		// Passing null as parent drops the root's layout parameters, so the width is set on the
		// window below instead.
		View view = LayoutInflater.from(context).inflate(R.layout.edu_dialog_ios, null);
		// 获取自定义Dialog布局中的控件
		layoutBg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
		titleView = (TextView) view.findViewById(R.id.txt_title);
		titleView.setVisibility(View.GONE);
		negButton = (Button) view.findViewById(R.id.btn_neg);
		negButton.setVisibility(View.GONE);
		posButton = (Button) view.findViewById(R.id.btn_pos);
		posButton.setVisibility(View.GONE);
		lineView = (ImageView) view.findViewById(R.id.img_line);
		lineView.setVisibility(View.GONE);
		urlEditText = (EditText) view.findViewById(R.id.et_url);
		altEditText = (EditText) view.findViewById(R.id.et_alt);


		// 定义Dialog布局和参数
		dialog = new Dialog(context, R.style.edu_AlertDialogStyle);
		dialog.setContentView(view);
		// 调整dialog宽度
		dialog.getWindow().getAttributes().width = (int) (display.getWidth() * 0.8);

		return this;
	}

	public IosDialogBuilder setTitle(String title) {
		hasTitle = true;
		// An empty title falls back to a default text; any other value, null included, goes to
		// setText unchanged.
		if ("".equals(title)) {
			titleView.setText("标题");
		} else {
			titleView.setText(title);
		}
		return this;
	}

	public IosDialogBuilder setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}
	public interface OnUrlConfirmListener{
		void onConfirm(String url, String alt);
	}
	public IosDialogBuilder setPositiveButton(String text, final OnUrlConfirmListener listener) {
		hasPosButton = true;
		if ("".equals(text)) {
			posButton.setText("确认");
		} else {
			posButton.setText(text);
		}
		posButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener the address is not checked, and the click only closes the
				// dialog.
				if (listener != null) {
					String url = urlEditText.getText().toString().trim();
					String alt = altEditText.getText().toString().trim();
					// Each failed check shows the same toast and returns before dismiss, so the
					// dialog stays open for correction. The checks run in order: empty after
					// trimming, longer than 200 characters, then UrlUtils.isValidUrl.
					if (TextUtils.isEmpty(url)){
						Toast.makeText(context, "请输入正确的网址", Toast.LENGTH_SHORT).show();
						return;
					}
					if (url.length() > 200){
						Toast.makeText(context, "请输入正确的网址", Toast.LENGTH_SHORT).show();
						return;
					}
					if (!UrlUtils.isValidUrl(url)){
						Toast.makeText(context, "请输入正确的网址", Toast.LENGTH_SHORT).show();
						return;
					}
					// Only a passing address reaches the listener, trimmed, together with the
					// trimmed second field.
					listener.onConfirm(url, alt);
				}
				dialog.dismiss();
			}
		});
		return this;
	}

	public IosDialogBuilder setNegativeButton(String text,
			final View.OnClickListener listener) {
		hasNegButton = true;
		if ("".equals(text)) {
			negButton.setText("取消");
		} else {
			negButton.setText(text);
		}
		negButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes after the listener runs, whether or not a listener was given.
				if (listener != null) {
					listener.onClick(v);
				}
				dialog.dismiss();
			}
		});
		return this;
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener lister) {
		dialog.setOnDismissListener(lister);
	}
	public void setOnKeyListener(DialogInterface.OnKeyListener keyListener){
		dialog.setOnKeyListener(keyListener);
	}
	public IosDialogBuilder setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	private void updateButtonVisibility() {
		// 根据需求隐藏或显示title，button，lineView，改变button布局
		// 当title和message都为空时，title显示为默认
		if (!hasTitle && !hasMessage) {
			titleView.setText("提示");
			titleView.setVisibility(View.VISIBLE);
		}
		if (hasTitle) {
			titleView.setVisibility(View.VISIBLE);
		}
		// 当两个button都为空时，text默认为“确认”
		if (!hasPosButton && !hasNegButton) {
			posButton.setText("确认");
			posButton.setVisibility(View.VISIBLE);
			posButton
					.setBackgroundResource(R.drawable.edu_iosdialog_single_selector);
			posButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		// 当两个button都有时
		if (hasPosButton && hasNegButton) {
			posButton.setVisibility(View.VISIBLE);
			posButton
					.setBackgroundResource(R.drawable.edu_iosdialog_right_selector);
			negButton.setVisibility(View.VISIBLE);
			negButton
					.setBackgroundResource(R.drawable.edu_iosdialog_left_selector);
			lineView.setVisibility(View.VISIBLE);
		}
		// 只有一个button时
		if (hasPosButton && !hasNegButton) {
			posButton.setVisibility(View.VISIBLE);
			posButton
					.setBackgroundResource(R.drawable.edu_iosdialog_single_selector);
		}
		if (!hasPosButton && hasNegButton) {
			negButton.setVisibility(View.VISIBLE);
			negButton
					.setBackgroundResource(R.drawable.edu_iosdialog_single_selector);
		}
	}

	public void show2() {
		// Visibility is settled before show so the dialog appears in its final layout; calling
		// show2 again re-applies the same flags.
		updateButtonVisibility();
		dialog.show();
	}
}
