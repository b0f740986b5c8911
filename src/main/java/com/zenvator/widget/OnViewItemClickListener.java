package com.zenvator.widget;

import android.view.View;

/**
 * 
 * 列表 Item 视图点击事件回调接口
 * 
 */

public interface OnViewItemClickListener {
	
	/**
	 * 列表 Item 视图点击事件
	 * 
	 * @param v Item 视图
	 * @param position Item 位置（索引）
	 */
	void onViewItemClick(View v, int position);
	
}
