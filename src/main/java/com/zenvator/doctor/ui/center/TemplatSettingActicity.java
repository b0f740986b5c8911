/*
 * Lets the doctor edit three groups of text templates, with four fields in each group. initData
 * fetches the saved templates and showTemplates fills the fields. On save, onClick compares every
 * field with the loaded item at the same slot and builds a list of new or changed entries plus a
 * list of ids to delete. Both lists are then submitted in one update request. Group index i means
 * the same group in templateGroups, in editGroups and in the type value sent to the server, so the
 * three must stay in the same order.
 */
package com.zenvator.doctor.ui.center;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvator.network.ApiRequest;
import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.request.TemplateRequest;
import com.zenvator.doctor.request.TemplateUpdateRequest;
import com.zenvator.doctor.bean.TemplateItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TemplatSettingActicity extends YibaoActivity implements View.OnClickListener{

	private TextView saveButton;
	/**
	 * Filled only when the fetch succeeds; until then it is empty and saving submits nothing.
	 */
	private ArrayList<List<TemplateItem>> templateGroups = new ArrayList<List<TemplateItem>>();
	/**
	 * Indexes 0, 1 and 2 hold the order, illness and advisory opinion fields, matching the key
	 * order in showTemplates.
	 */
	private ArrayList<EditText[]> editGroups = new ArrayList<EditText[]>();
	/**
	 * 待提交的参数
	 */
	List<HashMap<String, Object>> templateParams = new ArrayList<HashMap<String, Object>>();
	/**
	 * 将要删除的id
	 */
	List<String> deletedIds = new ArrayList<String>();
	
	@Override
	protected void initViews() {
		setTitleWithBack(R.string.activity_templat_setting_title, true);
		saveButton = (TextView)this.findViewById(R.id.tvRight);
		EditText[] edittexts0={(EditText)this.findViewById(R.id.etOrderTemplat1),(EditText)this.findViewById(R.id.etOrderTemplat2),(EditText)this.findViewById(R.id.etOrderTemplat3),(EditText)this.findViewById(R.id.etOrderTemplat4)};
		editGroups.add(edittexts0);
		EditText[] edittexts1={(EditText)this.findViewById(R.id.etIllnessTemplat1),(EditText)this.findViewById(R.id.etIllnessTemplat2),(EditText)this.findViewById(R.id.etIllnessTemplat3),(EditText)this.findViewById(R.id.etIllnessTemplat4)};
		editGroups.add(edittexts1);
		EditText[] edittexts2={(EditText)this.findViewById(R.id.advisoryOpinionTemplat1),(EditText)this.findViewById(R.id.advisoryOpinionTemplat2),(EditText)this.findViewById(R.id.advisoryOpinionTemplat3),(EditText)this.findViewById(R.id.advisoryOpinionTemplat4)};
		editGroups.add(edittexts2);
	}

	@Override
	protected void initData() {
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setText(R.string.yb_save);
		TemplateRequest request = new TemplateRequest(this);
		request.setCallback(new ApiRequest.ResultCallback<Map<String, List<TemplateItem>>>(){
			@Override
			public void onSuccess(String action, String message, Map<String, List<TemplateItem>> data) {
				showTemplates(data);
			}

			@Override
			public void onError(String action, String message, int code) {
				showToast(message);
			}
		});
		request.executeWithProgress(true);
	}

	/**
	 * 将获取的模板显示在EditText上
	 * 第一个EditText显示焦点，并且显示文本末尾
	 */
	private void showTemplates(Map<String, List<TemplateItem>> data) {
		// The order of these get calls fixes the group indexes, and so the type strings "0", "1"
		// and "2" sent on save.
		templateGroups.add(data.get("YuYue"));
		templateGroups.add(data.get("BingQing"));
		templateGroups.add(data.get("ZiXun"));
		// When all three lists are empty, a toast is shown and every field stays blank.
		if (templateGroups.get(0).size()==0&&templateGroups.get(1).size()==0&&templateGroups.get(2).size()==0) {
			showToast(R.string.templat_setting_data_null_toast);
		}else{
			for (int i = 0; i < templateGroups.size(); i++) {
				List<TemplateItem> temps = templateGroups.get(i);
				if (temps.size()!=0) {
					EditText[] edits = editGroups.get(i);
					for (int j = 0; j < temps.size(); j++) {
						String Content = temps.get(j).getContent();
						// Item j goes into field j, so slot positions match the indexes that
						// addTemplateParam later uses.
						edits[j].setText(Content);
						if (i==0&&j==0) {
							// Only the first field of the first group gets its cursor moved to the
							// end of its text.
							edits[j].setSelection(Content.length());
						}
					}
				}
			}
		}
	}
	
	@Override
	protected void initListeners() {
		saveButton.setOnClickListener(this);
	}
	
	/**
	 * 准备待提交的参数列表
	 */
	private void addTemplateParam(List<TemplateItem> templates, int position, String type, EditText edit) {
		// Decides what to submit for a single slot. If a template was loaded at that position, its
		// id is added and its content becomes the comparison value; an empty field queues that id
		// for deletion. The param is added only for non-empty text that differs from that value.
		// Example: loaded "A" with id "7" and field "B" gives id 7, content B and the type; field
		// "A" adds nothing; an empty field only deletes "7". A slot beyond the loaded items
		// compares against "", so any text is added without an "id" key.
		String userId = getPrefs().getString("userId");
		String content="";
		HashMap<String, Object> param = new HashMap<String, Object>();
		String text = edit.getText().toString();
		if (templates.size() > position) {
			param.put("id", nullToEmpty(templates.get(position).getId()));
			content = templates.get(position).getContent();
			if (text.equals("")) {
				deletedIds.add(templates.get(position).getId());
			}
		}
		// 内容有变化且不为空时才提交
		if (!text.equals(content) && !text.equals("")) {
			param.put("doctorId", userId);
			param.put("content", text);
			param.put("type", type);
			templateParams.add(param);
		}
	}

	@Override
	public void onClick(View v) {
		if (v==saveButton) {
			// Cleared on each tap, so pressing save again after a failed request does not send
			// duplicates.
			templateParams.clear();
			deletedIds.clear();
			for (int i = 0; i < templateGroups.size(); i++) {
				List<TemplateItem> temps = templateGroups.get(i);
				EditText[] edits = editGroups.get(i);
				for (int j = 0; j < edits.length; j++) {
					// The group index becomes the type string, for example "1" for the illness
					// group.
					addTemplateParam(temps, j, i + "", edits[j]);
				}
			}
			TemplateUpdateRequest request = new TemplateUpdateRequest(this);
			request.submitTemplates(templateParams, deletedIds);
			request.setCallback(new ApiRequest.ResultCallback<Void>(){
                @Override
                public void onSuccess(String action, String message, Void data) {
                    showToast(message);
                    // Tells the calling screen that the templates were saved.
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onError(String module, String message, int code) {
                    showToast(message);
                }

            });
			request.executeWithProgress(true);
		}
	}
	
	public String nullToEmpty(String value) {
		// Maps both null and "" to "", so a null id is sent as an empty string.
		return (TextUtils.isEmpty(value) ? "" : value);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_templat_setting;
	}

}
