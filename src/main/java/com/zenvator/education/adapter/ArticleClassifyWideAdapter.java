/*
 * Works the same as the column grid adapter, but measures each box against a 20 dp height instead
 * of 17. It shows columns as check boxes and shrinks each label's font until it fits. Checked ids
 * come from setColumns or setCheckedIds, and both clear selectedColumns. bindView then sets each
 * box from checkedIds and keeps selectedColumns in step for every row it binds. A click is only
 * passed to the ItemClickCallback and does not change any state here.
 */
package com.zenvator.education.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zenvator.education.R;
import com.zenvator.education.model.SelectionSet;
import com.zenvator.education.utils.DensityUtils;
import com.zenvator.widget.ItemClickCallback;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 加宽版分栏可多选Adapter
 */
public class ArticleClassifyWideAdapter extends ArrayAdapter {
    /**
     * Checked columns keyed by id, built up only while rows are bound.
     */
    private Map<String, SelectionSet.Column> selectedColumns;
    private LayoutInflater inflater;
    private Context context;
    private ItemClickCallback<SelectionSet.Column> clickListener;
    /**
     * Ids that render as checked. The getter returns this live set, not a copy.
     */
    private Set<String> checkedIds;

    @Nullable
    @Override
    public Object getItem(int position) {
        // The cast in getColumn requires every item to be a SelectionSet.Column.
        return getColumn(position);
    }

    public ArticleClassifyWideAdapter(Context context, ItemClickCallback<SelectionSet.Column> listener) {
        super(context, R.layout.edu_activity_article_classify_gridview_item);
        this.context = context;
        inflater = LayoutInflater.from(context);
        clickListener = listener;
        checkedIds = new HashSet<>();
        selectedColumns = new HashMap<>();
    }

    /**
     * Adds the given column ids to the set already held, so ids from earlier calls stay checked.
     * Null input changes no ids, but the map is still cleared.
     */
    public void setColumns(SelectionSet selectionSet) {
        if( selectionSet!=null &&
            selectionSet.getColumnList() != null) {
            for( int i=0; i<selectionSet.getColumnList().size(); i++) {
                checkedIds.add(selectionSet.getColumnList().get(i).getColumnId());
            }
        }
        selectedColumns.clear();
    }

    public Set<String> getCheckedIds() {
        return checkedIds;
    }

    /**
     * Stores the caller's set itself, so later edits to it affect the next bind.
     */
    public void setCheckedIds(Set<String> checkedIds) {
        this.checkedIds = checkedIds;
        selectedColumns.clear();
    }

    public Map<String, SelectionSet.Column> getSelectedColumns() {
        return selectedColumns;
    }

    @Nullable
    public SelectionSet.Column getColumn(int position) {
        return (SelectionSet.Column)super.getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ArticleClassifyWideHolder holder;
        View view = convertView;
        // Inflate and cache the check box in a holder only for new views. Recycled views take the
        // holder from their tag.
        if (view == null) {
            holder = new ArticleClassifyWideHolder();
            view = inflater.inflate(R.layout.edu_activity_article_classify_gridview_item, parent, false);
            holder.checkBox = (AppCompatCheckBox)view.findViewById(R.id.cb_item);
            view.setTag(holder);
        } else {
            holder = (ArticleClassifyWideHolder)view.getTag();
        }
        final SelectionSet.Column column = getColumn(position);
        bindView(holder, column);
        return view;
    }

    private void bindView(ArticleClassifyWideHolder holder, final SelectionSet.Column column) {
        // Reset to the scaled 17 first, because a recycled box may still hold a size shrunk for an
        // earlier row.
        holder.checkBox.setTextSize(DensityUtils.scaleTextSize(context, 17));
        holder.checkBox.setText(column.getColumnName());
        // 测算处合适的textSize
        float textSize = measureTextSize(holder.checkBox, column.getColumnName());
        holder.checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Checked state follows checkedIds alone. The map gains or loses this column to match, so
        // recycled rows leave no stale entries.
        if( checkedIds.contains(column.getColumnId()) ) {
            // 初始化选中仅限于传入栏目为已选
            holder.checkBox.setChecked(true);
            if( !selectedColumns.containsKey(column.getColumnId()) ) {
                selectedColumns.put(column.getColumnId(), column);
            }
        } else {
            holder.checkBox.setChecked(false);
            if( selectedColumns.containsKey(column.getColumnId()) ) {
                selectedColumns.remove(column.getColumnId());
            }
        }
        // Rebinding the listener each time makes a recycled view report the column it now shows.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( clickListener!=null) clickListener.onItemClick(v, column);
            }
        });
    }

    // 测试textSize
    private float measureTextSize(AppCompatCheckBox checkBox, String columnName) {
        // This is the height, in dp, used to measure the box. The font still starts at the scaled
        // 17 set in bindView.
        final float TEXT_SIZE = 20;
        checkBox.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                DensityUtils.dpToPx(context, TEXT_SIZE));
        int checkBoxWidth = checkBox.getMeasuredWidth();
        int checkBoxHeight = checkBox.getMeasuredHeight();
        // This paint belongs to the box, so setTextSize in the loop changes what measureText
        // returns.
        TextPaint textPaint = checkBox.getPaint();
        float testSize = checkBox.getTextSize();
        float textWidth = textPaint.measureText(columnName) + DensityUtils.dpToPx(context, 2f) * 2;
        // The font shrinks 1 px at a time until the text plus 2 dp padding per side fits within
        // both the measured width and height. For example, 130 px of text against a 120 px bound
        // keeps stepping down until it fits.
        while ( textWidth > checkBoxWidth || textWidth > checkBoxHeight) {
            testSize = testSize - 1;
            checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, testSize);
            textWidth = textPaint.measureText(columnName) + DensityUtils.dpToPx(context, 2f) * 2;
        }
        return testSize;
    }

    class ArticleClassifyWideHolder {
        AppCompatCheckBox checkBox;
    }
}
