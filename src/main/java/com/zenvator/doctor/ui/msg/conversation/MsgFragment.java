package com.zenvator.doctor.ui.msg.conversation;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;

import com.zenvator.base.BaseFragment;
import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.ui.contacts.ConversationsActivity;
import com.zenvator.doctor.ui.msg.HandleMsgActivity;
import com.zenvator.doctor.ui.msg.MsgActivity;
import com.zenvator.im.db.IMDBProvider;
import com.zenvator.widget.swipemenulistview.SwipeMenuListView;

/**
 * 消息首页
 */
public class MsgFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private ConversationAdapter adapter;
    private SwipeMenuListView listView;

    @Override
    protected void initViews() {
        setTitle(R.string.activity_tab_workbench_title);
        listView = findViewById(R.id.lv_msg);
    }

    @Override
    protected void initListeners() {
        // 初始化列表
        adapter = new ConversationAdapter(getContext());
        listView.setAdapter(adapter);
        MsgLoaderCallbacks callbacks = new MsgLoaderCallbacks();
        getLoaderManager().initLoader(0, null, callbacks);
    }

    @Override
    protected void initData() {
        listView.setOnItemClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_msg;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = (Cursor) listView.getItemAtPosition(position);
        String customerId = cursor.getString(cursor.getColumnIndex("customer_id"));
        String imId = cursor.getString(cursor.getColumnIndex("im_id"));
        String title = cursor.getString(cursor.getColumnIndex("msg_title"));
        int bizType = cursor.getInt(cursor.getColumnIndex("msg_biz_type"));

        // 将未读消息置为0（bizType为2的除外）
        if (bizType != 2) {
            ContentValues values = new ContentValues();
            values.put("readcount", 0);
            StringBuilder where = new StringBuilder();
            where.append(" ");
            where.append("msg_biz_type").append(" =?");
            getContext().getContentResolver().update(IMDBProvider.homeMessageUri, values, where.toString(), new String[] { bizType + "" });
        }

        Intent intent = new Intent();
        intent.putExtra("bizType", bizType);
        switch (bizType) {
        case 0:
            ((YibaoActivity) getActivity()).startChat(customerId, imId, title, 0, 0);
            break;
        case 1:
            intent.setClass(getContext(), MsgActivity.class);
            startActivity(intent);
            break;
        case 2:
            intent.setClass(getContext(), HandleMsgActivity.class);
            startActivity(intent);
            break;
        case 8:
            intent.setClass(getContext(), MsgActivity.class);
            startActivity(intent);
            break;
        case 9:
            intent.setClass(getContext(), ConversationsActivity.class);
            intent.putExtra("type", 6);
            startActivity(intent);
            break;
        case 10:
            intent.setClass(getContext(), ConversationsActivity.class);
            intent.putExtra("type", 5);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    private class MsgLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new CursorLoader(getContext(), IMDBProvider.homeMessageAndImUri, null, null, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            applyCursor(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            if (adapter != null) {
                adapter.changeCursor(null);
            }
        }

        public void applyCursor(Loader<Cursor> loader, Cursor data) {
            if (adapter != null) {
                adapter.changeCursor(data);
            }
        }
    }
}
