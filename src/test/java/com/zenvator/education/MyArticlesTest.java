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
        ViewGroup row = (ViewGroup) list.findViewHolderForAdapterPosition(position).itemView;
        long t = SystemClock.uptimeMillis();
        int y = row.getHeight() / 2;
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getWidth() - 10, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, row.getWidth() / 2f, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, y, 0));
        ViewGroup menu = (ViewGroup) row.getChildAt(0);
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.getChildAt(0).performClick();
    }

    static String title(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_statu_article_title)).getText().toString();
    }

    @Test
    public void myFavouritesListOpenAndUnCollect() throws Exception {
        AppRun run = new AppRun();
        YibaoHomeActivity home = CenterTest.meTab(run, "2");
        home.findViewById(com.zenvator.doctor.R.id.ll_collect).performClick();
        EduMyStoreActivity store = AppRun.next(EduMyStoreActivity.class);
        RecyclerView list = (RecyclerView) store.findViewById(R.id.recycler_view);
        AppRun.waitFor("the favourites", () -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("冠心病的康复运动", title(list, 0));
        assertEquals("高血压的日常管理", title(list, 1));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        EduVideoArticleActivity video = AppRun.next(EduVideoArticleActivity.class);
        AppRun.close(video);
        swipeAndTap(list, 1);
        AppRun.waitFor("un-collected", () -> list.getAdapter().getItemCount() == 1);
        assertEquals(false, EducationTest.article(run, 501).getJSONObject("stores").has("d1001"));
    }
}
