/*
 * Lets the user pick images from the device's media store in one of three modes and returns the
 * chosen paths in the select_result extra. Loader 0 queries all images, newest first. On the first
 * non-empty load, buildFolders groups the images by parent directory into folders for the album
 * popup. Picking a folder swaps that folder's cached list into the grid, and picking the first row
 * reruns the query. selectedPaths is the shared state. Multi-select grows it and hands it to the
 * preview screen, which can replace it. Single-select returns it at once or uploads first when a
 * server URL was passed, and edit mode returns the editor's output instead.
 */
package com.zenvator.photopicker;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;
import com.zenvator.library.R;
import com.zenvator.net.upload.ImageUploader;
import com.zenvator.net.upload.UploadListener;
import com.zenvator.photopicker.intent.PhotoPreviewIntent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main Activity to show user an album of images.
 */
public class PhotoPickerActivity extends BaseActivity {

    private static final String TAG = PhotoPickerActivity.class.getName();

    // 选择模式--->单选
    private static final int SINGLE_TYPE = 0;
    // 选择模式--->多选
    private static final int MULTIPLE_TYPE = 1;
    // 选择模式--->单选后进行编辑
    private static final int ONE_CHOICES_TYPE = 2;
    // 默认允许选择图片最大数
    private static final int PICTURE_MAX_COUNT = 9;
    // 相机
    private static final int REQ_CODE_CAMERA = 1;
    // 大图预览
    private static final int REQ_CODE_PREVIEW = 99;
    // 拍照后编辑
    private static final int REQ_CODE_EDITOR = 202;

    // 选中照片的路径集合
    private ArrayList<String> selectedPaths = new ArrayList<>();
    // 所有文件夹的集合
    private ArrayList<PhotoFolder> folders = new ArrayList<>();
    // 标识是否已经加载了所有文件夹
    private boolean foldersLoaded = false;
    // 是否显示相机
    private boolean showCamera = false;

    // 所有照片
    private GridView gridView;
    /**
     * Grid adapter. In multi-select mode a null item marks the camera cell, and its selection
     * marks are reapplied after every data swap.
     */
    private PhotoAdapter2 photoAdapter;
    // 所有文件夹
    private FolderAdapter folderAdapter;
    /**
     * Created on the first album click, so the folder count used for its height is the one loaded
     * by then.
     */
    private ListPopupWindow folderPopup;
    /**
     * Anchor for the folder popup, which opens from the footer.
     */
    private View footerView;
    // 相册按钮
    private TextView albumButton;
    // 预览按钮
    private TextView previewButton;
    // 完成按钮
    private TextView doneButton;
    // 相机辅助类
    private CameraHelper cameraHelper;
    // 图片筛选条件
    private ImageConfig imageConfig;
    // 允许选择图片最大数
    private int maxSelectCount;
    // 选择模式 0：单选，1：多选，2：单选后进行编辑
    private int selectCountMode;
    // 服务器地址
    private String serverUrl;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_photopicker;
    }

    @Override
    protected void initViews() {
        setTitleWithBack(R.string.yb_select_picture, true);
        // 初始化所有控件
        doneButton = (TextView) findViewById(R.id.tvRight);
        doneButton.setText(R.string.yb_done);
        // Stays disabled until updateDoneButton sees at least one selected path.
        doneButton.setEnabled(false);
        gridView = (GridView) findViewById(R.id.grid);
        // Column count comes from the screen metrics, at least 3. onConfigurationChanged
        // recomputes it.
        gridView.setNumColumns(getColumnCount());
        footerView = findViewById(R.id.photo_picker_footer);
        albumButton = (TextView) findViewById(R.id.tvAlbum);
        previewButton = (TextView) findViewById(R.id.tvPreview);
    }

    @Override
    protected void initData() {
        cameraHelper = new CameraHelper(this);
        // The cursor for loader 0 arrives in onLoadFinished, which fills the grid and, on the
        // first load, the folder list.
        getLoaderManager().initLoader(0, null, loaderCallbacks);
        // 获取启动的时候传递的参数
        Intent intent = getIntent();
        imageConfig = intent.getParcelableExtra("image_config");
        // Without extras, the limit is 9 photos and the mode is single-select.
        maxSelectCount = intent.getIntExtra("max_select_count", PICTURE_MAX_COUNT);
        selectCountMode = intent.getIntExtra("select_count_mode", SINGLE_TYPE);
        serverUrl = intent.getStringExtra("url");
        // Only multi-select shows Done and Preview. It also preloads the caller's earlier picks
        // from default_result, and buildFolders marks them once the grid data arrives.
        if (selectCountMode == MULTIPLE_TYPE) {
            doneButton.setVisibility(View.VISIBLE);
            previewButton.setVisibility(View.VISIBLE);
            ArrayList<String> urls = intent.getStringArrayListExtra("default_result");
            if (urls != null && urls.size() > 0) {
                selectedPaths.addAll(urls);
            }
        } else {
            doneButton.setVisibility(View.GONE);
            previewButton.setVisibility(View.GONE);
        }
        showCamera = intent.getBooleanExtra("show_camera", false);
        // 创建照片适配器
        photoAdapter = new PhotoAdapter2(this, showCamera, getColumnWidth());
        // The adapter's multi-select flag also decides how grid clicks are routed below, camera
        // cell or photo.
        photoAdapter.setMultiSelect(selectCountMode == MULTIPLE_TYPE);
        gridView.setAdapter(photoAdapter);
        // 创建相册适配器
        folderAdapter = new FolderAdapter(this);
    }

    // 注册监听
    @Override
    protected void initListeners() {
        // 为gridview注册监听
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // In multi-select mode the camera cell, shown first when the camera is offered,
                // opens the camera; every other cell is a photo.
                if (photoAdapter.isMultiSelect()) {
                    if (photoAdapter.getItem(position) == null) {
                        if (selectCountMode == MULTIPLE_TYPE && maxSelectCount == selectedPaths.size() - 1) {
                            showToast(getString(R.string.yb_msg_amount_limit, maxSelectCount));
                            return;
                        }
                        openCamera();
                    } else { // 为相册里的第一项预留位置
                        PhotoItem photoItem = (PhotoItem) adapterView.getAdapter().getItem(position);
                        onPhotoClicked(photoItem);
                    }
                } else {
                    PhotoItem photoItem = (PhotoItem) adapterView.getAdapter().getItem(position);
                    onPhotoClicked(photoItem);
                }
            }
        });

        // 为文件夹按钮注册一个监听事件
        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is created lazily and then reused. Each click toggles it open or shut.
                if (folderPopup == null) {
                    createFolderPopup();
                }
                if (folderPopup.isShowing()) {
                    folderPopup.dismiss();
                } else {
                    folderPopup.show();
                    // The list scrolls so the checked folder sits one row below the top. For
                    // example, checked row 4 selects row 3, and row 0 stays 0.
                    int index = folderAdapter.getCheckedPosition();
                    if (index != 0) {
                        index--;
                    }
                    folderPopup.getListView().setSelection(index);
                }
            }
        });

        // 为预览按钮注册一个监听事件
        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoPreviewIntent intent = new PhotoPreviewIntent(PhotoPickerActivity.this);
                intent.setPosition(0);
                // Preview opens at the first selected photo in editable mode. Its result comes
                // back under REQ_CODE_PREVIEW.
                intent.setPhotos(selectedPaths);
                intent.setEditable(true);
                startActivityForResult(intent, REQ_CODE_PREVIEW);
            }
        });

        // 为完成按钮注册一个监听事件
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done returns only when at least one path is selected. Otherwise it shows a
                // toast.
                if (selectedPaths.size() > 0) {
                    returnResult();
                } else {
                    showToast(R.string.yb_please_select_picture_toast);
                }
            }
        });
    }

    private void createFolderPopup() {
        // 创建ListPopupWindow
        folderPopup = new ListPopupWindow(this);
        // ListView的适配器
        folderPopup.setAdapter(folderAdapter);
        folderPopup.setContentWidth(ListPopupWindow.MATCH_PARENT);
        folderPopup.setWidth(ListPopupWindow.MATCH_PARENT);
        // ListView每个Item的高度
        int itemHeight = getResources().getDimensionPixelOffset(R.dimen.folder_cover_size)
                + getResources().getDimensionPixelOffset(R.dimen.folder_padding)
                + getResources().getDimensionPixelOffset(R.dimen.folder_padding);
        // 计算ListView的高度
        int listViewHeight = folderAdapter.getCount() * itemHeight;
        // 设置ListView的高度
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // A list as tall as the screen or taller is capped at 60 percent of the screen height, so
        // a 1920 px screen gives 1152 px. Shorter lists wrap their content.
        if (listViewHeight >= screenHeight) {
            folderPopup.setHeight(Math.round(screenHeight * 0.6f));
        } else {
            folderPopup.setHeight(ListPopupWindow.WRAP_CONTENT);
        }
        folderPopup.setAnchorView(footerView);
        folderPopup.setModal(true);
        folderPopup.setAnimationStyle(R.style.YbDialogStyle_Bottom);
        folderPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, View view, final int position, long id) {
                // The checked row is set at once so its highlight shows before the delayed
                // dismissal.
                folderAdapter.setCheckedPosition(position);
                // 延时操作，为了选择后动画正常进行
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        folderPopup.dismiss();
                        // The first row stands for all images. It reruns the query and restores
                        // the camera cell if the caller enabled it. Other rows show that folder's
                        // cached images, reapply the selection and hide the camera cell.
                        if (position == 0) {
                            // foldersLoaded is already true here, so the reload refreshes only the
                            // grid and does not add folders again.
                            getLoaderManager().restartLoader(0, null, loaderCallbacks);
                            albumButton.setText(R.string.yb_all_image);
                            photoAdapter.setShowCamera(showCamera);
                        } else {
                            PhotoFolder folder = (PhotoFolder) adapterView.getAdapter().getItem(position);
                            if (folder != null) {
                                photoAdapter.setData(folder.images);
                                albumButton.setText(folder.name);
                                if (selectedPaths != null && selectedPaths.size() > 0) {
                                    photoAdapter.setSelected(selectedPaths);
                                }
                            }
                            photoAdapter.setShowCamera(false);
                        }
                        // 滑动到初始位置
                        gridView.smoothScrollToPosition(0);
                    }
                }, 100);
            }
        });
    }

    // 添加图片到选中集合，设置了服务器地址时先上传
    private void addSelectedPath(final String path) {
        // The local path is added first. Without a server URL it is returned immediately.
        selectedPaths.add(path);
        if (TextUtils.isEmpty(serverUrl)) {
            returnResult();
        } else {
            // Grid clicks are switched off for the upload and switched back on in both callbacks.
            photoAdapter.setEnabledClick(false);
            ImageUploader uploader = new ImageUploader(this, serverUrl, path);
            uploader.setCallback(new UploadListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject object = new JSONObject(result);
                        // On success, the path field of the response JSON is appended after the
                        // local path, so the result carries both paths.
                        selectedPaths.add(JsonUtils.getString(object, "path"));
                        returnResult();
                    } catch (JSONException e) {
                        // If the response does not parse, the activity stays open and the local
                        // path remains in selectedPaths.
                        Logger.logException(e);
                    }
                    photoAdapter.setEnabledClick(true);
                }

                @Override
                public void onFailure(int statusCode, String msg) {
                    // On failure the local path is removed, so the list is back to its state
                    // before this pick.
                    selectedPaths.remove(path);
                    showLongToast(msg);
                    photoAdapter.setEnabledClick(true);
                }
            });
            uploader.upload();
        }
    }

    // 进入图片编辑页面
    private void openEditor(String path) {
        // An empty path shows the select-a-picture toast instead of opening the editor.
        if (TextUtils.isEmpty(path)) {
            showToast(R.string.yb_please_select_picture_toast);
        } else {
            Intent intent = new Intent(PhotoPickerActivity.this, PhotoEditActivity.class);
            intent.putExtra("path", path);
            // The server URL is forwarded only when one was given, so the editor gets it as url.
            if (!TextUtils.isEmpty(serverUrl)) {
                intent.putExtra("url", serverUrl);
            }
            startActivityForResult(intent, REQ_CODE_EDITOR);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. A cancelled camera, editor or preview leaves every
        // field unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQ_CODE_CAMERA:
                    if (cameraHelper.getCapturedPath() != null) {
                        cameraHelper.resetCaptureState();
                        String path = cameraHelper.getCapturedPath();
                        // A photo taken in multi-select mode falls to default and is not added to
                        // the selection.
                        switch (selectCountMode) {
                            // 单选
                            case SINGLE_TYPE:
                                addSelectedPath(path);
                                break;
                            case ONE_CHOICES_TYPE:
                                openEditor(path);
                                break;
                            default:
                        }
                    }
                    break;
                case REQ_CODE_EDITOR:
                    // The editor's three extras (path, avatar, originalAvatar) are appended in
                    // that order and returned together.
                    selectedPaths.add(data.getStringExtra("path"));
                    selectedPaths.add(data.getStringExtra("avatar"));
                    selectedPaths.add(data.getStringExtra("originalAvatar"));
                    returnResult();
                    break;
                case REQ_CODE_PREVIEW:
                    ArrayList<String> result = data.getStringArrayListExtra("preview_result");
                    // The preview returns its photos minus the marked ones. The selection is
                    // replaced only when the count differs: for example, 5 selected with 1 marked
                    // gives 4, and then the labels and grid marks refresh.
                    if (result != null && result.size() != selectedPaths.size()) {
                        selectedPaths = result;
                        updateDoneButton();
                        photoAdapter.setSelected(selectedPaths);
                    }
                    break;
                default:
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "on change");
        // On rotation the column count and width are recomputed from the new metrics, so the cells
        // fill the new width.
        gridView.setNumColumns(getColumnCount());
        photoAdapter.setColumnWidth(getColumnWidth());
        if (folderPopup != null) {
            if (folderPopup.isShowing()) {
                folderPopup.dismiss();
            }
            int cnt = getResources().getDisplayMetrics().heightPixels;
            // The popup is closed and its height reset to 60 percent of the new screen height,
            // whatever the folder count.
            folderPopup.setHeight(Math.round(cnt * 0.6f));
        }
        super.onConfigurationChanged(newConfig);
    }

    // 打开相机拍照
    private void openCamera() {
        try {
            // If building the capture intent throws an IOException, the no-camera toast shows
            // instead of the camera opening.
            Intent intent = cameraHelper.createCaptureIntent();
            startActivityForResult(intent, REQ_CODE_CAMERA);
        } catch (IOException ex) {
            showToast(R.string.yb_msg_no_camera);
            Logger.logException(ex);
        }
    }

    // 图片选择
    private void onPhotoClicked(PhotoItem photoItem) {
        if (photoItem != null) {
            switch (selectCountMode) {
                case SINGLE_TYPE:
                    // Single-select hands the path to addSelectedPath, which returns it directly
                    // or uploads it first.
                    addSelectedPath(photoItem.path);
                    break;
                case MULTIPLE_TYPE:
                    // Tapping a selected photo deselects it. A new photo is added only below the
                    // limit: with a maximum of 9 and 9 selected, the toast shows and the method
                    // returns before the cell mark changes.
                    if (selectedPaths.contains(photoItem.path)) {
                        selectedPaths.remove(photoItem.path);
                        updateDoneButton();
                    } else {
                        if (maxSelectCount == selectedPaths.size()) {
                            showToast(getString(R.string.yb_msg_amount_limit, maxSelectCount));
                            return;
                        } else {
                            selectedPaths.add(photoItem.path);
                            updateDoneButton();
                        }
                    }
                    // The cell mark is toggled only after selectedPaths has changed, so the grid
                    // matches the list.
                    photoAdapter.toggleSelected(photoItem);
                    break;
                case ONE_CHOICES_TYPE:
                    openEditor(photoItem.path);
                    break;
                default:
            }
        }
    }

    // 刷新按钮上的文字
    private void updateDoneButton() {
        // Any "000000" entry is removed before counting, so the labels count only the other paths.
        if (selectedPaths.contains("000000")) {
            selectedPaths.remove("000000");
        }
        boolean hasSelected = selectedPaths.size() > 0;
        doneButton.setEnabled(hasSelected);
        previewButton.setEnabled(hasSelected);
        if (hasSelected) {
            // Done shows the count and the maximum, for example 3 and 9. Preview shows only the
            // count.
            doneButton.setText(getString(R.string.yb_done_with_count, selectedPaths.size(), maxSelectCount));
            previewButton.setText(getString(R.string.yb_preview_with_count, selectedPaths.size()));
        } else {
            doneButton.setText(R.string.yb_done);
            previewButton.setText(R.string.yb_preview);
        }
    }

    // 根据列数计算每列的宽度
    private int getColumnWidth() {
        // The screen width minus the gaps between columns is split evenly. For example, 1080 px
        // with 3 columns and an 8 px gap gives (1080 - 16) / 3 = 354 px, and integer division
        // drops any remainder.
        int columnCount = getColumnCount();
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // 计算每个ColumnWidth
        return (dm.widthPixels - (resources.getDimensionPixelOffset(R.dimen.space_size) * (columnCount - 1))) / columnCount;
    }

    // 根据屏幕宽度和密度计算相应的屏幕列数，至少3列
    private int getColumnCount() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Width in pixels divided by dpi gives inches, so there is one column per inch. For
        // example, 1080 px at 480 dpi gives 2, which is raised to the minimum of 3.
        int columnCount = metrics.widthPixels / metrics.densityDpi;
        if (columnCount < 3) {
            columnCount = 3;
        }
        return columnCount;
    }

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks =
            new LoaderManager.LoaderCallbacks<Cursor>() {

                // Indexes 0 to 2 (the file path, display name and date added) are used by position
                // in the query and in buildFolders.
                private final String[] projection = {"_data", MediaStore.Images.ImageColumns.DISPLAY_NAME,
                        MediaStore.Images.ImageColumns.DATE_ADDED, MediaStore.Images.ImageColumns._ID};

                @Override
                public Loader<Cursor> onCreateLoader(int id, Bundle args) {

                    // The filter clauses are joined by "and", and the MIME types are ORed inside
                    // parentheses. For example, minWidth 100 with two types gives: width >= 100
                    // and (mime_type = 'a' or mime_type = 'b'). With no config the selection is
                    // empty, so no filter applies.
                    StringBuilder selection = new StringBuilder();
                    if (imageConfig != null) {
                        if (imageConfig.minWidth != 0) {
                            selection.append("width >= " + imageConfig.minWidth);
                        }
                        if (imageConfig.minHeight != 0) {
                            selection.append("".equals(selection.toString()) ? "" : " and ");
                            selection.append("height >= " + imageConfig.minHeight);
                        }
                        if (imageConfig.minSize != 0) {
                            selection.append("".equals(selection.toString()) ? "" : " and ");
                            selection.append("_size >= " + imageConfig.minSize);
                        }
                        if (imageConfig.mimeType != null) {
                            selection.append("".equals(selection.toString()) ? "(" : " and (");
                            int size = imageConfig.mimeType.length;
                            for (int i = 0; i < size; i++) {
                                if (i != 0) {
                                    selection.append(" or ");
                                }
                                selection.append("mime_type = '" + imageConfig.mimeType[i] + "'");
                            }
                            selection.append(")");
                        }
                    }

                    // Id 0 loads every matching image sorted by date added, newest first. Id 1
                    // limits the rows to file paths containing the path argument. Any other id
                    // gets null.
                    if (id == 0) {
                        return new CursorLoader(PhotoPickerActivity.this,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection.toString(), null,
                                projection[2] + " DESC");
                    } else if (id == 1) {
                        String where = selection.toString();
                        String extraWhere = !"".equals(where) ? where + " and" + where : where;
                        return new CursorLoader(PhotoPickerActivity.this,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                                projection[0] + " like '%" + args.getString("path") + "%'" +
                                        extraWhere,
                                null, projection[2] + " DESC");
                    }
                    return null;
                }

                @Override
                public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                    buildFolders(loader, data);
                }

                @Override
                public void onLoaderReset(Loader<Cursor> loader) {

                }

                public void buildFolders(final Loader<Cursor> loader, final Cursor data) {
                    // A null cursor leaves the grid and folders untouched.
                    if (data == null) {
                        return;
                    }
                    List<PhotoItem> photos = new ArrayList<>();
                    // An empty cursor also changes nothing and leaves foldersLoaded false, so a
                    // later non-empty load still builds the folders.
                    if (data.getCount() > 0) {
                        data.moveToFirst();
                        do {
                            String path = data.getString(data.getColumnIndexOrThrow(projection[0]));
                            String name = data.getString(data.getColumnIndexOrThrow(projection[1]));
                            long dateTime = data.getLong(data.getColumnIndexOrThrow(projection[2]));
                            PhotoItem photo = new PhotoItem(path, name, dateTime);
                            photos.add(photo);
                            // Folders are built only once. Later reloads, such as picking the
                            // first popup row, refresh the grid alone.
                            if (!foldersLoaded) { // 如果所有文件夹没有加载再条件
                                // parse folder
                                File imageFile = new File(path);
                                File folderFile = imageFile.getParentFile();
                                PhotoFolder folder = new PhotoFolder();
                                folder.name = folderFile.getName();
                                folder.path = folderFile.getAbsolutePath();
                                // The cover is kept only for a newly found folder, so each
                                // folder's cover is its newest image in this date-descending
                                // order.
                                folder.cover = photo;
                                // contains and indexOf use PhotoFolder.equals, so images whose
                                // parent paths match, ignoring case, group into one folder.
                                if (!folders.contains(folder)) { // 当文件夹集合中不包含当前项的时
                                    List<PhotoItem> imageList = new ArrayList<>();
                                    imageList.add(photo);
                                    folder.images = imageList;
                                    folders.add(folder);
                                } else {
                                    // update
                                    PhotoFolder f = folders.get(folders.indexOf(folder));
                                    f.images.add(photo);
                                }
                            }
                        } while (data.moveToNext());

                        photoAdapter.setData(photos);
                        // The marks are reapplied after the data swap so earlier picks show as
                        // checked.
                        if (selectedPaths != null && selectedPaths.size() > 0) {
                            photoAdapter.setSelected(selectedPaths);
                        }
                        folderAdapter.setData(folders);
                        foldersLoaded = true;
                    }
                }
            };

    // 返回照片选择的所有结果
    private void returnResult() {
        // Sends whatever selectedPaths holds and closes the activity: plain picks, a local path
        // plus its server path, or the editor's three paths.
        Intent intent = new Intent();
        intent.putStringArrayListExtra("select_result", selectedPaths);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The camera helper's state goes into the bundle and is restored in
        // onRestoreInstanceState, so a recreated activity can still handle the REQ_CODE_CAMERA
        // result.
        cameraHelper.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        cameraHelper.restoreState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }
}
