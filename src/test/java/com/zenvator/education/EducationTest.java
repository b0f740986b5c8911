/*
 * Tests the education tab end to end under Robolectric against the fake server's articles, columns
 * and doctors: column tabs, the featured page's banner and paging, text and video article screens,
 * likes, comments, collecting, rewards, sharing and column editing. The helpers chain into one
 * path: educationTab opens home tab 3 and waits for two column tabs, cardiologyColumn moves the
 * pager to column 1 and waits for three rows, and video opens that column's third row. Tests
 * change server state through article() and the state arrays, then poll with waitFor for the view
 * or server change they expect.
 */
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

    /** From the start to the education tab once its column tabs and first pages are in. */
    public static YibaoHomeActivity educationTab(AppRun run) {
        YibaoHomeActivity home = run.home();
        AppRun.homeTab(home, 3);
        // Returns only once both column tabs exist and the pager has a child, so callers can index
        // tabs 0 and 1 at once.
        AppRun.waitFor("the column tabs", () -> home.findViewById(R.id.edu_tablyout) != null
                && ((TabLayout) home.findViewById(R.id.edu_tablyout)).getTabCount() == 2
                && ((ViewPager) home.findViewById(R.id.vp_edu_pager)).getChildCount() > 0);
        return home;
    }

    /** Ten more text articles in the featured column, older than the others. */
    static void moreFeatured(AppRun run) throws Exception {
        JSONArray articles = run.server.state.getJSONArray("articles");
        for (int i = 0; i < 10; i++) {
            // Each copy is parsed from article 0's JSON text, so the copies share no objects; for
            // i = 9 the id is 609 and the title ends in 9.
            articles.put(new JSONObject(articles.getJSONObject(0).toString()).put("articleId", 600 + i)
                    .put("title", "旧文章" + i).put("effecttime", "201911" + (10 + i) + "090000").put("columns", new JSONArray("[2]")));
        }
    }

    static int rows(ListView list) {
        // ListView.getAdapter returns the wrapping adapter, whose count includes header views, so
        // the headers are subtracted to count data rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    /** A finger pulls the list down from its top. */
    static void pull(ListView list) {
        long t = SystemClock.uptimeMillis();
        // One gesture: down at y 10, a move to y 300 after 50 ms and the lift after 100 ms, a 290
        // px drag that shares one down time.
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
        // The page's view is awaited before its list and banner are looked up.
        AppRun.waitFor("the featured page", () -> featured.getView() != null);
        ListView list = (ListView) featured.getView().findViewById(R.id.lv_textactivity);
        ViewPager banner = (ViewPager) featured.getView().findViewById(R.id.edu_looper);
        // With the ten extra articles, the first page is expected to hold six rows and the banner
        // four pages.
        AppRun.waitFor("the banner and the list", () -> banner.getAdapter() != null && rows(list) == 6);
        assertEquals(4, banner.getAdapter().getCount());
        // Load-more is called on the fragment directly rather than by scrolling; the second page
        // brings the list to ten rows.
        featured.onLoadMore();
        AppRun.waitFor("the next page", () -> rows(list) == 10);
        pull(list);
        // The pull reloads page one only, so the paged rows are dropped and the count falls from
        // 10 back to 6.
        AppRun.waitFor("page one again", () -> rows(list) == 6);

        // After the refresh, position 2 is expected to be the copy with i = 9.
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
        // invalidateViews makes the list rebuild its visible rows, so the read state saved while
        // the video screen was open gets drawn.
        column.invalidateViews();
        AppRun.waitFor("the read mark", () -> ((TextView) AppRun.row(column, 2).findViewById(R.id.tv_article_title)).getCurrentTextColor() == Color.GRAY);
        // Row 1 was never opened, so its title keeps a colour other than gray.
        assertEquals(false, ((TextView) AppRun.row(column, 1).findViewById(R.id.tv_article_title)).getCurrentTextColor() == Color.GRAY);
    }

    static android.support.v4.app.Fragment page(ViewPager pages, int position) {
        return ((android.support.v4.app.FragmentStatePagerAdapter) pages.getAdapter()).getItem(position);
    }

    /** The cardiology column's list on the education tab, once its three articles show. */
    static ListView cardiologyColumn(YibaoHomeActivity home) {
        // Shared by the later tests; the wait for three rows also shows that the column's page has
        // been built.
        ViewPager pages = (ViewPager) home.findViewById(R.id.vp_edu_pager);
        pages.setCurrentItem(1);
        AppRun.waitFor("the column's articles", () -> page(pages, 1).getView() != null
                && rows((ListView) page(pages, 1).getView().findViewById(R.id.lv_textactivity)) == 3);
        ListView column = (ListView) page(pages, 1).getView().findViewById(R.id.lv_textactivity);
        return column;
    }

    /** From the start, through the cardiology column, to its video article. */
    static EduVideoArticleActivity video(AppRun run) {
        ListView column = cardiologyColumn(educationTab(run));
        // Position 2 of this column holds its video article.
        column.performItemClick(AppRun.row(column, 2), 2, 2);
        EduVideoArticleActivity video = AppRun.next(EduVideoArticleActivity.class);
        // Returns only once the title is bound, so callers work with a loaded screen.
        AppRun.waitFor("the video article", () -> text(video, R.id.tv_videoarticletitle).equals("冠心病的康复运动"));
        return video;
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static JSONObject article(AppRun run, int id) throws Exception {
        JSONArray articles = run.server.state.getJSONArray("articles");
        for (int i = 0; i < articles.length(); i++) {
            // Linear scan by articleId; the object returned is the one held in server state, so
            // changes the app makes to it show up here, and null means no article matched.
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
        // Tapping the cover on mobile data shows the not-on-wifi panel first; the player stays
        // stopped until the panel's button is tapped.
        assertEquals(android.view.View.VISIBLE, video.findViewById(R.id.fl_video_notwifi).getVisibility());
        android.view.ViewGroup player = (android.view.ViewGroup) video.findViewById(R.id.rl_videoContainer);
        // The player view is expected to be the container's last child.
        com.lecloud.sdk.videoview.IMediaDataVideoView view = (com.lecloud.sdk.videoview.IMediaDataVideoView) player.getChildAt(player.getChildCount() - 1);
        assertEquals(false, view.isPlaying());
        AppRun.click(video, R.id.iv_videoarticlenotwifi);
        AppRun.waitFor("the video playing", view::isPlaying);
        // The player's data source carries the article's video id.
        assertEquals("vu502", ((com.lecloud.sdk.videoview.base.BaseMediaDataVideoView) view).getDataSource().getString("vuid"));
        AppRun.click(video, R.id.iv_videoarticle_newwriter);
        // The author tap starts the doctor profile screen with the author's id as uid.
        android.content.Intent author = org.robolectric.Shadows.shadowOf(AppRun.app()).getNextStartedActivity();
        assertEquals("com.zenvator.doctor.ui.contacts.DoctorInfoActivity", author.getComponent().getClassName());
        assertEquals("d1002", author.getStringExtra("uid"));
    }

    static android.view.View popup(int id) {
        // Reads from Robolectric's latest popup window, so the caller must open the more-options
        // menu just before.
        return org.robolectric.Shadows.shadowOf(AppRun.app()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    @Test
    public void theArticleIsLikedCommentedCollectedAndItsLinkCopied() throws Exception {
        AppRun run = new AppRun();
        EduVideoArticleActivity video = video(run);
        JSONObject article = article(run, 502);
        ListView comments = (ListView) video.findViewById(R.id.lv_textactivity);
        AppRun.waitFor("the comments", () -> rows(comments) == 2);
        // The article starts with two comments; the first data row after the headers shows the
        // newest one.
        assertEquals("很实用", ((TextView) AppRun.row(comments, comments.getHeaderViewsCount()).findViewById(R.id.tv_article_comment_content)).getText().toString());

        AppRun.click(video, R.id.iv_pride);
        // The like is awaited first on the server, then on the counter.
        AppRun.waitFor("the like", () -> article.optJSONArray("prides").length() == 1);
        AppRun.waitFor("the like count", () -> text(video, R.id.tv_pride_sum).startsWith("1"));

        AppRun.click(video, R.id.et_education);
        com.zenvator.education.activity.EduVideoCommentActivity write = AppRun.next(com.zenvator.education.activity.EduVideoCommentActivity.class);
        AppRun.click(write, R.id.tvRight);
        // An empty comment is refused with a toast, and the screen stays open for the typing that
        // follows.
        AppRun.waitForToast(write.getString(R.string.edu_comment_empty));
        AppRun.type(write, R.id.et_comment, "请问每周运动几次？");
        AppRun.click(write, R.id.tvRight);
        AppRun.returnTo(video, write);
        AppRun.waitFor("the comment posted", () -> rows(comments) == 3);
        assertEquals("请问每周运动几次？", article.getJSONArray("comments").getJSONObject(2).getString("content"));
        // The new comment is stored last on the server, at index 2, yet shown first, so the list
        // runs newest first.
        assertEquals("请问每周运动几次？", ((TextView) AppRun.row(comments, comments.getHeaderViewsCount()).findViewById(R.id.tv_article_comment_content)).getText().toString());
        AppRun.tap(AppRun.row(comments, comments.getHeaderViewsCount() + 1).findViewById(R.id.tv_article_comment_pride));
        // The second shown row is server comment 1; its likes reaching 2 means the tap added one
        // to the one it already had.
        AppRun.waitFor("the comment liked", () -> article.optJSONArray("comments").optJSONObject(1).optJSONArray("prides").length() == 2);

        AppRun.click(video, R.id.tv_education_collect);
        AppRun.waitForToast(video.getString(R.string.edu_store_cancel_success));
        // The article starts collected by d1001, so the first tap cancels the collection; stores
        // is keyed by doctor id.
        assertEquals(false, article.getJSONObject("stores").has("d1001"));
        AppRun.click(video, R.id.tv_education_collect);
        // The second tap collects it again.
        AppRun.waitForToast(video.getString(R.string.edu_store_success));
        assertEquals(true, article.getJSONObject("stores").has("d1001"));

        AppRun.click(video, R.id.iv_fullvideo_moreselector);
        popup(R.id.tv_education_copyurl).performClick();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) AppRun.app().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // The copied link is the server base URL plus the share path carrying article id 502.
        assertEquals(run.server.baseUrl() + "yibao-h5/shareArticleDetail/?articleId=502&sep=android",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void anotherDoctorsVideoIsRewardedFromTheBalanceButNotOnesOwn() throws Exception {
        AppRun run = new AppRun();
        EduVideoArticleActivity video = video(run);
        AppRun.click(video, R.id.iv_fullvideo_moreselector);
        popup(R.id.tv_education_monkey).performClick();
        com.zenvator.education.activity.EduVideoGiveMonkeyActivity reward = AppRun.next(com.zenvator.education.activity.EduVideoGiveMonkeyActivity.class);
        // The balance comes from the first doctor's account in server state.
        AppRun.waitFor("the balance", () -> text(reward, R.id.tv_money_count).contains("1280.50"));
        // An empty amount is refused first, then one above the balance.
        AppRun.click(reward, R.id.btn_ok);
        AppRun.waitForToast("赏金应大于0元");
        AppRun.type(reward, R.id.et_money, "2000");
        AppRun.click(reward, R.id.btn_ok);
        AppRun.waitForToast("您的余额不足");
        // A digit typed over the whole amount takes its place.
        android.text.Editable amount = ((android.widget.EditText) reward.findViewById(R.id.et_money)).getText();
        amount.replace(0, amount.length(), "5");
        assertEquals("5", amount.toString());
        android.widget.GridView amounts = (android.widget.GridView) reward.findViewById(R.id.gridView);
        // Six preset amounts are expected; the third fills in 10, replacing the typed 5.
        AppRun.waitFor("the amounts", () -> amounts.getChildCount() == 6);
        AppRun.tap(amounts.getChildAt(2).findViewById(R.id.tv_money_text));
        assertEquals("10", text(reward, R.id.et_money));
        AppRun.click(reward, R.id.btn_ok);
        AppRun.waitForToast("赞赏成功");
        // The balance drops by exactly the reward, 1280.50 - 10 = 1270.50, and the reward is
        // stored on article 502.
        assertEquals("1270.50", run.server.state.getJSONArray("doctors").getJSONObject(0).getJSONObject("account").getString("docAccount"));
        assertEquals("10", article(run, 502).getJSONArray("rewards").getJSONObject(0).getString("price"));

        // The second related video belongs to the signed-in doctor, so its reward entry is refused
        // with a toast.
        AppRun.click(video, R.id.rl_aboutvideotwo);
        EduVideoArticleActivity own = AppRun.next(EduVideoArticleActivity.class);
        AppRun.waitFor("one's own video", () -> text(own, R.id.tv_videoarticletitle).equals("我讲的降压药"));
        AppRun.click(own, R.id.iv_fullvideo_moreselector);
        popup(R.id.tv_education_monkey).performClick();
        AppRun.waitForToast(own.getString(R.string.edu_no_support_give_monekey));
    }

    /** What the page's script does through the view's bridge, as a browser would run it. */
    static void bridge(android.webkit.WebView page, String name, String method, String argument) throws Exception {
        // Finds the object the page registered under the name and calls its single-String method
        // by reflection; getMethod finds only public methods, and setAccessible lets the call
        // through when the object's class itself is not public.
        Object bridge = org.robolectric.Shadows.shadowOf(page).getJavascriptInterface(name);
        java.lang.reflect.Method call = bridge.getClass().getMethod(method, String.class);
        call.setAccessible(true);
        call.invoke(bridge, argument);
    }

    @Test
    public void aTextArticleShowsAndItsPicturesOpenInThePreview() throws Exception {
        AppRun run = new AppRun();
        ListView column = cardiologyColumn(educationTab(run));
        column.performItemClick(AppRun.row(column, 3), 3, 3);
        EduArticleContentDetailActivity text = AppRun.next(EduArticleContentDetailActivity.class);
        AppRun.waitFor("the article", () -> text(text, R.id.tv_detail_title).equals("高血压的日常管理"));
        assertEquals(true, text(text, R.id.tv_detail_info).contains("李医生"));
        android.webkit.WebView page = (android.webkit.WebView) text.findViewById(R.id.wv_detail_content);
        String html = org.robolectric.Shadows.shadowOf(page).getLastLoadDataWithBaseURL().data;
        // The page is marked finished first, as a browser would do before the page's script runs.
        org.robolectric.Shadows.shadowOf(page).getWebViewClient().onPageFinished(page, null);
        // Feeds the HTML the screen loaded back through its source bridge, wrapped in head tags,
        // so the screen can collect the article's picture URLs.
        bridge(page, "local_obj", "showSource", "<head>" + html + "</head>");
        // Tapping the second picture is expected to open the preview with both pictures and index
        // 1 current.
        bridge(page, "imageListener", "startShowImageActivity", "http://img.example/bp2.jpg");
        com.zenvator.photopicker.PhotoPreviewActivity preview = AppRun.next(com.zenvator.photopicker.PhotoPreviewActivity.class);
        assertEquals(java.util.Arrays.asList("http://img.example/bp1.jpg", "http://img.example/bp2.jpg"),
                preview.getIntent().getStringArrayListExtra("extra_photos"));
        assertEquals(1, preview.getIntent().getIntExtra("extra_current_item", 0));
        // The read count is expected to be 11 once the article has been opened.
        assertEquals(11, article(run, 501).getInt("readCount"));
    }

    static android.view.View cell(android.support.v7.widget.RecyclerView grid, int position) {
        // The top grid lists my columns in tv_single cells, and the bottom grid lists the other
        // columns in tv_bottom cells.
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(
                grid.getId() == R.id.recyle_top ? R.id.tv_single : R.id.tv_bottom);
    }

    @Test
    public void myColumnsAreAddedReorderedAndRemovedAndTheTabsFollow() throws Exception {
        AppRun run = new AppRun();
        // Gives columns 1 and 4 the long names checked below: one is in my list, the other sits at
        // position 2 of the others.
        run.server.state.getJSONArray("columns").getJSONObject(1).put("columnName", "心血管内科");
        run.server.state.getJSONArray("columns").getJSONObject(4).put("columnName", "我的直播间");
        YibaoHomeActivity home = educationTab(run);
        AppRun.tap(home.findViewById(R.id.iv_eduadd));
        com.zenvator.education.activity.EduChannelActivity columns = AppRun.next(com.zenvator.education.activity.EduChannelActivity.class);
        android.support.v7.widget.RecyclerView mine = (android.support.v7.widget.RecyclerView) columns.findViewById(R.id.recyle_top);
        android.support.v7.widget.RecyclerView more = (android.support.v7.widget.RecyclerView) columns.findViewById(R.id.recyle_bottom);
        // At start one column is mine and three are offered.
        AppRun.waitFor("the columns", () -> mine.getAdapter().getItemCount() == 1 && more.getAdapter().getItemCount() == 3);
        assertEquals("神经科", ((TextView) cell(more, 0)).getText().toString());
        // A name of five characters, ten bytes in GBK, is set a size smaller, in both lists.
        assertEquals(15 * columns.getResources().getDisplayMetrics().scaledDensity, ((TextView) cell(mine, 0)).getTextSize(), 0.01);
        // getTextSize is in pixels, so 15sp is 15 times scaledDensity; the 0.01 delta absorbs
        // float rounding.
        assertEquals(15 * columns.getResources().getDisplayMetrics().scaledDensity, ((TextView) cell(more, 2)).getTextSize(), 0.01);
        // Each click moves the current first of the others into mine, so two clicks leave three of
        // mine.
        cell(more, 0).performClick();
        AppRun.waitFor("the column added", () -> mine.getAdapter().getItemCount() == 2 && more.findViewHolderForAdapterPosition(0) != null);
        cell(more, 0).performClick();
        AppRun.waitFor("another added", () -> mine.getAdapter().getItemCount() == 3 && mine.findViewHolderForAdapterPosition(0) != null);
        // A long press picks up my first column and the finger drags it behind the second.
        android.view.View first = mine.findViewHolderForAdapterPosition(0).itemView;
        // The vertical centre of the first cell; every event below stays on this row.
        android.view.View second = mine.findViewHolderForAdapterPosition(1).itemView;
        long t = SystemClock.uptimeMillis();
        float y = first.getTop() + first.getHeight() / 2f;
        mine.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, first.getLeft() + 5, y, 0));
        // A second of clock and looper time passes with the finger down, past the long-press
        // timeout, so the drag starts.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        for (int i = 1; i <= 10; i++) {
            // Ten even steps from the first cell's left edge to 90% across the second; at i = 10,
            // x = second.left + 0.9 * second.width.
            float x = first.getLeft() + 5 + (second.getLeft() + second.getWidth() * 0.9f - first.getLeft() - 5) * i / 10;
            mine.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        mine.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, second.getRight() - 5, y, 0));
        // The drop puts the old second cell first, so the name that was second now leads.
        AppRun.waitFor("the columns reordered", () -> mine.findViewHolderForAdapterPosition(0) != null
                && "神经科".equals(((TextView) cell(mine, 0)).getText().toString()));
        // Clicking a cell of mine removes it, taking the count from three to two.
        cell(mine, 1).performClick();
        AppRun.waitFor("the column removed", () -> mine.getAdapter().getItemCount() == 2);
        AppRun.click(columns, R.id.edu_channel_back);
        AppRun.returnTo(home, columns);
        // The saved list holds the remaining column ids in their new order, expected as [4,5].
        AppRun.waitFor("the columns saved", () -> run.server.state.optJSONArray("doctors").optJSONObject(0).optJSONArray("columns").toString().equals("[4,5]"));
        TabLayout tabs = (TabLayout) home.findViewById(R.id.edu_tablyout);
        // The tabs follow: tab 0 plus the two kept columns makes three, in the saved order.
        AppRun.waitFor("the tabs", () -> tabs.getTabCount() == 3 && "内分泌".equals(String.valueOf(tabs.getTabAt(2).getText())));
        assertEquals("神经科", tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void anArticleIsSharedToAWeChatFriendButNotToMomentsOfAnOldWeChat() throws Exception {
        AppRun run = new AppRun();
        android.content.pm.PackageInfo wechat = new android.content.pm.PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new android.content.pm.ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        // A PackageInfo carrying only package names is enough for the app to find the share target
        // installed.
        org.robolectric.Shadows.shadowOf(AppRun.app().getPackageManager()).installPackage(wechat);
        EduVideoArticleActivity video = video(run);
        AppRun.click(video, R.id.iv_fullvideo_moreselector);
        popup(R.id.tv_education_wx_friend).performClick();
        android.content.Intent[] sent = new android.content.Intent[1];
        // The one-element array carries the found intent out of the lambda; getNextStartedActivity
        // removes what it returns.
        AppRun.waitFor("the share", () -> (sent[0] = org.robolectric.Shadows.shadowOf(AppRun.app()).getNextStartedActivity()) != null);
        assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", sent[0].getComponent().getClassName());
        assertEquals("冠心病的康复运动", sent[0].getStringExtra("_wxobject_title"));
        // The shared page is the same link as the copied one.
        assertEquals(run.server.baseUrl() + "yibao-h5/shareArticleDetail/?articleId=502&sep=android",
                sent[0].getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals(0, sent[0].getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        // A WeChat that does not tell its version is not offered the moments.
        AppRun.click(video, R.id.iv_fullvideo_moreselector);
        popup(R.id.tv_education_wx_group).performClick();
        AppRun.waitForToast("手机上微信版本不支持分享到朋友圈");
    }

    @Test
    public void anArticleGoneMeanwhileIsDroppedFromTheList() throws Exception {
        AppRun run = new AppRun();
        YibaoHomeActivity home = educationTab(run);
        ListView column = cardiologyColumn(home);
        // The status changes after the column has loaded, so the list still shows the article
        // until it is opened.
        article(run, 502).put("status", "5");
        column.performItemClick(AppRun.row(column, 2), 2, 2);
        EduVideoArticleActivity video = AppRun.next(EduVideoArticleActivity.class);
        AppRun.returnTo(home, video);
        // Back on the list the article is gone: two rows remain, and the next article moves into
        // position 2.
        assertEquals(2, rows(column));
        assertEquals("高血压的日常管理", ((TextView) AppRun.row(column, 2).findViewById(R.id.tv_article_title)).getText().toString());
    }

    @Test
    public void commentsComeTenAPage() throws Exception {
        AppRun run = new AppRun();
        JSONArray comments = article(run, 502).getJSONArray("comments");
        // Ten copies of comment 0, with new ids, content and creation times built from i, make
        // twelve comments in all.
        for (int i = 0; i < 10; i++) {
            comments.put(new JSONObject(comments.getJSONObject(0).toString()).put("commentId", "n" + i)
                    .put("createtime", "2026121" + i + "100000").put("content", "第" + i + "条"));
        }
        EduVideoArticleActivity video = video(run);
        ListView list = (ListView) video.findViewById(R.id.lv_textactivity);
        // Comments come ten a page: the first page holds 10, and load-more brings the remaining 2.
        AppRun.waitFor("the first page", () -> rows(list) == 10);
        video.onLoadMore();
        AppRun.waitFor("the next page", () -> rows(list) == 12);
        // The last row, at the header count plus 11, is expected to be one of the two original
        // comments, so the copies come before it.
        assertEquals("讲得很清楚", ((TextView) AppRun.row(list, list.getHeaderViewsCount() + 11).findViewById(R.id.tv_article_comment_content)).getText().toString());
    }

    @Test
    public void aTextArticlesAuthorIsRewardedButNotOneself() throws Exception {
        AppRun run = new AppRun();
        ListView column = cardiologyColumn(educationTab(run));
        // Row 1 is the signed-in doctor's own text article, so its reward is refused.
        column.performItemClick(AppRun.row(column, 1), 1, 1);
        EduArticleContentDetailActivity own = AppRun.next(EduArticleContentDetailActivity.class);
        AppRun.waitFor("one's own article", () -> own.findViewById(R.id.tvRight).getVisibility() == android.view.View.VISIBLE);
        AppRun.click(own, R.id.tvRight);
        AppRun.waitForToast(own.getString(R.string.edu_no_support_give_monekey));
        AppRun.close(own);
        // Row 3 belongs to another doctor, whose name the reward screen shows.
        column.performItemClick(AppRun.row(column, 3), 3, 3);
        EduArticleContentDetailActivity text = AppRun.next(EduArticleContentDetailActivity.class);
        AppRun.waitFor("the article", () -> text.findViewById(R.id.tvRight).getVisibility() == android.view.View.VISIBLE);
        AppRun.click(text, R.id.tvRight);
        com.zenvator.education.activity.EduGiveMonkeyActivity reward = AppRun.next(com.zenvator.education.activity.EduGiveMonkeyActivity.class);
        assertEquals("李医生", text(reward, R.id.tv_name));
        AppRun.waitFor("the balance", () -> text(reward, R.id.tv_money_count).contains("1280.50"));
        // An empty amount is refused first.
        AppRun.click(reward, R.id.btn_ok);
        AppRun.waitForToast("赏金应大于0元");
        AppRun.type(reward, R.id.et_money, "5");
        AppRun.click(reward, R.id.btn_ok);
        JSONObject rewarded = article(run, 501);
        AppRun.waitFor("rewarded", () -> rewarded.optJSONArray("rewards").length() == 1);
        // The balance is 1280.50 - 5 = 1275.50 once the reward is stored on article 501.
        assertEquals("1275.50", run.server.state.getJSONArray("doctors").getJSONObject(0).getJSONObject("account").getString("docAccount"));
    }
}
