/*
 * Opens two of the app's generic screens from the home screen with hand-built intents. The web
 * page screen is checked for its loaded URL, its progress bar, and back navigation through the
 * page history. The edit screen is checked for cutting text to maxLength and returning it as a
 * result, and the read-only screen for showing its content.
 */
package com.zenvator.base;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.zenvator.AppRun;
import com.zenvator.custom.CustomEditTextActivity;
import com.zenvator.custom.CustomTextViewActivity;
import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    @org.junit.Rule
    public final org.junit.rules.TestRule closing = AppRun.closing();

    @Test
    public void aWebPageLoadsWithItsProgressAndGoesBackThroughItsHistory() throws Exception {
        AppRun run = new AppRun();
        // Files put here are served at their path under baseUrl.
        run.server.files.put("pages/about.html", "<html><body>关于我们</body></html>".getBytes(StandardCharsets.UTF_8));
        YibaoHomeActivity home = run.home();
        home.startActivity(new Intent(home, LoadUrlActivity.class).putExtra("title", "关于")
                .putExtra("url", run.server.baseUrl() + "pages/about.html"));
        LoadUrlActivity page = AppRun.next(LoadUrlActivity.class);
        // The WebView is the first child of the refresh container.
        WebView web = (WebView) ((android.view.ViewGroup) page.findViewById(R.id.refresh_webview)).getChildAt(0);
        assertEquals(run.server.baseUrl() + "pages/about.html", shadowOf(web).getLastLoadedUrl());
        ProgressBar progress = (ProgressBar) page.findViewById(R.id.pb_loading);
        // The browser reports its progress as it loads the page.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        // Partial progress keeps the bar visible and sets it to the value given.
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        // At 100 the bar is hidden entirely.
        assertEquals(View.GONE, progress.getVisibility());
        // With history, back steps back within the page and the activity stays; without it, back
        // finishes the activity.
        shadowOf(web).setCanGoBack(true);
        page.onBackPressed();
        assertEquals(false, page.isFinishing());
        shadowOf(web).setCanGoBack(false);
        page.onBackPressed();
        assertEquals(true, page.isFinishing());
    }

    @Test
    public void aTextIsEditedWithinItsLimitAndAnotherShown() throws Exception {
        AppRun run = new AppRun();
        YibaoHomeActivity home = run.home();
        home.startActivity(new Intent(home, CustomEditTextActivity.class).putExtra("title", "备注")
                .putExtra("content", "复诊").putExtra("maxLength", 5));
        CustomEditTextActivity edit = AppRun.next(CustomEditTextActivity.class);
        EditText text = (EditText) edit.findViewById(R.id.et_text);
        assertEquals("复诊", text.getText().toString());
        text.setText("下周一上午复诊");
        assertEquals("下周一上午", text.getText().toString());
        // Tapping tvRight puts the edited text in the result under "content".
        AppRun.click(edit, R.id.tvRight);
        assertEquals("下周一上午", shadowOf(edit).getResultIntent().getStringExtra("content"));

        // Starts from home again, since the edit screen was not closed.
        home.startActivity(new Intent(home, CustomTextViewActivity.class).putExtra("title", "说明").putExtra("content", "只读内容"));
        CustomTextViewActivity view = AppRun.next(CustomTextViewActivity.class);
        assertEquals("只读内容", ((android.widget.TextView) view.findViewById(R.id.tv_text)).getText().toString());
    }
}
