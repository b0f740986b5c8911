/*
 * Searches friend contacts through a CursorLoader on IMDBProvider.contactFriendByNameUri, passing
 * the current keyword as the only selection argument, and opens a conversation for the result that
 * is tapped. initData creates the adapter and the loader callbacks and starts loader 0 with an
 * empty keyword. The IME search action stores the typed keyword and restarts the loader. Clearing
 * the field resets the keyword to "" and restarts it. onCreateLoader reads the keyword field at
 * creation time, so the field must be set before every restartLoader call.
 */
package com.zenvator.doctor.ui.consult;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.ui.adapter.FriendListAdapter;
import com.zenvator.im.db.IMDBProvider;
import com.zenvator.widget.RefreshListView;
import com.zenvator.widget.SimpleTextWatcher;

/**
 * 搜索页
 */
public class SearchActivity extends YibaoActivity {
    private EditText searchEdit;
    private ImageView clearButton;
    private TextView cancelText;
    private RefreshListView listView;

    private FriendListAdapter adapter;
    private LoaderManager.LoaderCallbacks loaderCallbacks;
    /**
     * Read by onCreateLoader each time the loader is created or restarted; it starts as "" for the
     * first load.
     */
    private String keyword = "";

    @Override
    protected void initViews() {
        searchEdit = (EditText) findViewById(R.id.et_search);
        clearButton = (ImageView) findViewById(R.id.iv_delete);
        cancelText = (TextView) findViewById(R.id.tv_search_cancel);
        listView = (RefreshListView) findViewById(R.id.lv_list);
    }

    @Override
    protected void initData() {
        adapter = new FriendListAdapter(this);
        listView.setAdapter(adapter);
        loaderCallbacks = new LoaderManager.LoaderCallbacks() {
            @Override
            public void onLoadFinished(Loader loader, Object data) {
                updateCursor(loader, (Cursor) data);
            }

            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                // The keyword is the only selection argument and no selection string is given, so
                // how it filters rows is decided by the provider for this URI.
                return new CursorLoader(SearchActivity.this, IMDBProvider.contactFriendByNameUri, null, null, new String[] {keyword}, null);
            }

            public void updateCursor(Loader<Cursor> loader, Cursor cursor) {
                adapter.changeCursor(cursor);
            }

            @Override
            public void onLoaderReset(Loader loader) {
                adapter.changeCursor(null);
            }
        };
        // First query runs with keyword "".
        getLoaderManager().initLoader(0, null, loaderCallbacks);
    }

    @Override
    protected void initListeners() {
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled. An empty keyword returns true, which consumes
                // the action without querying. A non-empty keyword hides the keyboard, restarts
                // the loader and returns false.
                if (actionId==EditorInfo.IME_ACTION_SEARCH) {
                    keyword = v.getText().toString();
                    if (TextUtils.isEmpty(keyword)) {
                        return true;
                    }
                    hideSoftInput();
                    // The intent extras are passed as args, but onCreateLoader ignores its args.
                    getLoaderManager().restartLoader(0, getIntent().getExtras(), loaderCallbacks);
                }
                return false;
            }
        });
        // 控制清除按钮显示隐藏
        searchEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only when there is text. When the text becomes empty,
                // whether by the clear button or by deleting characters, the keyword resets to ""
                // and the list reloads as on the first query.
                clearButton.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
                if (s.length() == 0) {
                    keyword = "";
                    getLoaderManager().restartLoader(0, getIntent().getExtras(), loaderCallbacks);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideSoftInput();
                // The row is read through the list's own adapter at the clicked position.
                Cursor cursor = ((Cursor) listView.getAdapter().getItem(position));

                // The type column is read as a string and parsed. A non-numeric value would throw
                // NumberFormatException.
                int visitType =Integer.parseInt(cursor.getString(cursor.getColumnIndex("type")));
                openConversation(cursor.getString(cursor.getColumnIndex("customer_id")),
                        cursor.getString(cursor.getColumnIndex("im_id")),
                        cursor.getString(cursor.getColumnIndex("name")),
                        4, visitType);
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_search;
    }
}
