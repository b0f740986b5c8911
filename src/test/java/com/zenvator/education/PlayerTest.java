/*
 * These Robolectric tests cover the player overlays under the video article and live show screens.
 * They check the loading view and the error notice, the notice's text for each error code, and
 * replay offline and on mobile data. They also check the play reports and tracker action recorded
 * while a video plays. Network state is faked by giving the shadow ConnectivityManager an active
 * NetworkInfo or none. Reports are looked up in the playerStats array of the server state. The
 * http proxy system properties are cleared after each test, so a proxy set in one test never
 * reaches the next.
 */
package com.zenvator.education;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lecloud.sdk.videoview.base.BaseMediaDataVideoView;
import com.lecloud.skin.ui.view.VideoLoading;
import com.lecloud.skin.ui.view.VideoNoticeView;
import com.zenvator.AppRun;
import com.zenvator.doctor.YibaoHomeActivity;
import com.zenvator.education.activity.EduLiveShowPlayActivity;
import com.zenvator.education.activity.EduVideoArticleActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;

/** The player's skin overlays, its statistics and its play tracking, under the video and live screens. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    @org.junit.Rule
    public final org.junit.rules.TestRule closing = AppRun.closing();

    @After
    public void noProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Only direct children are searched, and the first match of the type wins. It returns null
     * when none matches, so a caller that reads its visibility would then throw.
     */
    static <T extends View> T child(ViewGroup player, Class<T> type) {
        for (int i = 0; i < player.getChildCount(); i++) {
            if (type.isInstance(player.getChildAt(i))) {
                return type.cast(player.getChildAt(i));
            }
        }
        return null;
    }

    /**
     * Passing null leaves the app with no active network. No connectivity broadcast is sent here,
     * so the change is seen only when the app next asks.
     */
    static void network(NetworkInfo info) {
        Shadows.shadowOf((ConnectivityManager) AppRun.app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(info);
    }

    static JSONObject report(AppRun run, String key, String value) {
        // optJSONArray gives null until any report exists, and the loop condition checks that
        // before length(). For example, key et with value pl returns the first report whose et is
        // pl.
        JSONArray reports = run.server.state.optJSONArray("playerStats");
        for (int i = 0; reports != null && i < reports.length(); i++) {
            if (value.equals(reports.optJSONObject(i).optString(key))) {
                return reports.optJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void aVideoPlayIsReportedFromItsStartToItsEndAndTracked() throws Exception {
        AppRun run = new AppRun();
        LiveShowTest.throughProxy(run);
        // Wi-Fi is connected before the play tap. The live test shows that on mobile data the
        // player asks before playing.
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        EduVideoArticleActivity video = EducationTest.video(run);
        AppRun.click(video, R.id.iv_videoarticlebigimg);
        ViewGroup container = (ViewGroup) video.findViewById(R.id.rl_videoContainer);
        // The player is taken as the container's last child, the view present after the big image
        // is clicked.
        BaseMediaDataVideoView player = (BaseMediaDataVideoView) container.getChildAt(container.getChildCount() - 1);
        AppRun.waitFor("the video playing", player::isPlaying);
        assertEquals(View.GONE, child(player, VideoLoading.class).getVisibility());
        // The start report is found by et = pl and the end report by ac = end. Equal uuid values
        // tie both to one play, and the end carries prg 0.
        AppRun.waitFor("the play start reported", () -> report(run, "et", "pl") != null);
        JSONObject start = report(run, "et", "pl");
        assertEquals("android-app", start.getString("cf"));
        player.endOfVideo();
        AppRun.waitFor("the end reported", () -> report(run, "ac", "end") != null);
        JSONObject end = report(run, "ac", "end");
        assertEquals(start.getString("uuid"), end.getString("uuid"));
        assertEquals("0", end.getString("prg"));
        // The tracker's last action must also be end, so the play was tracked as well as reported.
        assertEquals("end", cn.com.iresearch.vvtracker.IRVideo.getInstance().getLastAction());
    }

    @Test
    public void aLiveShowOpenedOfflineShowsTheNoticeAndReplaysOnceConnected() throws Exception {
        AppRun run = new AppRun();
        LiveShowTest.throughProxy(run);
        // The first doctor's columns are replaced before the education tab opens, so the live page
        // loads with them and lists three rows.
        run.server.state.getJSONArray("doctors").getJSONObject(0).put("columns", new JSONArray("[10000]"));
        YibaoHomeActivity home = EducationTest.educationTab(run);
        ViewPager pages = (ViewPager) home.findViewById(R.id.vp_edu_pager);
        pages.setCurrentItem(1);
        AppRun.waitFor("the live activities", () -> EducationTest.page(pages, 1).getView() != null
                && EducationTest.rows((ListView) EducationTest.page(pages, 1).getView().findViewById(R.id.lv_myliveshow_record)) == 3);
        ListView list = (ListView) EducationTest.page(pages, 1).getView().findViewById(R.id.lv_myliveshow_record);
        // The network is removed before the tap. The live screen therefore opens offline, showing
        // the connection-failed notice with its code instead of playing.
        network(null);
        list.performItemClick(AppRun.row(list, 2), 2, 2);
        EduLiveShowPlayActivity live = AppRun.next(EduLiveShowPlayActivity.class);
        // On the live screen the player is the first child of its container, unlike the video
        // screen, where it is the last.
        BaseMediaDataVideoView player = (BaseMediaDataVideoView) ((ViewGroup) live.findViewById(R.id.videoContainer)).getChildAt(0);
        VideoNoticeView notice = child(player, VideoNoticeView.class);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals("(网络连接失败)", ((TextView) notice.findViewById(R.id.tv_error_msg)).getText().toString());
        assertEquals("500004-00", ((TextView) notice.findViewById(R.id.tv_error_code)).getText().toString());
        assertEquals(false, player.isPlaying());

        // Offline the tap does nothing; on mobile data it asks first, then plays.
        AppRun.tap(notice.findViewById(R.id.iv_edu_nonet));
        // With no network, tapping the no-network image leaves the notice up. On mobile data the
        // same tap shows the no-Wi-Fi panel, and only its play button hides the notice and starts
        // playing.
        assertEquals(View.VISIBLE, notice.getVisibility());
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        AppRun.tap(notice.findViewById(R.id.iv_edu_nonet));
        assertEquals(View.VISIBLE, notice.findViewById(R.id.fl_video_nowifi).getVisibility());
        AppRun.tap(notice.findViewById(R.id.iv_video_nowifi_play));
        assertEquals(View.GONE, notice.getVisibility());
        AppRun.waitFor("the live show playing", player::isPlaying);
    }

    @Test
    public void theNoticeNamesAnErrorByItsCodeAndHidesOnRecovery() throws Exception {
        AppRun run = new AppRun();
        EduVideoArticleActivity video = EducationTest.video(run);
        // The notice is built directly on the video screen, so processPlayerState can be fed
        // bundles without any player.
        VideoNoticeView notice = new VideoNoticeView(video);
        TextView message = (TextView) notice.findViewById(R.id.tv_error_msg);
        // Each pair is an error code and the expected message. The first three codes get fixed
        // texts, while 123094 and the short code 12 show the error_msg extra from the bundle.
        String[][] cases = {{"123014", "网络连接失败"}, {"123004", "播放出错"}, {"123024", "播放出错"}, {"123094", "服务器说明"}, {"12", "服务器说明"}};
        for (String[] error : cases) {
            Bundle extra = new Bundle();
            extra.putString("ec", error[0]);
            extra.putString("error_msg", "服务器说明");
            // Every case uses state 205 with its ec extra. The code must appear verbatim, and it
            // doubles as the assertion message so a failing case names itself.
            notice.processPlayerState(205, extra);
            assertEquals(error[0], "(" + error[1] + ")", message.getText().toString());
            assertEquals(error[0], ((TextView) notice.findViewById(R.id.tv_error_code)).getText().toString());
        }
        boolean[] replayed = {false};
        notice.setRePlayListener(() -> replayed[0] = true);
        // A bare ACTION_UP on the replay button is enough to call the listener and hide the
        // notice.
        notice.findViewById(R.id.btn_error_replay).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(true, replayed[0]);
        assertEquals(View.GONE, notice.getVisibility());
        // Shown again so that the 206 state with status_code 500006 can be seen hiding it. The
        // later 202 then only proves the notice stays hidden.
        notice.setVisibility(View.VISIBLE);
        Bundle recovered = new Bundle();
        recovered.putInt("status_code", 500006);
        notice.processPlayerState(206, recovered);
        assertEquals(View.GONE, notice.getVisibility());
        notice.processPlayerState(202, new Bundle());
        assertEquals("a video that is not live ignores its end", View.GONE, notice.getVisibility());
    }
}
