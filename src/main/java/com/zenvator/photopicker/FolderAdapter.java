/*
 * Lists photo folders behind a leading "all pictures" row, shifting every folder one position
 * down, and marks the chosen row as selected.
 */
package com.zenvator.photopicker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvator.library.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo folders: first "all pictures", then each folder with its count.
 */
public class FolderAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Own copy of the data, so later changes to the caller's list don't show until setData runs
     * again.
     */
    private final List<PhotoFolder> folders = new ArrayList<>();
    /**
     * 0, the "all pictures" row, until set.
     */
    private int checkedPosition;

    public FolderAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<PhotoFolder> data) {
        folders.clear();
        if (data != null) {
            folders.addAll(data);
        }
        notifyDataSetChanged();
    }

    public int getCheckedPosition() {
        return checkedPosition;
    }

    public void setCheckedPosition(int position) {
        checkedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The extra row means an empty folder list still shows one row.
        return folders.size() + 1;
    }

    @Override
    public PhotoFolder getItem(int position) {
        // null for the "all pictures" row; position p holds folders.get(p - 1).
        return position == 0 ? null : folders.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the old row when it is a TextView; padding, text and selection are set every time
        // because a reused row keeps its last ones.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.folder_padding);
        view.setPadding(padding, padding, padding, padding);
        if (position == 0) {
            view.setText(R.string.yb_all_image);
        } else {
            PhotoFolder folder = getItem(position);
            // A folder with a null image list counts as 0.
            view.setText(folder.name + " (" + (folder.images == null ? 0 : folder.images.size()) + ")");
        }
        view.setSelected(position == checkedPosition);
        return view;
    }
}
