/*
 * Binds a cursor of friend requests to rows with an avatar, a name, a request message, and either
 * action buttons or a result label. Column indexes are cached in changeCursor and read by
 * bindView, which also uses apply_type and apply_state to decide which controls show. Taps on the
 * ignore and agree buttons go to one OnViewItemClickListener with the cursor position, so the
 * listener tells them apart by the clicked view.
 */
package com.zenvator.doctor.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvator.autolayout.utils.AutoLayoutHelper;
import com.zenvator.config.UserConfig;
import com.zenvator.doctor.R;
import com.zenvator.image.BitmapUtils;
import com.zenvator.widget.OnViewItemClickListener;

public class NewFriendAdapter extends SimpleCursorAdapter {

    private int imgIndex;
    private int customerIdIndex;
    private int nameIndex;
    private int applyMessageIndex;
    private int typeIndex;
    private int applyStateIndex;
    private int applyTypeIndex;
    private UserConfig avatarHelper;

    private OnViewItemClickListener listener;

    public NewFriendAdapter(Context mContext, OnViewItemClickListener listener) {
        super(mContext, R.layout.item_new_friend, null,
                new String[]{"img", "name"}, new int[]{0, R.id.tv_friend_name},
                FLAG_REGISTER_CONTENT_OBSERVER);
        this.mContext = mContext;
        this.listener = listener;
        avatarHelper = UserConfig.getInstance();
    }

    @Override
    public void changeCursor(Cursor c) {
        // Only this path refreshes the cached indexes; a cursor set through swapCursor keeps the
        // old ones.
        super.changeCursor(c);
        updateColumnIndexes(c);
    }

    private void updateColumnIndexes(Cursor c) {
        // A null cursor keeps the previous indexes.
        if (c == null) {
            return;
        }
        imgIndex = c.getColumnIndex("img");
        customerIdIndex = c.getColumnIndex("customer_id");
        nameIndex = c.getColumnIndex("name");
        applyMessageIndex = c.getColumnIndex("apply_message");
        typeIndex = c.getColumnIndex("type");
        applyStateIndex = c.getColumnIndex("apply_state");
        applyTypeIndex = c.getColumnIndex("apply_type");
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        NewFriendViewHolder holder = new NewFriendViewHolder();
        holder.avatarView = (ImageView) view.findViewById(R.id.img_friend_icon);
        holder.nameView = (TextView) view.findViewById(R.id.tv_friend_name);
        holder.contentView = (TextView) view.findViewById(R.id.tv_friend_content);
        holder.ignoreView = (TextView) view.findViewById(R.id.tv_friend_ignore);
        holder.agreeView = (TextView) view.findViewById(R.id.tv_friend_agree);
        holder.resultView = (TextView) view.findViewById(R.id.tv_friend_result);
        view.setTag(holder);
        AutoLayoutHelper.autoSize(view);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The holder was attached in newView, so every bound view has one.
        NewFriendViewHolder holder = (NewFriendViewHolder) view.getTag();
        // 好友customer_id
        String customerId = cursor.getString(customerIdIndex);
        // 申请信息
        String applyMessage = cursor.getString(applyMessageIndex);
        // An empty or null message falls back to the apply_tip string.
        if (TextUtils.isEmpty(applyMessage)) {
            holder.contentView.setText(R.string.apply_tip);
        } else {
            holder.contentView.setText(applyMessage);
        }
        // 好友类型 0-患者 1-医生
        int type = Integer.parseInt(cursor.getString(typeIndex));
        // 好友头像
        String imgUrl = cursor.getString(imgIndex);
        // 默认头像，根据 0-患者 1-医生设置
        int resId = type == 0 ? R.drawable.yb_default_patient : R.drawable.yb_default_doctor;
        // Type 0 uses the patient placeholder and any other value the doctor one; the helper
        // builds the URL from the stored img value, the customer id and the type.
        String svrUrl = avatarHelper.getDownloadUrl(imgUrl, customerId, type);
        BitmapUtils.loadImageWithDefault(holder.avatarView, svrUrl, resId);
        // 好友姓名
        holder.nameView.setText(cursor.getString(nameIndex));
        // 申请类型，相对当前的结构体
        Long applyType = Long.parseLong(cursor.getString(applyTypeIndex));
        // 申请状态
        int applyState = Integer.parseInt(cursor.getString(applyStateIndex));
        // Three cases apply. A positive apply_type with state 0 shows the ignore and agree buttons
        // (for example, type 3 with state 0). Type 0 with state 1 shows the agreed label, and a
        // negative type with state 2 shows the ignored label. Any other pair sets no visibility,
        // so a recycled row keeps the buttons or label from its previous bind.
        if (applyType > 0 && applyState == 0) {
            // 待处理
            holder.ignoreView.setVisibility(View.VISIBLE);
            holder.agreeView.setVisibility(View.VISIBLE);
            holder.resultView.setVisibility(View.GONE);
        } else if (applyType == 0 && applyState == 1) {
            // 自己申请，已同意
            holder.ignoreView.setVisibility(View.GONE);
            holder.agreeView.setVisibility(View.GONE);
            holder.resultView.setVisibility(View.VISIBLE);
            holder.resultView.setText(R.string.yb_agreed);
        } else if (applyType < 0 && applyState == 2) {
            // 自己申请，已拒绝
            holder.ignoreView.setVisibility(View.GONE);
            holder.agreeView.setVisibility(View.GONE);
            holder.resultView.setVisibility(View.VISIBLE);
            holder.resultView.setText(R.string.yb_ignored);
        }
        // Captured at bind time, because the cursor moves on to other rows after bindView returns.
        final int position = cursor.getPosition();
        // One listener serves both buttons; they share the same position, and the clicked view
        // identifies the action.
        View.OnClickListener theListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onViewItemClick(view, position);
                }
            }
        };
        holder.ignoreView.setOnClickListener(theListener); // 忽略
        holder.agreeView.setOnClickListener(theListener); // 同意

    }

    /**
     * Caches the row's six views so findViewById runs only in newView.
     */
    private class NewFriendViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView contentView;
        TextView ignoreView;
        TextView agreeView;
        TextView resultView;
    }

}
