/*
 * Lists the user's friends in a RefreshListView filled by a CursorLoader over
 * IMDBProvider.contactFriendListUri, with a header row that opens MyNewFriendActivity and shows a
 * new-friend badge. initData registers the new-friend-apply receiver, attaches the adapter, starts
 * loader 0 and runs a FriendListRequest with progress. On each onStart and each broadcast, the
 * badge count is read from prefs into a field, and badgeHandler draws it shortly after. Tapping a
 * friend row copies its name, customer_id and im_id into a DoctorInfo and opens
 * DoctorInfoActivity.
 */
package com.zenvator.doctor.ui.contacts;

import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.request3.FriendListRequest;
import com.zenvator.doctor.bean.DoctorInfo;
import com.zenvator.doctor.ui.adapter.FriendListAdapter;
import com.zenvator.doctor.ui.consult.SearchActivity;
import com.zenvator.image.Logger;
import com.zenvator.im.db.IMDBProvider;
import com.zenvator.widget.RefreshListView;

/**
 * ->联系人->我的好友列表
 */
public class MyFriendActivity extends YibaoActivity implements AdapterView.OnItemClickListener {

    private View searchDoctorView;
    private RefreshListView friendListView;
    private TextView noResultView;
    private LinearLayout friendItemLayout;
    private TextView newFriendCountView;

    private FriendListAdapter friendAdapter;
    private View friendLine;
    /**
     * Holds the last count read by refreshNewFriendCount; badgeHandler reads this field when its
     * message runs, not the value at send time.
     */
    private int newFriendApplyCount = 0;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_friend;
    }

    @Override
    protected void initViews() {
        setTitleWithBack(R.string.my_friend, true);

        searchDoctorView = findViewById(R.id.ll_search_doctor);
        friendListView = (RefreshListView) findViewById(R.id.lv_friend_list);

        // Reuses the header_friend layout from the contacts fragment and replaces its icon and
        // text so the row leads to new friends.
        View view = LayoutInflater.from(this).inflate(R.layout.header_friend, friendListView, false);
        friendItemLayout = (LinearLayout) view.findViewById(R.id.ll_friend_item);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_friend_list);
        imageView.setImageResource(R.drawable.friend_new_icon);
        TextView contentView = (TextView) view.findViewById(R.id.tv_friend_list_content);
        contentView.setText(R.string.my_new_friend);
        newFriendCountView = (TextView) view.findViewById(R.id.tv_new_friend_count);

        friendLine = view.findViewById(R.id.iv_friend_line);
        noResultView = (TextView) view.findViewById(R.id.tv_no_result);
        noResultView.setText(R.string.no_friend_list);

        // The header is not selectable, so a tap on it is handled by friendItemLayout's click
        // listener rather than by onItemClick.
        friendListView.addHeaderView(view, null, false);
    }

    @Override
    protected void initData() {
        registerNewFriendReceiver();

        friendAdapter = new FriendListAdapter(this);
        friendListView.setAdapter(friendAdapter);

        FriendLoaderCallbacks loaderCallbacks = new FriendLoaderCallbacks();
        // The loader starts before the request, so rows already in the provider show while the
        // request is running.
        getLoaderManager().initLoader(0, null, loaderCallbacks);
        FriendListRequest request = new FriendListRequest(this);
        request.executeWithProgress(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs every time the screen becomes visible, including on return from
        // MyNewFriendActivity.
        refreshNewFriendCount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterNewFriendReceiver();
    }


    @Override
    protected void initListeners() {
        searchDoctorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), SearchActivity.class);
                startActivity(intent);
            }
        });
        friendListView.setOnItemClickListener(this);

        friendItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), MyNewFriendActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Copies only name, customer_id and im_id from the cursor's current row; the DoctorInfo
     * travels in the intent under "doctor_bean", the key the receiving screen has to use.
     */
    public void openDoctorInfo(Cursor cursor) {
        DoctorInfo doctorInfo = new DoctorInfo();
        doctorInfo.setDocName(cursor.getString(cursor.getColumnIndex("name")));
        doctorInfo.setId(cursor.getString(cursor.getColumnIndex("customer_id")));
        doctorInfo.setImid(cursor.getString(cursor.getColumnIndex("im_id")));
        Intent intent = new Intent(this, DoctorInfoActivity.class);
        intent.putExtra("doctor_bean", doctorInfo);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Looks up the item with the raw position, which already counts the non-selectable header
        // row.
        Cursor cursor = (Cursor) parent.getAdapter().getItem(position);
        openDoctorInfo(cursor);
    }

    private void registerNewFriendReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zenvator.doctor.lk.push.friend.new.apply");
        // Registered in initData and removed in onDestroy.
        registerReceiver(newFriendReceiver, filter);
    }

    private void unregisterNewFriendReceiver() {
        if (newFriendReceiver != null) {
            unregisterReceiver(newFriendReceiver);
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
     * Implements the raw LoaderCallbacks type, so onLoadFinished receives an Object and casts it
     * to Cursor.
     */
    private class FriendLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            updateFriendList(loader, (Cursor) data);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // A null projection, selection and sort order ask the provider for its default
            // columns, rows and order at contactFriendListUri.
            return new CursorLoader(MyFriendActivity.this,
                    IMDBProvider.contactFriendListUri,
                    null,
                    null,
                    null,
                    null);
        }

        @Override
        public void onLoaderReset(Loader loader) {
            // Detaches the cursor when the loader resets, because the loader is about to close its
            // data.
            friendAdapter.changeCursor(null);
        }

        public void updateFriendList(Loader<Cursor> loader, Cursor data) {
            friendAdapter.changeCursor(data);
            // An empty list shows the header's no-friend text and hides the divider, and any rows
            // do the reverse.
            if (friendAdapter.getCount() == 0) {
                noResultView.setVisibility(View.VISIBLE);
                friendLine.setVisibility(View.GONE);
            } else {
                noResultView.setVisibility(View.GONE);
                friendLine.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * The handler is built during construction on the main thread, so handleMessage runs there and
     * may touch views. It acts only on what == 0 and uses the same badge rules as the contacts
     * fragment: 0 hides it, 1 to 99 shows the number, above 99 shows "99+", and a negative count
     * leaves it unchanged.
     */
    private Handler badgeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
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
            return false;
        }
    });

    private void refreshNewFriendCount() {
        // If refreshes come faster than the delay, each one posts its own message, and every
        // message draws whatever count is stored when it runs.
        newFriendApplyCount = getPrefs().getNewFriendApplyCount();
        Logger.logInfo("MyFriendActivity", "zw====newFriendApplyCount=" + newFriendApplyCount);

        // the badge is updated on the handler after a short delay
        badgeHandler.sendEmptyMessageDelayed(0, 10L);
    }

}
