/*
 * Lets the user arrange channel columns in two three-column grids: the selected channels on top,
 * which can be reordered by dragging, and the other channels below. initViews rebuilds both lists
 * from paired name and id lists kept by SharedPrefsListUtils. Tapping an item moves it from one
 * grid to the other. Every exit through finish writes both lists back, keeps the stationary lists
 * as they were read, sends the selected ids with UpdateColumnRequest and returns result code 888.
 */
package com.zenvator.education.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvator.education.R;
import com.zenvator.education.adapter.ChannelAdapter;
import com.zenvator.education.adapter.ChannelOtherAdapter;
import com.zenvator.education.listener.ItemClickListener;
import com.zenvator.education.listener.RecyclerItemTouchListener;
import com.zenvator.education.model.ChannelColumn;
import com.zenvator.education.request.UpdateColumnRequest;
import com.zenvator.education.utils.SharedPrefsListUtils;
import com.zenvator.education.utils.SwipeTouchCallback;
import com.zenvator.network.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 展示栏目对象
 */
public class EduChannelActivity extends EducationActivity implements View.OnClickListener {

    private Context context;
    private ChannelAdapter topAdapter;
    private ChannelOtherAdapter bottomAdapter;
    /**
     * These two lists back the two grids; after every move they are passed to the adapters again
     * through setColumns.
     */
    private List<ChannelColumn> selectedChannels = new ArrayList<>();
    private List<ChannelColumn> moreChannels = new ArrayList<>();
    private RecyclerView topRecycler, bottomRecycler;
    private TextView emptyHint;
    private ImageView backButton;
    /**
     * Starts true; the edit button flips it and passes it to topAdapter.setEnabled.
     */
    private Boolean editing = true;
    private TextView editButton;
    /**
     * Scratch lists that saveChannels fills from the two channel lists before writing them to
     * storage.
     */
    private List<String> selectedNames = new ArrayList<>();
    private List<Integer> selectedIds = new ArrayList<>();
    private List<String> moreNames = new ArrayList<>();
    private List<Integer> moreIds = new ArrayList<>();
    /**
     * Lists read from storage in initViews; names and ids are stored under separate keys and
     * paired by index.
     */
    private List<String> channelNames = new ArrayList<>();
    private List<Integer> channelIds = new ArrayList<>();
    private List<String> moreChannelNames = new ArrayList<>();
    private List<Integer> moreChannelIds = new ArrayList<>();
    /**
     * Stationary lists are read in initViews and written back unchanged by saveChannels; nothing
     * here edits them.
     */
    private List<String> stationaryNames = new ArrayList<>();
    private List<Integer> stationaryIds = new ArrayList<>();

    @Override
    public int getLayoutResId() {
        context = this;
        return R.layout.edu_channelactivity;
    }

    @Override
    public void initViews() {
        getSharedPreferences("EduChannelActivity", MODE_PRIVATE);
        editing = true;
        backButton             = (ImageView) findViewById(R.id.edu_channel_back);
        editButton             = (TextView)findViewById(R.id.tv_caozuo);
        emptyHint              = (TextView) findViewById(R.id.tv_pressmore);
        topRecycler            = (RecyclerView) findViewById(R.id.recyle_top);
        bottomRecycler         = (RecyclerView) findViewById(R.id.recyle_bottom);
        backButton             = (ImageView) findViewById(R.id.edu_channel_back);


        // The in-memory lists are emptied first so that after rebuilding they hold only what
        // storage returns.
        selectedChannels.clear();
        moreChannels.clear();
        channelNames.clear();
        channelIds.clear();
        moreChannelNames.clear();
        moreChannelIds.clear();

        new SharedPrefsListUtils();
        channelNames = SharedPrefsListUtils.getStringList(this, "Channelname");
        channelIds = SharedPrefsListUtils.getIntList(this, "ChannelnIds");
        moreChannelNames = SharedPrefsListUtils.getStringList(this, "MoreChannelname");
        moreChannelIds = SharedPrefsListUtils.getIntList(this, "MoreChannelnIds");
        stationaryNames = SharedPrefsListUtils.getStringList(this, "StationaryChannelname");
        stationaryIds = SharedPrefsListUtils.getIntList(this, "StationaryChannelnIds");

        // Each column pairs the name and id at the same index; if the id list is shorter than the
        // name list, get(i) throws IndexOutOfBoundsException.
        for (int i = 0; i < channelNames.size(); i++) {
            new ChannelColumn();
            ChannelColumn channelColumn = new ChannelColumn();
            channelColumn.setColumnName(channelNames.get(i));
            channelColumn.setColumnId(channelIds.get(i));
            selectedChannels.add(channelColumn);
        }
        // The hint shows when no channel is selected; the same check runs again after every move.
        if (selectedChannels.size() == 0){
            emptyHint.setVisibility(View.VISIBLE);
        } else {
            emptyHint.setVisibility(View.GONE);
        }
        for (int i = 0; i < moreChannelNames.size(); i++){
            new ChannelColumn();
            ChannelColumn channelColumn = new ChannelColumn();
            channelColumn.setColumnName(moreChannelNames.get(i));
            channelColumn.setColumnId(moreChannelIds.get(i));
            moreChannels.add(channelColumn);
        }

        topAdapter = new ChannelAdapter(selectedChannels ,getApplication());
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
        topRecycler.setLayoutManager(gridLayoutManager);
        topRecycler.setAdapter(topAdapter);

        // ItemTouchHelper with SwipeTouchCallback applies drag moves in the top grid; touchHelper
        // is final so the long-press listener below can start drags.
        ItemTouchHelper.Callback callback = new SwipeTouchCallback(topAdapter);
        final ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(topRecycler);

        topRecycler.addOnItemTouchListener(new RecyclerItemTouchListener(topRecycler) {
            @Override
            public void onItemLongPress(RecyclerView.ViewHolder vh) {
                super.onItemLongPress(vh);
                // The item at the last position is never dragged from a long press: with five
                // selected channels, positions 0 to 3 can be dragged and position 4 cannot.
                if(vh.getLayoutPosition() != selectedChannels.size() - 1) {//除了最后一个Item
                    touchHelper.startDrag(vh);
                }
            }
        });

        bottomAdapter = new ChannelOtherAdapter(getApplication(), moreChannels);
        GridLayoutManager gridLayoutManager1 = new GridLayoutManager(getApplicationContext(), 3);
        bottomRecycler.setLayoutManager(gridLayoutManager1);
        bottomRecycler.setAdapter(bottomAdapter);

        bottomAdapter = new ChannelOtherAdapter(getApplication(), moreChannels);
        bottomRecycler.setLayoutManager(gridLayoutManager1);
        bottomRecycler.setAdapter(bottomAdapter);


        initChannelListeners();
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {
        backButton.setOnClickListener(this);
    }

    @Override
    public void getSoftInputHeight() {

    }

    private void initChannelListeners() {

        topAdapter.SetOnClikListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {

                // Only a tap on the tv_single child moves a top item; the channel is appended to
                // the end of the bottom list.
                if (v.getId() == R.id.tv_single) {
                    ChannelColumn channelColumn = selectedChannels.get(pos);
                    moreChannels.add(channelColumn);
                    // The channel is read before it is removed by index, so the moved object is
                    // the one that was tapped.
                    selectedChannels.remove(pos);
                    if (selectedChannels.size() == 0) {
                        emptyHint.setVisibility(View.VISIBLE);
                    } else {
                        emptyHint.setVisibility(View.GONE);
                    }
                    // Both adapters get their lists again and are refreshed, since the item left
                    // one grid and entered the other.
                    bottomAdapter.setColumns(moreChannels);
                    topAdapter.setColumns(selectedChannels);
                    topAdapter.notifyDataSetChanged();
                    bottomAdapter.notifyDataSetChanged();
                }
            }
        });

        bottomAdapter.SetOnClikListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {

                TextView textView = (TextView) v;
                ChannelColumn channelColumn = moreChannels.get(pos);

                // A tapped bottom channel is appended, so it appears last in the top grid.
                selectedChannels.add(channelColumn);
                moreChannels.remove(pos);
                // After an add the list has at least one item, so this branch always hides the
                // hint.
                if (selectedChannels.size() == 0) {
                    emptyHint.setVisibility(View.VISIBLE);
                } else {
                    emptyHint.setVisibility(View.GONE);
                }
                bottomAdapter.setColumns(moreChannels);
                topAdapter.setColumns(selectedChannels);
                topAdapter.notifyDataSetChanged();
                bottomAdapter.notifyDataSetChanged();
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label names the state that follows the tap: leaving edit mode shows 编辑 and
                // entering it shows 完成.
                if (editing) {
                    editing = false;
                    editButton.setText("编辑");
                } else {
                    editing = true;
                    editButton.setText("完成");
                }
                topAdapter.setEnabled(editing);
                topAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View view){
        // finish runs saveChannels before the clear below, so the save sees the full selection.
        this.finish();
        selectedChannels.clear();
    }

    private void saveChannels(){

        moreNames.clear();
        moreIds.clear();

        // The server receives only the selected ids, in their on-screen order.
        JSONArray jsonArray = new JSONArray();

        for (int i = 0; i < selectedChannels.size(); i++ ){
            jsonArray.put(selectedChannels.get(i).getColumnId());
        }

        for (int i = 0; i < selectedChannels.size(); i++){
            selectedNames.add(selectedChannels.get(i).getColumnName());
            selectedIds.add(selectedChannels.get(i).getColumnId());
        }
        for (int i = 0; i< moreChannels.size(); i++){
            moreNames.add(moreChannels.get(i).getColumnName());
            moreIds.add(moreChannels.get(i).getColumnId());
        }

        new SharedPrefsListUtils();
        // clearAll runs before the six puts, so the six keys are written fresh after it.
        SharedPrefsListUtils.clearAll(context);

        SharedPrefsListUtils.putStringList(context, "Channelname", selectedNames);
        SharedPrefsListUtils.putIntList(context, "ChannelnIds", selectedIds);
        SharedPrefsListUtils.putStringList(context, "MoreChannelname", moreNames);
        SharedPrefsListUtils.putIntList(context, "MoreChannelnIds", moreIds);
        // The stationary lists go back exactly as initViews read them.
        SharedPrefsListUtils.putStringList(context, "StationaryChannelname", stationaryNames);
        SharedPrefsListUtils.putIntList(context, "StationaryChannelnIds", stationaryIds);

        // On success the request does nothing; on error it only shows a toast.
        UpdateColumnRequest request = new UpdateColumnRequest(this);
        request.requestUpdateColumn(jsonArray);
        request.setCallback(new ApiRequest.ResultCallback<String>() {

            @Override
            public void onSuccess(String eventType, String info, String data) {

            }
            @Override
            public void onError(String eventType, String info, int statusCode) {
                showToast(info);
            }
        });
        request.executeWithProgress(true);
    }

    @Override
    public void finish() {
        // Saving is tied to finish, so every path that finishes this screen, the back button
        // included, saves; the caller gets result code 888 with an empty intent.
        saveChannels();
        Intent intent = new Intent();
        setResult(888, intent);
        super.finish();
    }
}
