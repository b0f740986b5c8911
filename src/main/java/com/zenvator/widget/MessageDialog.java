/*
 * Shows a modal prompt with a title, a message and one or two buttons, which the static helpers
 * create and show in one step. onCreate inflates the layout and then runs initViews, bindData and
 * bindListeners in that order, because the later two use the views the first one finds. Every
 * close goes through onClick. It puts a wrapper into the base class's dismiss-listener slot and
 * then dismisses, so the caller's click listener, and after it any listener given to
 * setOnDismissListener, run once the window is gone.
 */
package com.zenvator.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zenvator.library.R;

/**
 * 提示框
 */
public class MessageDialog extends Dialog implements View.OnClickListener {

    /**
     * 单按钮
     */
    public static void showOneButton(Context context, String title, String content, String aText, DialogInterface.OnClickListener listener) {
        // Leaves negativeText null, which bindData reads as a single positive button with the
        // single-button background.
        new MessageDialog(context,title,content,aText,listener).show();
    }

    /**
     * 多按钮
     */
    public static void showTwoButtons(Context context, String title, String content, String cText, String aText, DialogInterface.OnClickListener listener) {
        new MessageDialog(context,title,content,cText,aText,listener).show();
    }

    private MessageDialog(Context context, String title, String content, String text, DialogInterface.OnClickListener listener) {
        super(context, R.style.YbDialogStyle);
        this.title = title;
        this.content = content;
        this.positiveText = text;
        this.clickListener = listener;
    }
    private MessageDialog(Context context, String title, String content, String cText, String aText, DialogInterface.OnClickListener listener) {
        super(context, R.style.YbDialogStyle);
        this.title = title;
        this.content = content;
        this.negativeText = cText;
        this.positiveText = aText;
        this.clickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        initViews();
        bindData();
        bindListeners();
    }

    private void initViews(){
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        buttonLayout = findViewById(R.id.llayoutButtom);
        negativeButton = (Button) findViewById(R.id.b_negative);
        positiveButton = (Button) findViewById(R.id.b_positive);
        dividerView = findViewById(R.id.v_line);
    }

    private void bindData(){
        // A null or empty title hides the title view.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        titleView.setText(title);
        contentView.setText(content);
        negativeButton.setText(negativeText);
        positiveButton.setText(positiveText);

        // The button row and positive button are revealed only for non-null positive text, and an
        // empty string still counts as present.
        if(positiveText != null){
            buttonLayout.setVisibility(View.VISIBLE);
            positiveButton.setVisibility(View.VISIBLE);
        }
        // A negative button also brings in the divider and gives the positive button the
        // right-hand background.
        if(negativeText != null){
            negativeButton.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.yb_dialog_right_button_press);
        }else{
            positiveButton.setBackgroundResource(R.drawable.yb_dialog_single_button_press);
        }
    }

    private void bindListeners() {
        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
    }

    // 标题与内容
    private String title;
    private String content;
    // 按钮文字"确认"&"取消"
    private String positiveText, negativeText;
    // 父布局，负“取消”按钮，正“确认”按钮
    private View buttonLayout;
    private TextView titleView;
    private TextView contentView;
    private Button negativeButton;
    private Button positiveButton;
    private View dividerView;

    /**
     * Gets the dialog and BUTTON_NEGATIVE or BUTTON_POSITIVE after the window closes; may be null.
     */
    private DialogInterface.OnClickListener clickListener;
    private OnDismissListener dismissListener;
    /**
     * 封装回调参数
     * @param view 被点击的View
     */
    @Override
    public void onClick(final View view) {
        // Writes to the base slot directly because the overridden setOnDismissListener only stores
        // the caller's listener; each click replaces the previous wrapper.
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (clickListener != null) {
                    // Only the two buttons are ever passed in, so anything but the negative button
                    // counts as BUTTON_POSITIVE.
                    clickListener.onClick(dialog, view == negativeButton ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE);
                }
                if ( dismissListener != null ) {
                    dismissListener.onDismiss(dialog);
                }
            }
        });
        // Calls the base dismiss, since the override would loop back into onClick.
        super.dismiss();
    }

    @Override
    public void dismiss() {
        // A dismiss from code reaches the click listener as a negative click.
        onClick(negativeButton);
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        // Kept apart and called from the onClick wrapper, since that wrapper owns the base slot.
        dismissListener = listener;
    }
}
