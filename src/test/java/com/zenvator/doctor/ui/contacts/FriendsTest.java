/*
 * Tests for the friend features of the contacts tab. They cover agreeing to a friend request, a
 * request that changed state on the server, a friend's IM conversation that a swipe removes, a
 * pushed request raising the badge, and the sync into the IM content provider at start. requests
 * and contactsTab are navigation helpers that wait for their loads. Tests change run.server.state
 * directly to set up cases the UI then has to handle.
 */
package com.zenvator.doctor.ui.contacts;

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
        // The IM service starts before navigation so that the requests page can bind to it; the
        // agree test waits for that binding.
        AppRun.startService(IMService.class);
        AppRun.homeTab(home, 2);
        AppRun.waitFor("the contacts tab", () -> home.findViewById(R.id.lv_my_hy) != null);
        AppRun.tap(home.findViewById(R.id.ll_friend_item));
        MyFriendActivity friends = AppRun.next(MyFriendActivity.class);
        // This is the same view id used on home, but on the friends page it opens the new-friend
        // requests.
        AppRun.tap(friends.findViewById(R.id.ll_friend_item));
        MyNewFriendActivity requests = AppRun.next(MyNewFriendActivity.class);
        ListView list = (ListView) requests.findViewById(R.id.lv_my_new_friend);
        AppRun.waitFor("the request", () -> list.getAdapter().getCount() == 1);
        return requests;
    }

    @Test
    public void aFriendRequestIsAgreedAndTheNewFriendToldOverIm() throws Exception {
        AppRun run = new AppRun();
        MyNewFriendActivity requests = requests(run);
        // Agreeing relies on the bound IM service, so the tap waits until getImService returns it.
        AppRun.waitFor("the IM service bound", () -> requests.getImService() != null);
        ListView list = (ListView) requests.findViewById(R.id.lv_my_new_friend);
        assertEquals("赵医生", ((TextView) AppRun.row(list, 0).findViewById(R.id.tv_friend_name)).getText().toString());
        AppRun.tap(AppRun.row(list, 0).findViewById(R.id.tv_friend_agree));
        AppRun.waitForToast(requests.getString(R.string.apply_hy_success));
        // The agreement must reach the server: the first application's state becomes agreed.
        assertEquals("agreed", run.server.state.getJSONArray("friendApplications").getJSONObject(0).getString("state"));
        AppRun.waitFor("the result shown", () -> AppRun.row(list, 0).findViewById(R.id.tv_friend_result).getVisibility() == View.VISIBLE);
        assertEquals(requests.getString(R.string.yb_agreed),
                ((TextView) AppRun.row(list, 0).findViewById(R.id.tv_friend_result)).getText().toString());
    }

    @Test
    public void aRequestIgnoredElsewhereShowsAsIgnored() throws Exception {
        AppRun run = new AppRun();
        MyNewFriendActivity requests = requests(run);
        // The state changes on the server after the list has already shown the request. The row
        // still offers agree, and tapping it has to show the ignored toast and label instead.
        run.server.state.getJSONArray("friendApplications").getJSONObject(0).put("state", "ignored");
        ListView list = (ListView) requests.findViewById(R.id.lv_my_new_friend);
        AppRun.tap(AppRun.row(list, 0).findViewById(R.id.tv_friend_agree));
        AppRun.waitForToast("申请已忽略");
        AppRun.waitFor("the result shown", () -> requests.getString(R.string.yb_ignored).equals(
                ((TextView) AppRun.row(list, 0).findViewById(R.id.tv_friend_result)).getText().toString()));
    }

    /** The contacts tab of the home, shown. */
    static ContactsActivity contactsTab(YibaoHomeActivity home) {
        AppRun.homeTab(home, 2);
        // The fragment is found by its container id, and the cast only holds while that container
        // hosts ContactsActivity.
        ContactsActivity contacts = (ContactsActivity) home.getSupportFragmentManager().findFragmentById(R.id.f_home_contacts);
        AppRun.waitFor("the contacts tab", () -> contacts.isVisible());
        return contacts;
    }

    @Test
    public void aFriendsConversationShowsOnTheContactsTabAndSwipesAway() throws Exception {
        AppRun run = new AppRun();
        YibaoHomeActivity home = run.home();
        AppRun.startService(IMService.class);
        contactsTab(home);
        AppRun.tap(home.findViewById(R.id.ll_friend_item));
        MyFriendActivity friends = AppRun.next(MyFriendActivity.class);
        ListView friendList = (ListView) friends.findViewById(R.id.lv_friend_list);
        // As in the search test, opening my friends first loads the friend before the message
        // arrives.
        AppRun.waitFor("the friends", () -> friendList.getAdapter().getCount() - friendList.getHeaderViewsCount() == 1);
        AppRun.close(friends);

        // ConsultTest.says delivers an IM message from im1002. The field values are fixture data
        // for that message.
        com.zenvator.doctor.ui.consult.ConsultTest.says("im1002", new org.json.JSONObject().put("id", "f1")
                .put("content", "周末一起会诊吗").put("cType", "4").put("info", "1,d1002,"));
        ListView conversations = (ListView) home.findViewById(R.id.lv_my_hy);
        AppRun.waitFor("the friend's conversation", () -> conversations.getAdapter().getCount() - conversations.getHeaderViewsCount() == 1);

        // The swipe reveals the row's menu, and its first child is the action clicked here. The
        // wait after it checks that the conversation's row is gone.
        AppRun.swipe(conversations, conversations.getHeaderViewsCount()).getChildAt(0).performClick();
        AppRun.waitFor("the conversation gone", () -> conversations.getAdapter().getCount() - conversations.getHeaderViewsCount() == 0);
    }

    @Test
    public void aPushedFriendRequestShowsOnTheBadge() throws Exception {
        AppRun run = new AppRun();
        YibaoHomeActivity home = run.home();
        contactsTab(home);
        // The message must be on the server before the push, because the push carries only its id,
        // m6.
        run.server.state.getJSONArray("messages").put(new org.json.JSONObject().put("msgId", "m6").put("msgBiztype", "7")
                .put("msgCode", "0101050").put("createBy", "d1003").put("createName", "赵医生").put("createTime", "2026-12-15 08:00:00")
                .put("msgDesc", "赵医生请求添加您为好友").put("msgIsoperat", "0").put("sendTo", "d1001")
                .put("msgContent", new org.json.JSONObject().put("doctorId", "d1003")));
        com.zenvator.doctor.ui.msg.MsgTest.push(new org.json.JSONObject().put("msgType", "1").put("id", "m6"));
        TextView badge = (TextView) home.findViewById(R.id.tv_new_friend_count);
        AppRun.waitFor("the badge", () -> badge.getVisibility() == View.VISIBLE);
        // A single new request sets the badge to 1.
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void theStartSyncsTheFriendsAndTheRequests() throws Exception {
        AppRun run = new AppRun();
        run.home();
        // rows counts the provider rows at each URI with a null selection. The start alone must
        // leave exactly one friend and one request.
        AppRun.waitFor("the friend and the request", () -> AppRun.rows(com.zenvator.im.db.IMDBProvider.contactFriendListUri, null) == 1
                && AppRun.rows(com.zenvator.im.db.IMDBProvider.contactNewFriendListUri, null) == 1);
    }
}
