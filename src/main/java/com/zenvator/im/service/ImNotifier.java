/*
 * Posts and clears status-bar notifications for an instant-messaging client, all under the tag
 * "im_notify": one ongoing-call notification, one missed-call summary and one notification per
 * contact for new messages. Per-contact counts in two maps, plus the order in which contacts were
 * first notified, decide both the text shown and each message notification's id. Each show method
 * builds a tap intent, posts through a lazily created builder, and skips posting for the chat last
 * passed to setViewing. A background HandlerThread clears a flag three seconds after a message
 * post, so only the first message post in each window cancels and re-posts.
 */
package com.zenvator.im.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat.Builder;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import com.zenvator.doctor.R;
import com.zenvator.doctor.message2.MessageContract;
import com.zenvator.doctor.ui.login.YibaoStartActivity;
import com.zenvator.image.Logger;
import com.zenvator.im.bean.CallInfo;
import com.zenvator.im.bean.ChatMessage;
import com.zenvator.im.bean.ImMessage;
import com.zenvator.im.util.ImMessageUtils;
import com.zenvator.im.util.ImMsgUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ImNotifier {
    private static final int NOTIFICATION_ID_CALL = 0;
    private static final int NOTIFICATION_ID_MISSED_CALL = 1;
    private static final int NOTIFICATION_ID_NEW_MESSAGE = 2;
    private Context context;
    /**
     * Missed calls per sender imid; the missed-call text shows the sum over all senders, not just
     * the latest one.
     */
    private HashMap<String, Integer> missedCallCounts = new HashMap<>();
    /**
     * New-message count per contact imid; a key here means that contact has a live message
     * notification whose id comes from notifiedImids.
     */
    private HashMap<String, Integer> messageCounts = new HashMap<>();
    /**
     * Contacts in the order they were first notified; a contact's index here is added to
     * NOTIFICATION_ID_NEW_MESSAGE to give its notification id, so the first contact gets 2 and the
     * second 3.
     */
    private ArrayList<String> notifiedImids = new ArrayList<>();
    private NotificationManager notificationManager;
    private Builder callBuilder;
    private Builder missedCallBuilder;
    private Builder messageBuilder;
    /**
     * True from a message post until the handler clears it three seconds later; it is cleared on
     * the handler thread, not the caller's.
     */
    private boolean resetScheduled = false;
    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * Starts empty, so isViewing is false until setViewing names a contact.
     */
    private String viewingImid = "";
    private int viewingState;

    public ImNotifier(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The maps are still empty here, so this cancels only ids 2 and 1 and then the call id 0,
        // removing any notification left under those ids.
        clearAllNotifications();
        cancelCallNotification();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        // The thread's looper serves only NotificationResetHandler, so the delayed flag reset runs
        // off the caller's thread.
        handlerThread = new HandlerThread("handerThread");
        handlerThread.start();
        handler = new NotificationResetHandler(handlerThread.getLooper());
    }

    /**
     * A chat counts as open only when both the contact imid and the state match; the same contact
     * in another state still gets notifications.
     */
    public boolean isViewing(ChatMessage message) {
        return message.getContactImid().equals(viewingImid) && message.getBjxhState() == viewingState;
    }

    public void setViewing(String viewingImid, int state) {
        // The count and notification cleared here belong to the chat being left, read before the
        // fields change; notifiedImids keeps the contact, so its id index stays the same.
        if (messageCounts.containsKey(this.viewingImid)) {
            messageCounts.remove(this.viewingImid);
            notificationManager.cancel("im_notify",
                    NOTIFICATION_ID_NEW_MESSAGE + notifiedImids.indexOf(this.viewingImid));
        }
        Logger.logInfo("IM-Notifications", "==zw==set===viewingImid="+viewingImid);
        this.viewingImid = viewingImid;
        this.viewingState = state;
    }

    /*Ongoing Call notification*/
    public void showCallNotification(CallInfo callInfo, boolean isHome) {
        Logger.logInfo("IM-Notifications", "zw====showNotificationForCall info=" + callInfo.toString());
        // The builder is created once and reused, so the icon and ongoing flag set here persist
        // and each call only refreshes ticker, time, text and intent.
        if (callBuilder == null) {
            callBuilder = new Builder(context);
            callBuilder.setSmallIcon(R.drawable.icon_notification);
            callBuilder.setOngoing(true);
        }

        CharSequence contentText = context.getText(R.string.im_voice_call);
        // The ticker names a video call for video, but the content text always uses the voice-call
        // string.
        CharSequence tickerText = callInfo.isVideoCall() ? context.getText(R.string.im_video_call) : contentText;
        callBuilder.setTicker(tickerText);
        callBuilder.setWhen(System.currentTimeMillis());

        Intent intent = new Intent(MessageContract.Callback.inCallAction);
        Logger.logInfo("IM-Notifications", "zw======showNotificationForCall hasHome=" + isHome);
        // When isHome is false the action intent is replaced by an explicit launcher intent for
        // YibaoStartActivity; the extras below go onto whichever intent was kept.
        if (!isHome) {
            intent = new Intent(context, YibaoStartActivity.class);
            intent.setAction("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setExtrasClassLoader(CallInfo.class.getClassLoader());
        intent.putExtra("call_info", callInfo);

        // FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 1, so the tap
        // carries only the latest CallInfo.
        PendingIntent contentIntent = PendingIntent //
                .getActivity(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        callBuilder.setContentTitle(context.getText(R.string.yb_ongoing_call));
        String callName = callInfo.getName();
        // Falls back to the imid when the name is null or empty, so the text is never blank for a
        // call with an imid.
        String contactName = TextUtils.isEmpty(callName) ? callInfo.getImid() : callName;
        callBuilder.setContentText(contactName);
        callBuilder.setContentIntent(contentIntent);

        Notification notification = callBuilder.build();
        // Together with setOngoing, FLAG_NO_CLEAR keeps the user from swiping this away; only
        // cancelCallNotification or reset removes it.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notificationManager.notify("im_notify", NOTIFICATION_ID_CALL, notification);
    }

    /*Missed call notification*/
    public void showMissedCallNotification(ChatMessage message, boolean isHome) {
        CharSequence tickerText = context.getText(R.string.notification_title);
        // These settings are made only on first use, so the ticker stays the title string read on
        // the first call.
        if (missedCallBuilder == null) {
            missedCallBuilder = new Builder(context);
            missedCallBuilder.setSmallIcon(R.drawable.icon_notification);
            missedCallBuilder.setTicker(tickerText);
            missedCallBuilder.setOnlyAlertOnce(true);
            missedCallBuilder.setAutoCancel(true);
            missedCallBuilder.setDefaults(Notification.DEFAULT_ALL);
        }
        missedCallBuilder.setWhen(System.currentTimeMillis());

        int bjxhState = message.getBjxhState();
        Logger.logInfo("IM-Notifications", "zw======== showNotificationForMissedCall bjxhState=" + bjxhState);
        String from = message.getContactImid();
        Logger.logInfo("IM-Notifications", "zw======== showNotificationForMissedCall from=" + from);
        String contentText = "";
        // State 4 gives receiverType 1; every other state gives 0.
        int msgType = bjxhState == 4 ?  1 : 0;
        if (missedCallCounts.containsKey(from)) {
            Integer previous = missedCallCounts.get(from);
            missedCallCounts.put(from, previous + 1);
        } else {
            missedCallCounts.put(from, 1);
        }

        // Sums every sender's count; for example two missed from one contact and one from another
        // give 3.
        Integer count = 0;
        for (String name : missedCallCounts.keySet()) {
            count += missedCallCounts.get(name);
        }

        String contactName = "";
        // With several senders the text is only the total and contactName stays empty, so the
        // "name" extra is ""; with one sender the contact's name follows the count.
        if (missedCallCounts.size() > 1) {
            contentText = context.getString(R.string.yb_miss_call_count, count);
        } else if (missedCallCounts.size() == 1) {
            //获得用户名称
            contactName = ImMsgUtil.getContactName(context, from, "");
            String displayName = !TextUtils.isEmpty(contactName) ? "" + contactName + "" : contactName;
            contentText = context.getString(R.string.yb_miss_call_count, count) + displayName;
        }
        Intent intent = new Intent(MessageContract.Callback.msgAction);
        Logger.logInfo("IM-Notifications", "zw======showNotificationForMissedCall hasHome=" + isHome);
        if (!isHome) {
            intent = new Intent(context, YibaoStartActivity.class);
            intent.setAction("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("sender", from);

        // State 7 is sent on as 5, both in the tap intent and in the broadcast below, while
        // receiverType was already worked out from the state as received.
        if (bjxhState == 7) {
            bjxhState = 5;
        }
        intent.putExtra("bjxhState", bjxhState);
        intent.putExtra("receiverType", msgType);
        intent.putExtra("imid", from);

        intent.putExtra("name", contactName);
        intent.putExtra("type", 2);

        PendingIntent contentIntent = PendingIntent //
                .getActivity(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        missedCallBuilder.setContentTitle(tickerText);
        missedCallBuilder.setContentText(contentText);
        missedCallBuilder.setContentIntent(contentIntent);
        // Counts are updated even when the chat is open, so a later missed call from another
        // contact still shows the full total.
        if (!isViewing(message)) {
            notificationManager.notify("im_notify", NOTIFICATION_ID_MISSED_CALL, missedCallBuilder.build());

            Intent brodcastIntent = new Intent("com.zenvator.doctor.lk.im.new.msg");
            brodcastIntent.putExtra("bjxh_state", bjxhState);
            context.sendBroadcast(brodcastIntent);
        }
    }

    /*New message notification*/
    public void showMessageNotification(ChatMessage msg, boolean isHome) {
        String contactImid = msg.getContactImid();

        String mimeType = msg.getMimeType();
        String message = msg.getBodyContent();

        // A body that does not parse aborts the whole method with no count change; a cType that is
        // not a decimal integer makes parseInt throw.
        ImMessage mMessage = ImMessageUtils.parseImContent(msg.getBody());
        if (mMessage==null) {
            return;
        }
        int bjxhState = Integer.parseInt(mMessage.getcType());
        Logger.logInfo("IM-Notifications", "zw======== showNotificationForMessage bjxhState="+bjxhState);
        // Known MIME types replace the body with a bracketed label; any other type keeps the body
        // content as the message text.
        if ("audio/3gp".equals(mimeType)) {
            message = "[" + context.getString(R.string.im_voice) + "]";
        } else if ("image/*".equals(mimeType)) {
            message = "[" + context.getString(R.string.im_photo) + "]";
        } else if ("video/*".equals(mimeType)) {
            message = "[" + context.getString(R.string.yb_video) + "]";
        } else if ("application/pdf".equals(mimeType) //
                || "application/msword".equals(mimeType)) {
            message = "[" + context.getString(R.string.yb_document) + "]";
        } else if ("audio/amr".equals(mimeType)) {
            message = "[" + context.getString(R.string.yb_audio) + "]";
        } else if ("text/arimage".equals(mimeType)) {
            message = "[" + context.getString(R.string.yb_ar_emoticon) + "]";
        } else if ("application/phone".equals(mimeType)) {
            message = "[" + context.getString(R.string.im_voice_call) + "]";
        } else if ("application/videophone".equals(mimeType)) {
            message = "[" + context.getString(R.string.im_video_call) + "]";
        } else if ("application/*".equals(mimeType)) {
            message = "[" + context.getString(R.string.im_file) + "]";
        } else if ("text/advice".equals(mimeType)) {
            message = "[" + context.getString(R.string.ad_advice) + "]";
        } else if ("text/card".equals(mimeType)) {
            // A card message with an empty body still shows the card prefix, just with an empty
            // name.
            String cardName = "";
            if (!TextUtils.isEmpty(message)) {
                cardName = ImMessageUtils.parseUserInfo(message).getName();
            }
            message = context.getString(R.string.card_to) + cardName;
        }

        String contactName = ImMsgUtil.getContactName(context, contactImid, "");
        int msgType = bjxhState == 4 ?1 : 0;

        // An existing contact reuses its index, so repeat messages update the same notification
        // instead of adding one.
        int id = NOTIFICATION_ID_NEW_MESSAGE;
        if (messageCounts.containsKey(contactImid)) {
            int count = messageCounts.get(contactImid);
            id += notifiedImids.indexOf(contactImid);
            messageCounts.put(contactImid, count + 1);
        } else {
            // A new contact is appended and its index read back; the third new contact gets id 2 +
            // 2 = 4.
            notifiedImids.add(contactImid);
            id += notifiedImids.indexOf(contactImid);
            messageCounts.put(contactImid, 1);
        }

        int times = messageCounts.get(contactImid);
        CharSequence tickerText = formatMessageText(contactName, message);
        // The ticker and content text carry the contact's running count, e.g. "Li: hello(3)" on
        // the third message.
        if (times > 1) {
            tickerText = tickerText + "(" + times + ")";
        }
        // Built once, so auto-cancel, alert-once and default sound, vibration and lights apply to
        // every message notification.
        if (messageBuilder == null) {
            messageBuilder = new Builder(context);
            messageBuilder.setSmallIcon(R.drawable.icon_notification);
            messageBuilder.setAutoCancel(true);
            messageBuilder.setOnlyAlertOnce(true);
            messageBuilder.setDefaults(Notification.DEFAULT_ALL);
        }
        messageBuilder.setTicker(tickerText);

        messageBuilder.setWhen(System.currentTimeMillis());

        Intent intent = new Intent(MessageContract.Callback.msgAction);
        Logger.logInfo("IM-Notifications", "zw======showNotificationForMessage hasHome=" + isHome);
        if (!isHome) {
            intent = new Intent(context, YibaoStartActivity.class);
            intent.setAction("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (bjxhState == 7) {
            bjxhState = 5;
        }
        intent.putExtra("bjxhState", bjxhState);
        intent.putExtra("receiverType", msgType);
        intent.putExtra("imid", contactImid);
        intent.putExtra("name", contactName);
        intent.putExtra("type", 2);
        intent.putExtra("sender", msg.getFrom());
        intent.putExtra("body", msg.getBody());


        // Each request code is the notification's id plus one, as for the call (1) and the missed
        // call (2), so no two of them share a tap intent.
        PendingIntent contentIntent = PendingIntent //
                .getActivity(context, id + 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        messageBuilder.setContentTitle(context.getString(R.string.notification_title));
        messageBuilder.setContentText(tickerText);
        messageBuilder.setContentIntent(contentIntent);
        Logger.logInfo("IM-Notifications", "zw==showNotificationForMessage position="
                + (id - NOTIFICATION_ID_NEW_MESSAGE) + "2");
        // Counts and the id are already updated above even when this chat is open; only the post
        // and broadcast are skipped.
        if (!isViewing(msg)) {
            // The first post in a three-second window cancels the id first, so the next notify
            // adds a new notification instead of updating one, which setOnlyAlertOnce would keep
            // from alerting again; later posts in the window only update.
            if (!resetScheduled) {
                notificationManager.cancel("im_notify", id);
                handler.sendEmptyMessageDelayed(20, 3000);
                resetScheduled = true;
            }
            notificationManager.notify("im_notify", id, messageBuilder.build());

            Intent brodcastIntent = new Intent("com.zenvator.doctor.lk.im.new.msg");
            brodcastIntent.putExtra("bjxh_state", bjxhState);
            context.sendBroadcast(brodcastIntent);
        }
    }

    /**
     * Builds "name: message" with line breaks turned to spaces and the name part in bold; a null
     * name becomes an empty one.
     */
    private static CharSequence formatMessageText(String contactName, String message) {
        String name = contactName == null ? "" : contactName.replace('\n', ' ').replace('\r', ' ');
        StringBuilder sb = new StringBuilder(name);
        sb.append(':').append(' ');

        // Measured after ": " is appended, so the bold span covers the separator too; for name
        // "Li" len is 4 and "Li: " is bold.
        int len = sb.length();
        if (!TextUtils.isEmpty(message)) {
            message = message.replace('\n', ' ');
            message = message.replace('\r', ' ');
            sb.append(message);
        }

        Spannable sp = new SpannableString(sb.toString());
        sp.setSpan(new StyleSpan(Typeface.BOLD), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }

    public void cancelCallNotification() {
        notificationManager.cancel("im_notify", NOTIFICATION_ID_CALL);
    }

    /**
     * Cancels before clearing the list because the ids are recomputed from its size; id 2 is
     * cancelled even when no contact was ever notified.
     */
    public void clearAllNotifications() {
        notificationManager.cancel("im_notify", NOTIFICATION_ID_NEW_MESSAGE);
        // Covers ids 2 up to 2 + size - 1, one for each contact index.
        for (int i = 0; i < notifiedImids.size(); i++) {
            notificationManager.cancel("im_notify", NOTIFICATION_ID_NEW_MESSAGE + i);
        }
        // With both collections cleared, the next contact to message starts again at id 2 and
        // count 1.
        messageCounts.clear();
        notifiedImids.clear();

        notificationManager.cancel("im_notify", NOTIFICATION_ID_MISSED_CALL);
        missedCallCounts.clear();
    }

    public void reset() {
        clearAllNotifications();
        cancelCallNotification();
    }

    /**
     * Runs on the HandlerThread's looper and handles only message 20, which ends the window opened
     * by showMessageNotification.
     */
    private class NotificationResetHandler extends Handler {
        NotificationResetHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent with a 3000 ms delay; clearing the flag lets the next message post cancel
                // and re-post again.
                case 20:
                    resetScheduled = false;
                    break;
            }
        }
    }
}
