/*
 * Lists the chat conversations of one category, chosen by the "type" intent extra, from the IM
 * content provider. initData maps the type to a provider URI, a title and an empty-state text,
 * then starts a loader. The loader's CursorLoader queries that URI, and its cursor feeds
 * MessageAdapter. Tapping a row reads that row's cursor columns and opens a chat.
 */
package com.zenvator.doctor.ui.contacts;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.ui.adapter.MessageAdapter;
import com.zenvator.image.Logger;
import com.zenvator.im.db.IMDBProvider;

/**
 * 聊天会话列表
 */
public class ConversationsActivity extends YibaoActivity implements AdapterView.OnItemClickListener {

    private ListView listView;

    private TextView emptyView;

    private MessageAdapter adapter;

    private Uri uri;

    /**
     * Defaults to 1 when the extra is missing. Types 1, 2, 3, 5 and 6 each map to a provider URI;
     * any other value leaves uri null.
     */
    private int currentType = 1;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_conversation;
    }

    @Override
    protected void initViews() {
        listView = (ListView) findViewById(R.id.lv_my_conversation);
        emptyView = (TextView) findViewById(R.id.tv_no_conversation_result);
    }

    @Override
    protected void initData() {
        currentType = getIntent().getIntExtra("type", 1);
        Logger.logInfo("ConversationsActivity", "zw====== initData ====mCurrentType=" + currentType);

        // Stays empty when the type matches no case.
        String emptyText = "";

        switch (currentType) {
            case 1:
                uri = IMDBProvider.contactZxUri;
                setTitleWithBack(R.string.msg_sz, true);
                emptyText = getString(R.string.no_sz_msg);
                break;
            case 5:
                uri = IMDBProvider.contactDyfzUri;
                setTitleWithBack(R.string.msg_dy, true);
                emptyText = getString(R.string.no_dy_msg);
                break;
            case 3:
                uri = IMDBProvider.contactHzUri;
                setTitleWithBack(R.string.hz_consult, true);
                emptyText = getString(R.string.no_hz_msg);
                break;
            case 2:
                uri = IMDBProvider.contactZzUri;
                setTitleWithBack(R.string.zz_consult, true);
                emptyText = getString(R.string.no_zz_msg);
                break;
            case 6:
                uri = IMDBProvider.contactJjjzUri;
                setTitleWithBack(R.string.msg_jz, true);
                emptyText = getString(R.string.no_jz_msg);
                break;
            default:
                break;
        }
        emptyView.setText(emptyText);
        // The adapter also receives the type, so rows can be drawn per category.
        adapter = new MessageAdapter(this, currentType);
        listView.setAdapter(adapter);
        ConversationLoaderCallbacks mConversationLoaderCallbacks = new ConversationLoaderCallbacks();
        // Loader id 0. onCreateLoader reads uri, so the switch above must run before this call.
        getLoaderManager().initLoader(0, null, mConversationLoaderCallbacks);
    }

    @Override
    protected void initListeners() {
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is the adapter's cursor moved to the tapped row, so openConversation reads that
        // row's columns.
        Cursor cursor = (Cursor) listView.getItemAtPosition(position);
        openConversation(cursor);
    }

    public void openConversation(Cursor cursor) {
        // A closed cursor can arrive after the loader swaps or resets its data. Then the tap is
        // only logged.
        if (cursor == null || cursor.isClosed()) {
            Logger.logInfo("ConversationsActivity", "zw====== cursor is closed");
        } else {
            // apply_type is stored as text and parsed, so a non-numeric value throws
            // NumberFormatException. Rows above 0 are ignored on tap: for example, "0" opens a
            // chat and "2" does nothing.
            int applyType = Integer.parseInt(cursor.getString(cursor.getColumnIndex("apply_type")));
            // 对于申请关联类型特殊处理
            if (applyType <= 0) {
                // The row's type column is passed as the customer relation, along with the
                // customer id, IM id, name and current category.
                int customerRelation = Integer.parseInt(cursor.getString(cursor.getColumnIndex("type")));
                startChat(cursor.getString(cursor.getColumnIndex("customer_id")), cursor.getString(cursor.getColumnIndex("im_id")), cursor.getString(cursor.getColumnIndex("name")), currentType, customerRelation);
            }
        }
    }

    private class ConversationLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            applyCursor(loader, cursor);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
            // Queries the whole URI with no projection, selection or sort order, so row order is
            // whatever the provider returns.
            return new CursorLoader(ConversationsActivity.this,
                    uri, null, null,
                    null, null);
        }

        public void applyCursor(Loader<Cursor> loader, Cursor cursor) {
            // Swaps in the new cursor. The list background is gray when there are rows and
            // transparent when there are none.
            adapter.changeCursor(cursor);
            listView.setBackgroundResource(((adapter.getCount() > 0) ? R.color.yb_gray_bg : android.R.color.transparent));
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Clears the adapter's cursor, since the loader is about to release the data it handed
            // out.
            adapter.changeCursor(null);
        }

    }
}
