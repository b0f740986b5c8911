/*
 * Loads every doctor title row from a local SQLite table once, in the constructor, and shows the
 * titles as a single-choice list grouped under type labels. The current choice is kept in
 * selectedId, set either by setSelectedId or by tapping a row. A second id, auditId, only toggles
 * an extra marker on one row. Each setter redraws through notifyDataSetChanged, and rows stay
 * unclickable until setEnabled(true), because enabled starts false.
 */
package com.zenvator.doctor.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvator.autolayout.utils.AutoLayoutHelper;
import com.zenvator.doctor.R;
import com.zenvator.doctor.bean.DoctorTitle;
import com.zenvator.widget.CheckedImageView;
import com.zenvator.widget.OnViewItemClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: DoctorTitleAdapter
 * @Description: 所有职称信息列表Adapter
 */
public class DoctorTitleAdapter extends ArrayAdapter<DoctorTitle> {

    private String[] typeNames;
    private LayoutInflater inflater;
    private OnViewItemClickListener listener;
    private String selectedId;
    private String auditId;
    private boolean enabled;

    public DoctorTitleAdapter(Context context, OnViewItemClickListener listener) {
        super(context, R.layout.item_my_position);
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        // Label texts are indexed by DoctorTitle type, so every type read from the table must be a
        // valid index into this array.
        typeNames = getContext().getResources().getStringArray(R.array.doctor_title_type_array);

        List<DoctorTitle> itemList = new ArrayList<>();
        // The query runs on the calling thread; openOrCreateDatabase creates an empty file if none
        // exists, and rawQuery then throws because the table is missing.
        File dbFile = context.getDatabasePath("yb_01.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        // Ordering by order_id must keep titles of one type next to each other, since getView
        // draws a label only where the type changes.
        Cursor cursor = db.rawQuery("select * from doctor_title order by order_id", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                DoctorTitle item = new DoctorTitle();
                // Columns are read by position: 1 is the name, 2 the id and 4 the type, so the
                // table's column order must stay fixed.
                item.setTitleName(cursor.getString(1));
                item.setTitleId(cursor.getString(2));
                item.setType(cursor.getInt(4));
                itemList.add(item);
            }
            cursor.close();
        }
        db.close();
        // Added once; the adapter never reloads from the database.
        addAll(itemList);
    }

    public void setAuditId(String auditId) {
        this.auditId = auditId;
        notifyDataSetChanged();
    }

    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
        notifyDataSetChanged();
    }

    public String getSelectedId() {
        return selectedId;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DoctorTitleViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_my_position, parent, false);
            viewHolder = new DoctorTitleViewHolder();
            viewHolder.titleLabelView = (TextView) convertView.findViewById(R.id.tv_label);
            viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_item);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.checkedView = (CheckedImageView) convertView.findViewById(R.id.civ_title);
            viewHolder.auditView = (TextView) convertView.findViewById(R.id.tv_audit);
            convertView.setTag(viewHolder);
            AutoLayoutHelper.autoSize(convertView);
        } else {
            viewHolder = (DoctorTitleViewHolder) convertView.getTag();
        }
        final DoctorTitle item = getItem(position);

        // 显示或隐藏类别标签
        Boolean showTitleLabel = true;
        // A label appears on the first row and on any row whose type differs from the row above;
        // for example, types 0, 0, 1 give labels at positions 0 and 2.
        if (position != 0) {
            DoctorTitle preDoctorTitle = getItem(position - 1);
            if (preDoctorTitle.getType() == item.getType()) {
                showTitleLabel = false;
            }
        }
        if (!showTitleLabel) {
            viewHolder.titleLabelView.setVisibility(View.GONE);
        } else {
            viewHolder.titleLabelView.setVisibility(View.VISIBLE);
            viewHolder.titleLabelView.setText(typeNames[item.getType()]);
        }
        viewHolder.titleView.setText(item.getTitleName());
        // Title ids must be non-null; a null selectedId or auditId simply matches no row.
        viewHolder.checkedView.setChecked(item.getTitleId().equals(selectedId));
        viewHolder.auditView.setVisibility(item.getTitleId().equals(auditId) ? View.VISIBLE : View.GONE);

        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // selectedId is updated before the listener runs, so the listener can read the new
                // choice through getSelectedId.
                selectedId = item.getTitleId();
                if (listener != null) {
                    listener.onViewItemClick(view, position);
                }
                notifyDataSetChanged();
            }
        });
        // Applied on every bind, so a change made through setEnabled also reaches recycled rows.
        viewHolder.itemLayout.setEnabled(enabled);

        return convertView;
    }

    private class DoctorTitleViewHolder {
        TextView titleLabelView;
        LinearLayout itemLayout;
        TextView titleView;
        CheckedImageView checkedView;
        TextView auditView;
    }

}
