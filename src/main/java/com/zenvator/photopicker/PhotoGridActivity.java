/*
 * Shows a grid of the pictures passed in the "pictureList" extra, with the picture count in the
 * title, and can let the user delete some. In deletable mode the done button returns the remaining
 * pictures and the adapter's deleted ids. In any other mode the button is hidden.
 */
package com.zenvator.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.library.R;
import com.zenvator.widget.OnViewItemClickListener;

import java.util.ArrayList;

public class PhotoGridActivity extends BaseActivity {

    private GridView gridView;

    private TextView rightView;

    private PhotoAdapter adapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_photo_grid;
    }

    @Override
    protected void initViews() {
        rightView = (TextView) findViewById(R.id.tvRight);

        rightView.setText(R.string.yb_done);
        gridView = (GridView) findViewById(R.id.gv_photos);
    }

    @Override
    protected void initData() {
        setTitleWithBack(R.string.yb_confirm_title, true);
        Intent intent = getIntent();
        //type: 1 可以删除，3只能查看
        int type = intent.getIntExtra("type", 3);
        // rightView must already have been set by initViews.
        rightView.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        adapter = new PhotoAdapter(PhotoGridActivity.this, type, new OnViewItemClickListener() {
            @Override
            public void onViewItemClick(View v, int position) {
                int id = v.getId();
                // Other clicks reported by the adapter are ignored here.
                if (id == R.id.delete) {
                    // After a delete, the title count is refreshed.
                    updateTitle();
                }
            }
        });
        gridView.setAdapter(adapter);
        // A raw cast of the serialized extra; the adapter takes this list as its contents.
        ArrayList list = (ArrayList) intent.getSerializableExtra("pictureList");
        adapter.setPictures(list);
        updateTitle();
    }

    @Override
    protected void initListeners() {
        rightView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Both extras come from the adapter's current state, so deletions made in the grid
                // are included.
                intent.putExtra("pictureList", adapter.getPictures());
                intent.putExtra("deleteId", adapter.getDeletedIds());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    // 以当前图片总数更新标题
    public void updateTitle() {
        int area = adapter.getPictures().size();
        setTitleWithBack(getString(R.string.yb_all_photo_count, area), true);
    }

}
