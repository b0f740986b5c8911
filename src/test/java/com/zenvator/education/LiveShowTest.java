/*
 * Robolectric tests that drive the live-show screens from the app's own views against a local HTTP
 * server, whose JSON state each test edits and then reads back, and for publishing a local RTMP
 * server that records what it receives. Each test builds an AppRun, routes HTTP through it with
 * throughProxy before any screen sends a request, and leaves the proxy properties to the @After
 * method. The publishing tests share pushScreen, which installs a camera, a microphone and an AAC
 * encoder before walking to the push screen. The touch and child helpers work the publisher skin's
 * views, and events condenses the push reports the server collected.
 */
package com.zenvator.education;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.AppRun;
import com.zenvator.doctor.YibaoHomeActivity;
import com.zenvator.education.activity.EduLiveShowPlayActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(com.zenvator.NativeRunner.class)
public class LiveShowTest {
    /**
     * JUnit applies this rule around every test in the class.
     */
    @org.junit.Rule
    public final org.junit.rules.TestRule closing = AppRun.closing();

    /** The LeCloud host named in the code is reached through the proxy settings, at the stand-in. */
    static void throughProxy(AppRun run) {
        // The JVM's default proxy selector, which OkHttp uses unless told otherwise, reads these
        // two properties, so plain HTTP requests go to the local server's port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(run.server.port()));
        // OkHttp keeps its connections to the host, which went to an earlier test's stand-in.
        com.zhy.http.okhttp.OkHttpUtils.client().connectionPool().evictAll();
    }

    /**
     * Clears the proxy after each test so a later test or class does not inherit a port whose
     * server is gone.
     */
    @After
    public void noProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void myLiveTabListsTheActivitiesAndOneIsWatched() throws Exception {
        AppRun run = new AppRun();
        throughProxy(run);
        // The server state is edited before the education tab is opened, so the screens built
        // below are served from it.
        run.server.state.getJSONArray("doctors").getJSONObject(0).put("columns", new JSONArray("[10000]"));
        YibaoHomeActivity home = EducationTest.educationTab(run);
        TabLayout tabs = (TabLayout) home.findViewById(R.id.edu_tablyout);
        assertEquals("我的直播", tabs.getTabAt(1).getText().toString());
        ViewPager pages = (ViewPager) home.findViewById(R.id.vp_edu_pager);
        pages.setCurrentItem(1);
        // The page fragment is created lazily after the pager moves, so both its view and its
        // three rows are polled for instead of read at once.
        AppRun.waitFor("the live activities", () -> EducationTest.page(pages, 1).getView() != null
                && EducationTest.rows((ListView) EducationTest.page(pages, 1).getView().findViewById(R.id.lv_myliveshow_record)) == 3);
        ListView list = (ListView) EducationTest.page(pages, 1).getView().findViewById(R.id.lv_myliveshow_record);
        assertEquals("待开播", ((TextView) AppRun.row(list, 1).findViewById(R.id.tv_liveshow_state)).getText().toString());
        assertEquals("已开始", ((TextView) AppRun.row(list, 2).findViewById(R.id.tv_liveshow_state)).getText().toString());
        // Position 2 is the row just checked to read "已开始", an activity that has started, and
        // clicking it opens the play screen.
        list.performItemClick(AppRun.row(list, 2), 2, 2);
        EduLiveShowPlayActivity live = AppRun.next(EduLiveShowPlayActivity.class);
        assertEquals("冠心病康复答疑\n李医生答疑", ((TextView) live.findViewById(R.id.tv_liv_info_content)).getText().toString());
        android.view.ViewGroup player = (android.view.ViewGroup) live.findViewById(R.id.videoContainer);
        // The video view is added as the container's first child, which is why index 0 is cast to
        // the player type.
        com.lecloud.sdk.videoview.base.BaseMediaDataVideoView view = (com.lecloud.sdk.videoview.base.BaseMediaDataVideoView) player.getChildAt(0);
        AppRun.waitFor("the live show playing", view::isPlaying);
        assertEquals("A2026121500001", view.getDataSource().getString("actionId"));

        // Full screen turns the phone; the player then fills the screen, and back turns it again.
        AppRun.tap(live.findViewById(R.id.iv_full_screen));
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, live.getRequestedOrientation());
        // Requesting an orientation does not by itself change the resource configuration here, so
        // the test switches the qualifiers and delivers the change to the activity by hand.
        org.robolectric.RuntimeEnvironment.setQualifiers("+land");
        live.onConfigurationChanged(live.getResources().getConfiguration());
        // Height MATCH_PARENT on the player's layout params is how the full-screen layout is
        // checked.
        assertEquals(android.view.ViewGroup.LayoutParams.MATCH_PARENT, player.getChildAt(0).getLayoutParams().height);
        AppRun.tap(live.findViewById(R.id.iv_live_back));
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, live.getRequestedOrientation());
    }

    @Test
    public void theLiveHistoryRefreshesWithoutDoublingAndOpensThePushScreen() throws Exception {
        AppRun run = new AppRun();
        throughProxy(run);
        com.zenvator.education.activity.EduLiveShowRecordActivity push = pushScreen(run);
        // The preview must already be running when the push screen opens, before any start is
        // pressed.
        assertEquals(true, ((com.le.skin.LePublisherSkinView) push.findViewById(R.id.lpsv_stream_recorder)).isPreviewing());
        AppRun.tap(push.findViewById(R.id.fl_live_audience));
        // The audience list is shown in a popup window, so it is fetched from the application's
        // shadow rather than from the activity's view tree.
        android.widget.PopupWindow pop = org.robolectric.Shadows.shadowOf(AppRun.app()).getLatestPopupWindow();
        ListView audience = (ListView) pop.getContentView().findViewById(R.id.lv_live_pop);
        assertEquals(1, audience.getAdapter().getCount());
        // A touch outside the list closes it.
        pop.getContentView().getRootView().dispatchTouchEvent(
                android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertEquals(false, pop.isShowing());
    }

    /** From the start through the live history, refreshed, to the push screen of its first activity. */
    static com.zenvator.education.activity.EduLiveShowRecordActivity pushScreen(AppRun run) throws Exception {
        // Registering camera 0 as back-facing with sensor orientation 90 gives the publisher a
        // camera to open; without it camera lookup finds none.
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        // The device's microphone gives silence as fast as it is spoken, 44.1 kHz of 16-bit mono.
        org.robolectric.shadows.ShadowAudioRecord.setSource(new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    // 16-bit mono at 44.1 kHz is 88200 bytes a second, so a read of 8820 bytes
                    // sleeps 100 ms; multiplying by 1000L keeps the product in long arithmetic.
                    Thread.sleep(size * 1000L / 88200);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // Only the requested slice is zeroed and the full size is returned, so every read
                // counts as complete.
                java.util.Arrays.fill(data, offset, offset + size, (byte) 0);
                return size;
            }
        });
        // The device's AAC encoder: here it passes the microphone's samples through.
        org.robolectric.shadows.ShadowMediaCodec.addEncoder("audio/mp4a-latm",
                new org.robolectric.shadows.ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
        YibaoHomeActivity home = com.zenvator.doctor.ui.center.CenterTest.meTab(run, "2");
        AppRun.tap(home.findViewById(com.zenvator.doctor.R.id.ll_zhibo));
        com.zenvator.doctor.ui.article.ArticleAndLiveActivity mine = AppRun.next(com.zenvator.doctor.ui.article.ArticleAndLiveActivity.class);
        ((android.widget.TabHost) mine.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        AppRun.waitFor("the live history", () -> mine.findViewById(R.id.lv_myliveshow_record) != null
                && EducationTest.rows((ListView) mine.findViewById(R.id.lv_myliveshow_record)) == 2);
        ListView history = (ListView) mine.findViewById(R.id.lv_myliveshow_record);
        // Pulling the list starts a second search; the row count checked after it must stay at 2,
        // so refreshed rows replace the old ones rather than being appended.
        EducationTest.pull(history);
        // The search goes out on OkHttp's own thread; the test lets real time pass for it.
        for (long end = System.currentTimeMillis() + 15000; run.server.count("live/execute") < 2 && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
        }
        AppRun.waitFor("the history again", () -> EducationTest.rows(history) == 2);
        history.performItemClick(AppRun.row(history, 1), 1, 1);
        return AppRun.next(com.zenvator.education.activity.EduLiveShowRecordActivity.class);
    }

    /** A touch of the view with one pointer per x, y pair. */
    static void touch(android.view.View view, int action, float... xy) {
        // An odd number of coordinates drops the last one, since the count is halved with integer
        // division.
        int count = xy.length / 2;
        android.view.MotionEvent.PointerProperties[] properties = new android.view.MotionEvent.PointerProperties[count];
        android.view.MotionEvent.PointerCoords[] coords = new android.view.MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new android.view.MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new android.view.MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The event uses down and event times of 0, precision 1 on both axes and zero for meta
        // state, buttons, device, edge flags, source and flags; only the action and the pointers
        // vary.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * Returns the first direct child that is a TextView showing exactly the given text, or null;
     * nested views are not searched, and callers use null to mean the state has not been reached.
     */
    static TextView child(android.view.ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof TextView && text.equals(((TextView) group.getChildAt(i)).getText().toString())) {
                return (TextView) group.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void thePushScreenPublishesToTheActivitysMachinePositionAndReportsIt() throws Exception {
        // Try-with-resources shuts the RTMP server down even when an assertion fails.
        try (com.zenvator.RtmpServer rtmp = new com.zenvator.RtmpServer()) {
            AppRun run = new AppRun();
            throughProxy(run);
            // The push address the app is served points at the local RTMP server, so the published
            // stream lands in its recordings.
            run.server.state.put("rtmpServer", rtmp.url());
            com.zenvator.education.activity.EduLiveShowRecordActivity push = pushScreen(run);
            com.le.skin.LePublisherSkinView skin = (com.le.skin.LePublisherSkinView) push.findViewById(R.id.lpsv_stream_recorder);
            // The landscape skin turns the back camera's preview upright; a tap focuses, a pinch zooms.
            android.hardware.Camera camera = com.letv.recorder.controller.MachinePublisher.getInstance().getVideoDevice().getCamera();
            org.robolectric.shadows.ShadowCamera device = org.robolectric.Shadows.shadowOf(camera);
            assertEquals(true, device.isPreviewing());
            assertEquals(0, device.getDisplayOrientation());
            // The camera is marked zoomable with a maximum of 30 so the pinch below has a range to
            // work in.
            android.hardware.Camera.Parameters zoomable = camera.getParameters();
            zoomable.set("zoom-supported", "true");
            zoomable.set("max-zoom", 30);
            camera.setParameters(zoomable);
            android.view.View preview = skin.getChildAt(0);
            touch(preview, android.view.MotionEvent.ACTION_DOWN, 100, 100);
            // Down and up only 5 px apart count as a tap, which should request auto focus.
            touch(preview, android.view.MotionEvent.ACTION_UP, 105, 100);
            assertEquals(true, device.hasRequestedAutoFocus());
            touch(preview, android.view.MotionEvent.ACTION_DOWN, 100, 100);
            // Or-ing the shifted 1 into POINTER_DOWN marks pointer index 1 as the finger going
            // down; the second finger starts 100 px from the first.
            touch(preview, android.view.MotionEvent.ACTION_POINTER_DOWN | (1 << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
            // The second finger moves from x 200 to x 400, so the span between the fingers grows
            // from 100 to 300 px before the zoom level is read.
            touch(preview, android.view.MotionEvent.ACTION_MOVE, 100, 100, 400, 100);
            assertEquals(10, camera.getParameters().getZoom());

            child(skin, "开始直播").performClick();
            AppRun.waitFor("the first frame sent", () -> child(skin, "第一针数据发送成功") != null);
            assertEquals(true, child(skin, "停止直播") != null);
            java.io.File recording = rtmp.recording("A2026121600001_1");
            // Waits for more than 20000 bytes so the FLV scan below has several tags to read.
            AppRun.waitFor("the stream recorded", () -> recording.length() > 20000);
            child(skin, "停止直播").performClick();
            AppRun.waitFor("the publish stopped", () -> child(skin, "开始直播") != null);
            AppRun.waitFor("the push reports", () -> run.server.state.optJSONArray("pushStats") != null
                    && run.server.state.optJSONArray("pushStats").length() >= 3);
            org.json.JSONArray reports = run.server.state.getJSONArray("pushStats");
            assertEquals("start", reports.getJSONObject(0).getString("event"));
            assertEquals("A2026121600001_1", reports.getJSONObject(0).getString("streamname"));
            assertEquals("127.0.0.1", reports.getJSONObject(1).getString("serverip"));
            byte[] flv = java.nio.file.Files.readAllBytes(recording.toPath());
            // An FLV file begins with the three ASCII bytes "FLV".
            assertEquals("FLV", new String(flv, 0, 3, java.nio.charset.StandardCharsets.US_ASCII));
            // Its tags: 8 audio, 9 video, each an 11-byte header, the data and a 4-byte size.
            java.util.Set<Integer> kinds = new java.util.HashSet<>();
            // Tags start after the 9-byte file header and the first 4-byte previous-size field,
            // hence 13; bytes 1 to 3 of a tag hold its data size big-endian, so a tag of 256 data
            // bytes moves the scan 15 + 256 = 271 bytes. The loop stops once a full 11-byte header
            // no longer fits.
            for (int at = 13; at + 11 <= flv.length; at += 15 + (((flv[at + 1] & 0xFF) << 16) | ((flv[at + 2] & 0xFF) << 8) | (flv[at + 3] & 0xFF))) {
                // The low five bits of a tag's first byte are its type.
                kinds.add(flv[at] & 0x1F);
            }
            assertEquals(true, kinds.contains(8) && kinds.contains(9));
        }
    }

    /**
     * Lists the event names of the collected push reports with consecutive repeats merged, so
     * start, run, run, heartbeat becomes start, run, heartbeat; a missing pushStats array gives an
     * empty list.
     */
    static java.util.List<String> events(AppRun run) {
        java.util.List<String> events = new java.util.ArrayList<>();
        org.json.JSONArray reports = run.server.state.optJSONArray("pushStats");
        for (int i = 0; reports != null && i < reports.length(); i++) {
            String event = reports.optJSONObject(i).optString("event");
            if (events.isEmpty() || !events.get(events.size() - 1).equals(event)) {
                events.add(event);
            }
        }
        return events;
    }

    @Test
    public void aPushIsReportedFromStartToEndWithItsHeartbeatAndItsLogIsUploaded() throws Exception {
        try (com.zenvator.RtmpServer rtmp = new com.zenvator.RtmpServer()) {
            AppRun run = new AppRun();
            throughProxy(run);
            run.server.state.put("rtmpServer", rtmp.url());
            com.le.skin.LePublisherSkinView skin = (com.le.skin.LePublisherSkinView) pushScreen(run).findViewById(R.id.lpsv_stream_recorder);
            child(skin, "开始直播").performClick();
            AppRun.waitFor("the first frame sent", () -> child(skin, "第一针数据发送成功") != null);
            // The heartbeat comes after each 20 s of real time.
            for (long end = System.currentTimeMillis() + 30000; !events(run).contains("heartbeat") && System.currentTimeMillis() < end; ) {
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            child(skin, "停止直播").performClick();
            AppRun.waitFor("the end report", () -> events(run).contains("end"));
            // Because events merges repeats, this exact list allows several run or heartbeat
            // reports in a row but no other order.
            assertEquals(java.util.Arrays.asList("start", "run", "heartbeat", "stop", "end"), events(run));
            org.json.JSONArray reports = run.server.state.getJSONArray("pushStats");
            for (int i = 0; i < reports.length(); i++) {
                if (reports.getJSONObject(i).getString("event").equals("heartbeat")) {
                    // The report itself is the failure message, so a failing heartbeat shows all
                    // its fields; vbits must parse as an integer above zero.
                    assertEquals(reports.getJSONObject(i).toString(), true, Integer.parseInt(reports.getJSONObject(i).getString("vbits")) > 0);
                }
            }

            // A one-element array lets the anonymous callback store its result in a variable the
            // lambda below can read.
            String[] result = {null};
            com.letv.statistics.StatisticsReporter.uploadLocalLog(new com.letv.recorder.callback.RecordCallback() {
                @Override
                public void onSuccess(String msg) {
                    result[0] = msg;
                }

                @Override
                public void onFailure(int code, String msg) {
                    // A failure is stored as code and message, so the assertion below shows it
                    // instead of timing out.
                    result[0] = code + " " + msg;
                }
            });
            AppRun.waitFor("the log uploaded", () -> result[0] != null);
            assertEquals("错误文件上报成功", result[0]);
            org.json.JSONObject log = run.server.state.getJSONArray("pushLogs").getJSONObject(0);
            assertEquals("A2026121600001_1", log.getString("streamname"));
            // The uploaded log must be the markup-formatted text, beginning with its header tag.
            assertEquals(true, log.getString("file").startsWith("<header>"));
            assertEquals(true, log.getString("file").contains("<p><font color =\"black\">"));
        }
    }

    @Test
    public void aPushWhoseServerDoesNotAnswerSaysSoAndCanStartAgain() throws Exception {
        AppRun run = new AppRun();
        throughProxy(run);
        // Binding port 0 picks a free port; the socket closes when the try block ends, so the push
        // address names a port with no listener.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            run.server.state.put("rtmpServer", "rtmp://127.0.0.1:" + closed.getLocalPort() + "/live");
        }
        com.zenvator.education.activity.EduLiveShowRecordActivity push = pushScreen(run);
        com.le.skin.LePublisherSkinView skin = (com.le.skin.LePublisherSkinView) push.findViewById(R.id.lpsv_stream_recorder);
        child(skin, "开始直播").performClick();
        AppRun.waitFor("the connection failing", () -> child(skin, "推流服务器连接失败") != null);
        assertEquals(true, child(skin, "开始直播") != null);
        AppRun.waitFor("the failed run reported", () -> events(run).contains("run"));
        org.json.JSONArray reports = run.server.state.getJSONArray("pushStats");
        // The last report of the failed attempt carries error code "1".
        assertEquals("1", reports.getJSONObject(reports.length() - 1).getString("errcode"));
        // Left and opened again, the screen fails the same way, and its log tells of it once.
        AppRun.close(push);
        // FLAG_ACTIVITY_NEW_TASK is needed because the copied intent is started from the
        // application context rather than an activity.
        AppRun.app().startActivity(new android.content.Intent(push.getIntent()).addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK));
        com.zenvator.education.activity.EduLiveShowRecordActivity again = AppRun.next(com.zenvator.education.activity.EduLiveShowRecordActivity.class);
        com.le.skin.LePublisherSkinView skinAgain = (com.le.skin.LePublisherSkinView) again.findViewById(R.id.lpsv_stream_recorder);
        child(skinAgain, "开始直播").performClick();
        AppRun.waitFor("the connection failing again", () -> child(skinAgain, "推流服务器连接失败") != null);
        AppRun.close(again);
        AppRun.waitFor("the log closed", () -> com.letv.recorder.RecorderRulesTest.read().contains("销毁Publisher"));
        // split drops trailing empty strings, so a length of 2 means "failed!" occurs exactly once
        // with more log text after it.
        assertEquals(2, com.letv.recorder.RecorderRulesTest.read().split("failed!").length);
    }

    @Test
    public void aLiveShowAppliedForJoinsTheListAndOpensForWatching() throws Exception {
        AppRun run = new AppRun();
        throughProxy(run);
        run.server.state.getJSONArray("doctors").getJSONObject(0).put("columns", new JSONArray("[10000]"));
        ViewPager pages = (ViewPager) EducationTest.educationTab(run).findViewById(R.id.vp_edu_pager);
        pages.setCurrentItem(1);
        AppRun.waitFor("the live activities", () -> EducationTest.page(pages, 1).getView() != null
                && EducationTest.rows((ListView) EducationTest.page(pages, 1).getView().findViewById(R.id.lv_myliveshow_record)) == 3);
        AppRun.tap(EducationTest.page(pages, 1).getView().findViewById(R.id.tv_create_live));
        com.zenvator.education.activity.EduCreateLiveShowActivity create = AppRun.next(com.zenvator.education.activity.EduCreateLiveShowActivity.class);
        // Without a title and a time the open API refuses the show.
        AppRun.tap(create.findViewById(R.id.bt_live_confirm_default));
        // A confirm with an empty form must surface the server's refusal as a toast and leave the
        // form open.
        AppRun.waitForToast("activityName and startTime are required");

        AppRun.tap(create.findViewById(R.id.rl_live_title));
        android.app.Activity title = AppRun.next(com.zenvator.education.activity.EduCreateLiveShowTitleActivity.class);
        AppRun.type(title, R.id.et_live_title, "糖尿病答疑");
        AppRun.tap(title.findViewById(R.id.tvRight));
        AppRun.returnTo(create, title);
        AppRun.tap(create.findViewById(R.id.rl_live_introduction));
        android.app.Activity intro = AppRun.next(com.zenvator.education.activity.EduCreateLiveShowInfoActivity.class);
        AppRun.type(intro, R.id.et_live_introduction, "王医生答疑");
        AppRun.tap(intro.findViewById(R.id.tvRight));
        AppRun.returnTo(create, intro);
        AppRun.tap(create.findViewById(R.id.rl_live_audience));
        android.app.Activity audience = AppRun.next(com.zenvator.education.activity.EduCreateLiveShowAudienceActivity.class);
        AppRun.tap(audience.findViewById(R.id.rl_live_audience_doctor));
        AppRun.tap(audience.findViewById(R.id.rl_live_audience_patient));
        AppRun.tap(audience.findViewById(R.id.tvRight));
        AppRun.returnTo(create, audience);
        AppRun.tap(create.findViewById(R.id.rl_live_titme));
        // The date dialog is the latest one shown, read through Robolectric's dialog shadow.
        android.app.DatePickerDialog day = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // A show can be set for a time to come.
        assertTrue(day.getDatePicker().getMaxDate() > System.currentTimeMillis());
        // DatePicker months are zero-based, so month 5 is the sixth month.
        day.updateDate(2021, 5, 1);
        day.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the time dialog, opened after the date is confirmed, appear
        // before it is fetched.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        android.app.TimePickerDialog hour = (android.app.TimePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        hour.updateTime(19, 30);
        hour.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("2021-06-01 19:30", ((TextView) create.findViewById(R.id.tv_live_titme_hour)).getText().toString());

        AppRun.tap(create.findViewById(R.id.bt_live_confirm_default));
        EduLiveShowPlayActivity live = AppRun.next(EduLiveShowPlayActivity.class);
        assertEquals("糖尿病答疑\n王医生答疑", ((TextView) live.findViewById(R.id.tv_liv_info_content)).getText().toString());
        JSONArray activities = run.server.state.getJSONArray("liveActivities");
        org.json.JSONObject created = activities.getJSONObject(activities.length() - 1);
        // Both audiences were ticked, and the server stores them joined with a full-width comma.
        assertEquals("医生，患者", created.getString("audience"));
        // The expected start time is the epoch milliseconds of the chosen minute parsed in the
        // JVM's default time zone, as a string.
        assertEquals(String.valueOf(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2021-06-01 19:30").getTime()), created.getString("startTime"));
        com.lecloud.sdk.videoview.base.BaseMediaDataVideoView player = (com.lecloud.sdk.videoview.base.BaseMediaDataVideoView)
                ((android.view.ViewGroup) live.findViewById(R.id.videoContainer)).getChildAt(0);
        // The player is opened on the activity ID the server assigned to the new show.
        assertEquals(created.getString("activityId"), player.getDataSource().getString("actionId"));

        ListView list = (ListView) EducationTest.page(pages, 1).getView().findViewById(R.id.lv_myliveshow_record);
        EducationTest.pull(list);
        // The earlier list had three rows, so after the pull it must show one more, the new show.
        AppRun.waitFor("the new show in the list", () -> EducationTest.rows(list) == 4);
    }
}
