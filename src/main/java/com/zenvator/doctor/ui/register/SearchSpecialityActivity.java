/*
 * Lets the user pick up to ten ICD specialities, browsing them page by page by consult room or
 * searching them by keyword, and returns the picks to the caller. initData fetches the rooms and
 * puts a synthetic "all rooms" entry with an empty id first. It then loads the first ICD page for
 * that entry. The room list and the keyword search list share one selectedList, so a pick made in
 * either view stays picked in the other. The keyword field decides which list loadIcdList fills,
 * so callers must set keyword before calling it. On confirm, the list is either sent to the server
 * first (isUpload) or returned at once.
 */
package com.zenvator.doctor.ui.register;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.autolayout.utils.AutoLayoutHelper;
import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.request3.IcdListRequest;
import com.zenvator.doctor.request3.SecondRoomRequest;
import com.zenvator.doctor.profile.ProfileUpdateRequest;
import com.zenvator.doctor.bean.ConsultRoom;
import com.zenvator.doctor.bean.IcdBean;
import com.zenvator.doctor.ui.adapter.SpecialityAdapter;
import com.zenvator.network.ApiRequest;
import com.zenvator.widget.RefreshListView;
import com.zenvator.widget.SimpleTextWatcher;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索科室/专长
 *
 */
public class SearchSpecialityActivity extends YibaoActivity {

    private EditText etSearch;
    private ImageView ivDelete;
    private LinearLayout llSpeciality;
    private RefreshListView lvSpeciality;
    private TextView tvSpecialityEmpty;
    private LinearLayout llSearch;
    private RefreshListView lvSearch;
    private TextView tvSearchEmpty;
    /**
     * Picks from both lists, matched by ICD id rather than by object identity; it is seeded from
     * the "select_speciality" extra and returned under the same key.
     */
    private List<IcdBean> selectedList = new ArrayList<IcdBean>();
    private SpecialityAdapter specialityAdapter;
    private SpecialityAdapter searchAdapter;
    private TextView tvRight;

    private ConsultRoom currentRoom;
    /**
     * Next page to request for the room list and for the search list; each is reset to 1 when its
     * list restarts and raised by one after each successful load.
     */
    private int roomPage = 1;
    private int searchPage = 1;
    private TextView tvTitle;
    private Drawable arrowUp;
    private Drawable arrowDown;
    private Dialog roomDialog;
    private ListView lvRoom;
    private RoomAdapter roomAdapter;
    private View mask;
    /**
     * When true, confirm sends the picks to the server before returning them; when false, they are
     * only returned to the caller.
     */
    private boolean isUpload;
    /**
     * The active search term; "" means the room list is showing. loadIcdList reads this field, not
     * its own keyword argument, to choose which list to fill.
     */
    private String keyword = "";

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_search_speciality;
    }

    @Override
    protected void initViews() {
        initTitle(R.string.all_room, true);
        // setCompoundDrawables draws a drawable only within its bounds, so each arrow gets bounds
        // at its minimum size before use.
        arrowUp = getResources().getDrawable(R.drawable.btn_titile_arrow_up_selector);
        arrowUp.setBounds(0, 0, arrowUp.getMinimumWidth(), arrowUp.getMinimumHeight());
        arrowDown = getResources().getDrawable(R.drawable.btn_titile_arrow_down_selector);
        arrowDown.setBounds(0, 0, arrowDown.getMinimumWidth(), arrowDown.getMinimumHeight());
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setCompoundDrawables(null, null, arrowDown, null);
        roomDialog = new Dialog(SearchSpecialityActivity.this, R.style.RoomListDialog);
        roomDialog.setContentView(R.layout.dialog_room_list);
        lvRoom = roomDialog.findViewById(R.id.room_listview);
        mask = findViewById(R.id.mask);
        tvRight = findViewById(R.id.tvRight);
        etSearch = findViewById(R.id.etSearchSpeciality);
        ivDelete = findViewById(R.id.ivSearchSpecialityDelete);
        llSpeciality = findViewById(R.id.ll_sp);
        lvSpeciality = findViewById(R.id.lv_sp);
        tvSpecialityEmpty = findViewById(R.id.tv_sp);
        llSearch = findViewById(R.id.ll_search_sp);
        lvSearch = findViewById(R.id.lv_search_sp);
        tvSearchEmpty = findViewById(R.id.tv_search_sp);
        // Places the room dialog at the top with full width, a scaled height of 600 and a scaled
        // offset of 94 from the top.
        WindowManager.LayoutParams p = roomDialog.getWindow().getAttributes();
        p.y = AutoLayoutHelper.scale(94);
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = AutoLayoutHelper.scale(600);
        p.gravity = Gravity.TOP;
    }

    @Override
    protected void initData() {
        isUpload = getIntent().getBooleanExtra("isUpload", false);
        roomAdapter = new RoomAdapter(SearchSpecialityActivity.this);
        lvRoom.setAdapter(roomAdapter);

        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(R.string.yb_ok);
        selectedList.clear();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Pre-existing picks are copied, not referenced. A passed list longer than ten is kept
            // as is and only rejected later, on confirm.
            List<IcdBean> list = (List<IcdBean>) extras
                    .getSerializable("select_speciality");
            if (list != null && list.size() > 0) {
                selectedList.addAll(list);
            }
        }
        specialityAdapter = new SpecialityAdapter(SearchSpecialityActivity.this);
        lvSpeciality.setAdapter(specialityAdapter);
        lvSpeciality.setEmptyView(tvSpecialityEmpty);
        searchAdapter = new SpecialityAdapter(SearchSpecialityActivity.this);
        lvSearch.setAdapter(searchAdapter);
        lvSearch.setEmptyView(tvSearchEmpty);
        // The first ICD load waits on this room request, so nothing lists until the rooms arrive.
        SecondRoomRequest request = new SecondRoomRequest(SearchSpecialityActivity.this);
        request.setCallback(new ApiRequest.ResultCallback<List<ConsultRoom>>() {
            @Override
            public void onSuccess(String requestTag, String message, List<ConsultRoom> result) {
                roomAdapter.clear();
                // The synthetic entry's empty id asks for ICDs across all rooms, and its index 0
                // matches RoomAdapter's default selectedIndex of 0.
                ConsultRoom allRoom = new ConsultRoom();
                allRoom.setId("");
                allRoom.setRoomname(getString(R.string.all_room));
                roomAdapter.add(allRoom);
                roomAdapter.addAll(result);

                currentRoom = roomAdapter.getItem(0);
                roomPage = 1;
                tvTitle.setText(currentRoom.getRoomname());
                // keyword must be "" before loadIcdList runs so that the page-1 clear and the
                // results target the room list.
                etSearch.setText("");
                keyword = "";
                loadIcdList(currentRoom.getId(), "", roomPage, true);
            }

            @Override
            public void onError(String requestTag, String message, int errorCode) {
                currentRoom = new ConsultRoom();
                currentRoom.setId("");
                showToast(message);
            }
        });
        request.executeWithProgress(true);
    }

    @Override
    protected void initListeners() {
        ivDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaves search mode and shows the room list again.
                etSearch.setText("");
                keyword = "";
                llSpeciality.setVisibility(View.VISIBLE);
                llSearch.setVisibility(View.GONE);
                // The search list may have changed selectedList, so the room list's checks are
                // rebuilt from it. This uses a nested id match, which costs items × picks
                // comparisons.
                lvSpeciality.clearChoices();
                for (int k = 0; k < specialityAdapter.getCount(); k++) {
                    IcdBean option = (IcdBean) specialityAdapter.getItem(k);
                    for (IcdBean item : selectedList) {
                        if (item.getIcdId().equals(option.getIcdId())) {
                            lvSpeciality.setItemChecked(k, true);
                            break;
                        }
                    }
                }
            }
        });
        tvRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty pick shows a toast. More than ten, which only a preloaded list can
                // reach since taps stop at ten, shows a different toast and returns nothing.
                if (selectedList != null && selectedList.size() > 0) {
                    if (selectedList.size() > 10) {
                        showToast(R.string.search_speciality_select_null_more_ten_toast);
                        return;
                    }
                    if (isUpload) {
                        // Joins the ICD names with a trailing space after each one. For example,
                        // picks "A" and "B" give "A B ". The string is sent with the full list.
                        StringBuilder builder = new StringBuilder();
                        for (int k = 0, s = selectedList.size(); k < s; k++) {
                            builder.append(selectedList.get(k).getIcdName());
                            builder.append(" ");
                        }
                        ProfileUpdateRequest request = new ProfileUpdateRequest(v.getContext());
                        request.updateExperts(builder.toString(), selectedList);
                        request.setCallback(new ApiRequest.ResultCallback<Void>() {
                            @Override
                            public void onSuccess(String requestTag, String message, Void result) {
                                // The result is delivered only after the server accepts the
                                // update. On error the screen stays open with the picks unchanged.
                                Intent it = new Intent();
                                it.putExtra("select_speciality", (Serializable) selectedList);
                                setResult(Activity.RESULT_OK, it);
                                finish();
                            }

                            @Override
                            public void onError(String requestTag, String message, int errorCode) {
                                showToast(message);
                            }
                        });
                        request.executeWithProgress(true);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("select_speciality", (Serializable) selectedList);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                } else {
                    showToast(R.string.doctor_info_description_null_toast);
                }
            }
        });
        etSearch.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter starts a search, so one press does not search
                // twice. A blank trimmed term still sets keyword to "" but leaves the views as
                // they are.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            hideSoftInput();
                            keyword = etSearch.getText().toString().trim();
                            if (!"".equals(keyword)) {
                                searchPage = 1;
                                llSpeciality.setVisibility(View.GONE);
                                llSearch.setVisibility(View.VISIBLE);
                                loadIcdList("", keyword, searchPage, true);
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Returning false lets the EditText also handle the key.
                return false;
            }
        });
        etSearch.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                ivDelete
                        .setVisibility(TextUtils.isEmpty(s.toString()) ? View.INVISIBLE
                                : View.VISIBLE);
            }
        });

        tvTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is not opened until at least one room (the synthetic one counts) has
                // loaded.
                if (roomAdapter.getCount() <= 0) return;
                if (!roomDialog.isShowing()) {
                    tvTitle.setCompoundDrawables(null, null, arrowUp, null);
                    mask.setVisibility(View.VISIBLE);
                    roomDialog.show();
                } else {
                    tvTitle.setCompoundDrawables(null, null, arrowDown, null);
                }
            }
        });
        lvRoom.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ConsultRoom selectRoom = roomAdapter.getItem(position);
                // Rooms are compared by id. Picking the current room again only closes the dialog.
                // Any other room clears the keyword and reloads its list from page 1.
                if (!selectRoom.getId().equals(currentRoom.getId())) {
                    currentRoom = selectRoom;
                    roomPage = 1;
                    etSearch.setText("");
                    keyword = "";
                    tvTitle.setText(currentRoom.getRoomname());
                    lvSpeciality.clearChoices();
                    specialityAdapter.clear();
                    llSpeciality.setVisibility(View.VISIBLE);
                    llSearch.setVisibility(View.GONE);
                    // The adapter is not notified here; the new highlight shows the next time the
                    // dialog list redraws.
                    roomAdapter.setSelectedIndex(position);
                    loadIcdList(selectRoom.getId(), "", roomPage, true);
                }
                roomDialog.dismiss();
                tvTitle.setCompoundDrawables(null, null, arrowDown, null);
            }
        });
        roomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Every way of closing the dialog passes through here, so the mask and the down
                // arrow are restored even on back or outside taps.
                mask.setVisibility(View.GONE);
                tvTitle.setCompoundDrawables(null, null, arrowDown, null);
            }
        });

        lvSpeciality.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The checked state read here is the state after this tap. Unchecked removes the
                // matching id, and checked adds the item if there is room.
                boolean isChecked = lvSpeciality.isItemChecked(position);
                IcdBean icd = (IcdBean) parent.getAdapter().getItem(position);
                if (!isChecked) {
                    // The loop breaks right after the removal, so the for-each never goes on over
                    // the list it just changed.
                    for (IcdBean option : selectedList) {
                        if (option.getIcdId().equals(icd.getIcdId())) {
                            selectedList.remove(option);
                            break;
                        }
                    }
                } else {
                    // The cap is ten. With nine picked, a tap adds the tenth. With ten picked, the
                    // tap is undone by unchecking the row and a toast is shown.
                    if (selectedList.size() < 10) {
                        selectedList.add(icd);
                    } else {
                        lvSpeciality.setItemChecked(position, false);
                        showToast(R.string.search_speciality_too_more_toast);
                    }
                }
            }
        });
        lvSpeciality.setOnLoadListener(new RefreshListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // roomPage has already been raised past the last loaded page, so this requests the
                // next one for the current room with no keyword.
                loadIcdList(currentRoom.getId(), "", roomPage, false);
            }
        });

        lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same pick logic as the room list, applied to the search results.
                boolean isChecked = lvSearch.isItemChecked(position);
                IcdBean icd = (IcdBean) parent.getAdapter().getItem(position);
                if (!isChecked) {
                    for (IcdBean option : selectedList) {
                        if (option.getIcdId().equals(icd.getIcdId())) {
                            selectedList.remove(option);
                            break;
                        }
                    }
                } else {
                    if (selectedList.size() < 10) {
                        selectedList.add(icd);
                    } else {
                        lvSearch.setItemChecked(position, false);
                        showToast(R.string.search_speciality_too_more_toast);
                    }
                }
            }
        });
        lvSearch.setOnLoadListener(new RefreshListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Fetches the next search page across all rooms, using an empty room id and the
                // stored keyword.
                loadIcdList("", keyword, searchPage, false);
            }
        });
    }

    /**
     * Room names for the dropdown dialog. The row at selectedIndex is drawn larger to mark the
     * current room.
     */
    private static class RoomAdapter extends ArrayAdapter<ConsultRoom> {

        private int selectedIndex = 0;
        private LayoutInflater inflater;

        public RoomAdapter(Context context) {
            super(context, R.layout.item_popu_room_list);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setSelectedIndex(int index) {
            selectedIndex = index;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_popu_room_list, parent, false);
                holder = new ViewHolder();
                holder.tvRoomName = convertView.findViewById(R.id.tvRoomName);
                convertView.setTag(holder);
                AutoLayoutHelper.autoSize(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Sizes are design pixels, 38 for the selected row and 32 otherwise, which
            // autoTextSize then scales to the screen.
            if (position == selectedIndex) {
                holder.tvRoomName.setTextSize(TypedValue.COMPLEX_UNIT_PX, 38.0F);
            } else {
                holder.tvRoomName.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32.0F);
            }
            AutoLayoutHelper.autoTextSize(holder.tvRoomName);
            holder.tvRoomName.setText(getItem(position).getRoomname());
            return convertView;
        }

        static class ViewHolder {
            TextView tvRoomName;
        }
    }

    /**
     * Fetches one ICD page for room id str and keyword str2, where code is the page number. The
     * target list and adapter come from the keyword field, not from the arguments. On success the
     * matching page counter advances, the rows are appended, and every row whose id is in
     * selectedList is re-checked.
     */
    private void loadIcdList(String str, final String str2, final int code, boolean isShowDialog) {
        // Page 1 starts the chosen list over, clearing both its rows and its checks, so a new room
        // or search never shows stale rows.
        if (code == 1) {
            if ("".equals(keyword)) {
                lvSpeciality.clearChoices();
                specialityAdapter.clear();
            } else {
                lvSearch.clearChoices();
                searchAdapter.clear();
            }
        }
        // isSearch is true when keyword is empty, which selects the room list, its adapter and
        // roomPage. It is captured now so that the callback still updates the list the request was
        // made for.
        final boolean isSearch = "".equals(keyword);
        final RefreshListView lv = isSearch ? lvSpeciality : lvSearch;
        final SpecialityAdapter adapter = isSearch ? specialityAdapter : searchAdapter;
        IcdListRequest request = new IcdListRequest(SearchSpecialityActivity.this);
        request.addQueryParams(str, str2, code);
        request.setCallback(new ApiRequest.ResultCallback<List<IcdBean>>() {
            @Override
            public void onSuccess(String requestTag, String message, List<IcdBean> result) {
                if (isSearch) roomPage++;
                else searchPage++;
                // Passes the page size to the list, which may use it to decide whether more pages
                // remain.
                lv.setResultSize(result.size());
                adapter.addAll(result);
                // re-check items that are already selected
                for (int k = 0; k < adapter.getCount(); k++) {
                    IcdBean option = (IcdBean) adapter.getItem(k);
                    for (IcdBean item : selectedList) {
                        if (item.getIcdId().equals(option.getIcdId())) {
                            // The list's checked positions count header views, so adapter index k
                            // is shifted by the header count. For example, with one header, item 0
                            // is checked at position 1.
                            lv.setItemChecked(lv.getHeaderViewsCount() + k, true);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onError(String requestTag, String message, int errorCode) {
                showToast(message);
            }
        });
        request.setOnPostRequestListener(new ApiRequest.OnPostRequestListener() {
            @Override
            public void onRequestFinished() {
                // Runs after success and after error, so the list's loading state always ends.
                lv.finishLoad();
            }
        });
        request.executeWithProgress(isShowDialog);
    }
}
