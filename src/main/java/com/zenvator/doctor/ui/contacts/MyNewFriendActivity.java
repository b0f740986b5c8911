/*
 * Shows pending friend applications from IMDBProvider.contactNewFriendListUri and lets the user
 * agree to or ignore each one. A tap on agree or ignore sends a DealFriendApplyRequest. On
 * success, or on error 2002 or 2009, the contact row under bjxhContactUri is rewritten, and an
 * agree also sends a prompt message through the IM service bound in initData. Each onStart and
 * each new-friend-apply broadcast resets the stored apply count and notifies observers of
 * bjxhContactUri, and the broadcast also requests the list again. Tapping a row opens
 * DoctorInfoActivity.
 */
package com.zenvator.doctor.ui.contacts;

import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoIMActivity;
import com.zenvator.doctor.request3.DealFriendApplyRequest;
import com.zenvator.doctor.request3.FriendApplyListRequest;
import com.zenvator.doctor.bean.DoctorInfo;
import com.zenvator.doctor.ui.adapter.NewFriendAdapter;
import com.zenvator.im.db.IMDBProvider;
import com.zenvator.network.ApiRequest;
import com.zenvator.widget.OnViewItemClickListener;

/**
 * ->联系人->我的好友->我的新好友列表
 */

public class MyNewFriendActivity extends YibaoIMActivity implements AdapterView.OnItemClickListener {

    private ListView friendListView;
    private TextView noResultView;

    private NewFriendAdapter newFriendAdapter;
    /**
     * The scroll position applied on each load; initData sets it to 0 and nothing else in this
     * class changes it.
     */
    private int listPosition;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_new_friend;
    }

    @Override
    protected void initViews() {
        setTitleWithBack(R.string.my_new_friend, true);

        friendListView = (ListView) findViewById(R.id.lv_my_new_friend);
        noResultView = (TextView) findViewById(R.id.tv_no_new_friend_list_result);
    }

    @Override
    protected void initData() {
        // Binds the IM service before any agree can call sendPromptMessage; onDestroy unbinds it.
        bindImService();

        newFriendAdapter = new NewFriendAdapter(this, new OnViewItemClickListener() {
            @Override
            public void onViewItemClick(View view, final int position) {
                // Moves the adapter's own cursor to the clicked row and reads every value here,
                // because by the time the asynchronous callbacks run the cursor may have moved or
                // been replaced, so they use only these captured copies.
                Cursor cursor = newFriendAdapter.getCursor();
                cursor.moveToPosition(position);
                long type = cursor.getLong(cursor.getColumnIndex("apply_type"));
                String customerId = cursor.getString(cursor.getColumnIndex("customer_id"));
                final String imId = cursor.getString(cursor.getColumnIndex("im_id"));
                // 0 = agree, 1 = ignore
                final int action = (view.getId() == R.id.tv_friend_agree ? 0 : 1);
                DealFriendApplyRequest request = new DealFriendApplyRequest(MyNewFriendActivity.this);
                // The request gets its arguments (the row's apply_type, the customer id and the
                // action) and its callback before executeWithProgress starts it.
                request.dealApply(type, customerId, action);
                request.setCallback(new ApiRequest.ResultCallback<Void>() {
                    @Override
                    public void onSuccess(String tag, String msg, Void data) {
                        if (action == 0) {
                            showToast(R.string.apply_hy_success);
                            markFriendAgreed(imId);

                            // An empty imId skips the prompt message, just as markFriendAgreed
                            // skips the update for it.
                            if (!TextUtils.isEmpty(imId)) {
                                sendPromptMessage(imId, getString(R.string.im_msg_agree_hy), "4", true, 0, true);
                            }

                        } else if (action == 1) {
                            showToast(R.string.ignore_hy_success);
                            markFriendIgnored(imId);
                        }
                    }

                    @Override
                    public void onError(String tag, String msg, int error) {
                        Toast.makeText(MyNewFriendActivity.this, msg, Toast.LENGTH_SHORT).show();
                        // Every error shows the server's message, but error 2002 still marks the
                        // row agreed and 2009 marks it ignored; any other code leaves the row
                        // unchanged.
                        switch (error) {
                            case 2002:
                                markFriendAgreed(imId);
                                break;
                            case 2009:
                                markFriendIgnored(imId);
                                break;
                            default:
                                break;
                        }
                    }
                });
                request.executeWithProgress(true);
            }
        });
        friendListView.setAdapter(newFriendAdapter);
        NewFriendLoaderCallbacks loaderCallbacks = new NewFriendLoaderCallbacks();
        getLoaderManager().initLoader(0, null, loaderCallbacks);

        registerNewFriendReceiver();
        listPosition = 0;
        requestFriendApplyList();
    }

    /**
     * Also called from the broadcast receiver, so each new-application push fetches the list
     * again.
     */
    public void requestFriendApplyList() {
        FriendApplyListRequest request = new FriendApplyListRequest(this);
        request.executeWithProgress(true);
    }

    @Override
    protected void initListeners() {
        friendListView.setOnItemClickListener(this);
    }

    /**
     * 标记该记录表示已经同意
     *
     * @param imId 聊天ID
     */
    private void markFriendAgreed(String imId) {
        if (TextUtils.isEmpty(imId)) {
            return;
        }
        // Agreed rows get apply_type 0 and apply_state 1, while markFriendIgnored writes -1 and 2;
        // the where clause updates every row with this im_id.
        ContentValues values = new ContentValues();
        values.put("apply_type", 0);
        values.put("apply_state", 1);
        getContentResolver().update(IMDBProvider.bjxhContactUri,
                values,
                " im_id =?",
                new String[]{imId});
    }


    /**
     * 标记该记录表示已经忽略
     *
     * @param imId 聊天ID
     */
    private void markFriendIgnored(String imId) {
        if (TextUtils.isEmpty(imId)) {
            return;
        }

        // An empty imId returns before this point, so no blank selection argument reaches the
        // provider.
        ContentValues values = new ContentValues();
        values.put("apply_type", -1);
        values.put("apply_state", 2);
        getContentResolver().update(IMDBProvider.bjxhContactUri,
                values,
                " im_id =?",
                new String[]{imId});
    }

    private void notifyNewFriendChanged() {
        // Resets the stored apply count and passes a null observer to notifyChange, so every
        // observer registered for bjxhContactUri is told of the change, including cursors watching
        // that URI.
        getPrefs().resetNewFriendApplyCount();
        getContentResolver().notifyChange(IMDBProvider.bjxhContactUri, null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each onStart, so opening this screen or returning to it resets the stored count.
        notifyNewFriendChanged();
    }

    private void registerNewFriendReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zenvator.doctor.lk.push.friend.new.apply");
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
                // A push starts a server re-fetch and then the local reset and notify.
                requestFriendApplyList();
                notifyNewFriendChanged();
            }
        }
    };


    /**
     * Reads name, customer_id and im_id from the cursor's current row, which getItemAtPosition has
     * placed on the tapped row.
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
        // This list has no header, so the position maps straight onto the adapter row.
        Cursor cursor = (Cursor) friendListView.getItemAtPosition(position);
        openDoctorInfo(cursor);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the IM service binding and the receiver that initData set up.
        unbindImService();
        unregisterNewFriendReceiver();
    }

    private class NewFriendLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            updateNewFriendList(loader, (Cursor) data);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // A null projection, selection and sort order ask the provider for its default
            // columns, rows and order at contactNewFriendListUri.
            return new CursorLoader(MyNewFriendActivity.this,
                    IMDBProvider.contactNewFriendListUri,
                    null,
                    null,
                    null,
                    null);
        }

        @Override
        public void onLoaderReset(Loader loader) {
            // Detaches the cursor when the loader resets, because the loader is about to close its
            // data.
            newFriendAdapter.changeCursor(null);
        }

        public void updateNewFriendList(Loader<Cursor> loader, Cursor data) {
            // Scrolls to listPosition before the new cursor is handed to the adapter.
            friendListView.setSelection(listPosition);
            newFriendAdapter.changeCursor(data);
            // With no rows, the whole list is hidden and the separate noResultView is shown,
            // because this screen has no header to hold the empty text.
            if (newFriendAdapter.getCount() == 0) {
                noResultView.setVisibility(View.VISIBLE);
                friendListView.setVisibility(View.GONE);
            } else {
                noResultView.setVisibility(View.GONE);
                friendListView.setVisibility(View.VISIBLE);
            }
        }
    }


}
