/*
 * Shows PhotoItem pictures in square cells loaded with Glide, with type choosing the mode. Type 1
 * adds a delete button per cell that removes the item, records its id in deletedIds and tells the
 * listener; type 2 caps the cells at STRIP_SIZE and lays a count mask over the last one, whose
 * clicks go to the listener; other types only show. Cells are built anew on every getView call.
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
import com.zenvator.widget.OnViewItemClickListener;

import java.util.ArrayList;

/**
 * The pictures of a health record. Type 1 can delete them (the delete button's id is R.id.delete),
 * type 2 shows a strip whose last cell, R.id.mask, opens all of them, type 3 only shows them.
 */
public class PhotoAdapter extends BaseAdapter {
    /**
     * Most cells type 2 shows.
     */
    private static final int STRIP_SIZE = 4;
    private final Context context;
    private final int type;
    private final OnViewItemClickListener listener;
    private ArrayList<PhotoItem> pictures = new ArrayList<>();
    /**
     * Ids of pictures removed through the delete button; only added to, and getDeletedIds hands
     * out this same list.
     */
    private final ArrayList<String> deletedIds = new ArrayList<>();

    public PhotoAdapter(Context context, int type, OnViewItemClickListener listener) {
        this.context = context;
        this.type = type;
        this.listener = listener;
    }

    public void setPictures(ArrayList<PhotoItem> list) {
        // Keeps the caller's list itself, so deletions here change that list too; null becomes an
        // empty list.
        pictures = list == null ? new ArrayList<PhotoItem>() : list;
        notifyDataSetChanged();
    }

    public ArrayList<PhotoItem> getPictures() {
        return pictures;
    }

    public void setPicList(ArrayList<PhotoItem> list) {
        setPictures(list);
    }

    public ArrayList<PhotoItem> getPicList() {
        return pictures;
    }

    public ArrayList<String> getDeletedIds() {
        return deletedIds;
    }

    @Override
    public int getCount() {
        // With type 2, 6 pictures give 4 cells and 2 pictures give 2.
        return type == 2 ? Math.min(pictures.size(), STRIP_SIZE) : pictures.size();
    }

    @Override
    public PhotoItem getItem(int position) {
        return pictures.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Both sides use R.dimen.folder_cover_size, so cells are square.
        int size = context.getResources().getDimensionPixelSize(R.dimen.folder_cover_size);
        // convertView is not reused; each call builds a new cell and starts a new Glide request.
        FrameLayout cell = new FrameLayout(context);
        cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(context).load(getItem(position).getPath()).into(image);
        cell.addView(image);
        if (type == 1) {
            TextView delete = new TextView(context);
            delete.setId(R.id.delete);
            delete.setText(R.string.yb_delete);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes and records the id before refreshing and calling the listener, so
                    // the listener sees the list without the item.
                    PhotoItem removed = pictures.remove(position);
                    deletedIds.add(removed.getId());
                    notifyDataSetChanged();
                    listener.onViewItemClick(v, position);
                }
            });
            cell.addView(delete, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        } else if (type == 2 && position == getCount() - 1 && pictures.size() > 1) {
            TextView mask = new TextView(context);
            mask.setId(R.id.mask);
            mask.setGravity(Gravity.CENTER);
            mask.setBackgroundColor(0x88000000);
            mask.setTextColor(0xFFFFFFFF);
            mask.setText(String.valueOf(pictures.size()));
            mask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onViewItemClick(v, position);
                }
            });
            cell.addView(mask);
        }
        return cell;
    }
}
