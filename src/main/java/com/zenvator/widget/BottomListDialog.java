/*
 * Shows a list of options in a dialog pinned to the bottom of the screen and reports the option
 * the user taps. Options go into an adapter created by the constructor, so items can be added
 * before the dialog is first shown; onCreate then binds the title, the height-capped list and the
 * cancel text. Tapping an enabled row installs a one-shot dismiss listener and dismisses. That
 * listener calls the select listener with the option's own position and text, then any listener
 * set with setOnDismissListener. In single mode the adapter draws a check mark beside the row
 * stored by setSelectedIndex.
 */
package com.zenvator.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvator.autolayout.utils.AutoLayoutHelper;
import com.zenvator.library.R;

public class BottomListDialog extends Dialog implements android.widget.AdapterView.OnItemClickListener {
    /**
     * Created in each constructor, before onCreate, so addItem, addItems and setSelectedIndex work
     * on a dialog that has not been shown yet.
     */
    private OptionAdapter adapter;
    private MeasureHeightListView listView;
    private String title = "";
    private String titleColor = "#000000";
    /**
     * Kept here because onItemClick temporarily replaces the dialog's dismiss listener and must
     * restore and chain this one.
     */
    private OnDismissListener dismissListener;
    /**
     * Called without a null check once an enabled row is tapped, so it is expected to be set
     * before the user picks an option.
     */
    private OnSelectListener selectListener;

    public BottomListDialog(Context context) {
        super(context, R.style.YbDialogStyle_Bottom);
        adapter = new OptionAdapter(context, false);
    }

    /**
     * isSingle turns on the adapter's check-mark column; the other constructor leaves it off and
     * the title empty.
     */
    public BottomListDialog(Context context, String title, boolean isSingle) {
        super(context, R.style.YbDialogStyle_Bottom);
        adapter = new OptionAdapter(context, isSingle);
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bottom_list);
        // Full width, content height and bottom gravity make the window span the screen and sit on
        // its lower edge.
        WindowManager.LayoutParams windowParams = getWindow().getAttributes();
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.gravity = Gravity.BOTTOM;
        TextView titleTxtView = (TextView) findViewById(R.id.select_dialog_title);
        if (TextUtils.isEmpty(title)) {
            titleTxtView.setVisibility(View.GONE);
        } else {
            titleTxtView.setText(title);
            titleTxtView.setVisibility(View.VISIBLE);
        }
        listView = (MeasureHeightListView) findViewById(R.id.select_dialog_listview);
        // Caps the list height at 600 units passed through AutoLayoutHelper.scale, so long lists
        // scroll inside the dialog.
        listView.setMaxHeight(AutoLayoutHelper.scale(600));
        listView.setAdapter(adapter);
        // Only a stored selection above 0 is marked checked on the list; the adapter's check mark
        // depends on selectedPosition alone.
        if (adapter.selectedPosition > 0) listView.setItemChecked(adapter.selectedPosition, true);
        listView.setOnItemClickListener(this); //引用的当前dialog的点击事件
        TextView cancelTxtView = (TextView) findViewById(R.id.select_dialog_cancel);
        cancelTxtView.setTextColor(Color.parseColor(titleColor));
        cancelTxtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A plain dismiss: the select listener is not called, only a listener set with
                // setOnDismissListener.
                dismiss();
            }
        });
    }

    @Override
    public void onItemClick(android.widget.AdapterView<?> adapterView, android.view.View view, int position, long l) {
        // The list's position counts header views while the adapter does not; with one header,
        // tapping position 3 reads item 2.
        final Option option = adapter.getItem(position - listView.getHeaderViewsCount());
        // Taps on disabled rows are ignored and the dialog stays open; options added through
        // addItem and addItems are always enabled.
        if (option.enabled) {
            // Registered on the superclass directly so the dismissListener field keeps the
            // caller's listener instead of this one-shot one.
            super.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Restores the caller's listener first, so a later dismissal, such as from
                    // cancel, does not report this option again.
                    BottomListDialog.super.setOnDismissListener(dismissListener);
                    // Reports the caller-supplied id, not the row index, then chains the caller's
                    // dismiss listener.
                    selectListener.onItemSelected(option.position, option.text);
                    if (dismissListener != null) dismissListener.onDismiss(dialogInterface);
                }
            });
            super.dismiss();
        }
    }

    @Override
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        dismissListener = onDismissListener;
        super.setOnDismissListener(onDismissListener);
    }

    /**
     * position is the id reported back on selection and need not match the row; duplicates are not
     * checked.
     */
    public void addItem(int position, String text) {
        adapter.add(new Option(position, text));
    }

    /**
     * Ids are array indices from 0, so after addItem(5, "X"), addItems({"A", "B"}) gives rows X,
     * A, B reporting 5, 0, 1.
     */
    public void addItems(String[] options) {
        for (int i = 0; i < options.length; i++) {
            adapter.add(new Option(i, options[i]));
        }
    }

    /**
     * Takes a row index, not an option id; before onCreate only the adapter stores it, and
     * onCreate applies it to the list.
     */
    public void setSelectedIndex(int position) {
        if (listView != null) listView.setItemChecked(position, true);
        adapter.setSelectedPosition(position);
    }

    public void setOnItemClickListener(OnSelectListener onSelectListener) {
        selectListener = onSelectListener;
    }

    public interface OnSelectListener {
        void onItemSelected(int position, String text);
    }

    private static class OptionAdapter extends ArrayAdapter<Option> {

        private int selectedPosition = -1;
        private boolean showCheck = false;
        private final LayoutInflater inflater;

        private OptionAdapter(Context context, boolean showCheck) {
            super(context, R.layout.bottom_list_item);
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.showCheck = showCheck;
        }

        private void setSelectedPosition(int position) {
            this.selectedPosition = position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.bottom_list_item, parent, false);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
                holder.checkView = (ImageView) convertView.findViewById(R.id.iv_select);
                holder.blankView = (ImageView) convertView.findViewById(R.id.iv_blank);
                convertView.setTag(holder);
                AutoLayoutHelper.autoSize(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Option item = getItem(position);
            holder.titleView.setText(item.text);
            // subText is null for options from addItem and addItems, so their second line stays
            // hidden.
            if (TextUtils.isEmpty(item.subText)) {
                holder.contentView.setVisibility(View.GONE);
            } else {
                holder.contentView.setText(item.subText);
                holder.contentView.setVisibility(View.VISIBLE);
            }
            // The selected row shows the check and keeps the blank image's space as INVISIBLE;
            // other rows hide both images with GONE.
            if (showCheck && position == selectedPosition) {
                holder.checkView.setVisibility(View.VISIBLE);
                holder.blankView.setVisibility(View.INVISIBLE);
            } else {
                holder.checkView.setVisibility(View.GONE);
                holder.blankView.setVisibility(View.GONE);
            }
            convertView.setEnabled(item.enabled);
            return convertView;
        }

        private static class ViewHolder {
            TextView titleView;
            TextView contentView;
            ImageView checkView;
            ImageView blankView;
        }
    }

    private static class Option {
        private int position;
        private String text;
        private String subText;
        private boolean enabled;

        private Option(int position, String text) {
            this(position, text, null, true);
        }

        private Option(int position, String text, String subText, boolean enabled) {
            this.position = position;
            this.text = text;
            this.subText = subText;
            this.enabled = enabled;
        }

    }
}
