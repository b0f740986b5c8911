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

@RunWith(com.zenvator.NativeRunner.class)
public class LiveShowTest {
    @org.junit.Rule
    public final org.junit.rules.TestRule closing = AppRun.closing();

    /** The LeCloud host named in the code is reached through the proxy settings, at the stand-in. */
    static void throughProxy(AppRun run) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(run.server.port()));
    }

    @After
    public void noProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void myLiveTabListsTheActivitiesAndOneIsWatched() throws Exception {
        AppRun run = new AppRun();
        throughProxy(run);
        run.server.state.getJSONArray("doctors").getJSONObject(0).put("columns", new JSONArray("[10000]"));
        YibaoHomeActivity home = EducationTest.educationTab(run);
        TabLayout tabs = (TabLayout) home.findViewById(R.id.edu_tablyout);
        assertEquals("我的直播", tabs.getTabAt(1).getText().toString());
        ViewPager pages = (ViewPager) home.findViewById(R.id.vp_edu_pager);
        pages.setCurrentItem(1);
        AppRun.waitFor("the live activities", () -> EducationTest.page(pages, 1).getView() != null
                && EducationTest.rows((ListView) EducationTest.page(pages, 1).getView().findViewById(R.id.lv_myliveshow_record)) == 3);
        ListView list = (ListView) EducationTest.page(pages, 1).getView().findViewById(R.id.lv_myliveshow_record);
        assertEquals("待开播", ((TextView) AppRun.row(list, 1).findViewById(R.id.tv_liveshow_state)).getText().toString());
        assertEquals("已开始", ((TextView) AppRun.row(list, 2).findViewById(R.id.tv_liveshow_state)).getText().toString());
        list.performItemClick(AppRun.row(list, 2), 2, 2);
        EduLiveShowPlayActivity live = AppRun.next(EduLiveShowPlayActivity.class);
        assertEquals("冠心病康复答疑\n李医生答疑", ((TextView) live.findViewById(R.id.tv_liv_info_content)).getText().toString());
        android.view.ViewGroup player = (android.view.ViewGroup) live.findViewById(R.id.videoContainer);
        com.lecloud.sdk.videoview.base.BaseMediaDataVideoView view = (com.lecloud.sdk.videoview.base.BaseMediaDataVideoView) player.getChildAt(0);
        AppRun.waitFor("the live show playing", view::isPlaying);
        assertEquals("A2026121500001", view.getDataSource().getString("actionId"));

        // Full screen turns the phone; the player then fills the screen, and back turns it again.
        live.findViewById(R.id.iv_full_screen).performClick();
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, live.getRequestedOrientation());
        org.robolectric.RuntimeEnvironment.setQualifiers("+land");
        live.onConfigurationChanged(live.getResources().getConfiguration());
        assertEquals(android.view.ViewGroup.LayoutParams.MATCH_PARENT, player.getChildAt(0).getLayoutParams().height);
        live.findViewById(R.id.iv_live_back).performClick();
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, live.getRequestedOrientation());
    }

    @Test
    public void theLiveHistoryRefreshesWithoutDoublingAndOpensThePushScreen() throws Exception {
        AppRun run = new AppRun();
        throughProxy(run);
        com.zenvator.education.activity.EduLiveShowRecordActivity push = pushScreen(run);
        assertEquals(true, ((com.le.skin.LePublisherSkinView) push.findViewById(R.id.lpsv_stream_recorder)).isPreviewing());
        push.findViewById(R.id.fl_live_audience).performClick();
        ListView audience = (ListView) org.robolectric.Shadows.shadowOf(AppRun.app()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_live_pop);
        assertEquals(1, audience.getAdapter().getCount());
    }

    /** From the start through the live history, refreshed, to the push screen of its first activity. */
    static com.zenvator.education.activity.EduLiveShowRecordActivity pushScreen(AppRun run) throws Exception {
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        YibaoHomeActivity home = com.zenvator.doctor.ui.center.CenterTest.meTab(run, "2");
        home.findViewById(com.zenvator.doctor.R.id.ll_zhibo).performClick();
        com.zenvator.doctor.ui.article.ArticleAndLiveActivity mine = AppRun.next(com.zenvator.doctor.ui.article.ArticleAndLiveActivity.class);
        ((android.widget.TabHost) mine.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        AppRun.waitFor("the live history", () -> mine.findViewById(R.id.lv_myliveshow_record) != null
                && EducationTest.rows((ListView) mine.findViewById(R.id.lv_myliveshow_record)) == 2);
        ListView history = (ListView) mine.findViewById(R.id.lv_myliveshow_record);
        EducationTest.pull(history);
        // The search goes out on OkHttp's own thread; the test lets real time pass for it.
        for (long end = System.currentTimeMillis() + 15000; run.server.count("live/execute") < 2 && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
        }
        AppRun.waitFor("the history again", () -> EducationTest.rows(history) == 2);
        history.performItemClick(AppRun.row(history, 1), 1, 1);
        return AppRun.next(com.zenvator.education.activity.EduLiveShowRecordActivity.class);
    }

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
        try (com.zenvator.RtmpServer rtmp = new com.zenvator.RtmpServer()) {
            AppRun run = new AppRun();
            throughProxy(run);
            run.server.state.put("rtmpServer", rtmp.url());
            com.zenvator.education.activity.EduLiveShowRecordActivity push = pushScreen(run);
            com.le.skin.LePublisherSkinView skin = (com.le.skin.LePublisherSkinView) push.findViewById(R.id.lpsv_stream_recorder);
            child(skin, "开始直播").performClick();
            AppRun.waitFor("the first frame sent", () -> child(skin, "第一针数据发送成功") != null);
            assertEquals(true, child(skin, "停止直播") != null);
            java.io.File recording = rtmp.recording("A2026121600001_1");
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
            assertEquals("FLV", new String(flv, 0, 3, java.nio.charset.StandardCharsets.US_ASCII));
        }
    }
}
