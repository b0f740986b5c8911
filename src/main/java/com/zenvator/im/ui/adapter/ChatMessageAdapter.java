/*
 * Renders a chat conversation from a database cursor, one row per message, as sent or received
 * bubbles whose inner content depends on the row's MIME type. getItemViewType and chooseLayout map
 * the same MIME strings to a view type and an inner layout, and newView inflates that pair once
 * and caches its child views in two holders stored as view tags. bindView reads those holders back
 * and fills them from the current row, with different handling for voice, image, video, call,
 * advice, card, prompt and plain text. setChatPeer supplies the two avatar bitmaps that bindView
 * shows. Image and avatar loads that finish later call notifyDataSetChanged so rows are bound
 * again.
 */
package com.zenvator.im.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.request.transition.Transition;
import com.zenvator.autolayout.utils.AutoLayoutHelper;
import com.zenvator.config.UserConfig;
import com.zenvator.doctor.R;
import com.zenvator.im.bean.CardBean;
import com.zenvator.im.bean.ChatMessage;
import com.zenvator.im.bean.ImMessage;
import com.zenvator.im.util.ImMessageUtils;
import com.zenvator.im.util.VoiceRecorder;
import com.zenvator.image.BitmapUtils;
import com.zenvator.image.DateUtils;
import com.zenvator.image.ValueHelper;

public class ChatMessageAdapter extends CursorAdapter {
	/**
	 * Title strings for advice messages, indexed by the message's rType. Indices 0 and 1 share a
	 * string, as do 4 and 5. For example, rType "3" selects the hz suggestion.
	 */
	private static final int[] suggestTextIds = { R.string.complete_consult_zx_suggest,
			R.string.complete_consult_zx_suggest, R.string.complete_consult_zz_suggest,
			R.string.complete_consult_hz_suggest, R.string.complete_consult_collect_suggest,
			R.string.complete_consult_collect_suggest };
	// Only accept phone number matches containing at least 8 digits
	private Linkify.MatchFilter phoneMatchFilter = new Linkify.MatchFilter() {
		@Override
		public final boolean acceptMatch(CharSequence s, int start, int end) {
			// Counts digits only, so separators such as dashes and spaces are ignored. "555-1234"
			// has 7 digits and is rejected, while "010-12345678" is accepted once the eighth digit
			// is reached.
			int count = 0;
			for (; start < end; start++) {
				if (Character.isDigit(s.charAt(start))) {
					count++;
					if (count >= 8) {
						return true;
					}
				}
			}
			return false;
		}
	};
	private LayoutInflater inflater;
	private VoiceRecorder voicePlayer;
	/**
	 * Used only to build avatar download URLs for the peers and for card contacts.
	 */
	private UserConfig avatarUrls;
	/**
	 * Both avatars stay null until setChatPeer runs, so rows bound before that show no avatar
	 * image.
	 */
	private Bitmap doctorAvatar;
	private Bitmap patientAvatar;
	private int peerType;

	private Context context;

	public ChatMessageAdapter(Context context, Cursor c) {
		super(context, c);
		this.context = context;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		voicePlayer = VoiceRecorder.getInstance();
		avatarUrls = UserConfig.getInstance();
	}

	@Override
	public Object getItem(int position) {
		// Returns the adapter's shared cursor after moving it to the given row, not a copy of the
		// row.
		return getCursor(position);
	}

	/**
	 * Passed only for the last row's image or video thumbnail. When that load completes, the whole
	 * list is bound again.
	 */
	private BitmapUtils.BitmapCallback imageLoadListener = new BitmapUtils.BitmapCallback() {

		@Override
		public void onLoaded(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
			notifyDataSetChanged();
		}
	};

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The root tag holds the outer ViewHolder and the child layout's tag holds the content
		// holder. Both are set in newView, so any view passed here must have come from newView.
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		ViewHolder.ContentViewHolder holder = (ViewHolder.ContentViewHolder) viewHolder.childLayout.getTag();

		ChatMessage chatMessage = new ChatMessage(cursor);
		// The position is captured before the cursor is moved below, so the click listeners report
		// this row's own index. setOnIMItemClickListener must have been called before a row can be
		// tapped.
		final int position = cursor.getPosition();
		final View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				itemClickListener.onItemClick(v, position);
			}
		};
		viewHolder.childLayout.setOnClickListener(listener);
		viewHolder.childLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return itemClickListener.onItemLongClick(v, position);
			}
		});
		long date = chatMessage.getDate();
		String body = chatMessage.getBody();
		String bodyContent = chatMessage.getBodyContent();
		String mimeType = chatMessage.getMimeType();
		ImMessage imMessage = ImMessageUtils.parseImContent(body);
		String oPath = chatMessage.getOPath();
		String tPath = chatMessage.getTPath();
		int msgType = chatMessage.getType();
		int fileStatus = chatMessage.getFileStatus();

		viewHolder.dateView.setText(DateUtils.formatRelative(date, false));
		viewHolder.dateView.setVisibility(View.VISIBLE);
		boolean notFirst = !cursor.isFirst();
		// The first row always shows its date because there is no earlier row to compare with.
		if (notFirst) {
			// Hide the date when the previous message is less than 3 minutes older
			cursor.moveToPrevious();
			long pre = cursor.getLong(cursor.getColumnIndex("date"));
			long vv = date - pre;
			if (vv < 180000L) {
				viewHolder.dateView.setVisibility(View.GONE);
			}
			cursor.moveToNext();
		}
		boolean isOutgoing = chatMessage.isOutgoing();
		if (isOutgoing) {
			viewHolder.sendFailedView.setOnClickListener(listener);
			viewHolder.avatarView.setImageBitmap(doctorAvatar);
			// Message type 6 shows the progress bar and type 5 shows the failed-send icon, which
			// reuses the row's click listener. Any other type hides both.
			if (msgType == 6) {
				viewHolder.progressBar.setVisibility(View.VISIBLE);
				viewHolder.sendFailedView.setVisibility(View.GONE);
			} else if (msgType == 5) {
				viewHolder.progressBar.setVisibility(View.GONE);
				viewHolder.sendFailedView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.progressBar.setVisibility(View.GONE);
				viewHolder.sendFailedView.setVisibility(View.GONE);
			}
		} else {
			viewHolder.avatarView.setImageBitmap(patientAvatar);
		}
		viewHolder.avatarView.setVisibility(View.VISIBLE);

		if (mimeType.equals("audio/3gp")) {
			int res;
			// The animated drawable is used only when the player reports state 2 and its current
			// path equals this message's original file path. Otherwise the static frame is shown,
			// which also stops a recycled row from continuing another row's animation.
			if (voicePlayer.getState() == 2
					&& voicePlayer.getCurrentPath().equals(chatMessage.getOPath())) {
				res = isOutgoing ? R.drawable.im_voice_playing_send_animation
						: R.drawable.im_voice_playing_receive_animation;
				holder.imageView.setImageResource(res);
				// The cast requires both animation resources to be AnimationDrawable resources.
				AnimationDrawable anim = (AnimationDrawable) holder.imageView.getDrawable();
				if (!anim.isRunning()) {
					anim.start();
				}
			} else {
				res = isOutgoing ? R.drawable.im_voice_playing_send3 : R.drawable.im_voice_playing_receive3;
				holder.imageView.setImageResource(res);
			}
			if (!isOutgoing) {
				// Only received voice messages use the red dot. It stays visible until the row's
				// voice-played flag equals 1.
				viewHolder.redPointView.setVisibility(chatMessage.getVoiceIsPlay() == 1 ? View.GONE : View.VISIBLE);
			}
			// The duration is shown with a trailing quote mark, so a value of 12 shows as 12".
			holder.textView.setText(imMessage.getTimes() + "\"");
		} else if (mimeType.equals("image/*")) {
			// The thumbnail path is tried before the original path. If neither path exists, file
			// status 4 shows the failure image and any other status shows the placeholder. Both
			// loads request a 320 by 320 image.
			boolean last = position == cursor.getCount() - 1;
			if (!TextUtils.isEmpty(tPath)) {
				BitmapUtils.loadImageWithCallback(holder.imageView, "file://" + tPath, R.drawable.yb_default_img,
						R.drawable.im_image_receive_failed, 320, 320, last ? imageLoadListener : null);
			} else if (!TextUtils.isEmpty(oPath)) {
				BitmapUtils.loadImageWithCallback(holder.imageView, "file://" + oPath, R.drawable.yb_default_img,
						R.drawable.im_image_receive_failed, 320, 320, last ? imageLoadListener : null);
			} else {
				if (fileStatus == 4) {
					holder.imageView.setImageResource(R.drawable.im_image_receive_failed);
				} else {
					holder.imageView.setImageResource(R.drawable.yb_default_img);
				}
			}
		} else if (mimeType.equals("video/*")) {
			boolean last = position == cursor.getCount() - 1;
			if (!TextUtils.isEmpty(tPath)) {
				BitmapUtils.loadImageWithCallback(holder.imageView, "file://" + tPath, R.drawable.yb_default_video,
						R.drawable.im_video_receive_failed, 320, 320, last ? imageLoadListener : null);
			} else if (!TextUtils.isEmpty(oPath)) {
				// Without a thumbnail path, the frame is taken directly from the original video
				// file and its corners are rounded with a radius of 20 before it is shown.
				Bitmap bitmap = BitmapUtils.getVideoThumbnail2(context, oPath, 1);
				holder.imageView.setImageBitmap(BitmapUtils.roundCorners(bitmap, 20.0F));
			} else {
				if (fileStatus == 4) {
					holder.imageView.setImageResource(R.drawable.im_video_receive_failed);
				} else {
					holder.imageView.setImageResource(R.drawable.yb_default_video);
				}
			}
		} else if ("application/videophone".equals(mimeType)) {
			holder.textView.setText(bodyContent);
			// The call outcome text is compared with the localized "other side cancelled" string.
			// A match turns the text red and swaps in the red icon. The else branch resets both
			// the color and the icon, so recycled rows do not keep the red styling.
			if (!TextUtils.isEmpty(bodyContent)
					&& bodyContent.equals(this.context.getString(R.string.im_call_other_cancel))) {
				holder.textView.setTextColor(Color.RED);
				holder.imageView.setImageResource(R.drawable.im_msg_video_phone_red);
			} else {
				holder.textView.setTextColor(Color.BLACK);
				holder.imageView.setImageResource(R.drawable.im_msg_video_phone);
			}
		} else if ("application/phone".equals(mimeType)) {
			holder.textView.setText(bodyContent);
			if (!TextUtils.isEmpty(bodyContent)
					&& bodyContent.equals(this.context.getString(R.string.im_call_other_cancel))) {
				holder.textView.setTextColor(Color.RED);
				holder.imageView.setImageResource(R.drawable.im_msg_phone_red);
			} else {
				holder.textView.setTextColor(Color.BLACK);
				holder.imageView.setImageResource(R.drawable.im_msg_phone);
			}
		} else if ("text/advice".equals(mimeType)) {
			holder.adviceContentView.setText(bodyContent);
			holder.adviceDateView.setText(DateUtils.formatDateTime(date));
			// A missing, non-numeric or out-of-range rType falls back to index 0. For example,
			// "abc" and "9" both pick the first title. Advice rows also hide the avatar.
			String rType = imMessage.getrType();
			if (TextUtils.isEmpty(rType)) {
				rType = "0";
			}
			int suggestIndex;
			try {
				suggestIndex = Integer.parseInt(rType.trim());
			} catch (NumberFormatException e) {
				suggestIndex = 0;
			}
			if (suggestIndex < 0 || suggestIndex >= suggestTextIds.length) {
				suggestIndex = 0;
			}
			holder.adviceTitleView.setText(suggestTextIds[suggestIndex]);
			viewHolder.avatarView.setVisibility(View.GONE);
		} else if ("text/card".equals(mimeType)) {
			CardBean userCard = ImMessageUtils.parseUserInfo(bodyContent);
			if (userCard == null) {
				// When the card body cannot be parsed, binding stops here and the card views are
				// left unchanged.
				return;
			}
			holder.recommendLabel.setText(R.string.card_title);
			holder.recommendName.setText(userCard.getName());
			holder.recommendTitle.setText(userCard.getTitle());
			holder.recommendRoom.setText(userCard.getTroom());
			holder.recommendHospital.setText(userCard.getHospital());
			holder.recommendGoodAt.setText(userCard.getGoodAt());
			String cardType = userCard.getType();
			// An empty card type is treated as "1". That value is passed to the URL builder as an
			// integer, with 0 if parsing fails. Type "1" gets the doctor placeholder, and every
			// other type gets the patient placeholder.
			if (TextUtils.isEmpty(cardType)) {
				cardType = "1";
			}
			String avatarUrl = avatarUrls.getDownloadUrl(userCard.getAvator(), userCard.getUid(),
					ValueHelper.parseIntOrDefault(cardType, 0));
			int default_avatar = cardType.equals("1") ? R.drawable.yb_default_doctor
					: R.drawable.yb_default_patient;
			BitmapUtils.loadImageWithDefault(holder.recommendHead, avatarUrl, default_avatar);
		} else if ("text/prompt".equals(mimeType)) {
			viewHolder.promptView.setText(bodyContent);
			viewHolder.avatarView.setVisibility(View.GONE);
		} else if ("text/plain".equals(mimeType)) {
			holder.textView.setText(bodyContent);
			// Only phone-number matches are linked, using the tel: scheme. Matches with fewer than
			// 8 digits are rejected by phoneMatchFilter.
			Linkify.addLinks(holder.textView, Patterns.PHONE, "tel:", phoneMatchFilter,
					Linkify.sPhoneNumberTransformFilter);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		ChatMessage chatMessage = new ChatMessage(cursor);
		// The outer bubble depends only on direction, and the inner content layout comes from
		// chooseLayout, which also sets the child layout's background. A recycled view therefore
		// always matches its row, because getItemViewType separates both direction and MIME group.
		ViewGroup view = (ViewGroup) inflater.inflate(
				chatMessage.isOutgoing() ? R.layout.im_msg_send : R.layout.im_msg_receive, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.dateView = (TextView) view.findViewById(R.id.date_view);
		holder.promptView = (TextView) view.findViewById(R.id.prompt_view);
		holder.msgBlock = (LinearLayout) view.findViewById(R.id.msg_block);
		holder.avatarView = (ImageView) view.findViewById(R.id.avatar_view);
		holder.redPointView = (ImageView) view.findViewById(R.id.red_point_view);
		holder.progressBar = (ProgressBar) view.findViewById(R.id.prograssbar);
		holder.sendFailedView = (ImageView) view.findViewById(R.id.send_failed_view);
		holder.childLayout = (LinearLayout) view.findViewById(R.id.child_layout);
		View tmp = inflater.inflate(chooseLayout(holder.childLayout, chatMessage), view, false);
		AutoLayoutHelper.autoSize(tmp);
		holder.childLayout.addView(tmp);

		ViewHolder.ContentViewHolder childHolder = new ViewHolder.ContentViewHolder();
		// Every content field is looked up whatever layout was inflated. Fields whose id is absent
		// from that layout are null, so bindView touches only the fields used by its MIME branch.
		childHolder.textView = (TextView) tmp.findViewById(R.id.text_view);
		childHolder.imageView = (ImageView) tmp.findViewById(R.id.image_view);
		childHolder.adviceTitleView = (TextView) tmp.findViewById(R.id.advice_title_view);
		childHolder.adviceContentView = (TextView) tmp.findViewById(R.id.advice_content_view);
		childHolder.adviceTipView = (TextView) tmp.findViewById(R.id.advice_tip_view);
		childHolder.adviceDateView = (TextView) tmp.findViewById(R.id.advice_date_view);
		childHolder.recommendLabel = (TextView) tmp.findViewById(R.id.recommend_label);
		childHolder.recommendHead = (ImageView) tmp.findViewById(R.id.recommend_head);
		childHolder.recommendName = (TextView) tmp.findViewById(R.id.recommend_name);
		childHolder.recommendTitle = (TextView) tmp.findViewById(R.id.recommend_title);
		childHolder.recommendRoom = (TextView) tmp.findViewById(R.id.recommend_room);
		childHolder.recommendHospital = (TextView) tmp.findViewById(R.id.recommend_hospital);
		childHolder.recommendGoodAt = (TextView) tmp.findViewById(R.id.recommend_goodat);

		// Prompt rows show only the prompt text and hide the whole message block. This is fixed at
		// creation, which works because prompts have their own view types.
		if (chatMessage.getMimeType().equals("text/prompt")) {
			holder.promptView.setVisibility(View.VISIBLE);
			holder.msgBlock.setVisibility(View.GONE);
		} else {
			holder.promptView.setVisibility(View.GONE);
			holder.msgBlock.setVisibility(View.VISIBLE);
		}

		holder.childLayout.setTag(childHolder);
		view.setTag(holder);
		AutoLayoutHelper.autoSize(view);
		return view;
	}

	@Override
	public int getViewTypeCount() {
		// even: received, odd: sent
		// 0, 1:text
		// 2, 3:card
		// 4, 5:text/advice
		// 6, 7:video
		// 8, 9:audio/3gp
		// 10, 11:image
		// 12, 13:videophone
		// 14, 15:phone
		// 16, 17:prompt
		return 18;
	}

	@Override
	public int getItemViewType(int position) {
		// This moves the shared cursor to the requested row before reading it.
		Cursor cursor = getCursor(position);
		ChatMessage chatMessage = new ChatMessage(cursor);
		String mimeType = chatMessage.getMimeType();
		// Any MIME type that is not listed, including text/plain, gets base type 0. Outgoing rows
		// add 1, so an outgoing image is 10 + 1 = 11 and an incoming card is 2.
		int type = 0;
		if (!mimeType.equals("text/plain")) {
			if (mimeType.equals("text/card")) {
				type = 2;
			} else if (mimeType.equals("text/advice")) {
				type = 4;
			} else if (mimeType.equals("video/*")) {
				type = 6;
			} else if (mimeType.equals("audio/3gp")) {
				type = 8;
			} else if (mimeType.equals("image/*")) {
				type = 10;
			} else if (mimeType.equals("application/videophone")) {
				type = 12;
			} else if (mimeType.equals("application/phone")) {
				type = 14;
			} else if (mimeType.equals("text/prompt")) {
				type = 16;
			}
		}

		return chatMessage.isOutgoing() ? type + 1 : type;
	}

	public Cursor getCursor(int position) {
		return (Cursor) super.getItem(position);
	}

	/**
	 * Returns the content layout for a message and, as a side effect, sets the bubble background
	 * on the given parent. Unknown MIME types fall back to the plain text layout, in line with
	 * getItemViewType's default of 0.
	 */
	public int chooseLayout(View parent, ChatMessage chatMessage) {
		String mimeType = chatMessage.getMimeType();
		boolean isOutgoing = chatMessage.isOutgoing();
		if (isOutgoing) {
			parent.setBackgroundResource(R.drawable.im_msg_content_send_view);
		} else {
			parent.setBackgroundResource(R.drawable.im_msg_content_receive_view);
		}
		int layout = R.layout.im_msg_text;
		if (!mimeType.equals("text/plain")) {
			if (mimeType.equals("text/card")) {
				if (isOutgoing) {
					// Outgoing cards use a white send background, while advice rows get no bubble
					// background at all.
					parent.setBackgroundResource(R.drawable.im_msg_content_send_view_white);
				}
				layout = R.layout.im_msg_card;
			} else if (mimeType.equals("text/advice")) {
				parent.setBackground(null);
				layout = R.layout.im_msg_report;
			} else if (mimeType.equals("video/*")) {
				layout = R.layout.im_msg_list_item_video;
			} else if (mimeType.equals("image/*")) {
				layout = R.layout.im_msg_image;
			} else if (mimeType.equals("audio/3gp") || mimeType.equals("application/videophone")
					|| mimeType.equals("application/phone")) {
				layout = isOutgoing ? R.layout.im_msg_text_with_image_send : R.layout.im_msg_text_with_image_receive;
			}
		}
		return layout;
	}

	/**
	 * Sets the avatars used by bindView. Each avatar starts as its local placeholder bitmap, so
	 * rows can draw right away. When the loader delivers the remote image, that image replaces the
	 * placeholder and the list is bound again.
	 */
	public void setChatPeer(int peerType, String doctorId, String doctorAvatarPath, String patientId,
			String patientAvatarPath) {
		this.peerType = peerType;
		this.doctorAvatar = BitmapFactory.decodeResource(context.getResources(), R.drawable.yb_default_doctor);
		// The doctor URL is always built with type 1, while the patient URL uses peerType.
		// peerType 0 also selects the patient placeholder, and any other value selects the doctor
		// placeholder.
		String avatarUrl = avatarUrls.getDownloadUrl(doctorAvatarPath, doctorId, 1);
		BitmapUtils.loadBitmapWithCallback(context, avatarUrl, R.drawable.yb_default_doctor,
				new BitmapUtils.BitmapCallback() {
					@Override
					public void onLoaded(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
						doctorAvatar = resource;
						notifyDataSetChanged();
					}
				});
		int default_avatar = (this.peerType == 0) ? R.drawable.yb_default_patient
				: R.drawable.yb_default_doctor;
		this.patientAvatar = BitmapFactory.decodeResource(context.getResources(), default_avatar);
		avatarUrl = avatarUrls.getDownloadUrl(patientAvatarPath, patientId, this.peerType);
		BitmapUtils.loadBitmapWithCallback(context, avatarUrl, default_avatar, new BitmapUtils.BitmapCallback() {
			@Override
			public void onLoaded(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
				patientAvatar = resource;
				notifyDataSetChanged();
			}
		});
		// This rebinds immediately so that visible rows pick up the placeholder bitmaps before the
		// remote loads finish.
		notifyDataSetChanged();
	}

	private ItemClickListener itemClickListener;

	public void setOnIMItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * Receives taps and long presses on a message bubble, and taps on the failed-send icon, along
	 * with the row position captured in bindView. The long-press return value is passed back to
	 * the view as the handled flag.
	 */
	public interface ItemClickListener {
		public void onItemClick(View v, int position);

		public boolean onItemLongClick(View v, int position);
	}

	/**
	 * Views shared by both bubble layouts, stored as the root view's tag. Its fields are assigned
	 * once in newView and read in every bindView.
	 */
	public static final class ViewHolder {
		LinearLayout childLayout;
		ImageView avatarView;
		ProgressBar progressBar;
		ImageView sendFailedView;
		ImageView redPointView;
		TextView dateView;
		TextView promptView;
		LinearLayout msgBlock;

		/**
		 * Content views for the inner layout, stored as the child layout's tag. Only the fields
		 * present in the inflated content layout are non-null.
		 */
		public static final class ContentViewHolder {
			TextView textView;
			ImageView imageView;
			TextView adviceTitleView;
			TextView adviceContentView;
			TextView adviceTipView;
			TextView adviceDateView;
			TextView recommendLabel;
			ImageView recommendHead;
			TextView recommendName;
			TextView recommendTitle;
			TextView recommendRoom;
			TextView recommendHospital;
			TextView recommendGoodAt;
		}
	}

}
