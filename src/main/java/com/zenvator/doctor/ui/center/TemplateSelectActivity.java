/*
 * Fetches the doctor's templates and lists only the consultation group, dropping null entries and
 * entries with empty content. When nothing remains, the list is hidden and the empty hint is shown
 * instead. Tapping a row finishes the screen with RESULT_OK and returns that template's text in
 * the "content" extra.
 */
package com.zenvator.doctor.ui.center;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.network.ApiRequest;
import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.request.TemplateRequest;
import com.zenvator.doctor.bean.TemplateItem;
import com.zenvator.doctor.ui.adapter.TemplateSelectAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/************说明**************
 * 这里默认显示了了问诊选项里的模板
 * 直接选择
 ******************************/
public class TemplateSelectActivity extends YibaoActivity {
	private TemplateSelectAdapter adapter;
	private ListView templateList;
	private TextView emptyView;
	
	/**
	 * Holds the filtered items in the order given to the adapter, so a list position also indexes
	 * this list.
	 */
	private List<TemplateItem> templates = new ArrayList<TemplateItem>();
	
	@Override
	protected void initViews() {
		setTitleWithBack(R.string.activity_templateselect_title, true);
		emptyView = (TextView) findViewById(R.id.tv_template_null_remind);
		templateList = (ListView)this.findViewById(R.id.lvTemplateselect);	
		
	}

	@Override
	protected void initData() {
		adapter = new TemplateSelectAdapter(this);
		templateList.setAdapter(adapter);
		TemplateRequest request = new TemplateRequest(this);
		request.setCallback(new ApiRequest.ResultCallback<Map<String, List<TemplateItem>>>(){
			@Override
			public void onSuccess(String module, String message, Map<String, List<TemplateItem>> data) {
				List<TemplateItem> zixunTemplates = data.get("ZiXun");
				for (TemplateItem zixun: zixunTemplates) {
					// Skips null items and blank content so the list never shows an empty row.
					if (zixun != null && !TextUtils.isEmpty(zixun.getContent())) {
						templates.add(zixun);
					}
				}
				// Clears first so the adapter holds only this response's filtered items.
				adapter.clear();
				adapter.addAll(templates);
				// Shows the list or the empty hint, never both.
				if(adapter.getCount()>0){
					templateList.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				}else{
					templateList.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onError(String action, String message, int code) {
				showToast(message);
			}
		});
		request.executeWithProgress(true);
		
	}

	@Override
	protected void initListeners() {
		templateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// The position comes straight from the list row and is used as an index into
				// templates, whose order matches the adapter.
				data.putExtra("content",templates.get(position).getContent());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_template_select;
	}

}
