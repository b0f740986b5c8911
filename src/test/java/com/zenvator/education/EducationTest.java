package com.zenvator.education;

import android.graphics.Color;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.AppRun;
import com.zenvator.doctor.YibaoHomeActivity;
import com.zenvator.education.activity.EduArticleContentDetailActivity;
import com.zenvator.education.activity.EduVideoArticleActivity;
import com.zenvator.education.fragment.EducationListFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EducationTest {
    @org.junit.Rule
    public final org.junit.rules.TestRule closing = AppRun.closing();

    /** From the start to the education tab once its column tabs are in. */
    public static YibaoHomeActivity educationTab(AppRun run) {
        YibaoHomeActivity home = run.home();
        ((TabLayout) home.findViewById(com.zenvator.doctor.R.id.tl_home_tabs)).getTabAt(3).select();
        AppRun.waitFor("the column tabs", () -> home.findViewById(R.id.edu_tablyout) != null
                && ((TabLayout) home.findViewById(R.id.edu_tablyout)).getTabCount() == 2);
        return home;
    }

    /** Ten more text articles in the featured column, older than the others. */
    static void moreFeatured(AppRun run) throws Exception {
        JSONArray articles = run.server.state.getJSONArray("articles");
        for (int i = 0; i < 10; i++) {
            articles.put(new JSONObject(articles.getJSONObject(0).toString()).put("articleId", 600 + i)
                    .put("title", "旧文章" + i).put("effecttime", "201911" + (10 + i) + "090000").put("columns", new JSONArray("[2]")));
        }
    }

    static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    /** A finger pulls the list down from its top. */
    static void pull(ListView list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
    }

    @Test
    public void columnsFeaturedBannerAndListsPageRefreshAndMarkWhatWasRead() throws Exception {
        AppRun run = new AppRun();
        moreFeatured(run);
        YibaoHomeActivity home = educationTab(run);
        TabLayout tabs = (TabLayout) home.findViewById(R.id.edu_tablyout);
        assertEquals("精选", tabs.getTabAt(0).getText().toString());
        assertEquals("心血管", tabs.getTabAt(1).getText().toString());
        ViewPager pages = (ViewPager) home.findViewById(R.id.vp_edu_pager);
        EducationListFragment featured = (EducationListFragment) page(pages, 0);
        AppRun.waitFor("the featured page", () -> featured.getView() != null);
        ListView list = (ListView) featured.getView().findViewById(R.id.lv_textactivity);
        ViewPager banner = (ViewPager) featured.getView().findViewById(R.id.edu_looper);
        AppRun.waitFor("the banner and the list", () -> banner.getAdapter() != null && rows(list) == 6);
        assertEquals(4, banner.getAdapter().getCount());
        featured.onLoadMore();
        AppRun.waitFor("the next page", () -> rows(list) == 10);
        pull(list);
        AppRun.waitFor("page one again", () -> rows(list) == 6);

        list.performItemClick(AppRun.row(list, 2), 2, 2);
        EduArticleContentDetailActivity text = AppRun.next(EduArticleContentDetailActivity.class);
        AppRun.waitFor("the article", () -> ((TextView) text.findViewById(R.id.tv_detail_title)).getText().toString().equals("旧文章9"));
        AppRun.close(text);

        pages.setCurrentItem(1);
        AppRun.waitFor("the column's articles", () -> page(pages, 1).getView() != null
                && rows((ListView) page(pages, 1).getView().findViewById(R.id.lv_textactivity)) == 3);
        ListView column = (ListView) page(pages, 1).getView().findViewById(R.id.lv_textactivity);
        column.performItemClick(AppRun.row(column, 2), 2, 2);
        EduVideoArticleActivity video = AppRun.next(EduVideoArticleActivity.class);
        AppRun.close(video);
        column.invalidateViews();
        AppRun.waitFor("the read mark", () -> ((TextView) AppRun.row(column, 2).findViewById(R.id.tv_article_title)).getCurrentTextColor() == Color.GRAY);
        assertEquals(false, ((TextView) AppRun.row(column, 1).findViewById(R.id.tv_article_title)).getCurrentTextColor() == Color.GRAY);
    }

    static android.support.v4.app.Fragment page(ViewPager pages, int position) {
        return ((android.support.v4.app.FragmentStatePagerAdapter) pages.getAdapter()).getItem(position);
    }

    /** From the start, through the cardiology column, to its video article. */
    static EduVideoArticleActivity video(AppRun run) {
        YibaoHomeActivity home = educationTab(run);
        ViewPager pages = (ViewPager) home.findViewById(R.id.vp_edu_pager);
        pages.setCurrentItem(1);
        AppRun.waitFor("the column's articles", () -> page(pages, 1).getView() != null
                && rows((ListView) page(pages, 1).getView().findViewById(R.id.lv_textactivity)) == 3);
        ListView column = (ListView) page(pages, 1).getView().findViewById(R.id.lv_textactivity);
        column.performItemClick(AppRun.row(column, 2), 2, 2);
        EduVideoArticleActivity video = AppRun.next(EduVideoArticleActivity.class);
        AppRun.waitFor("the video article", () -> text(video, R.id.tv_videoarticletitle).equals("冠心病的康复运动"));
        return video;
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static JSONObject article(AppRun run, int id) throws Exception {
        JSONArray articles = run.server.state.getJSONArray("articles");
        for (int i = 0; i < articles.length(); i++) {
            if (articles.getJSONObject(i).getInt("articleId") == id) {
                return articles.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void aVideoArticlePlaysOnMobileDataAfterAskingAndShowsRelatedArticlesAndTheAuthor() throws Exception {
        AppRun run = new AppRun();
        EduVideoArticleActivity video = video(run);
        assertEquals("糖尿病饮食指导", text(video, R.id.tv_aboutvideo_title));
        assertEquals(true, text(video, R.id.tv_videoarticontnumber).contains("万"));
        AppRun.click(video, R.id.iv_videoarticlebigimg);
        assertEquals(android.view.View.VISIBLE, video.findViewById(R.id.fl_video_notwifi).getVisibility());
        android.view.ViewGroup player = (android.view.ViewGroup) video.findViewById(R.id.rl_videoContainer);
        com.lecloud.sdk.videoview.IMediaDataVideoView view = (com.lecloud.sdk.videoview.IMediaDataVideoView) player.getChildAt(player.getChildCount() - 1);
        assertEquals(false, view.isPlaying());
        AppRun.click(video, R.id.iv_videoarticlenotwifi);
        AppRun.waitFor("the video playing", view::isPlaying);
        assertEquals("vu502", ((com.lecloud.sdk.videoview.base.BaseMediaDataVideoView) view).getDataSource().getString("vuid"));
        AppRun.click(video, R.id.iv_videoarticle_newwriter);
        android.content.Intent author = org.robolectric.Shadows.shadowOf(AppRun.app()).getNextStartedActivity();
        assertEquals("com.zenvator.doctor.ui.contacts.DoctorInfoActivity", author.getComponent().getClassName());
        assertEquals("d1002", author.getStringExtra("uid"));
    }
}
