/*
 * Shows the paths from the extra_photos extra in a pager, starting at extra_current_item. In
 * editable mode the user marks photos, and pressing back returns the unmarked rest as
 * preview_result. Page scrolls keep the title index and mark icon in step with the current page.
 * Taps toggle the title bar, or close the screen when it shows a single photo that cannot be
 * edited.
 */
package com.zenvator.photopicker;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.library.R;

import java.util.ArrayList;

public class PhotoPreviewActivity extends BaseActivity implements PreviewPagerAdapter.PreviewListener {

    // 照片集合
    private ArrayList<String> photos = new ArrayList<>();
    // 选中的图片地址
    private ArrayList<String> selectedPhotos = new ArrayList<>();
    // ViewPager加载图片
    private ViewPager viewPager;
    // 图片适配器
    private PreviewPagerAdapter pagerAdapter;
    // 顶部栏
    private TextView backButton;
    private TextView titleText;
    private View titleBar;
    private View rootView;
    private ImageView selectIcon;
    /**
     * Read from extra_edit. It shows the mark icon and keeps the bars even for a single photo.
     */
    boolean editable;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_image_preview;
    }

    @Override
    protected void initViews() {
        viewPager = (ViewPager) findViewById(R.id.vp_photos);
        rootView = findViewById(R.id.root);
        titleBar = findViewById(R.id.layoutTitleBar);
        backButton = (TextView) findViewById(R.id.tvTitleBack);
        titleText = (TextView) findViewById(R.id.tvTitle);
        selectIcon = (ImageView) findViewById(R.id.ivRight);
    }

    @Override
    protected void initData() {
        ArrayList<String> list = getIntent().getStringArrayListExtra("extra_photos");
        if (list != null) {
            photos.addAll(list);
        }
        editable = getIntent().getBooleanExtra("extra_edit", false);
        selectIcon.setVisibility(editable ? View.VISIBLE : View.GONE);

        // A single photo that cannot be edited gets a black full screen with no bars, and any tap
        // closes it.
        if (photos.size() == 1 && !editable) {
            backButton.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
            titleBar.setVisibility(View.GONE);
            rootView.setBackgroundResource(R.color.yb_black);
        } else {
            backButton.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            titleBar.setVisibility(View.VISIBLE);
            rootView.setBackgroundResource(R.color.colorPrimary);
        }
        int currentItem = getIntent().getIntExtra("extra_current_item", 0);
        pagerAdapter = new PreviewPagerAdapter(this, photos);
        pagerAdapter.setPreviewListener(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentItem);
        // Keeps up to five pages on each side of the current one built.
        viewPager.setOffscreenPageLimit(5);
        updateTitle();
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        selectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks or unmarks the current photo. The gray icon means marked and the yellow
                // icon means unmarked, matching updateTitle.
                String url = photos.get(viewPager.getCurrentItem());
                if (selectedPhotos.contains(url)) {
                    selectedPhotos.remove(url);
                    selectIcon.setImageResource(R.drawable.yb_circle_yellow_check);
                } else {
                    selectedPhotos.add(url);
                    selectIcon.setImageResource(R.drawable.yb_circle_gray_check);
                }
            }
        });
        // 监听当前显示的页面切换的时候进行标题的更新
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled fires repeatedly during a swipe, so the title and icon follow
                // getCurrentItem as it changes.
                updateTitle();
            }
        });
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        toggleBars();
    }

    @Override
    public void onBackgroundTap() {
        toggleBars();
    }

    private void toggleBars() {
        if (photos.size() == 1 && !editable) {
            onBackPressed();
        } else {
            if (titleBar.getVisibility() == View.GONE) {
                titleBar.setVisibility(View.VISIBLE);
                rootView.setBackgroundResource(R.color.colorPrimary);
            } else {
                titleBar.setVisibility(View.GONE);
                rootView.setBackgroundResource(R.color.yb_black);
            }
        }
    }

    // 更新title
    public void updateTitle() {
        // The index is 1-based: page 0 of 4 photos shows 1 and 4. The isEmpty check avoids reading
        // from an empty list.
        titleText.setText(getString(R.string.yb_image_index, viewPager.getCurrentItem() + 1, photos.size()));
        if (!photos.isEmpty() && selectedPhotos.contains(photos.get(viewPager.getCurrentItem()))) {
            selectIcon.setImageResource(R.drawable.yb_circle_gray_check);
        } else {
            selectIcon.setImageResource(R.drawable.yb_circle_yellow_check);
        }
    }

    @Override
    public void onBackPressed() {
        // The result is the photos minus those marked. The picker replaces its selection only when
        // the size changed.
        // A copy is trimmed, as the pager still shows the photos while the screen closes.
        ArrayList<String> kept = new ArrayList<>(photos);
        kept.removeAll(selectedPhotos);
        Intent intent = new Intent();
        intent.putExtra("preview_result", kept);
        setResult(RESULT_OK, intent);
        finish();
        super.onBackPressed();
    }
}
