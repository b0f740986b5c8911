package com.zenvator.doctor.ui.contacts;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.AppRun;
import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoHomeActivity;
import com.zenvator.im.service.IMService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    @org.junit.Rule
    public final org.junit.rules.TestRule closing = AppRun.closing();

    /** From the start, through the contacts tab and my friends, to the friend requests. */
    static MyNewFriendActivity requests(AppRun run) {
        YibaoHomeActivity home = run.home();
        AppRun.startService(IMService.class);
        ((TabLayout) home.findViewById(R.id.tl_home_tabs)).getTabAt(2).select();
        AppRun.waitFor("the contacts tab", () -> home.findViewById(R.id.lv_my_hy) != null);
        home.findViewById(R.id.ll_friend_item).performClick();
        MyFriendActivity friends = AppRun.next(MyFriendActivity.class);
        friends.findViewById(R.id.ll_friend_item).performClick();
        MyNewFriendActivity requests = AppRun.next(MyNewFriendActivity.class);
        ListView list = (ListView) requests.findViewById(R.id.lv_my_new_friend);
        AppRun.waitFor("the request", () -> list.getAdapter().getCount() == 1);
        return requests;
    }

    @Test
    public void aFriendRequestIsAgreedAndTheNewFriendToldOverIm() throws Exception {
        AppRun run = new AppRun();
        MyNewFriendActivity requests = requests(run);
        AppRun.waitFor("the IM service bound", () -> requests.getImService() != null);
        ListView list = (ListView) requests.findViewById(R.id.lv_my_new_friend);
        assertEquals("赵医生", ((TextView) AppRun.row(list, 0).findViewById(R.id.tv_friend_name)).getText().toString());
        AppRun.row(list, 0).findViewById(R.id.tv_friend_agree).performClick();
        AppRun.waitForToast(requests.getString(R.string.apply_hy_success));
        assertEquals("agreed", run.server.state.getJSONArray("friendApplications").getJSONObject(0).getString("state"));
        AppRun.waitFor("the result shown", () -> AppRun.row(list, 0).findViewById(R.id.tv_friend_result).getVisibility() == View.VISIBLE);
        assertEquals(requests.getString(R.string.yb_agreed),
                ((TextView) AppRun.row(list, 0).findViewById(R.id.tv_friend_result)).getText().toString());
    }

    @Test
    public void aRequestIgnoredElsewhereShowsAsIgnored() throws Exception {
        AppRun run = new AppRun();
        MyNewFriendActivity requests = requests(run);
        run.server.state.getJSONArray("friendApplications").getJSONObject(0).put("state", "ignored");
        ListView list = (ListView) requests.findViewById(R.id.lv_my_new_friend);
        AppRun.row(list, 0).findViewById(R.id.tv_friend_agree).performClick();
        AppRun.waitForToast("申请已忽略");
        AppRun.waitFor("the result shown", () -> requests.getString(R.string.yb_ignored).equals(
                ((TextView) AppRun.row(list, 0).findViewById(R.id.tv_friend_result)).getText().toString()));
    }
}
