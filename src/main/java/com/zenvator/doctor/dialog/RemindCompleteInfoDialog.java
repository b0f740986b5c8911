/*
 * A modal dialog that asks the doctor to complete their profile. It can only be opened through the
 * two static display methods. Tapping either the close icon or the complete button dismisses it.
 * The complete button also starts StairCompleteDoctorInfoActivity once the dialog is gone. A
 * caller's dismiss listener is held in a field rather than handed to Dialog. It is chained from an
 * internal listener that is installed at click time. Outside calls to dismiss() are routed through
 * the close-icon path.
 */
package com.zenvator.doctor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.zenvator.doctor.R;
import com.zenvator.doctor.ui.register.StairCompleteDoctorInfoActivity;

/**
 * <B>说明：</B><br>
 * 提示完成资料的Dialog
 */
public class RemindCompleteInfoDialog extends Dialog implements View.OnClickListener {

	/**
	 * 显示提示完成资料的Dialog
	 * @param context
	 */
	public static void display(Context context){
		// The constructor is private, so these factory methods are the only way to create the
		// dialog.
		RemindCompleteInfoDialog dialog = new RemindCompleteInfoDialog(context);
		dialog.show();
	}

	/**
	 * 显示提示完成资料的Dialog
	 * @param context
	 */
	public static void displayWithListener(Context context, OnDismissListener listener){
		RemindCompleteInfoDialog dialog = new RemindCompleteInfoDialog(context);
		// This goes to the overridden setOnDismissListener, which only stores the listener in
		// dismissListener.
		dialog.setOnDismissListener(listener);
		dialog.show();
	}

	// 点击完成资料
	private Button btnComplete;
	private ImageView ivClose;

	private OnDismissListener dismissListener;

	private RemindCompleteInfoDialog(Context context) {
		super(context, R.style.YbDialogStyle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_remind_complete_info);

		// Touching outside does not close the dialog, so it can only be closed through its own
		// controls or dismiss().
		setCanceledOnTouchOutside(false);

		WindowManager.LayoutParams lParams = getWindow().getAttributes();
		lParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// initViews must run first, because bindListeners uses the views it looks up.
		initViews();
		bindListeners();
	}

	private void initViews() {
		ivClose = (ImageView) findViewById(R.id.iv_close);
		btnComplete = (Button)findViewById(R.id.btn_complete);
	}

	private void bindListeners(){
		ivClose.setOnClickListener(this);
		btnComplete.setOnClickListener(this);
	}

	/**
	 * The real Dialog listener is set through super, bypassing the override, so that the caller's
	 * listener can be wrapped. super.dismiss() is then called, because this class's dismiss()
	 * calls back into onClick and would recurse forever.
	 */
	@Override
	public void onClick(final View view) {
		//销毁该页面之后跳入下一个页面
		super.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Only the complete button opens the profile screen; the close icon just ends the
				// dialog.
				if (view == btnComplete){
					Intent intent = new Intent(getContext(), StairCompleteDoctorInfoActivity.class);
					getContext().startActivity(intent);
				}
				// The caller's listener runs after the activity has been started, and with the
				// same DialogInterface.
				if (dismissListener != null){
					dismissListener.onDismiss(dialog);
				}
			}
		});
		super.dismiss();
	}

	@Override
	public void dismiss() {
		// Any dismissal requested from outside behaves exactly like tapping the close icon, so the
		// caller's listener still fires.
		onClick(ivClose);
	}

	@Override
	public void setOnDismissListener(OnDismissListener listener) {
		// This only records the listener; it takes effect when onClick installs the wrapping
		// listener.
		dismissListener = listener;
	}
}
