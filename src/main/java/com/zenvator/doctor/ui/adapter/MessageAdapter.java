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
import com.zenvator.im.bean.ImMessage;
import com.zenvator.im.util.ImMessageUtils;
import com.zenvator.image.BitmapUtils;
import com.zenvator.image.DateUtils;

/**
 * Conversation list row binder over a message cursor. The displayMode set at construction picks
 * which status column, if any, is shown under the preview. Mode 1 uses status_consult, 2 uses
 * status_referral, 3 uses status_consultation and 4 uses apply_type.
 */
public class MessageAdapter extends SimpleCursorAdapter {
	private int senderIndex, imIdIndex, customerIdIndex, imgIndex, addressIndex, nameIndex, remarkIndex;
	private int statusIndex, referralIndex, consultationIndex, lastMessageIndex, mimeTypeIndex, readCountIndex;
	private int statusReferralIndex, statusConsultationIndex;
	private int typeIndex;
	private int channelFromIndex;
	private int bjxhStateIndex,consultIndex,dyfzIndex,jjjzIndex,statusConsultIndex,statusJjjzIndex,statusDyfzIndex;
	private int applyTypeIndex;

	private Context context;
	private UserConfig urlHelper;
	private int displayMode = 4;

	public MessageAdapter(Context context, int displayModeFlag) {
		// The from/to arrays bind nothing, because bindView is overridden without calling super.
		// The layout is what super.newView inflates. The cursor starts null, so the column indexes
		// are only filled in by changeCursor.
		super(context, R.layout.item_msg, null, new String[] { "img", "name", "lastMessage" }, new int[] {
				0,R.id.tv_title, R.id.tv_content }, FLAG_REGISTER_CONTENT_OBSERVER);
		this.context = context;
		this.displayMode = displayModeFlag;
		urlHelper = UserConfig.getInstance();
	}

	/**
	 * The indexes are cached per cursor and must be refreshed after every cursor change. Only
	 * changeCursor re-runs init, since swapCursor is not overridden here.
	 */
	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
		init(cursor);
	}
	
	/**
	 * A null cursor keeps the previous indexes. A column that is missing gets -1, and reading it
	 * in bindView throws.
	 */
	private void init(Cursor cursor) {
		if(cursor == null) return;
		
		bjxhStateIndex = cursor.getColumnIndex("bjxh_state");
		senderIndex = cursor.getColumnIndex("sender");
		imIdIndex = cursor.getColumnIndex("im_id");
		customerIdIndex = cursor.getColumnIndex("customer_id");
		channelFromIndex = cursor.getColumnIndex("channel_from");
		imgIndex = cursor.getColumnIndex("img");
		addressIndex = cursor.getColumnIndex("address");
		nameIndex = cursor.getColumnIndex("name");
		remarkIndex = cursor.getColumnIndex("remark");
		statusIndex = cursor.getColumnIndex("status");
		referralIndex = cursor.getColumnIndex("isReferral");
		consultationIndex = cursor.getColumnIndex("isConsultation");
		consultIndex = cursor.getColumnIndex("isConsult");
		dyfzIndex = cursor.getColumnIndex("isDYFZ");
		jjjzIndex = cursor.getColumnIndex("isJJJZ");
		lastMessageIndex = cursor.getColumnIndex("lastMessage");
		mimeTypeIndex = cursor.getColumnIndex("mime_type");
		readCountIndex = cursor.getColumnIndex("readcount");
		typeIndex = cursor.getColumnIndex("type");
		
		statusReferralIndex = cursor.getColumnIndex("status_referral");
		statusConsultationIndex = cursor.getColumnIndex("status_consultation");
		statusConsultIndex = cursor.getColumnIndex("status_consult");
		statusJjjzIndex = cursor.getColumnIndex("status_jjjz");
		statusDyfzIndex = cursor.getColumnIndex("status_dyfz");
		applyTypeIndex = cursor.getColumnIndex("apply_type");
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = super.newView(context, cursor, parent);
		MessageHolder holder = new MessageHolder();
		holder.avatar = (ImageView) view.findViewById(R.id.iv_img);
		holder.title = (TextView) view.findViewById(R.id.tv_title);
		holder.content = (TextView) view.findViewById(R.id.tv_content);
		holder.remark = (TextView) view.findViewById(R.id.tv_remark);
		holder.date = (TextView) view.findViewById(R.id.tv_date);
		holder.status = (TextView) view.findViewById(R.id.tv_status);
		holder.unreadCount = (TextView) view.findViewById(R.id.tv_unread_count);
		view.setTag(holder);
		AutoLayoutHelper.autoSize(view);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		MessageHolder holder = (MessageHolder) view.getTag();
		int type = cursor.getInt(typeIndex);
		String url = urlHelper.getDownloadUrl(cursor.getString(imgIndex), cursor.getString(customerIdIndex), type);
		// A type of 0 gets the patient placeholder; any other value gets the doctor placeholder.
		int resId = type == 0 ? R.drawable.yb_default_patient : R.drawable.yb_default_doctor;
		BitmapUtils.loadImageWithDefault(holder.avatar, url, resId);
		String name = cursor.getString(nameIndex);
		holder.title.setText(name);

        // An empty count hides the badge. Counts from 1 to 99 show as they are, and larger ones
        // are capped, so 150 shows "99+". Text that is not a number throws NumberFormatException.
        String unreadCountStr = cursor.getString(readCountIndex);
        if (TextUtils.isEmpty(unreadCountStr)) {
            holder.unreadCount.setVisibility(View.GONE);
        } else {
            int unreadCount = Integer.parseInt(unreadCountStr);
            if (unreadCount > 0 && unreadCount <= 99) {
                holder.unreadCount.setVisibility(View.VISIBLE);
                holder.unreadCount.setText(unreadCountStr);
            } else if (unreadCount > 99) {
                holder.unreadCount.setVisibility(View.VISIBLE);
                holder.unreadCount.setText("99+");
            }
        }
		
		
		bindStatus(cursor, holder);
	}

	private String buildPreview(String sender, String mimeType, String lastMessage) {
		boolean isMine = "SELF".equalsIgnoreCase(sender);
		ImMessage im = ImMessageUtils.parseImContent(lastMessage);
		String preview = "";
		if (im != null && im.getContent() != null) {
			preview = im.getContent();
		}

		if ("audio/3gp".equals(mimeType)) {
			preview = "[" + context.getString(R.string.im_voice) + "]";
		} else if ("image/*".equals(mimeType)) {
			preview = "[" + context.getString(R.string.im_photo) + "]";
		} else if ("video/*".equals(mimeType)) {
			preview = "[" + context.getString(R.string.yb_video) + "]";
		} else if ("application/pdf".equals(mimeType) || "application/msword".equals(mimeType)) {
			preview = "[" + context.getString(R.string.yb_document) + "]";
		} else if ("audio/amr".equals(mimeType)) {
			preview = "[" + context.getString(R.string.yb_audio) + "]";
		} else if ("text/arimage".equals(mimeType)) {
			preview = "[" + context.getString(R.string.yb_ar_emoticon) + "]";
		} else if ("application/phone".equals(mimeType)) {
			// Call labels keep the parsed text after them, as in "[label] text". The other media
			// labels replace it.
			preview = "[" + context.getString(R.string.im_voice_call) + "] " + preview;
		} else if ("application/videophone".equals(mimeType)) {
			preview = "[" + context.getString(R.string.im_video_call) + "] " + preview;
		} else if ("application/*".equals(mimeType)) {
			preview = "[" + context.getString(R.string.im_file) + "]";
		} else if ("text/advice".equals(mimeType)) {
			preview = "[" + context.getString(R.string.ad_advice) + "]";
		} else if ("text/card".equals(mimeType)) {
			// Card preview is "to" when sender is "SELF" (any case), otherwise "from", followed by
			// the card owner's name when it can be parsed.
			StringBuilder preCard = new StringBuilder();
			preCard.append(context.getString(isMine ? R.string.card_to : R.string.card_from));
			if (!TextUtils.isEmpty(preview)) {
				String cardUserName = ImMessageUtils.parseUserInfo(preview).getName();
				if (cardUserName != null) {
					preCard.append(cardUserName);
				}
			}
			preview = preCard.toString();
		}
		return preview;
	}
	
	private void bindStatus(Cursor cursor, MessageHolder holder) {
		String sender = cursor.getString(senderIndex);
		String mimeType = cursor.getString(mimeTypeIndex);
		String lastMessage = cursor.getString(lastMessageIndex);

		String preview = buildPreview(sender, mimeType, lastMessage);
		holder.content.setText(preview);
		// Remark and status are reset to hidden on every bind so recycled rows don't keep them.
		// Each mode re-shows only what it fills.
		holder.remark.setVisibility(View.GONE);
		holder.status.setVisibility(View.GONE);
		int applyType = 0;
		switch (displayMode) {
			case 1:
				String channelForm = cursor.getString(channelFromIndex);
				if(!TextUtils.isEmpty(channelForm)) {
					holder.remark.setVisibility(View.VISIBLE);
					holder.remark.setText(context.getString(R.string.from, channelForm));
				}
				String statusConsult = cursor.getString(statusConsultIndex);
				holder.status.setText(statusConsult);
				if(!TextUtils.isEmpty(statusConsult)){
					holder.status.setVisibility(View.VISIBLE);
					// Completion is detected by comparing against the localized string. Completed
					// is shown gray and everything else blue.
					if(context.getString(R.string.sz_complete).equals(statusConsult)){
						holder.status.setBackgroundResource(R.drawable.yb_corner_gray_shap);
					} else {
						holder.status.setBackgroundResource(R.drawable.yb_corner_blue_shap);
					}
				}
                break;
			case 2:
				String statusReferral = cursor.getString(statusReferralIndex);
				holder.status.setText(statusReferral);
				if(!TextUtils.isEmpty(statusReferral)){
					holder.status.setVisibility(View.VISIBLE);
					if(context.getString(R.string.zz_complete).equals(statusReferral)){
						holder.status.setBackgroundResource(R.drawable.yb_corner_gray_shap);
					} else {
						holder.status.setBackgroundResource(R.drawable.yb_corner_blue_shap);
					}
				}
                break;
			case 3:
				String statusConsultation = cursor.getString(statusConsultationIndex);
				holder.status.setText(statusConsultation);
				if(!TextUtils.isEmpty(statusConsultation)){
					holder.status.setVisibility(View.VISIBLE);
					if(context.getString(R.string.hz_complete).equals(statusConsultation)){
						holder.status.setBackgroundResource(R.drawable.yb_corner_gray_shap);
					} else {
						holder.status.setBackgroundResource(R.drawable.yb_corner_blue_shap);
					}
				}
                break;
			// Case 4 falls through into default, which only breaks. A non-zero apply_type replaces
			// the preview with the apply tip.
			case 4:
				applyType = cursor.getInt(applyTypeIndex);
				if(applyType != 0) {
					holder.content.setText(R.string.apply_tip);
				}
			default:
				break;
		}
		
	
		// The date index is looked up on every bind rather than cached. A value of 0 clears the
		// date so a recycled row shows nothing.
		long dateLong = cursor.getLong(cursor.getColumnIndex("date"));
		// 显示最后聊天日期
		if(dateLong != 0) {
			holder.date.setText(DateUtils.formatRelative(dateLong, true));
		} else {
			holder.date.setText("");
		}
		
	}

	private class MessageHolder {
		ImageView avatar;
		TextView title;
		TextView content;
		TextView remark;
		TextView date;
		TextView status;
		TextView unreadCount;
	}

}
