package com.zenvator.doctor.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.zenvator.config.UserConfig;
import com.zenvator.doctor.R;
import com.zenvator.doctor.message.UnsentMessageRequest;
import com.zenvator.doctor.ui.login.YibaoStartActivity;
import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;
import com.zenvator.image.NetworkUtils2;
import com.zenvator.im.service.IMService;
import com.zenvator.network.RequestExecutor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送接受广播
 */
public class JPushReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Logger.logDebug("JPush", "JPushReceiver=== onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Logger.logDebug("JPush", "JPushReceiver=== " + "接收Registration Id : " + regId);

            UserConfig.getInstance().registerDevice(regId);

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Logger.logDebug("JPush", "JPushReceiver=== " + "接收到推送下来的自定义消息" + "EXTRA_MESSAGE: "
                    + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            Logger.logDebug("JPush", "JPushReceiver=== " + "接收到推送下来的自定义消息" + "EXTRA_EXTRA: "
                    + bundle.getString(JPushInterface.EXTRA_EXTRA));
            Logger.logDebug("JPush", "JPushReceiver=== " + "接收到推送下来的自定义消息" + "EXTRA_ALERT: "
                    + bundle.getString(JPushInterface.EXTRA_ALERT));
            //处理信息
            handlePushMessage(context, bundle);

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Logger.logDebug("JPush", "JPushReceiver=== " + "接收到推送下来的通知");

            Logger.logDebug("JPush",
                    "JPushReceiver=== " + "接收到推送下来的通知的ID: " + bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Logger.logDebug("JPush", "JPushReceiver=== " + "用户点击打开了通知");

        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Logger.logDebug("JPush", "JPushReceiver=== " + "用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Logger.logError("JPush", "JPushReceiver===" + intent.getAction() + " connected state change to " + connected);

        } else {
            Logger.logDebug("JPush", "JPushReceiver=== Unhandled intent - " + intent.getAction());
        }
    }


    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        // The notification id and the connection flag are stored as int and boolean. Reading them
        // with getString would yield null, so each is read with its own getter.
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    /**
     * 处理推送信息
     * @param context
     * @param bundle
     */
    private void handlePushMessage(Context context, Bundle bundle){
        // Custom messages that arrive while push is stopped are dropped without any handling.
        if (JPushInterface.isPushStopped(context.getApplicationContext())){//推送进程已被停止
            return;
        }

        try {
            // Malformed JSON in EXTRA_EXTRA throws a JSONException, which is logged below, and the
            // message is ignored.
            JSONObject object = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
            String alert = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            String id = JsonUtils.getString(object, "id");
            String msgType = JsonUtils.getString(object, "msgType");
            String sound = JsonUtils.getString(object, "sound");
            if ("0".equals(JsonUtils.getString(object, "msgType"))){

            } else if ("1".equals(JsonUtils.getString(object, "msgType"))) {
                // Type 1 only triggers a fetch of unread messages when an id is present. The id
                // itself is not passed to the request.
                if (!TextUtils.isEmpty(JsonUtils.getString(object, "id"))) {

                    // 查询未读消息列表
                    UnsentMessageRequest request = new UnsentMessageRequest(context);
                    RequestExecutor.getInstance().enqueue(request);
                }
            }else if ("2".equals(msgType)){
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                builder.setSmallIcon(R.drawable.icon_notification);
                builder.setContentTitle(context.getString(R.string.notification_title));
                builder.setContentText(alert);
                builder.setTicker(context.getString(R.string.consult_have_newpushmessage));
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setClass(context, YibaoStartActivity.class);
                // NEW_TASK is required because the start comes from a receiver context.
                // RESET_TASK_IF_NEEDED brings an existing app task forward instead of stacking a
                // second launch.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes
                // its extras on each push.
                builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

                Notification n = builder.build();
                // These assignments replace what the builder set. The notification clears when
                // tapped and plays the default sound.
                n.flags = Notification.FLAG_AUTO_CANCEL;
                n.defaults = Notification.DEFAULT_SOUND;
                n.audioStreamType = AudioManager.USE_DEFAULT_STREAM_TYPE;

                // A fixed tag and id mean each new push replaces the previous notification, so at
                // most one is shown.
                nm.cancel("push_msg_notiy", 0);
                nm.notify("push_msg_notiy", 0, n);
                // Starts the IM service if it is not running when a type 2 push arrives.
                if (!NetworkUtils2.isServiceRunning(context, IMService.class.getName())){
                    Logger.logInfo("JPush", "dev==JPushReceiver===, start SipService");
                    context.startService(new Intent(context, IMService.class));
                }
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

}
