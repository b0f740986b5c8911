/*
 * Shows the contacts tab as a fragment: a swipe list filled by a CursorLoader over
 * IMDBProvider.contactFriendMsgUri, with a header row that opens MyFriendActivity and carries a
 * new-friend badge. initViews looks up the views that initListeners and initData then use.
 * initListeners registers the new-friend-apply receiver, attaches the adapter and starts loader 0,
 * and initData wires the clicks and the swipe delete menu. Tapping a row opens a chat through the
 * hosting YibaoActivity, and a swipe delete removes that contact by im_id. The badge is redrawn
 * from app config on each resume and on each broadcast.
 */
package com.zenvator.doctor.ui.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvator.autolayout.utils.AutoLayoutHelper;
import com.zenvator.base.BaseFragment;
import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.ui.adapter.MessageAdapter;
import com.zenvator.doctor.ui.consult.SearchActivity;
import com.zenvator.doctor.ui.doctor.AddDoctorActivity;
import com.zenvator.image.Logger;
import com.zenvator.im.db.IMDBProvider;
import com.zenvator.widget.swipemenulistview.SwipeMenuLayout;
import com.zenvator.widget.swipemenulistview.SwipeMenuListView;
import com.zenvator.widget.swipemenulistview.SwipeMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页-->联系人
 */

public class ContactsActivity extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Shown in the title bar by initViews; clicking it opens AddDoctorActivity.
     */
    private TextView addDoctorButton;
    private View searchDoctorView;
    private SwipeMenuListView contactsListView;
    private TextView noResultView;
    private MessageAdapter contactsAdapter;
    private LinearLayout newFriendLayout;
    private TextView newFriendCountView;
    private View friendLine;


    @Override
    protected void initViews() {
        setTitle(R.string.activity_contacts_title);

        addDoctorButton = (TextView) findViewById(R.id.tvRight);
        addDoctorButton.setText(R.string.contacts_search_doctor);
        addDoctorButton.setVisibility(View.VISIBLE);
        searchDoctorView = findViewById(R.id.ll_search_doctor);
        contactsListView = (SwipeMenuListView) findViewById(R.id.lv_my_hy);
        // The header is inflated with the list as parent but not attached, so it gets the list's
        // layout params and is added only by addHeaderView below; the badge, divider and no-result
        // views live inside it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.header_friend, contactsListView, false);
        newFriendLayout = (LinearLayout) view.findViewById(R.id.ll_friend_item);
        newFriendCountView = (TextView) view.findViewById(R.id.tv_new_friend_count);
        friendLine = view.findViewById(R.id.iv_friend_line);
        noResultView = (TextView) view.findViewById(R.id.tv_no_result);

        // Passing false for isSelectable keeps the header from firing onItemClick, but it still
        // takes up a list position.
        contactsListView.addHeaderView(view, null, false);

    }

    @Override
    protected void initListeners() {
        // Paired with unregisterNewFriendReceiver in onDestroy.
        registerNewFriendReceiver();
        contactsAdapter = new MessageAdapter(getContext(), 4);
        contactsListView.setAdapter(contactsAdapter);
        ContactsLoaderCallbacks callbacks = new ContactsLoaderCallbacks();
        // Loader 0 is the only loader here; initLoader reuses a loader that already has that id,
        // so a recreated view gets the last cursor through onLoadFinished without starting a new
        // query.
        getLoaderManager().initLoader(0, null, callbacks);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the stored count each time the fragment comes back to the foreground, not only
        // when a broadcast arrives.
        refreshNewFriendCount();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterNewFriendReceiver();
    }

    @Override
    protected void initData() {
        addDoctorButton.setOnClickListener(this);
        searchDoctorView.setOnClickListener(this);
        newFriendLayout.setOnClickListener(this);
        contactsListView.setOnItemClickListener(this);
        // The creator is asked for a menu per row, and it returns the same single item whatever
        // position or direction it is given.
        SwipeMenuListView.SwipeMenuCreator creator = new SwipeMenuListView.SwipeMenuCreator() {
            @Override
            public List<SwipeMenuItem> create(int position, int direction) {
                List<SwipeMenuItem> menuItems = new ArrayList<>();
                // Each row gets one red "delete" item with id 1, as wide as its title; padding and
                // text size go through AutoLayoutHelper.scale to scale with the screen.
                SwipeMenuItem openItem = new SwipeMenuItem(1);
                openItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                openItem.setPadding(AutoLayoutHelper.scale(30));
                openItem.setTitle(getString(R.string.yb_delete));
                openItem.setTitleSize(AutoLayoutHelper.scale(34));
                openItem.setTitleColor(Color.WHITE);
                openItem.setId(1);
                menuItems.add(openItem);
                return menuItems;
            }
        };
        contactsListView.setMenuCreator(creator);
        contactsListView.setOnMenuItemClickListener(new SwipeMenuLayout.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenuItem menu) {
                // the menu position does not count the header views
                Cursor cursor = (Cursor) contactsListView.getAdapter().getItem(position + contactsListView.getHeaderViewsCount());
                // With a null or closed cursor no column is read and nothing is deleted.
                if (cursor == null || cursor.isClosed()) {
                    Logger.logInfo("ContactsActivity", "zw====== cursor is closed");
                    return false;
                }
                // The delete targets bjxhContactUri, not the list's own contactFriendMsgUri, so
                // the list changes only if the loader is notified of that change.
                String imId = cursor.getString(cursor.getColumnIndex("im_id"));
                getContext().getContentResolver().delete(IMDBProvider.bjxhContactUri, "im_id=?", new String[]{imId});

                return false;
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity, so each branch fires only for the exact instance stored
        // in initViews.
        if (v == addDoctorButton) {
            Intent intent = new Intent(getContext(), AddDoctorActivity.class);
            startActivity(intent);

        } else if (v == searchDoctorView) {
            Intent intent = new Intent(getContext(), SearchActivity.class);
            startActivity(intent);

        } else if (v == newFriendLayout) {
                Intent intent = new Intent(getContext(), MyFriendActivity.class);
                startActivity(intent);
            }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Unlike the swipe handler, this adds no header offset, because the position passed here
        // already counts the header row.
        Cursor cursor = (Cursor) parent.getAdapter().getItem(position);
        openContact(cursor);
    }

    /**
     * Reads columns by name from the cursor's current row, so the caller must already have the
     * cursor on the tapped row.
     */
    public void openContact(Cursor cursor) {
        if (null == cursor || cursor.isClosed()) {
            Logger.logInfo("ContactsActivity", "zw====== cursor is closed");
            return;
        }
        // Rows whose apply_type parses above zero open nothing; the values 0 and -1, which
        // MyNewFriendActivity writes for agreed and ignored rows, pass this check.
        if (Integer.parseInt(cursor.getString(cursor.getColumnIndex("apply_type"))) > 0) {
            return;
        }
        // The row's type goes on as the friend type, and casting getActivity() requires the
        // fragment to be hosted by a YibaoActivity.
        int friendType = Integer.parseInt(cursor.getString(cursor.getColumnIndex("type")));
        ((YibaoActivity) getActivity()).startChat(cursor.getString(cursor.getColumnIndex("customer_id")),
                cursor.getString(cursor.getColumnIndex("im_id")),
                cursor.getString(cursor.getColumnIndex("name")),
                4, friendType);
    }

    /**
     * Listens for the new-friend-apply action only; onReceive checks the same action string again.
     */
    private void registerNewFriendReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zenvator.doctor.lk.push.friend.new.apply");
        getContext().registerReceiver(newFriendReceiver, filter);
    }

    private void unregisterNewFriendReceiver() {
        if (newFriendReceiver != null) {
            getContext().unregisterReceiver(newFriendReceiver);
        }
    }

    public BroadcastReceiver newFriendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.zenvator.doctor.lk.push.friend.new.apply".equals(intent.getAction())) {
                refreshNewFriendCount();
            }
        }
    };


    /**
     * The count comes from app config rather than from the intent, so a broadcast and onResume
     * always show the same stored value.
     */
    private void refreshNewFriendCount() {
        int newFriendApplyCount = getAppConfig().getNewFriendApplyCount();
        Logger.logInfo("ContactsActivity", "zw====newFriendApplyCount=" + newFriendApplyCount);

        updateNewFriendCount(newFriendApplyCount);
    }

    /**
     * Badge rules: 0 hides the badge, 1 to 99 shows the number (7 shows "7"), and above 99 shows
     * "99+" (150 shows "99+"). A negative count matches no branch and leaves the badge as it was,
     * and the null check skips the update if initViews has not run yet.
     */
    public void updateNewFriendCount(int newFriendApplyCount) {
        if (newFriendCountView != null) {
            if (newFriendApplyCount == 0) {
                newFriendCountView.setVisibility(View.GONE);

            } else if (newFriendApplyCount > 0 && newFriendApplyCount <= 99) {
                newFriendCountView.setVisibility(View.VISIBLE);
                newFriendCountView.setText("" + newFriendApplyCount);

            } else if (newFriendApplyCount > 99) {
                newFriendCountView.setVisibility(View.VISIBLE);
                newFriendCountView.setText("99+");
            }
        }
    }

    /**
     * Implements the raw LoaderCallbacks type, so onLoadFinished receives an Object and casts it
     * to Cursor.
     */
    private class ContactsLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            updateContactsList(loader, (Cursor) data);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // A null projection, selection and sort order ask the provider for its default
            // columns, rows and order at contactFriendMsgUri.
            return new CursorLoader(getContext(),
                    IMDBProvider.contactFriendMsgUri,
                    null,
                    null,
                    null,
                    null);
        }

        @Override
        public void onLoaderReset(Loader loader) {
            // Detaches the cursor when the loader resets, because the loader is about to close its
            // data.
            contactsAdapter.changeCursor(null);
        }

        public void updateContactsList(Loader<Cursor> loader, Cursor data) {
            contactsAdapter.changeCursor(data);
            // An empty result shows the header's no-result text and hides the divider line, and
            // any rows do the reverse; the header row itself stays in both cases.
            if (contactsAdapter.getCount() == 0) {
                noResultView.setVisibility(View.VISIBLE);
                friendLine.setVisibility(View.GONE);
            } else {
                noResultView.setVisibility(View.GONE);
                friendLine.setVisibility(View.VISIBLE);

            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contacts;
    }

}
