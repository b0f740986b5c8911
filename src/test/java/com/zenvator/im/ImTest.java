/*
 * Drives the doctor app's instant-messaging flow end to end under Robolectric, with a second
 * account on the same IM engine playing the patient. Each test builds an AppRun, whose run.server
 * state and call counts the tests also read and change. A Patient registers through IMApi and
 * records what its callbacks deliver. chat() logs in, starts IMService and opens IMActivity. The
 * tests then click views and wait on three things: the messages table through rows(), the
 * Patient's lists, and Robolectric shadows of notifications, dialogs, started activities and the
 * clipboard.
 */
package com.zenvator.im;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.database.Cursor;
import android.content.ClipboardManager;
import android.content.Intent;
import android.widget.GridView;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.AppRun;
import com.zenvator.doctor.YibaoHomeActivity;
import com.zenvator.doctor.ui.login.YibaoStartActivity;
import com.zenvator.doctor.R;
import com.zenvator.im.api.IFC_IMCallBack;
import com.zenvator.im.api.IMAccountConfig;
import com.zenvator.im.api.IMApi;
import com.zenvator.im.db.IMDBProvider;
import com.zenvator.im.service.IMService;
import com.zenvator.im.ui.IMActivity;
import com.zenvator.im.ui.InCallActivity;
import com.zenvator.im.util.ImMessageUtils;
import com.zenvator.im.util.VoiceRecorder;
import com.zenvator.doctor.ui.consult.ReplyTempletyActivity;
import com.zenvator.doctor.ui.contacts.DoctorInfoActivity;
import com.zenvator.doctor.ui.register.CertificationTest;
import com.zenvator.photopicker.PhotoPickerActivity;
import com.zenvator.photopicker.PhotoPreviewActivity;
import com.zenvator.widget.BottomListDialog;
import com.zenvator.widget.OptionListDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImTest {
    /**
     * Held as a public JUnit rule field, so the TestRule that AppRun.closing() returns wraps every
     * test in this class.
     */
    @org.junit.Rule
    public final org.junit.rules.TestRule closing = AppRun.closing();


    /** The patient's phone: a second account on the IM engine. */
    static class Patient extends IFC_IMCallBack {
        /**
         * Used both as the account name in the config and as the sender of every message this
         * patient sends.
         */
        final String imid;
        /**
         * Raw content strings in arrival order; a copy-on-write list lets the test's waits read it
         * while callbacks append to it without locking.
         */
        final List<String> received = new CopyOnWriteArrayList<>();
        /**
         * Every state reported for any call, in order, with the code dropped; tests look for 6 in
         * it and clear it when an earlier call's states would get in the way.
         */
        final List<Integer> callStates = new CopyOnWriteArrayList<>();
        /**
         * Volatile so a waiting lambda sees the callback's write; stays null until a call rings,
         * and only the latest call's id is kept.
         */
        volatile String incomingCallId;

        /**
         * Sets this object as the IM callback before adding the account, with a fixed password and
         * the loopback domain, so the account is created already wired to record its events.
         */
        Patient(String imid) {
            this.imid = imid;
            IMAccountConfig config = new IMAccountConfig();
            config.setAccount(imid);
            config.setPassword("patient");
            config.setImServerDomain("127.0.0.1");
            IMApi.setIMCallBackApi(this);
            IMApi.IMSystemConfigApi().addAccount(config);
        }

        void send(String to, String content, String callId) throws Exception {
            // message() uses callId as both the message id and the call id, and the whole JSON
            // text goes out as a text/plain body from this account.
            IMApi.IMUserApi().sendMessage(imid, to, "text/plain", message(callId, imid, to, content).toString(), callId);
        }

        @Override
        public void onReceiveMessageState(String callId, String from, String to, String mimeType, String content,
                                          String date) {
            // Only the content is kept; tests parse it back with JSONObject to check fields such
            // as content and contentType.
            received.add(content);
        }

        @Override
        public void onIncomingCall(boolean isVideo, String callId, String from, String to, String consultType,
                                   String date, String resolution) {
            // Any earlier id is overwritten; video flag, consult type and resolution are ignored.
            incomingCallId = callId;
        }

        @Override
        public void onCallState(String callId, int state, int code) {
            // Called once per state change, so a call that ends adds its final state after the
            // earlier ones.
            callStates.add(state);
        }
    }

    /** Logs in, starts the IM service and opens the chat of the patient's ongoing consultation. */
    private static IMActivity chat(AppRun run) throws Exception {
        // State 1 is what most tests use, so the wait in the two-argument form also requires the
        // bottom input bar.
        return chat(run, 1);
    }

    /**
     * The state goes straight into startChat. With state 0 the wait only requires the bound
     * service. With any other state it also waits until ll_bottom is shown, which is the input bar
     * the sending tests type into.
     */
    private static IMActivity chat(AppRun run, int state) throws Exception {
        YibaoHomeActivity home = run.home();
        AppRun.startService(IMService.class);
        home.startChat("p2001", "im2001", "王患者", state, 0);
        IMActivity chat = AppRun.next(IMActivity.class);
        // Polls because the activity binds IMService after it starts; getImService() is null until
        // then.
        AppRun.waitFor("the IM service bound", () -> chat.getImService() != null
                && (state == 0 || chat.findViewById(R.id.ll_bottom).isShown()));
        return chat;
    }

    /** The phone plays the ringtone file; Robolectric's player needs to be told it exists. */
    private static void ringtoneKnown() {
        // Gives the raw yb_incall resource a 2000 ms duration and no preparation delay, keyed by
        // its android.resource URI, so the shadow player can prepare the ringtone; call it before
        // any call screen opens.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppRun.app(), Uri.parse("android.resource://"
                + AppRun.app().getPackageName() + "/" + R.raw.yb_incall)), new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    private static JSONObject message(String id, String from, String to, String text) throws Exception {
        // The id doubles as callid. Tests change contentType, cType or info on the returned
        // object, and JSONObject.put replaces an existing key, so the overrides win.
        return new JSONObject().put("id", id).put("callid", id).put("name", "王患者").put("sender", from)
                .put("receiver", to).put("contentType", "text/plain").put("content", text).put("cType", "0")
                .put("sendTime", "2026-12-15 06:00:00").put("info", "0,p2001,");
    }

    private static int rows(String selection, String... args) {
        // Counts matching rows of IMDBProvider.messagesUri; for example rows("globalMsgId=?",
        // "m1") is 1 once that offline message is stored.
        return AppRun.rows(IMDBProvider.messagesUri, selection, args);
    }

    @Test
    public void afterLoginTheAccountRegistersAndOfflineMessagesArrive() throws Exception {
        AppRun run = new AppRun();
        // The offline message is put into the server's state before login, so the service finds it
        // on its first offline fetch.
        run.server.state.getJSONArray("offline").put(message("m1", "im2001", "im1001", "医生您好"));
        YibaoHomeActivity home = run.home();
        IMService service = AppRun.startService(IMService.class);
        // Exactly one confirmation call is expected; a second fetch and confirm would fail this
        // wait.
        AppRun.waitFor("the offline list confirmed", () -> run.server.count("im/offline/offlineListAffirm") == 1);
        AppRun.waitFor("the offline message stored", () -> rows("globalMsgId=?", "m1") == 1);
        // Checked after the row is stored; once the list is confirmed, the server's offline array
        // is empty.
        assertEquals(0, run.server.state.getJSONArray("offline").length());

        // A sender unknown to the phone, whose lookup fails: the message is kept all the same.
        run.server.onService("BaseClient/Control.do", "IUsercodeService_getUserList", call -> {
            throw new com.zenvator.server.StandInServer.ApiError("999999", "busy");
        });
        new Patient("im2999");
        // info is set to an empty string here, unlike the default built by message(); the row must
        // still be written.
        IMApi.IMUserApi().sendMessage("im2999", "im1001", "text/plain",
                message("m2", "im2999", "im1001", "在吗").put("info", "").toString(), "m2");
        AppRun.waitFor("the stranger's message stored", () -> rows("globalMsgId=?", "m2") == 1);
    }

    @Test
    public void sendTextGoesFromSendingToSentAndReachesThePatient() throws Exception {
        AppRun run = new AppRun();
        Patient patient = new Patient("im2001");
        IMActivity chat = chat(run);
        AppRun.type(chat, R.id.et_content, "  ");
        AppRun.click(chat, R.id.tv_send);
        AppRun.type(chat, R.id.et_content, "请按时服药");
        AppRun.click(chat, R.id.tv_send);
        // Asserted right after the click with no wait, so sending must insert the row before the
        // click returns; the delivered state comes later.
        assertEquals(1, rows("body like ?", "%请按时服药%"));
        AppRun.waitFor("the patient's copy", () -> patient.received.size() == 1);
        assertTrue(patient.received.get(0).contains("请按时服药"));
        // type=2 is the value the row reaches after the patient's copy arrives; the test waits for
        // it as the sent state.
        AppRun.waitFor("the sent state", () -> rows("body like ? and type=2", "%请按时服药%") == 1);
        assertEquals(0, rows("body like ?", "%\"  \"%"));
        ListView list = (ListView) chat.findViewById(R.id.list);
        AppRun.waitFor("the bubble", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
    }

    @Test
    public void receivedMessagesShowInTheOpenChatOrAsANotificationThatOpensIt() throws Exception {
        AppRun run = new AppRun();
        Patient patient = new Patient("im2001");
        // State 0 opens the chat without requiring the input bar, since this test only receives.
        IMActivity chat = chat(run, 0);
        patient.send("im1001", "医生在吗", "r1");
        ListView list = (ListView) chat.findViewById(R.id.list);
        AppRun.waitFor("the received bubble", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        // With the chat closed, the next incoming message has to become a notification instead of
        // a bubble.
        AppRun.close(chat);
        IMApi.IMUserApi().sendMessage("im2001", "im1001", "image/*",
                message("r2", "im2001", "im1001", "").put("contentType", "image/*").toString(), "r2");
        NotificationManager notifications = (NotificationManager) AppRun.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for more than one notification in total, then looks among all of them for the
        // image ticker.
        AppRun.waitFor("the notification", () -> shadowOf(notifications).getAllNotifications().size() > 1);
        assertTrue(shadowOf(notifications).getAllNotifications().stream().anyMatch(n -> String.valueOf(n.tickerText).endsWith(": [图片]")));
        // Receiving from im2001 also leaves exactly one row for that IM id in the contact table.
        Cursor contact = AppRun.app().getContentResolver().query(IMDBProvider.bjxhContactUri, null, "im_id=?",
                new String[]{"im2001"}, null);
        assertEquals(1, contact.getCount());
        contact.close();
        // A missed call from another patient gets a tap intent of its own, not the message's.
        new Patient("im2002");
        ringtoneKnown();
        // Call c3 comes from a different patient, so its missed-call notification carries a
        // different imid from the message's notification.
        IMApi.IMUserApi().makeCall("im2002", "im1001", "1", "c3", false);
        AppRun.next(InCallActivity.class);
        // The call is hung up from the calling side while it still rings, which leads to the
        // missed-call notification under tag im_notify and id 1.
        IMApi.IMUserApi().hangup("c3", 487);
        AppRun.waitFor("the missed call", () -> shadowOf(notifications).getNotification("im_notify", 1) != null);
        assertEquals("im2002", shadowOf(shadowOf(notifications).getNotification("im_notify", 1).contentIntent)
                .getSavedIntent().getStringExtra("imid"));
        PendingIntent open = null;
        // Keeps the last notification whose tap intent carries im2001. If none matches, open stays
        // null and the send below fails the test.
        for (android.app.Notification n : shadowOf(notifications).getAllNotifications()) {
            if ("im2001".equals(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("imid"))) {
                open = n.contentIntent;
            }
        }
        open.send();
        // The tap goes through the start screen and home before the chat opens; each next()
        // expects that order.
        AppRun.next(YibaoStartActivity.class);
        AppRun.next(YibaoHomeActivity.class);
        IMActivity opened = AppRun.next(IMActivity.class);
        assertEquals("im2001", opened.getIntent().getStringExtra("imid"));
    }

    @Test
    public void callsRingAndAreAnsweredOrDeclinedOnBothSides() throws Exception {
        AppRun run = new AppRun();
        Patient patient = new Patient("im2001");
        // Granted before the chat opens, so starting a call does not stop at a permission request.
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ringtoneKnown();
        IMActivity chat = chat(run, 1);
        AppRun.click(chat, R.id.ll_more);
        // Item 1 of the more panel starts a voice call to the chat's patient.
        AppRun.clickItem((RecyclerView) chat.findViewById(R.id.rv_more), 1);
        InCallActivity call = AppRun.next(InCallActivity.class);
        AppRun.waitFor("the patient's phone ringing", () -> patient.incomingCallId != null);
        IMApi.IMUserApi().answer(patient.incomingCallId, 200);
        TextView title = (TextView) call.findViewById(R.id.tv_call_title);
        // A title of two digits, a colon and two digits, such as 00:01, shows that the call timer
        // runs after the patient answered.
        AppRun.waitFor("the call timer", () -> title.getText().toString().matches("\\d\\d:\\d\\d"));
        AppRun.click(call, R.id.iv_left_control);
        // The left control on a connected call toggles mute in the bound IMService.
        assertTrue(chat.getImService().isMute());
        AppRun.click(call, R.id.iv_hangup);
        // Waits for both sides: the patient's callback reports 6 and the call screen finishes.
        AppRun.waitFor("the call ended", () -> patient.callStates.contains(6) && call.isFinishing());
        // The ended call is also stored in the chat as one message row of type application/phone.
        AppRun.waitFor("the call in the chat", () -> rows("mime_type=?", "application/phone") == 1);

        // A call the doctor cancels while it rings.
        patient.incomingCallId = null;
        AppRun.click(chat, R.id.ll_more);
        AppRun.clickItem((RecyclerView) chat.findViewById(R.id.rv_more), 1);
        InCallActivity ringing = AppRun.next(InCallActivity.class);
        AppRun.waitFor("the patient's phone ringing", () -> patient.incomingCallId != null);
        // Hanging up before the patient answers cancels the call; the cancel toast and the
        // finishing screen show it.
        AppRun.click(ringing, R.id.iv_hangup);
        AppRun.waitForToast("已取消");
        AppRun.waitFor("the call screen closed", ringing::isFinishing);

        // Now the patient calls the doctor, so the call screen opens with the incoming controls
        // instead of the outgoing ones.
        IMApi.IMUserApi().makeCall("im2001", "im1001", "1", "c2", false);
        InCallActivity incoming = AppRun.next(InCallActivity.class);
        AppRun.waitFor("the answer buttons", () -> incoming.findViewById(R.id.rl_incoming_control).getVisibility() == View.VISIBLE);
        // Cleared so the 6 waited for below can only come from declining this call.
        patient.callStates.clear();
        AppRun.click(incoming, R.id.iv_incoming_hangup);
        AppRun.waitFor("the call declined", () -> patient.callStates.contains(6));
        AppRun.waitForToast("已拒绝");
        NotificationManager notifications = (NotificationManager) AppRun.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // No missed-call notification (ImNotifier's id 1).
        assertNull(shadowOf(notifications).getNotification("im_notify", 1));
    }

    /** The network goes or comes back, as the system tells the app. */
    public static void network(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) AppRun.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi NetworkInfo when connected, or no active network at all when not.
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // Setting the shadow alone notifies no one; the broadcast makes the app's connectivity
        // receivers act on the new state.
        AppRun.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Long-presses the row's bubble and picks the option at the index of the menu. */
    private static void option(ListView list, int row, int index) {
        // The long press goes to the bubble's child_layout; the row must already be laid out for
        // AppRun.row to find it.
        AppRun.row(list, row).findViewById(R.id.child_layout).performLongClick();
        OptionListDialog menu = (OptionListDialog) ShadowDialog.getLatestDialog();
        ListView options = (ListView) menu.findViewById(R.id.select_dialog_listview);
        // Clicks the option with a null view, using the index as both position and id.
        options.performItemClick(null, index, index);
    }

    @Test
    public void aDroppedAccountShowsTheBannerAndAFailedMessageIsResent() throws Exception {
        AppRun run = new AppRun();
        Patient patient = new Patient("im2001");
        IMActivity chat = chat(run);
        TextView banner = (TextView) chat.findViewById(R.id.tv_acc_status);
        network(false);
        // Losing the network is expected to drop the IM account, which shows the banner with the
        // im_connect_failed text.
        AppRun.waitFor("the banner", () -> banner.getVisibility() == View.VISIBLE
                && banner.getText().toString().equals(chat.getString(R.string.im_connect_failed)));
        AppRun.type(chat, R.id.et_content, "今天感觉怎么样");
        AppRun.click(chat, R.id.tv_send);
        // Sent while offline, the row ends with type=5, which the test waits for as the failed
        // state.
        AppRun.waitFor("the failed state", () -> rows("body like ? and type=5", "%今天感觉怎么样%") == 1);

        network(true);
        // Registration after the network returns turns the banner text to im_connected.
        AppRun.waitFor("registered again", () -> banner.getText().toString().equals(chat.getString(R.string.im_connected)));
        ListView list = (ListView) chat.findViewById(R.id.list);
        // Tapping the failed marker on the only row resends it. The patient's count of 1 also
        // shows that the first attempt never arrived.
        AppRun.tap(AppRun.row(list, 0).findViewById(R.id.send_failed_view));
        AppRun.waitFor("the resent message", () -> patient.received.size() == 1);
        AppRun.waitFor("the sent state", () -> rows("body like ? and type=2", "%今天感觉怎么样%") == 1);
    }

    @Test
    public void aMessageIsCopiedAndDeleted() throws Exception {
        AppRun run = new AppRun();
        new Patient("im2001");
        IMActivity chat = chat(run);
        AppRun.type(chat, R.id.et_content, "请复查血常规");
        AppRun.click(chat, R.id.tv_send);
        ListView list = (ListView) chat.findViewById(R.id.list);
        AppRun.waitFor("the bubble", () -> list.getAdapter().getCount() == 1);
        // Option 0 of the bubble's menu copies the text, checked through the clipboard's first
        // item.
        option(list, 0, 0);
        ClipboardManager clipboard = (ClipboardManager) AppRun.app().getSystemService(Context.CLIPBOARD_SERVICE);
        AppRun.waitFor("the copy", () -> clipboard.getPrimaryClip() != null
                && "请复查血常规".equals(clipboard.getPrimaryClip().getItemAt(0).getText().toString()));
        // Option 1 deletes the message, removing both its table row and its bubble.
        option(list, 0, 1);
        AppRun.waitFor("the row deleted", () -> rows("body like ?", "%请复查血常规%") == 0 && list.getAdapter().getCount() == 0);
    }

    /** Waits for the chat to start an activity for a result, and answers it. */
    private static void answer(IMActivity chat, String activity, Intent result) {
        // A one-element array, so the polling lambda can hand the matching intent out.
        final Intent[] started = new Intent[1];
        AppRun.waitFor(activity, () -> {
            // Each poll takes the next started-for-result intent off the shadow's queue, so
            // intents that do not match are dropped.
            org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(chat).getNextStartedActivityForResult();
            // Matches either by action, as with a chooser, or by the component's class name, as
            // with an in-app screen.
            if (next != null && (activity.equals(next.intent.getAction()) || next.intent.getComponent() != null
                    && activity.equals(next.intent.getComponent().getClassName()))) {
                started[0] = next.intent;
            }
            return started[0] != null;
        });
        // Feeds RESULT_OK with the given data back to the chat as if the started screen had
        // returned it.
        shadowOf(chat).receiveResult(started[0], android.app.Activity.RESULT_OK, result);
    }

    @Test
    public void aTemplateAndAVideoAreSentAndAReceivedCardOpensTheDoctor() throws Exception {
        AppRun run = new AppRun();
        Patient patient = new Patient("im2001");
        IMActivity chat = chat(run);
        AppRun.click(chat, R.id.ll_more);
        RecyclerView more = (RecyclerView) chat.findViewById(R.id.rv_more);
        // Item 4 of the more panel opens the reply template screen; its content extra becomes a
        // message.
        AppRun.clickItem(more, 4);
        answer(chat, ReplyTempletyActivity.class.getName(), new Intent().putExtra("content", "请按时复诊"));
        AppRun.waitFor("the template at the patient", () -> patient.received.size() == 1);
        // The patient's copy is JSON whose content field is the template text.
        assertEquals("请按时复诊", new JSONObject(patient.received.get(0)).getString("content"));

        File video = new File(AppRun.app().getCacheDir(), "visit.mp4");
        // 2048 zero bytes are enough for the chat to treat the file as a video to send.
        java.nio.file.Files.write(video.toPath(), new byte[2048]);
        AppRun.clickItem(more, 3);
        answer(chat, Intent.ACTION_CHOOSER, new Intent().setData(Uri.fromFile(video)));
        AppRun.waitFor("the video at the patient", () -> patient.received.size() == 2);
        assertEquals("video/*", new JSONObject(patient.received.get(1)).getString("contentType"));

        // A doctor card built by ImMessageUtils and sent as text/card with cType 1 becomes the
        // third bubble after the template and the video.
        String card = ImMessageUtils.buildUserInfo("d1002", "1", "李医生", "主任医师", "内科", "医院", "高血压", "");
        IMApi.IMUserApi().sendMessage("im2001", "im1001", "text/card",
                message("c1", "im2001", "im1001", card).put("contentType", "text/card").put("cType", "1").toString(), "c1");
        ListView list = (ListView) chat.findViewById(R.id.list);
        AppRun.waitFor("the card bubble", () -> list.getAdapter().getCount() == 3);
        // Tapping the card starts DoctorInfoActivity, read back from the application's started
        // activities.
        AppRun.tap(AppRun.row(list, 2).findViewById(R.id.child_layout));
        Intent doctor = shadowOf(AppRun.app()).getNextStartedActivity();
        assertEquals(DoctorInfoActivity.class.getName(), doctor.getComponent().getClassName());
    }

    @Test
    public void aPickedPhotoIsUploadedSentAndOpensInThePreview() throws Exception {
        AppRun run = new AppRun();
        Patient patient = new Patient("im2001");
        IMActivity chat = chat(run);
        // Photo setup comes from CertificationTest and runs before the picker opens.
        CertificationTest.photo();
        AppRun.click(chat, R.id.ll_more);
        AppRun.clickItem((RecyclerView) chat.findViewById(R.id.rv_more), 0);
        // Item 0 of the more panel opens a bottom dialog; its item 1 leads to the photo picker and
        // item 0 to the camera.
        BottomListDialog dialog = (BottomListDialog) ShadowDialog.getLatestDialog();
        ((ListView) dialog.findViewById(R.id.select_dialog_listview)).performItemClick(null, 1, 1);
        // Picked, taken back in the preview, picked again.
        PhotoPickerActivity picker = CertificationTest.pick();
        AppRun.click(picker, R.id.tvPreview);
        PhotoPreviewActivity review = AppRun.next(PhotoPreviewActivity.class);
        // In the preview, ivRight takes the picked photo back, so the picker returns with nothing
        // selected.
        AppRun.click(review, R.id.ivRight);
        review.onBackPressed();
        AppRun.returnTo(picker, review);
        // Confirming with nothing selected only shows the select-a-picture toast and keeps the
        // picker open.
        AppRun.click(picker, R.id.tvRight);
        AppRun.waitForToast(picker.getString(R.string.yb_please_select_picture_toast));
        GridView grid = (GridView) picker.findViewById(R.id.grid);
        // Clicking grid item 0 with its adapter view selects the first photo again before
        // confirming.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        AppRun.click(picker, R.id.tvRight);
        AppRun.returnTo(chat, picker);
        AppRun.waitFor("the photo at the patient", () -> patient.received.size() == 1);
        JSONObject sent = new JSONObject(patient.received.get(0));
        assertEquals("image/*", sent.getString("contentType"));
        // The sent JSON carries an oUrl under the server's im/files/ path, so the photo was
        // uploaded before the message went out.
        assertTrue(sent.getString("oUrl").startsWith(run.server.baseUrl() + "im/files/"));

        ListView list = (ListView) chat.findViewById(R.id.list);
        AppRun.waitFor("the picture bubble", () -> list.getAdapter().getCount() == 1);
        AppRun.tap(AppRun.row(list, 0).findViewById(R.id.child_layout));
        PhotoPreviewActivity preview = AppRun.next(PhotoPreviewActivity.class);
        String shown = preview.getIntent().getStringArrayListExtra("extra_photos").get(0);
        // The preview opened from the bubble gets a local file path that exists on disk.
        assertTrue(new File(shown).exists());
    }

    @Test
    public void aPhotoTakenWithTheCameraIsSent() throws Exception {
        AppRun run = new AppRun();
        Patient patient = new Patient("im2001");
        IMActivity chat = chat(run);
        AppRun.click(chat, R.id.ll_more);
        AppRun.clickItem((RecyclerView) chat.findViewById(R.id.rv_more), 0);
        BottomListDialog dialog = (BottomListDialog) ShadowDialog.getLatestDialog();
        ((ListView) dialog.findViewById(R.id.select_dialog_listview)).performItemClick(null, 0, 0);
        // Runs the work the dialog click posted, so the camera intent is started before it is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // From Android 7 the camera app is handed a content address, as a file:// one stops the app.
        Uri output = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // The camera writes its photo where it is told to.
        try (java.io.OutputStream out = AppRun.app().getContentResolver().openOutputStream(output)) {
            // The JVM's ImageIO writes a 64 by 48 JPEG into the content URI, as a camera app
            // would.
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        // Null data, since the photo is at EXTRA_OUTPUT and not in the result intent.
        shadowOf(chat).receiveResult(camera, android.app.Activity.RESULT_OK, null);
        AppRun.waitFor("the photo at the patient", () -> patient.received.size() == 1);
        assertEquals("image/*", new JSONObject(patient.received.get(0)).getString("contentType"));
    }

    @Test
    public void aVoiceHeldToTalkIsSentAndPlays() throws Exception {
        AppRun run = new AppRun();
        Patient patient = new Patient("im2001");
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Every source gets a 1000 ms duration, so both recording and playback can prepare under
        // the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        IMActivity chat = chat(run);
        assertEquals("语音", ((android.widget.TextView) chat.findViewById(R.id.tv_voice)).getText().toString());
        // ll_record switches the input bar to the hold-to-talk button.
        AppRun.click(chat, R.id.ll_record);
        View talk = chat.findViewById(R.id.iv_record_button);
        long down = SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        AppRun.waitFor("the recording", () -> VoiceRecorder.getInstance().getState() == VoiceRecorder.STATE_RECORDING);
        // Holds the button for just over a second, which ends up as a times value of "1" in the
        // sent message.
        Thread.sleep(1100);
        // The up event reuses the down time with the current uptime, so the gesture counts as one
        // press that was held.
        talk.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        AppRun.waitFor("the voice at the patient", () -> patient.received.size() == 1);
        JSONObject sent = new JSONObject(patient.received.get(0));
        assertEquals("audio/3gp", sent.getString("contentType"));
        assertEquals("1", sent.getString("times"));

        ListView list = (ListView) chat.findViewById(R.id.list);
        AppRun.waitFor("the voice bubble", () -> list.getAdapter().getCount() == 1);
        AppRun.tap(AppRun.row(list, 0).findViewById(R.id.child_layout));
        // Tapping the voice bubble puts the shared VoiceRecorder into its playing state straight
        // away, so no wait is needed.
        assertEquals(VoiceRecorder.STATE_PLAYING, VoiceRecorder.getInstance().getState());
    }

    @Test
    public void historyComesInPagesOf20AndOlderOnesOnPull() throws Exception {
        AppRun run = new AppRun();
        Patient patient = new Patient("im2001");
        YibaoHomeActivity home = run.home();
        AppRun.startService(IMService.class);
        // 25 messages, ids h0 to h24, arrive before any chat opens, so all are stored with read=0.
        for (int i = 0; i < 25; i++) {
            patient.send("im1001", "消息" + i, "h" + i);
        }
        AppRun.waitFor("25 messages stored", () -> rows("read=0") == 25);
        home.startChat("p2001", "im2001", "王患者", 0, 0);
        IMActivity chat = AppRun.next(IMActivity.class);
        ListView list = (ListView) chat.findViewById(R.id.list);
        // Only the newest 20 are shown at first; opening the chat also marks all 25 as read.
        AppRun.waitFor("the first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
        assertEquals(0, rows("read=0"));

        AppRun.row(list, 0);
        // Scrolls up by 400 px at a time, at most 20 times, until the first row is at the top and
        // fully shown.
        for (int i = 0; i < 20 && (list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getTop() < 0); i++) {
            list.scrollListBy(-400);
        }
        long down = SystemClock.uptimeMillis();
        // A drag from y 10 to y 300 within 100 ms at the top of the list is the pull that loads
        // the older page.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 100, 300, 0));
        // The older page adds the 5 remaining messages, so 20 plus 5 gives 25 rows.
        AppRun.waitFor("the older messages", () -> list.getAdapter().getCount() == 25);
    }
}
