/*
 * Shows the device's images in a four-column grid with a checkbox on each cell, and hands the
 * chosen paths to a configured completion callback. Startup runs in order: the shared picker is
 * wired in and cleared, colors are applied from ConfigManager, and read-storage permission is
 * requested. Only a grant starts loading through LocalDataSource, which calls back into
 * onImagesLoaded for the grid and into onImagesFolderSortLoaded for the folder popup. Selection
 * state lives in the AndroidImagePicker singleton, not in this screen. Every checkbox change goes
 * through it and comes back through onImageSelected to update the Finish and Preview buttons.
 */
package com.lanvitor.takephoto.imagepicker;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvitor.takephoto.ConfigManager;
import com.lanvitor.takephoto.R;
import com.lanvitor.takephoto.imagepicker.imp.FolderSortSelectInf;
import com.lanvitor.takephoto.imagepicker.imp.ImagePresenter;
import com.lanvitor.takephoto.imagepicker.imp.OnImagesLoadedListener;
import com.lanvitor.takephoto.permission.CheckPermission;
import com.lanvitor.takephoto.utils.ImageColourUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"FieldCanBeLocal", "RedundantCast"})
public class ImagePickerActivity extends Activity implements View.OnClickListener, AndroidImagePicker.OnImageSelectedListener, OnImagesLoadedListener, CheckPermission.PermissionCallback {
    // Request code for both preview launches; onActivityResult redraws the grid only for this code
    // with a RESULT_OK result and non-null data.
    public static final int KEY_PREVIEW_IMAGE = 17;
    // The name says write, but initPermission pairs this code with READ_EXTERNAL_STORAGE only.
    private static final int REQ_PERMISSION_WRITE_EXTERNAL_STORAGE = 10;

    private GridView gridview;//展示相册
    private TextView tvFinish;//确认选择
    private TextView tvPreview;//预览按钮
    private TextView tv_right;//下拉相册文件夹
    private TextView tv_cancel;//取消选择
    private AndroidImagePicker androidImagePicker;//图片选择
    private Context mContext;
    private LocalDataSource localDataSource; //数据加载

    // Integer side length in pixels, passed to the image presenter as the target size of each
    // thumbnail.
    private int imageGridSize;//GridView每个item的边长

    private CheckPermission permission;//动态权限
    private RelativeLayout rlTitleBg;

    private ImagePresenter mImagePresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagepicker);
        mContext = this;
        initView();
        addListener();
    }

    private void addListener() {
        tvFinish.setOnClickListener(this);
        tvPreview.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        tv_right.setOnClickListener(this);
    }

    private void initView() {
        androidImagePicker = AndroidImagePicker.getInstance();//图片选择器
        // Registers for selection callbacks on the shared picker; onDestroy removes the listener
        // again.
        androidImagePicker.addOnImageSelectedListener(this);
        // Clears any selection left in the singleton from an earlier visit, so counts start at
        // zero.
        androidImagePicker.clearSelectedImages();
        // Splits the screen width into four columns after reserving 3 pixels. For a 1080-pixel
        // width this gives (1080 - 3) / 4 = 269, using integer division.
        imageGridSize = (getWindowManager().getDefaultDisplay().getWidth() - 3) / 4;
        gridview = (GridView) findViewById(R.id.gridview);
        tvFinish = (TextView) findViewById(R.id.tv_complete);
        tvPreview = (TextView) findViewById(R.id.tv_previewpic);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel_photo_libary);
        tv_right = (TextView) findViewById(R.id.tv_right_photo_libary);
        rlTitleBg = (RelativeLayout) findViewById(R.id.title_view);
        TextView tvTitle = (TextView) findViewById(R.id.title_photo_libary);
        tvTitle.setText("相机胶卷");
        mImagePresenter = new GlidePresenter();
        localDataSource = new LocalDataSource(mContext);

        configIconColor();
        permission = initPermission();
        // Loading starts only in onPermissionGranted, so the grid stays empty until access is
        // granted.
        permission.request();
    }

    public void configIconColor() {
        // Color.parseColor throws IllegalArgumentException if the configured strings are not valid
        // color values.
        rlTitleBg.setBackgroundColor(Color.parseColor(ConfigManager.getInstence().getHeadBgColor()));
        int color = Color.parseColor(ConfigManager.getInstence().getColor());
        tv_cancel.setTextColor(color);
        // The cast requires the Finish button's background to be a GradientDrawable; any other
        // drawable type throws ClassCastException here.
        GradientDrawable finishBtngradientDrawable = (GradientDrawable) tvFinish.getBackground();
        finishBtngradientDrawable.setColor(color);
        tv_right.setTextColor(color);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tv_complete) {//确认选择图片
            // The screen finishes first. The callback then runs only when at least one path is
            // selected and a callback is configured, so an empty Finish simply closes the screen.
            finish();
            if (androidImagePicker.getSelectPathList().size() > 0 && ConfigManager.getInstence().getOperaterCompleteInf() != null) {
                ConfigManager.getInstence().getOperaterCompleteInf().operateSucess(androidImagePicker.getSelectPathList());
            }
        } else if (i == R.id.tv_previewpic) {
            // Preview opens only when something is selected. FROM_YULAN tells ImagePreviewActivity
            // to show the selected set rather than one grid position.
            if (AndroidImagePicker.getInstance().getSelectedImages().size() > 0) {
                Intent intent = new Intent(mContext, ImagePreviewActivity.class);
                intent.putExtra("key_from", ImagePreviewActivity.FROM_YULAN);
                startActivityForResult(intent, KEY_PREVIEW_IMAGE);
            }
        } else if (i == R.id.tv_right_photo_libary) {//选择文件夹
            // The popup exists only after the first folder sort arrives, so before loading
            // completes this tap does nothing.
            if (popwindowList != null) popwindowList.showAtLocation((View) findViewById(R.id.rootview), Gravity.CENTER, 0, 0);
        } else if (i == R.id.tv_cancel_photo_libary) {//取消选择
            finish();
        }
    }

    /**
     * 构建读取存储权限的请求
     */
    public CheckPermission initPermission() {
        // Builds the request without sending it; the two titles are the texts passed to
        // CheckPermission for its explanation dialog.
        return CheckPermission.with(this)
                .addRequestCode(REQ_PERMISSION_WRITE_EXTERNAL_STORAGE)
                .permissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                .setFristTitle("无法加载图片")
                .setSendTitle("请打开读取手机存储权限");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && resultCode == RESULT_OK) {
            if (requestCode == KEY_PREVIEW_IMAGE) {
                // Redraws the cells so that checkbox states changed in the preview screen are read
                // again from the picker.
                adapter.notifyDataSetChanged();
            }
        }
    }

    // 动态权限请求回调
    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, @Nullable int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to CheckPermission's static handler, which reports back through
        // onPermissionGranted or onPermissionDenied.
        CheckPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> perms) {
        // The empty-folder check stops a repeated grant from loading the media a second time.
        if (requestCode == REQ_PERMISSION_WRITE_EXTERNAL_STORAGE && folderList.size() <= 0) {
            localDataSource.provideMediaItems(this);
        }
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> perms) {
        // Always reports READ_EXTERNAL_STORAGE, whatever list was passed in, along with the same
        // titles used in initPermission.
        List<String> stringList = new ArrayList<>();
        stringList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        CheckPermission.checkDeniedPermissionsNeverAskAgain(ImagePickerActivity.this, R.string.takepic_ok, R.string.takepic_cancel, stringList, "无法加载图片", "请打开读取手机存储权限");
    }

    //==============================================数据展示 + popupWindow显示===============================================================

    private ImageGridAdapter adapter;//图片展示的gridview
    private List<Folder> folderList = new ArrayList<>();//文件夹列表
    private PopwindowList popwindowList;//文件夹显示
    private Toast toast;

    /**
     * 数据加载完毕
     *
     * @param images 照片
     */
    @Override
    public void onImagesLoaded(List<ImageItem> images) {
        // Each load builds a new adapter around the given list. Later folder switches refill this
        // same list object in place.
        adapter = new ImageGridAdapter(images);
        gridview.setAdapter(adapter);
    }

    /**
     * 图片文件夹排序完成
     *
     * @param folderList 文件夹List
     */
    @Override
    public void onImagesFolderSortLoaded(List<Folder> folderList) {
        // The list is copied into the field rather than replaced, because the popup holds a
        // reference to this.folderList.
        this.folderList.clear();
        this.folderList.addAll(folderList);
        // The popup is created once; later sorts only refresh its list.
        if (popwindowList == null) {
            popwindowList = new PopwindowList(mContext, this.folderList, new FolderSortSelectInf() {
                @Override
                public void folderSelect(AdapterView<?> parent, View view, int position, long id) {
                    //点击选择文件夹后 重置已选择的图片数据
                    androidImagePicker.clearSelectedImages();
                    // Calling the selection callback with a count of 0 resets the Finish label to
                    // its plain text and greys out Preview, matching the cleared picker.
                    ImagePickerActivity.this.onImageSelected(0, null, 0, 0);
                    if (position == 0) {
                        // Position 0 restarts loader 0 with localDataSource as its callbacks,
                        // which reloads all media. Any other position swaps that folder's items
                        // into the current adapter.
                        getLoaderManager().restartLoader(0, null, localDataSource);//重新加载,取消选择，重新加载数据
                    } else {
                        Folder folder = (Folder) parent.getAdapter().getItem(position);
                        adapter.notifyGridview(folder.getImageItems());
                    }
                    if (popwindowList != null) {
                        popwindowList.dismiss();
                    }
                }


            });
        } else {
            popwindowList.notifyList(this.folderList);
        }
    }

    /**
     * 图片被选择回调
     */
    @Override
    public void onImageSelected(int position, ImageItem item, int selectedItemsCount, int maxSelectNum) {
        // The label carries the count only when it is positive. For example, 3 selected shows
        // "完成(3)" and 0 shows "完成".
        if (selectedItemsCount > 0) {
            tvFinish.setText("完成(" + selectedItemsCount + ")");
        } else {
            tvFinish.setText("完成");
        }
        if (selectedItemsCount <= 0) {
            tvPreview.setTextColor(ContextCompat.getColor(mContext, R.color.baselib_black_3));
        } else {
            tvPreview.setTextColor(ContextCompat.getColor(mContext, R.color.baselib_black_1));
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the folder data, the adapter and the picker listener added in initView.
        androidImagePicker.removeOnImageSelectedListener(this);
        folderList.clear();
        adapter = null;
    }

    /**
     * 图片Gridview适配器
     */
    class ImageGridAdapter extends BaseAdapter {
        private List<ImageItem> images;
        private Drawable bgDrawable;

        public ImageGridAdapter(List<ImageItem> images) {
            // Keeps the caller's list itself, so notifyGridview's clear and addAll also change the
            // list passed to onImagesLoaded.
            this.images = images;
            bgDrawable = ContextCompat.getDrawable(mContext, R.drawable.bg_select_pic);
        }

        public void notifyGridview(List<ImageItem> images) {
            // A null list on either side leaves the grid unchanged.
            if (this.images != null && images != null) {
                this.images.clear();
                this.images.addAll(images);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public ImageItem getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so ids have no fixed link to a particular image.
            return position;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Inflates and caches the child views only for new cells; recycled cells reuse the
            // holder stored in their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item, parent, false);
                holder.checkBox = (SuperCheckBox) convertView.findViewById(R.id.iv_thumb_check);
                holder.ivPreview = (ImageView) convertView.findViewById(R.id.iv_preview);
                holder.iv_bg = (ImageView) convertView.findViewById(R.id.iv_bg);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ImageColourUtils.tintDrawable(holder.iv_bg.getDrawable(), holder.iv_bg);
            ImageColourUtils.tintDrawable(bgDrawable, holder.iv_bg);
            final ImageItem item = getItem(position);
            // Listeners are set again on every bind so that they capture this cell's current
            // position and item.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rejects a check once the picker's count goes above the limit minus its
                    // index; toggling the box back undoes the check. For example, with a limit of
                    // 9 and an index of 0, a check that brings the count to 10 is reverted.
                    if ((androidImagePicker.getSelectImageCount() > androidImagePicker.getSelectLimit() - androidImagePicker.getIndex()) && holder.checkBox.isChecked()) {
                        holder.checkBox.toggle();
                        String str = "您最多只可以选择" + androidImagePicker.getSelectLimit() + "张照片";
                        // Reuses a single Toast so repeated rejections update its text instead of
                        // queueing new toasts.
                        if (toast == null) {
                            toast = Toast.makeText(mContext, str, Toast.LENGTH_SHORT);
                        } else {
                            toast.setText(str);
                        }
                        toast.show();
                    }
                }
            });
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        //选择图片
                        androidImagePicker.addSelectedImageItem(position, item);
                        holder.ivPreview.setAlpha(0.7f);
                        holder.iv_bg.setVisibility(View.VISIBLE);
                    } else {
                        holder.ivPreview.setAlpha(1f);
                        androidImagePicker.deleteSelectedImageItem(position, item);
                        holder.iv_bg.setVisibility(View.INVISIBLE);
                    }
                }
            });
            holder.ivPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // FROM_ITEM with a position opens the preview at the tapped image, and its
                    // result comes back through onActivityResult.
                    Intent intent = new Intent(mContext, ImagePreviewActivity.class);
                    intent.putExtra("key_from", ImagePreviewActivity.FROM_ITEM);
                    intent.putExtra("position", position);
                    startActivityForResult(intent, KEY_PREVIEW_IMAGE);
                }
            });
            //根据是否已选择，设置勾选状态
            if (androidImagePicker.isSelect(item)) {
                // Cell state is restored from the picker each time, because recycled cells still
                // carry the last image's check and alpha. setChecked fires the listener above only
                // when the state actually changes.
                holder.checkBox.setChecked(true);
                holder.ivPreview.setAlpha(0.7f);
                holder.iv_bg.setVisibility(View.VISIBLE);
            } else {
                holder.ivPreview.setAlpha(1f);
                holder.checkBox.setChecked(false);
                holder.iv_bg.setVisibility(View.INVISIBLE);
            }
            // Loads the thumbnail, sized to one grid cell, through the Glide-based presenter
            // created in initView.
            mImagePresenter.onPresentImage(holder.ivPreview, getItem(position).path, imageGridSize, true);
            return convertView;
        }

        class ViewHolder {
            ImageView ivPreview;
            SuperCheckBox checkBox;
            ImageView iv_bg;
        }
    }

}
