/*
 * Shows a paged list of doctors and, separately, a paged keyword search, and switches between the
 * two containers based on the search box. Each list has its own page counter and refresh flag. A
 * refresh resets the page to 1, so the next successful response clears the adapter before
 * appending, and each success moves the page forward. Pressing the search key stores the keyword,
 * hides the default list and loads results. Emptying the box or tapping the delete icon brings the
 * default list back. Tapping a row in either list opens DoctorInfoActivity with that row's
 * DoctorInfo.
 */
package com.zenvator.doctor.ui.doctor;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.request2.DoctorSearchRequest;
import com.zenvator.doctor.request2.SearchDoctorsRequest;
import com.zenvator.doctor.bean.DoctorInfo;
import com.zenvator.doctor.ui.adapter.DoctorAdapter;
import com.zenvator.doctor.ui.contacts.DoctorInfoActivity;
import com.zenvator.network.ApiRequest;
import com.zenvator.widget.ContainsEmojiEditText;
import com.zenvator.widget.RefreshListView;
import com.zenvator.widget.SimpleTextWatcher;

import java.util.List;

/**
 * 添加搜索医生
 *
 */

public class AddDoctorActivity extends YibaoActivity {

    /**
     * Container for the default doctor list; it is visible while the search box is empty and after
     * the delete icon is tapped.
     */
    private RelativeLayout rlDoctor;
    private RefreshListView lvDoctor;
    private DoctorAdapter doctorAdapter;

    /**
     * Container for search results; it becomes visible only after a search key action with
     * non-empty text.
     */
    private RelativeLayout rlSearch;
    private RefreshListView lvSearch;
    private ContainsEmojiEditText etSearch;
    private ImageView ivDelete;
    private DoctorAdapter searchAdapter;

    /**
     * Each flag stays true from a refresh (or, for search, an edit of the box) until the next
     * request ends. It tells onSuccess to clear the adapter before appending, and
     * onRequestFinished lowers it whether the request succeeded or failed.
     */
    private boolean refreshDoctors;
    private boolean refreshSearch;

    /**
     * Next page to request for each list, starting at 1 and raised by one after each success. For
     * example, after pages 1 and 2 load, doctorPage is 3 and a load-more asks for page 3. After an
     * error the page stays the same, so the next load retries it.
     */
    private int doctorPage = 1;
    private int searchPage = 1;
    /**
     * Sent with every search request, including load-more pages; it is set on the search key and
     * emptied when the box becomes empty.
     */
    private String searchKeyword = "";

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_add_doctor;
    }

    @Override
    protected void initViews() {
        setTitleWithBack(R.string.search_doctor, true);

        rlDoctor = (RelativeLayout) findViewById(R.id.rl_doctor);
        lvDoctor = (RefreshListView) findViewById(R.id.lv_doctor);
        lvDoctor.setEmptyText(R.string.search_doctor_null_show);

        rlSearch = (RelativeLayout) findViewById(R.id.rl_doctor_search);
        lvSearch = (RefreshListView) findViewById(R.id.lv_doctor_search);
        lvSearch.setEmptyText(R.string.search_doctor_null_show);

        etSearch = (ContainsEmojiEditText) findViewById(R.id.et_search);
        ivDelete = (ImageView) findViewById(R.id.iv_delete);
    }

    @Override
    protected void initData() {
        // Two separate adapters keep each list's rows apart. The first page of default doctors is
        // fetched with a progress indicator; later loads pass false.
        doctorAdapter = new DoctorAdapter(this);
        lvDoctor.setAdapter(doctorAdapter);
        searchAdapter = new DoctorAdapter(this);
        lvSearch.setAdapter(searchAdapter);
        loadDoctors(true);
    }

    @Override
    protected void initListeners() {
        // Pull-to-refresh restarts at page 1 and marks the next result as a replacement. Load-more
        // reuses the current page without touching the flag, so its rows are appended.
        lvDoctor.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshDoctors = true;
                doctorPage = 1;
                loadDoctors(false);
            }
        });

        lvDoctor.setOnLoadListener(new RefreshListView.OnLoadListener() {
            @Override
            public void onLoad() {
                loadDoctors(false);
            }
        });

        // The tapped row's DoctorInfo is read from the list's own adapter and passed under
        // doctor_bean; the search list below does the same.
        lvDoctor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AddDoctorActivity.this, DoctorInfoActivity.class);
                intent.putExtra("doctor_bean", (DoctorInfo) parent.getAdapter().getItem(position));
                startActivity(intent);
            }
        });

        lvSearch.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshSearch = true;
                searchPage = 1;
                loadSearchDoctors(false);
            }
        });
        lvSearch.setOnLoadListener(new RefreshListView.OnLoadListener() {
            @Override
            public void onLoad() {
                loadSearchDoctors(false);
            }
        });
        lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AddDoctorActivity.this, DoctorInfoActivity.class);
                intent.putExtra("doctor_bean", (DoctorInfo) parent.getAdapter().getItem(position));
                startActivity(intent);
            }
        });
        // Setting empty text also fires the text watcher, which resets search paging and the
        // keyword; this handler also switches back to the default list.
        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearch.setText("");
                rlDoctor.setVisibility(View.VISIBLE);
                rlSearch.setVisibility(View.GONE);
            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled. Empty text consumes the action and
                // changes nothing, so the default list stays. Other actions, and a search that was
                // started, return false, so the editor's own handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchKeyword = v.getText().toString();
                    if (TextUtils.isEmpty(searchKeyword)) {
                        return true;
                    }
                    hideSoftInput();
                    rlDoctor.setVisibility(View.GONE);
                    rlSearch.setVisibility(View.VISIBLE);
                    // This call does not reset paging itself. It uses searchPage and refreshSearch
                    // as the text watcher left them after the last edit.
                    loadSearchDoctors(false);
                }
                return false;
            }
        });

        etSearch.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Every edit resets search paging. The next search then starts at page 1 and
                // replaces its rows; the default doctor list keeps its own paging.
                ivDelete.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
                searchPage = 1;
                refreshSearch = true;
                // An empty box clears the stored keyword and restores the default list. Non-empty
                // text leaves both containers as they are until the search key is pressed.
                if (s.length() == 0) {
                    searchKeyword = "";
                    rlDoctor.setVisibility(View.VISIBLE);
                    rlSearch.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Requests page doctorPage of the default list. On success, a pending refresh clears old rows,
     * the new rows are appended, the list is told how many came back, and the page advances. For
     * example, a refresh sets page 1; 20 rows replace the old ones and doctorPage becomes 2. On
     * error only the server message is shown.
     */
    private void loadDoctors(final boolean showProgress) {
        SearchDoctorsRequest searchDoctorsRequest = new SearchDoctorsRequest(this);
        searchDoctorsRequest.setCurPage(doctorPage);
        searchDoctorsRequest.setCallback(new ApiRequest.ResultCallback<List<DoctorInfo>>() {
            @Override
            public void onSuccess(String resultCode, String msg, List<DoctorInfo> list) {
                if (refreshDoctors) {
                    doctorAdapter.clear();
                }
                doctorAdapter.addAll(list);
                lvDoctor.setResultSize(list.size());
                doctorPage++;
            }

            @Override
            public void onError(String errorCode, String msg, int resultCode) {
                showToast(msg);
            }
        });
        // Either a pull-to-refresh or a load-more may have started this request, so both
        // indicators are stopped and the refresh flag is dropped here.
        searchDoctorsRequest.setOnPostRequestListener(new ApiRequest.OnPostRequestListener() {
            @Override
            public void onRequestFinished() {
                refreshDoctors = false;
                lvDoctor.finishRefresh();
                lvDoctor.finishLoad();
            }
        });
        searchDoctorsRequest.executeWithProgress(showProgress);
    }

    /**
     * Same flow as loadDoctors, but for the search list. searchPage and the current searchKeyword
     * are fixed into the request before the callback is attached, so later edits do not change a
     * request that is already in flight.
     */
    private void loadSearchDoctors(final boolean showProgress) {
        DoctorSearchRequest doctorSearchRequest = new DoctorSearchRequest(this);
        doctorSearchRequest.requestDoctors(searchPage, searchKeyword);
        doctorSearchRequest.setCallback(new ApiRequest.ResultCallback<List<DoctorInfo>>() {
            @Override
            public void onSuccess(String resultCode, String msg, List<DoctorInfo> list) {
                if (refreshSearch) {
                    searchAdapter.clear();
                }
                searchAdapter.addAll(list);
                lvSearch.setResultSize(list.size());
                searchPage++;
            }

            @Override
            public void onError(String errorCode, String msg, int resultCode) {
                showToast(msg);
            }
        });
        doctorSearchRequest.setOnPostRequestListener(new ApiRequest.OnPostRequestListener() {
            @Override
            public void onRequestFinished() {
                refreshSearch = false;
                lvSearch.finishRefresh();
                lvSearch.finishLoad();
            }
        });
        doctorSearchRequest.executeWithProgress(showProgress);
    }
}
