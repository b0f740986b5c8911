/*
 * These Robolectric tests cover the favourites list and the my-articles list, both reached from
 * the me tab. They check row titles and status labels, the screens a row opens, and the article
 * JSON after un-collecting, sending a draft or deleting one. Each test builds its own AppRun,
 * walks from the home screen to a RecyclerView, and then acts on rows by adapter position. The
 * helpers title, label and swipeAndTap all read a row's view holder, so callers first wait until
 * their predicate has seen that holder bound. Effects on articles are checked through the
 * JSONObject that EducationTest.article returns for an id.
 */
package com.zenvator.education;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvator.AppRun;
import com.zenvator.doctor.YibaoHomeActivity;
import com.zenvator.doctor.ui.center.CenterTest;
import com.zenvator.education.activity.EduMyStoreActivity;
import com.zenvator.education.activity.EduVideoArticleActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyArticlesTest {
    @org.junit.Rule
    public final org.junit.rules.TestRule closing = AppRun.closing();

    /** A finger swipes the row to the left, and its menu's first item is tapped. */
    static void swipeAndTap(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so callers
        // must have waited for it. The casts assume the row is a ViewGroup whose first child is
        // its swipe menu.
        ViewGroup row = (ViewGroup) list.findViewHolderForAdapterPosition(position).itemView;
        // All four events share the downTime t, and their eventTime advances by 50 ms each, so the
        // row sees one gesture lasting 150 ms.
        long t = SystemClock.uptimeMillis();
        int y = row.getHeight() / 2;
        // The finger lands 10 px inside the right edge, halfway down, then passes the middle to 10
        // px from the left. On a 1000 px row that is x = 990, 500, 10, a leftward drag of 980 px.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getWidth() - 10, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, row.getWidth() / 2f, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, y, 0));
        // The assert fails before any click if the drag did not open the menu.
        ViewGroup menu = (ViewGroup) row.getChildAt(0);
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.getChildAt(0).performClick();
    }

    /**
     * Reads the row's title TextView. The holder lookup returns null for an unbound row, and this
     * line would then throw.
     */
    static String title(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_statu_article_title)).getText().toString();
    }

    @Test
    public void myFavouritesListOpenAndUnCollect() throws Exception {
        AppRun run = new AppRun();
        YibaoHomeActivity home = CenterTest.meTab(run, "2");
        AppRun.tap(home.findViewById(com.zenvator.doctor.R.id.ll_collect));
        EduMyStoreActivity store = AppRun.next(EduMyStoreActivity.class);
        RecyclerView list = (RecyclerView) store.findViewById(R.id.recycler_view);
        // Both conditions are needed: the adapter can already report 2 items before layout, and
        // title(list, 1) dereferences the holder at position 1.
        AppRun.waitFor("the favourites", () -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("冠心病的康复运动", title(list, 0));
        assertEquals("高血压的日常管理", title(list, 1));
        // Opening a favourite leads to the video article screen. That screen is closed again so
        // the list is in front for the swipe.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        EduVideoArticleActivity video = AppRun.next(EduVideoArticleActivity.class);
        AppRun.close(video);
        // Swiping the second row and tapping its first menu item un-collects it. The list drops to
        // one row, and article 501's stores lose the key d1001.
        swipeAndTap(list, 1);
        AppRun.waitFor("un-collected", () -> list.getAdapter().getItemCount() == 1);
        assertEquals(false, EducationTest.article(run, 501).getJSONObject("stores").has("d1001"));
    }

    /**
     * Same holder rule as title, but reads the status label view.
     */
    static String label(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_statu_article_statu)).getText().toString();
    }

    /** From the start, through the me tab's article row, to my articles once listed. */
    static RecyclerView myArticles(AppRun run, com.zenvator.doctor.ui.article.ArticleAndLiveActivity[] screen) throws Exception {
        YibaoHomeActivity home = CenterTest.meTab(run, "2");
        AppRun.tap(home.findViewById(com.zenvator.doctor.R.id.ll_zhibo));
        // screen is an out-parameter: the opened activity goes into its first slot, so a caller
        // can reach the screen as well as the list it returns.
        screen[0] = AppRun.next(com.zenvator.doctor.ui.article.ArticleAndLiveActivity.class);
        com.zenvator.doctor.ui.article.ArticleAndLiveActivity articles = screen[0];
        // The view is checked for null before the casts. The wait then needs five rows and a bound
        // holder at position 2, the highest row the callers read before any reload.
        AppRun.waitFor("my articles", () -> articles.findViewById(R.id.recycler_view) != null
                && ((RecyclerView) articles.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 5
                && ((RecyclerView) articles.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(2) != null);
        return (RecyclerView) articles.findViewById(R.id.recycler_view);
    }

    @Test
    public void myArticlesByStatusAPulledOffOnesReasonAndADraftEditedAndDeleted() throws Exception {
        AppRun run = new AppRun();
        com.zenvator.doctor.ui.article.ArticleAndLiveActivity[] screen = new com.zenvator.doctor.ui.article.ArticleAndLiveActivity[1];
        RecyclerView list = myArticles(run, screen);
        assertEquals("被下架的视频", title(list, 0));
        // Rows are expected in a fixed order: row 0 is the pulled-off video, row 1 a pulled-off
        // article, row 2 a draft.
        assertEquals("已下架", label(list, 1));
        assertEquals("草稿", label(list, 2));

        // The pulled-off article opens the status screen. There the reason link is visible, and
        // its screen shows the reason text and the article title.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        com.zenvator.education.activity.EduArticleStatuActivity status = AppRun.next(com.zenvator.education.activity.EduArticleStatuActivity.class);
        assertEquals("已下架", ((TextView) status.findViewById(R.id.tv_article_statu)).getText().toString());
        // The web view's last loaded URL stays null until the article body is loaded, so the later
        // checks run against a filled screen.
        AppRun.waitFor("the article", () -> org.robolectric.Shadows.shadowOf((android.webkit.WebView) status.findViewById(R.id.wv)).getLastLoadedUrl() != null);
        assertEquals(View.VISIBLE, status.findViewById(R.id.tv_article_cause).getVisibility());
        AppRun.tap(status.findViewById(R.id.tv_article_cause));
        com.zenvator.education.activity.EduArticleCauseActivity cause = AppRun.next(com.zenvator.education.activity.EduArticleCauseActivity.class);
        // The reason text is filled after the cause screen opens, so the test waits for it rather
        // than asserting at once.
        AppRun.waitFor("the reason", () -> ((TextView) cause.findViewById(R.id.tv_cause)).getText().toString().equals("内容不规范"));
        assertEquals("被下架的文章", ((TextView) cause.findViewById(R.id.tv_cause_article)).getText().toString());
        AppRun.close(cause);
        AppRun.close(status);

        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        com.zenvator.education.activity.EduPublicArticleActivity edit = AppRun.next(com.zenvator.education.activity.EduPublicArticleActivity.class);
        // The draft's title reaches the editor asynchronously, so editing waits for it.
        AppRun.waitFor("the draft", () -> ((TextView) edit.findViewById(R.id.et_article_title)).getText().toString().equals("草稿：高血压用药"));
        // Empty content must be refused with the empty-article toast. Only once content is typed
        // does sending finish the screen.
        AppRun.type(edit, R.id.et_article_content, "");
        AppRun.click(edit, R.id.tvRight);
        AppRun.waitForToast(edit.getString(R.string.edu_article_empty));
        AppRun.type(edit, R.id.et_article_content, "<p>按时服药，定期复查。</p>");
        AppRun.click(edit, R.id.tvRight);
        AppRun.waitFor("sent for review", edit::isFinishing);
        // After sending, article 507's status is expected to read 3. The reloaded list shows the
        // under-review label on row 0, and that row's status screen hides the reason link.
        JSONObject draft = EducationTest.article(run, 507);
        assertEquals("3", draft.getString("status"));
        AppRun.waitFor("the list reloaded", () -> list.findViewHolderForAdapterPosition(0) != null && "审核中".equals(label(list, 0)));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        com.zenvator.education.activity.EduArticleStatuActivity review = AppRun.next(com.zenvator.education.activity.EduArticleStatuActivity.class);
        assertEquals("审核中", ((TextView) review.findViewById(R.id.tv_article_statu)).getText().toString());
        // isShown is false if the view or any ancestor is not visible, so a hidden parent also
        // passes.
        assertEquals(false, review.findViewById(R.id.tv_article_cause).isShown());
        AppRun.close(review);

        // Article 508 is changed in place to status 2 with a new createtime. The
        // ARTICLE_MODIFY_BROADCAST_ACTION broadcast then makes the list reload with that draft on
        // row 0.
        EducationTest.article(run, 508).put("status", "2");
        EducationTest.article(run, 508).put("createtime", "20261231090000");
        AppRun.app().sendBroadcast(new android.content.Intent("ARTICLE_MODIFY_BROADCAST_ACTION"));
        AppRun.waitFor("the new draft first", () -> list.findViewHolderForAdapterPosition(0) != null && "草稿".equals(label(list, 0)));
        // Deleting the draft by swipe takes the list from five rows to four and sets 508's status
        // to 5.
        swipeAndTap(list, 0);
        AppRun.waitFor("the draft deleted", () -> list.getAdapter().getItemCount() == 4);
        assertEquals("5", EducationTest.article(run, 508).getString("status"));
    }

    @Test
    public void aPulledOffVideoShowsItsStateAndReason() throws Exception {
        AppRun run = new AppRun();
        // A fresh array is passed and dropped, since this test needs only the list.
        RecyclerView list = myArticles(run, new com.zenvator.doctor.ui.article.ArticleAndLiveActivity[1]);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Row 0, a video, opens the pulled-off video screen rather than the status screen used for
        // article rows.
        com.zenvator.education.activity.EduPullOffVideoArticleActivity video = AppRun.next(com.zenvator.education.activity.EduPullOffVideoArticleActivity.class);
        AppRun.waitFor("the video's state", () -> "已下架".equals(((TextView) video.findViewById(R.id.tv_pulloff_state)).getText().toString()));
        assertEquals("被下架的视频", ((TextView) video.findViewById(R.id.tv_videoarticletitle)).getText().toString());
        // The reason screen is asserted without a wait: its reason and title are expected as soon
        // as it opens.
        AppRun.tap(video.findViewById(R.id.tv_pulloff_reason));
        com.zenvator.education.activity.EduVideoArticleCauseActivity cause = AppRun.next(com.zenvator.education.activity.EduVideoArticleCauseActivity.class);
        assertEquals("画面不清晰", ((TextView) cause.findViewById(R.id.tv_cause)).getText().toString());
        assertEquals("被下架的视频", ((TextView) cause.findViewById(R.id.tv_cause_article)).getText().toString());
    }
}
