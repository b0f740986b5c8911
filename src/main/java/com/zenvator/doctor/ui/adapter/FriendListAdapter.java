/*
 * Binds a cursor of friends to rows that show an avatar and a name. Column indexes are looked up
 * once per cursor in changeCursor and reused by bindView for every row, so a cursor must be handed
 * over through changeCursor before rows are bound. newView builds a holder for each new row, and
 * bindView fills it from the current cursor row.
 */
package com.zenvator.doctor.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvator.autolayout.utils.AutoLayoutHelper;
import com.zenvator.config.UserConfig;
import com.zenvator.doctor.R;
import com.zenvator.image.BitmapUtils;

public class FriendListAdapter extends SimpleCursorAdapter {

    private int imgIndex;
    private int customerIdIndex;
    private int nameIndex;
    private int typeIndex;
    private int applyStateIndex;
    private int applyTypeIndex;
    private UserConfig avatarHelper;

    /**
     * Starts with no cursor and registers a content observer so changes to the cursor's data are
     * reported.
     */
    public FriendListAdapter(Context mContext) {
        super(mContext, R.layout.item_friend_list, null,
                new String[]{"img", "name"}, new int[]{0, R.id.tv_friend_name},
                FLAG_REGISTER_CONTENT_OBSERVER);
        avatarHelper = UserConfig.getInstance();
    }

    @Override
    public void changeCursor(Cursor c) {
        // Indexes are refreshed only here; a cursor passed through swapCursor keeps the indexes of
        // the previous one.
        super.changeCursor(c);
        updateColumnIndexes(c);
    }

    private void updateColumnIndexes(Cursor c) {
        // A null cursor empties the list but leaves the old indexes cached.
        if (c == null) {
            return;
        }
        // A column missing from the cursor gives an index of -1.
        imgIndex = c.getColumnIndex("img");
        customerIdIndex = c.getColumnIndex("customer_id");
        nameIndex = c.getColumnIndex("name");
        typeIndex = c.getColumnIndex("type");
        applyStateIndex = c.getColumnIndex("apply_state");
        applyTypeIndex = c.getColumnIndex("apply_type");
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        FriendViewHolder holder = new FriendViewHolder();
        holder.avatarView = (ImageView) view.findViewById(R.id.img_friend_icon);
        holder.nameView = (TextView) view.findViewById(R.id.tv_friend_name);
        view.setTag(holder);
        AutoLayoutHelper.autoSize(view);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The holder was attached in newView, so every bound view has one.
        FriendViewHolder holder = (FriendViewHolder) view.getTag();
        // 好友customer_id
        String customerId = cursor.getString(customerIdIndex);
        // 好友类型 0-患者 1-医生
        int type = Integer.parseInt(cursor.getString(typeIndex));
        // 好友头像
        String imgUrl = cursor.getString(imgIndex);
        // 默认头像，根据 0-患者 1-医生设置
        int resId = type == 0 ? R.drawable.yb_default_patient : R.drawable.yb_default_doctor;
        // Any type other than 0 gets the doctor placeholder; the helper builds the download URL
        // from the stored img value, the customer id and the type.
        String svrUrl = avatarHelper.getDownloadUrl(imgUrl, customerId, type);
        BitmapUtils.loadImageWithDefault(holder.avatarView, svrUrl, resId);
        // 好友姓名
        holder.nameView.setText(cursor.getString(nameIndex));
        // 申请类型，相对当前的结构体
        Long applyType = Long.parseLong(cursor.getString(applyTypeIndex));
        // 申请状态
        int applyState = Integer.parseInt(cursor.getString(applyStateIndex));
    }

    /**
     * Caches the avatar and name views so findViewById runs once per row.
     */
    private class FriendViewHolder {
        ImageView avatarView;
        TextView nameView;
    }

}
