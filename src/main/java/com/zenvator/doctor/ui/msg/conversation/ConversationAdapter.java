package com.zenvator.doctor.ui.msg.conversation;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvator.autolayout.utils.AutoLayoutHelper;
import com.zenvator.config.UserConfig;
import com.zenvator.doctor.R;
import com.zenvator.image.BitmapUtils;
import com.zenvator.image.DateUtils;
import com.zenvator.im.bean.CardBean;
import com.zenvator.im.bean.ImMessage;
import com.zenvator.im.util.ImMessageUtils;
import com.zenvator.widget.CircleImageView;

/**
 * 对话列表适配器
 */
public class ConversationAdapter extends SimpleCursorAdapter {

    private int dateIndex;
    private int msgIdIndex;
    private int descIndex;
    private int bizTypeIndex;
    private int titleIndex;
    private int readCountIndex;
    private int imIdIndex;
    private int customerIdIndex;
    private int imgIndex;
    private int senderIndex;
    private int mimeTypeIndex;
    private UserConfig helper;
    private Context context;

    public ConversationAdapter(Context context) {
        super(context, R.layout.item_msg, null, new String[] { "msg_desc", "msg_title" },
                new int[] { R.id.tv_content, R.id.tv_title }, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        this.context = context;
        helper = UserConfig.getInstance();
    }

    @Override
    public void changeCursor(Cursor c) {
        super.changeCursor(c);
        bindColumnIndexes(c);
    }

    private void bindColumnIndexes(Cursor cursor) {
        if (cursor == null) {
            return;
        }

        dateIndex = cursor.getColumnIndex("date");
        msgIdIndex = cursor.getColumnIndex("msg_id");
        descIndex = cursor.getColumnIndex("msg_desc");
        bizTypeIndex = cursor.getColumnIndex("msg_biz_type");
        titleIndex = cursor.getColumnIndex("msg_title");
        readCountIndex = cursor.getColumnIndex("readcount");
        imIdIndex = cursor.getColumnIndex("im_id");
        customerIdIndex = cursor.getColumnIndex("customer_id");
        imgIndex = cursor.getColumnIndex("img");
        senderIndex = cursor.getColumnIndex("sender");
        mimeTypeIndex = cursor.getColumnIndex("mime_type");
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        ConversationHolder holder = new ConversationHolder();
        holder.avatar = (CircleImageView) view.findViewById(R.id.iv_img);
        holder.unreadCount = (TextView) view.findViewById(R.id.tv_unread_count);
        holder.unreadPoint = (TextView) view.findViewById(R.id.tv_unread_point);
        holder.title = (TextView) view.findViewById(R.id.tv_title);
        holder.date = (TextView) view.findViewById(R.id.tv_date);
        holder.content = (TextView) view.findViewById(R.id.tv_content);
        view.setTag(holder);
        AutoLayoutHelper.autoSize(view);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ConversationHolder holder = (ConversationHolder) view.getTag();
        holder.content.setText(cursor.getString(descIndex));
        String sDate = cursor.getString(dateIndex);
        if (TextUtils.isEmpty(sDate)) {
            holder.date.setText("");
        } else {
            holder.date.setText(DateUtils.formatRelative(Long.parseLong(sDate), true));
        }

        int bizType = cursor.getInt(bizTypeIndex);
        // 头像的url
        String url = "";

        // 名称
        holder.title.setText(helper.getStringRes(bizType));
        switch (bizType) {
        // 会话标题、内容预览和头像都取自消息记录
        case 0:
            holder.title.setText(cursor.getString(titleIndex));
            holder.content.setText(buildPreview(cursor));
            url = helper.getDownloadUrl(cursor.getString(imgIndex), cursor.getString(customerIdIndex), 0);
            break;
        case 9:
        case 10:
            holder.content.setText(buildPreview(cursor));
            break;
        default:
            break;
        }
        BitmapUtils.loadImageWithDefault(holder.avatar, url, helper.getIntRes(bizType));
        holder.avatar.setDrawBorder(!TextUtils.isEmpty(url));

        int unreadCount = cursor.getInt(readCountIndex);
        switch (bizType) {
        // 未读消息数
        case 0:
        case 9:
        case 10:
            holder.unreadPoint.setVisibility(View.GONE);
            if (unreadCount == 0) {
                holder.unreadCount.setVisibility(View.GONE);
            } else if (unreadCount > 0 && unreadCount <= 99) {
                holder.unreadCount.setVisibility(View.VISIBLE);
                holder.unreadCount.setText(unreadCount + "");
            } else if (99 < unreadCount) {
                holder.unreadCount.setVisibility(View.VISIBLE);
                holder.unreadCount.setText("99+");
            }
            break;
        default:
            // 未读消息显示小圆点
            holder.unreadCount.setVisibility(View.GONE);
            if (unreadCount == 0) {
                holder.unreadPoint.setVisibility(View.GONE);
            } else {
                holder.unreadPoint.setVisibility(View.VISIBLE);
            }
            break;
        }
    }

    /**
     * 创建内容预览
     */
    private String buildPreview(Cursor cursor) {
        boolean isSelf = "SELF".equalsIgnoreCase(cursor.getString(senderIndex));
        String mimeType = cursor.getString(mimeTypeIndex);
        String content = cursor.getString(descIndex);
        ImMessage imMessage = ImMessageUtils.parseImContent(content);
        if (imMessage != null) {
            content = imMessage.getContent();
        } else {
            content = "";
        }
        if (TextUtils.isEmpty(content)) {
            content = "";
        }
        if ("audio/3gp".equals(mimeType)) {
            // 语音消息
            content = "[" + context.getString(R.string.im_voice) + "]";
        } else if ("image/*".equals(mimeType)) {
            // 照片消息
            content = "[" + context.getString(R.string.im_photo) + "]";

        } else if ("video/*".equals(mimeType)) {
            // 视频
            content = "[" + context.getString(R.string.yb_video) + "]";

        } else if ("application/pdf".equals(mimeType) || "application/msword".equals(mimeType)) {
            // 文档显示
            content = "[" + context.getString(R.string.yb_document) + "]";

        } else if ("audio/amr".equals(mimeType)) {
            // 音频消息
            content = "[" + context.getString(R.string.yb_audio) + "]";

        } else if ("text/arimage".equals(mimeType)) {
            // ar表情
            content = "[" + context.getString(R.string.yb_ar_emoticon) + "]";

        } else if ("application/phone".equals(mimeType)) {
            // 音频通话
            content = "[" + context.getString(R.string.im_voice_call) + "] " + content;

        } else if ("application/videophone".equals(mimeType)) {
            // 视频通话
            content = "[" + context.getString(R.string.im_video_call) + "] " + content;

        } else if ("application/*".equals(mimeType)) {
            // 文件消息
            content = "[" + context.getString(R.string.im_file) + "]";

        } else if ("text/advice".equals(mimeType)) {
            content = "[" + context.getString(R.string.ad_advice) + "]";
        } else if ("text/card".equals(mimeType)) {
            // 名片
            String name = "";
            if (!TextUtils.isEmpty(content)) {
                CardBean cardBean = ImMessageUtils.parseUserInfo(content);
                if (cardBean != null) {
                    name = cardBean.getName();
                }
            }
            content = context.getString(isSelf ? R.string.card_to : R.string.card_from) + name;
        }
        return content;
    }

    private class ConversationHolder {
        /** 头像 */
        CircleImageView avatar;
        TextView title;
        TextView date;
        TextView content;
        /** 未读信息数目 */
        TextView unreadCount;
        /** 未读消息小圆点 */
        TextView unreadPoint;
    }
}
