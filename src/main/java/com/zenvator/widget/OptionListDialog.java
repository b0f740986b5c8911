/*
 * Shows a list of options added through addOption and, when one is tapped, dismisses the dialog
 * and passes that option's id and text to the listener given to the constructor. The tap
 * temporarily swaps the superclass dismiss listener for a one-shot wrapper that runs the callback,
 * restores the caller's dismiss listener and forwards to it. A close without a tap, such as a
 * touch outside the dialog, reaches only the caller's dismiss listener.
 */
package com.zenvator.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.library.R;

public class OptionListDialog extends Dialog implements AdapterView.OnItemClickListener {

	public interface OnOptionSelectedListener {
		void onOptionSelected(int optionValue, String optionString);
	}

	private DialogInterface.OnDismissListener dismissListener;

	private ListView listView;
	private OptionAdapter adapter;
	private OnOptionSelectedListener callback;

	public OptionListDialog(Context context, OnOptionSelectedListener listener) {
		super(context, R.style.YbDialogStyle);
		adapter = new OptionAdapter(context);
		callback = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_option_list);
		setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
		attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;


		listView = (ListView) findViewById(R.id.select_dialog_listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		super.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// The click position counts list header views, so they are subtracted to get the
				// adapter index.
				Option selectedOption = adapter.getItem(position - listView.getHeaderViewsCount());
				// The callback is called without a null check, so the listener passed to the
				// constructor must be non-null.
				callback.onOptionSelected(selectedOption.id, selectedOption.text);
				// The caller's listener is reinstalled, so a later close without a tap does not
				// repeat the option callback.
				OptionListDialog.super.setOnDismissListener(dismissListener);
				if (dismissListener != null) {
					dismissListener.onDismiss(dialog);
				}
			}
		});
		super.dismiss();
	}

	@Override
	public void setOnDismissListener(OnDismissListener listener) {
		dismissListener = listener;
		super.setOnDismissListener(listener);
	}

	public void addOption(int value, String string) {
		adapter.add(new Option(value, string));
	}

	private static class OptionAdapter extends ArrayAdapter<Option> {

		private final LayoutInflater inflater;

		public OptionAdapter(Context context) {
			super(context, R.layout.option_list_item);

			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Option option = getItem(position);

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.option_list_item, parent, false);
			}
			// The whole item layout is treated as a TextView, so its root view must be one.
			TextView textView = (TextView) convertView;
			textView.setText(option.text);

			return convertView;
		}
	}

	/**
	 * Private fields are still readable from the enclosing dialog, which reads id and text when an
	 * option is tapped.
	 */
	private static class Option {
		private int id;
		private String text;

		private Option(int id, String text) {
			this.id = id;
			this.text = text;
		}
	}
}
