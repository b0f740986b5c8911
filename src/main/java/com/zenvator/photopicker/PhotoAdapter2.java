/*
 * Backs a grid of fixed-size square cells: the photo list set by setData, plus a leading camera
 * cell when showCamera is on. The selected list holds picture paths. Each cell's check badge comes
 * from matching PhotoItem.path against that list, and badges are drawn only in multi-select mode.
 * The setters that change how a cell looks call notifyDataSetChanged, so the grid rebuilds its
 * cells from this shared state.
 */
package com.zenvator.photopicker;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvator.library.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The picker's grid of pictures; with the camera shown, cell 0 opens the camera. In multi-select
 * mode each picture shows whether it is selected.
 */
public class PhotoAdapter2 extends BaseAdapter {
    private final Context context;
    private final List<PhotoItem> photos = new ArrayList<>();
    /**
     * Holds paths rather than items, so a selection still matches after setData supplies new
     * PhotoItem objects for the same paths.
     */
    private final List<String> selected = new ArrayList<>();
    private boolean showCamera;
    private boolean multiSelect;
    /**
     * Read by isEnabled for every cell, so false makes the whole grid ignore clicks, camera cell
     * included.
     */
    private boolean enabledClick = true;
    private int columnWidth;

    public PhotoAdapter2(Context context, boolean showCamera, int columnWidth) {
        this.context = context;
        this.showCamera = showCamera;
        this.columnWidth = columnWidth;
    }

    public void setData(List<PhotoItem> data) {
        photos.clear();
        // A null list leaves the grid empty, or with just the camera cell, instead of failing.
        if (data != null) {
            photos.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setSelected(List<String> paths) {
        selected.clear();
        selected.addAll(paths);
        notifyDataSetChanged();
    }

    public void toggleSelected(PhotoItem item) {
        // List.remove returns false when the path was absent, so one call flips the state: with
        // [a], toggling a gives [] and toggling b gives [a, b].
        if (!selected.remove(item.path)) {
            selected.add(item.path);
        }
        notifyDataSetChanged();
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    /**
     * Calls no notifyDataSetChanged, so cells already shown keep their badges, or lack of them,
     * until the grid next rebuilds them.
     */
    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
        notifyDataSetChanged();
    }

    public void setEnabledClick(boolean enabledClick) {
        this.enabledClick = enabledClick;
    }

    public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
        notifyDataSetChanged();
    }

    @Override
    public boolean isEnabled(int position) {
        return enabledClick;
    }

    @Override
    public int getCount() {
        // One extra cell for the camera: 5 photos with the camera shown give 6.
        return photos.size() + (showCamera ? 1 : 0);
    }

    @Override
    public PhotoItem getItem(int position) {
        if (showCamera) {
            // With the camera shown, positions shift by one: position 0 gives null and position 3
            // gives photos[2]. getView treats null as the camera cell.
            return position == 0 ? null : photos.get(position - 1);
        }
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every call builds a new cell and convertView is not used, so nothing from an earlier
        // cell carries over.
        FrameLayout cell = new FrameLayout(context);
        cell.setLayoutParams(new AbsListView.LayoutParams(columnWidth, columnWidth));
        PhotoItem item = getItem(position);
        if (item == null) {
            TextView camera = new TextView(context);
            camera.setGravity(Gravity.CENTER);
            camera.setText(R.string.im_upload_photo);
            cell.addView(camera);
            return cell;
        }
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(context).load(item.path).into(image);
        cell.addView(image);
        if (multiSelect) {
            ImageView check = new ImageView(context);
            check.setImageResource(selected.contains(item.path) ? R.drawable.yb_circle_yellow_check
                    : R.drawable.yb_circle_gray_check);
            // The badge is a quarter of the column width, in the top-right corner: a 240 px column
            // gives a 60 px badge.
            cell.addView(check, new FrameLayout.LayoutParams(columnWidth / 4, columnWidth / 4, Gravity.TOP | Gravity.END));
        }
        return cell;
    }
}
