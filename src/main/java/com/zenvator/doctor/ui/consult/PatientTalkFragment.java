/*
 * Lists online consultation conversations from a CursorLoader on IMDBProvider.contactZxHomeUri and
 * switches between the list and an empty-state text. initListeners creates the adapter and starts
 * loader 0, and initData wires the row click and swipe menu. Rows whose bjxh_state is 1 get a
 * delete swipe item. That item sets isConsult to 0 for the row's im_id through the content
 * resolver. A tap opens ConversationsActivity for states 3, 5 and 6; any other state opens a
 * direct conversation through the host YibaoActivity.
 */
package com.zenvator.doctor.ui.consult;

import android.content.Intent;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zenvator.autolayout.utils.AutoLayoutHelper;
import com.zenvator.base.BaseFragment;
import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.ui.adapter.MessageAvatarAdapter;
import com.zenvator.doctor.ui.contacts.ConversationsActivity;
import com.zenvator.im.db.IMDBProvider;
import com.zenvator.widget.swipemenulistview.SwipeMenuItem;
import com.zenvator.widget.swipemenulistview.SwipeMenuLayout;
import com.zenvator.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线问诊
 */
public class PatientTalkFragment extends BaseFragment implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener {
    private SwipeMenuListView listView;
    private MessageAvatarAdapter adapter;
    private TextView emptyView;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Unchecked cast: the loader built in onCreateLoader always yields a Cursor.
        updateCursor(loader, (Cursor) data);
    }

    @Override
    protected void initViews() {
        listView = (SwipeMenuListView) findViewById(R.id.lvPatientTalk);
        emptyView = (TextView) findViewById(R.id.not_have_online_consult);
    }

    @Override
    protected void initListeners() {
        // Created before initLoader so the first load has an adapter to receive the cursor.
        adapter = new MessageAvatarAdapter(getContext(), 1);
        listView.setAdapter(adapter);
        // Loader id 0. LoaderManager reuses an existing loader with that id, and otherwise calls
        // onCreateLoader.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void initData() {
        listView.setOnItemClickListener(this);
        SwipeMenuListView.SwipeMenuCreator creator = new SwipeMenuListView.SwipeMenuCreator() {
            @Override
            public List<SwipeMenuItem> create(int position, int viewType) {
                List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();
                // 获取当前条目所包含的数据
                Cursor cursor =(Cursor) listView.getItemAtPosition(position);
                // 获取会话状态
                int bjxhState = cursor.getInt(cursor.getColumnIndex("bjxh_state"));
                // Only rows in state 1 get a menu item; every other row returns an empty list, so
                // it offers no swipe action.
                if(bjxhState==1){

                    SwipeMenuItem deleteItem = new SwipeMenuItem(1);
                    // set item background
                    deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                    // set item padding, so the item is as wide as its title
                    deleteItem.setPadding(AutoLayoutHelper.scale(30));
                    // set item title
                    deleteItem.setTitle(getString(R.string.yb_delete));
                    // set item title fontsize
                    deleteItem.setTitleSize(AutoLayoutHelper.scale(34));
                    // set item title font color
                    deleteItem.setTitleColor(Color.WHITE);
                    // The click listener below does not check this id, and it is the only item
                    // ever added.
                    deleteItem.setId(1);
                    // add to menu
                    menuItems.add(deleteItem);
                }
                return menuItems;

            }
        };
        listView.setMenuCreator(creator);

        listView.setOnMenuItemClickListener(new SwipeMenuLayout.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenuItem item) {
                // 获取当前条目所包含的数据
                Cursor cursor = (Cursor) listView.getItemAtPosition(position);
                //将该患者移出在线咨询会话
                ContentValues values = new ContentValues();
                // Removes the row from online consultation by clearing isConsult for every contact
                // row whose im_id matches the swiped row.
                values.put("isConsult", 0);
                getContext().getContentResolver().update(IMDBProvider.bjxhContactUri, values, "im_id=?",
                        new String[] { cursor.getString(cursor.getColumnIndex("im_id")) });
                return false;
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 获取当前条目所包含的数据
        Cursor cursor = (Cursor) listView.getItemAtPosition(position);
        // 获取会话状态
        int bjxhState = cursor.getInt(cursor.getColumnIndex("bjxh_state"));
        // States 5 and 6 and state 3 take the same path, with the state passed as the "type"
        // extra. The final branch casts the host activity, so this fragment requires a
        // YibaoActivity host. It passes customer_id, im_id and name with the fixed values 1 and 0.
        if(bjxhState==5||bjxhState==6) {
            Intent intent = new Intent(getContext(), ConversationsActivity.class);
            intent.putExtra("type", bjxhState);
            startActivity(intent);
        }else if(bjxhState==3){
            Intent intent = new Intent(getContext(), ConversationsActivity.class);
            intent.putExtra("type", bjxhState);
            startActivity(intent);
        }else{
            ((YibaoActivity) getActivity()).openConversation(cursor.getString(cursor.getColumnIndex("customer_id")),
                    cursor.getString(cursor.getColumnIndex("im_id")),
                    cursor.getString(cursor.getColumnIndex("name")),
                    1, 0);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No projection, selection or sort order is given, so the URI alone decides which rows
        // come back.
        return new CursorLoader(getContext(), IMDBProvider.contactZxHomeUri, null, null, null, null);
    }

    /**
     * Swaps in the new cursor, then toggles visibility from the adapter count. For example, an
     * empty cursor gives a count of 0, so emptyView becomes VISIBLE and listView becomes GONE.
     */
    public void updateCursor(Loader<Cursor> loader, Cursor cursor) {
        if (adapter != null) {
            adapter.changeCursor(cursor); // (re)set the cursor
        }
        if (adapter != null) {
            if (adapter.getCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the adapter's cursor when the loader resets, so the adapter keeps no reference to
        // a cursor that is being released.
        if (adapter != null) {
            adapter.changeCursor(null);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_patient_talk;
    }
}
