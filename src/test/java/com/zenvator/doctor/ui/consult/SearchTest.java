/*
 * One test for the home search. Opening my friends first loads the friends into the app. A keyword
 * that matches no friend then leaves the results empty, and a matching one lists the friend and
 * opens a chat with that friend's IM id. Counts subtract the header views because the ListView
 * adapter includes header rows in its count.
 */
package com.zenvator.doctor.ui.consult;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvator.AppRun;
import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoHomeActivity;
import com.zenvator.doctor.ui.contacts.MyFriendActivity;
import com.zenvator.im.ui.IMActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @org.junit.Rule
    public final org.junit.rules.TestRule closing = AppRun.closing();

    @Test
    public void aFriendFoundByNameOpensTheChat() throws Exception {
        AppRun run = new AppRun();
        YibaoHomeActivity home = run.home();
        AppRun.homeTab(home, 2);
        AppRun.waitFor("the contacts tab", () -> home.findViewById(R.id.lv_my_hy) != null);
        // My friends brings the friends from the stand-in into the app.
        AppRun.tap(home.findViewById(R.id.ll_friend_item));
        MyFriendActivity friends = AppRun.next(MyFriendActivity.class);
        ListView friendList = (ListView) friends.findViewById(R.id.lv_friend_list);
        // With headers present, the adapter count minus getHeaderViewsCount gives the data rows,
        // here the one friend.
        AppRun.waitFor("the friends", () -> friendList.getAdapter().getCount() - friendList.getHeaderViewsCount() == 1);
        // Closing the friends page returns to home, so the next tap lands on the home's search
        // entry.
        AppRun.close(friends);

        AppRun.tap(home.findViewById(R.id.ll_search_doctor));
        SearchActivity search = AppRun.next(SearchActivity.class);
        EditText keyword = (EditText) search.findViewById(R.id.et_search);
        keyword.setText("王");
        // IME_ACTION_SEARCH stands in for pressing the keyboard's search key.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = (ListView) search.findViewById(R.id.lv_list);
        // Only the adapter's presence is awaited, so the empty result that follows is asserted
        // right after the adapter is set.
        AppRun.waitFor("no friend named 王", () -> results.getAdapter() != null);
        assertEquals(0, results.getAdapter().getCount() - results.getHeaderViewsCount());
        keyword.setText("李");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRun.waitFor("the friend", () -> results.getAdapter().getCount() - results.getHeaderViewsCount() == 1);
        // The first data row sits right after the headers, so the header count is its position for
        // the item click.
        int first = results.getHeaderViewsCount();
        results.performItemClick(AppRun.row(results, first), first, 0);
        IMActivity chat = AppRun.next(IMActivity.class);
        assertEquals("im1002", chat.getIntent().getStringExtra("imid"));
    }
}
