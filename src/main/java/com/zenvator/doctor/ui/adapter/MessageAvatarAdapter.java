package com.zenvator.doctor.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvator.autolayout.utils.AutoLayoutHelper;
import com.zenvator.config.UserConfig;
import com.zenvator.doctor.R;
import com.zenvator.im.bean.ImMessage;
import com.zenvator.im.util.ImMessageUtils;
import com.zenvator.image.BitmapUtils;
import com.zenvator.image.DateUtils;
import com.zenvator.widget.CircleImageView;

/**
 * Conversation list binder with a round avatar. In mode 1 it also replaces the avatar and the
 * title for rows whose bjxh_state is "6", "5" or "3".
 */
public class MessageAvatarAdapter extends SimpleCursorAdapter {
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

	public MessageAvatarAdapter(Context context, int displayModeFlag) {
		// The from/to arrays bind nothing, because bindView is overridden without calling super.
		// Column indexes stay unset until changeCursor receives a cursor.
		super(context, R.layout.item_msg, null, new String[] { "img", "name", "lastMessage" }, new int[] {
				0,R.id.tv_title, R.id.tv_content }, FLAG_REGISTER_CONTENT_OBSERVER);
		this.context = context;
		urlHelper = UserConfig.getInstance();
		this.setMode(displayModeFlag);
	}

	/**
	 * Indexes are cached per cursor and refreshed only here; swapCursor is not overridden.
	 */
	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
		init(cursor);
	}

	/**
	 * This does not notify the list, so rows already on screen keep the old mode until they are
	 * next bound.
	 */
	public void setMode(int displayModeFlag) {
		this.displayMode = displayModeFlag;
	}
	
	/**
	 * A null cursor keeps the previous indexes. Missing columns get -1.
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
		MessageAvatarHolder holder = new MessageAvatarHolder();
		holder.avatar = (CircleImageView) view.findViewById(R.id.iv_img);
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
		MessageAvatarHolder holder = (MessageAvatarHolder) view.getTag();
		// Type is parsed from the column text, so a null or non-numeric value throws. A type of 0
		// picks the patient placeholder.
		int type = Integer.parseInt(cursor.getString(typeIndex));
		cursor.getString(channelFromIndex);
		String bjxhState = cursor.getString(bjxhStateIndex);
		boolean isJJJZ = !TextUtils.isEmpty(bjxhState) && bjxhState.equals("6");
		boolean isDYFZ = !TextUtils.isEmpty(bjxhState) && bjxhState.equals("5");
		boolean isHZ = !TextUtils.isEmpty(bjxhState) && bjxhState.equals("3");
		String url = "";
		// The border is reset on every bind because rows are recycled. Only the normal avatar path
		// turns it back on.
		holder.avatar.setDrawBorder(false);
		int resId = type == 0 ? R.drawable.yb_default_patient : R.drawable.yb_default_doctor;
		// In mode 1 the three bjxh_state values get fixed icons. The URL stays "", so only the
		// default drawable is loaded.
		if(this.displayMode == 1 && isJJJZ) {
			resId = R.drawable.yb_msg_jz;
		} else if(this.displayMode == 1 && isDYFZ) {
			resId = R.drawable.yb_msg_dy;
		} else if(this.displayMode == 1 && isHZ) {
			resId = R.drawable.yb_msg_hz;
		} else  {
			holder.avatar.setDrawBorder(true);
			url = urlHelper.getDownloadUrl(cursor.getString(imgIndex), cursor.getString(customerIdIndex), type);
		}
		BitmapUtils.loadImageWithDefault(holder.avatar, url, resId);
		String name = cursor.getString(nameIndex);
		holder.title.setText(name);
		
		
        // An empty count hides the badge. Counts from 1 to 99 show as they are and larger ones
        // show "99+". Non-numeric text throws.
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

	/**
	 * Starts from the parsed content, or "" if it can't be parsed. MIME types match by exact
	 * string only, so branch order does not matter. Call labels keep the text after them. A card
	 * shows "to" or "from", depending on whether the sender is "SELF", followed by the parsed
	 * name.
	 */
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
			preview = "[" + context.getString(R.string.im_voice_call) + "] " + preview;
		} else if ("application/videophone".equals(mimeType)) {
			preview = "[" + context.getString(R.string.im_video_call) + "] " + preview;
		} else if ("application/*".equals(mimeType)) {
			preview = "[" + context.getString(R.string.im_file) + "]";
		} else if ("text/advice".equals(mimeType)) {
			preview = "[" + context.getString(R.string.ad_advice) + "]";
		} else if ("text/card".equals(mimeType)) {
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
	
	private void bindStatus(Cursor cursor, MessageAvatarHolder holder) {
		String sender = cursor.getString(senderIndex);
		String mimeType = cursor.getString(mimeTypeIndex);
		String lastMessage = cursor.getString(lastMessageIndex);

		String preview = buildPreview(sender, mimeType, lastMessage);
		holder.content.setText(preview);
		// Remark and status start hidden on every bind so recycled rows start clean.
		holder.remark.setVisibility(View.GONE);
		holder.status.setVisibility(View.GONE);
		int applyType = 0;
		switch (displayMode) {
			case 1:
				String channelForm = "";
				String bjxhState = cursor.getString(bjxhStateIndex);
				boolean isJJJZ = !TextUtils.isEmpty(bjxhState) && bjxhState.equals("6");
				boolean isDYFZ = !TextUtils.isEmpty(bjxhState) && bjxhState.equals("5");
				boolean isHZ = !TextUtils.isEmpty(bjxhState) && bjxhState.equals("3");
				// For these three states the title is replaced and status stays hidden. The status
				// text below is still set.
				if(isJJJZ) {
					holder.title.setText(R.string.msg_jz);
				} else if(isDYFZ) {
					holder.title.setText(R.string.msg_dy);
				} else if(isHZ) {
					holder.title.setText(R.string.hz_consult);
				} else {
					// Here status is made visible even if its text is empty. The name is only
					// shortened when there is a channel, for example "ABCDEFGH" becomes
					// "ABCDEF...". A null name throws.
					holder.status.setVisibility(View.VISIBLE);
					holder.remark.setVisibility(View.VISIBLE);
					channelForm = cursor.getString(channelFromIndex);
					if(TextUtils.isEmpty(channelForm)) {
						holder.remark.setText("");
					} else {
						String name = cursor.getString(nameIndex);
						if(name.length() > 6) {
							name = name.substring(0, 6) + "...";
						}
						holder.title.setText(name);
						holder.remark.setText(context.getString(R.string.from, channelForm));
					}
				}

				String statusConsult = cursor.getString(statusConsultIndex);
				holder.status.setText(statusConsult);
				if(!TextUtils.isEmpty(statusConsult)){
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
			// the preview text.
			case 4:
				applyType = cursor.getInt(applyTypeIndex);
				if(applyType != 0) {
					holder.content.setText(R.string.apply_tip);
				}
			default:
				break;
		}
		
	
		// The date index is looked up per bind. A value of 0 clears the text for recycled rows.
		long dateLong = cursor.getLong(cursor.getColumnIndex("date"));
		// 显示最后聊天日期
		if(dateLong != 0) {
			holder.date.setText(DateUtils.formatRelative(dateLong, true));
		} else {
			holder.date.setText("");
		}
		
	}

	private class MessageAvatarHolder {
		CircleImageView avatar;
		TextView title;
		TextView content;
		TextView remark;
		TextView date;
		TextView status;
		TextView unreadCount;
	}

}
