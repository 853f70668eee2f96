/*
 * Shows images full screen in a swipeable ViewPager and lets the user select or deselect, edit
 * (sticker, blur, rotate) or delete them, depending on the source mode passed under KEY_FROM.
 * onCreate reads the mode and start page, then initView picks the backing list mImageList and sets
 * which controls are visible for that mode. addListener and initConfirmDialog then wire up the
 * clicks. currentPositon is the shared page index: the page-change listener and the delete handler
 * update it, and every click handler reads it to index mImageList. Results go back through the
 * AndroidImagePicker singleton and, in the selected-preview mode, through the ConfigManager
 * completion callback.
 */
package com.lanvitor.takephoto.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvitor.takephoto.ConfigManager;
import com.lanvitor.takephoto.R;
import com.lanvitor.takephoto.RotateActivity;
import com.lanvitor.takephoto.camera.ConfirmDialog;
import com.lanvitor.takephoto.paint.BlurActivity;
import com.lanvitor.takephoto.stick.StickActivity;
import com.lanvitor.takephoto.utils.ImageColourUtils;
import com.lanvitor.takephoto.utils.Utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能:点击相册中的某张图片做一些修改
 * 来源:封面、已经选中、相册
 */
public class ImagePreviewActivity extends Activity implements View.OnClickListener,AndroidImagePicker.OnImageSelectedListener {
    /**
     * Intent extra key for the pager index; it is sent to the editing screens and read back from
     * their results to find which item to update.
     */
    public static final String KEY_CURRENT_POSTION = "KEY_CURRENT_POSITION";
    public static final String KEY_OUT_PATHLIST = "KEY_OUT_PATHLIST";//传入的来自外部,如在缩略图那边传入需要操作的图片的值
    /**
     * Kept in step with the pager by onPageSelected and by the delete handler; all click handlers
     * use it to index mImageList.
     */
    private int currentPositon = 0;//当前展示在屏幕的第几张图片
    private LinearLayout ll_tumo;
    private LinearLayout ll_biaoji;
    private ImageView iv_bg;
    private ViewPager viewPager;//图片展示
    private ImageView chechBox;//勾
    private TextView tvFinish;
    private TextView tv_indicator;//当前图片为第几张
    private Context context;
    private LinearLayout llXuanzhuan;//旋转
    private ImageView ivdownLoad;//下载
    private TextView tvDelete;//删除
    private  ImageView back;//返回
    /**
     * Working copy of the selection, seeded in initView. It is written to the picker only when the
     * finish button is tapped.
     */
    private List<ImageItem> selectImages = new ArrayList<>();//选中的集合
    ViewPagerAdapter adapter;
    private AndroidImagePicker androidImagePicker;
    private ConfirmDialog confirmDialog;

    /**
     * Backing list for the adapter; the adapter, the page listener and every click handler index
     * into it by pager position.
     */
    private List<ImageItem> mImageList;
    /**
     * Holds one of FROM_YULAN, FROM_ITEM or FORM_SELECT_PREVIEW, and defaults to FROM_YULAN when
     * the extra is absent.
     */
    private int from ; //自身的来源
    /**
     * Start page taken from the "position" extra, defaulting to 0.
     */
    private int postion ;
    /**
     * 页面来源
     */
    public static final int FROM_YULAN = 16;//从预览选择的图片进来的，即把当前选择第几个作为参考值
    public static final int FROM_ITEM = 17;//从上个页面的第几个item进来的
    public static final int FORM_SELECT_PREVIEW = 18;//已选中
    public   static final String KEY_FROM="key_from";




    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceFrom{

    }
    private int REQ_STICK = 0x1101;//对图片加贴纸时的请求码
    /**
     * The rotate screen is also started with this code, so onActivityResult handles rotate and
     * blur results by the same path.
     */
    private int REQ_BLUR = 0x1102;//对图片加模糊时的请求码
    private List<String>  outPathList = new ArrayList<>();//外部传入的图片地址
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagepreview);
        context = ImagePreviewActivity.this;
        confirmDialog = new ConfirmDialog(context);

        from=getIntent().getIntExtra(KEY_FROM,FROM_YULAN);//预览位置进入
        postion=getIntent().getIntExtra("position",0);
        // External paths are read only in this mode; in the other modes outPathList stays empty.
        if(from==FORM_SELECT_PREVIEW){
            ArrayList<String> arrayList = getIntent().getStringArrayListExtra(KEY_OUT_PATHLIST);
            if(arrayList!=null){
                outPathList.addAll(arrayList);
            }
        }
        // Cleared before initView adds the picker's current selection, so the list does not carry
        // duplicates.
        selectImages.clear();

        // Must be set before initView, which uses it for the indicator text.
        currentPositon = postion;
        initView();

        addListener();
        initConfirmDialog();

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        selectImages.clear();
        outPathList.clear();
    }

    /**
     * 下面是相关数据的获取逻辑
     */
    public List<ImageItem> getImageItemList(List<String> imgPathList){
        List<ImageItem> imageItemList = new ArrayList<>();
        for (String str:imgPathList){
            ImageItem imageItem = new ImageItem(str,"",0L);
            imageItemList.add(imageItem);
        }
        return imageItemList;
    }
    /**
     * 下面是监听事件的添加
     */
    private void addListener() {
        chechBox.setOnClickListener(new View.OnClickListener() {
            // One Toast is reused, so repeated taps over the limit update its text instead of
            // queuing new toasts.
            private Toast toast;

            @Override
            public void onClick(View v) {//勾勾上的改变
                // FROM_ITEM enforces a limit: with a maximum of 9 and getIndex() returning 3,
                // selection stops once 6 images are in selectImages, and a toast is shown instead.
                if (from==FROM_ITEM){
                    if (chechBox.isSelected()) {//已经选中,点击不选中
                        chechBox.setSelected(false);
                        iv_bg.setVisibility(View.INVISIBLE);
                        // getAllImages() is the same list assigned to mImageList in this mode, so
                        // this removes the image on the current page.
                        selectImages.remove(androidImagePicker.getAllImages().get(currentPositon));
                    } else {//不选中，点击选中
                        if (selectImages.size()>= ConfigManager.getInstence().getMaxPhotoNum()-androidImagePicker.getIndex()) {
                            String str = "您最多可以选择" + ConfigManager.getInstence().getMaxPhotoNum() + "张照片";
                            if (toast == null) {

                                toast = Toast.makeText(ImagePreviewActivity.this, str, Toast.LENGTH_SHORT);
                            } else {
                                toast.setText(str);
                            }
                            toast.show();
                        } else {
                            selectImages.add(androidImagePicker.getAllImages().get(currentPositon));
                            chechBox.setSelected(true);
                            iv_bg.setVisibility(View.VISIBLE);
                        }
                    }
                }else if(from==FROM_YULAN){
                    if (chechBox.isSelected()) {//已经选中，点击不选中
                        chechBox.setSelected(false);
                        iv_bg.setVisibility(View.GONE);
                        selectImages.remove(mImageList.get(currentPositon));
                    } else {//不选中，点击选中
                        selectImages.add(mImageList.get(currentPositon));
                        chechBox.setSelected(true);
                        iv_bg.setVisibility(View.VISIBLE);
                    }
                }
                // In FORM_SELECT_PREVIEW neither branch runs; the checkbox is hidden in that mode.
                tvFinish.setText("完成(" + selectImages.size() + ")");
            }
        });
        tvFinish.setOnClickListener(this);
        ll_biaoji.setOnClickListener(this);
        ll_tumo.setOnClickListener(this);
        llXuanzhuan.setOnClickListener(this);
        back.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        ivdownLoad.setOnClickListener(this);
    }


    /**
     * 下面是相关控件的初始化
     */

    private void initView() {
        ll_tumo = (LinearLayout) findViewById(R.id.ll_tumo);
        ll_biaoji = (LinearLayout) findViewById(R.id.ll_biaoji);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        chechBox = (ImageView) findViewById(R.id.cb_select);
        tvFinish = (TextView) findViewById(R.id.tv_preview_finish);
        tv_indicator = (TextView) findViewById(R.id.tv_indicator);
        llXuanzhuan = (LinearLayout) findViewById(R.id.ll_xuanzhuan);
        tvDelete = (TextView) findViewById(R.id.tv_delete);
        androidImagePicker = AndroidImagePicker.getInstance();
        back = (ImageView) findViewById(R.id.tv_back);
        iv_bg = (ImageView) findViewById(R.id.iv_bg);
        ivdownLoad = (ImageView) findViewById(R.id.iv_download);
        RelativeLayout rl_title = (RelativeLayout)findViewById(R.id.rl_title);
        // Color.parseColor throws IllegalArgumentException if the configured colour string cannot
        // be parsed.
        rl_title.setBackgroundColor(Color.parseColor(ConfigManager.getInstence().getHeadBgColor()));
        selectImages.addAll(androidImagePicker.getSelectedImages());
        if (from==FROM_ITEM){
            mImageList =androidImagePicker.getAllImages();
        }else if(from==FROM_YULAN){
            mImageList = androidImagePicker.getSelectedImages();
        }else {//已选中预览
            // outPathList is initialised at declaration, so this branch always runs in the
            // selected-preview mode. It replaces the seeded selection with the passed paths.
            if(outPathList!=null){
                mImageList = getImageItemList(outPathList);
                selectImages.clear();
                selectImages.addAll(getImageItemList(outPathList));
            }
        }
        Drawable srcBgDrawable = ContextCompat.getDrawable(this, R.drawable.detail_back);
        ImageColourUtils.colorDrawable(srcBgDrawable);
        ImageColourUtils.tintDrawable(iv_bg.getDrawable(),iv_bg);
        ImageColourUtils.tintDrawable(ContextCompat.getDrawable(this,R.drawable.bg_select_pic),iv_bg);

        // Must come after mImageList is assigned, because getCount and instantiateItem read it.
        adapter = new ViewPagerAdapter(context);
        viewPager.setAdapter(adapter);
        // The page-change listener is added further down, after this jump, so the checkbox state
        // for the start page is set by hand below.
        viewPager.setCurrentItem(postion);
        tvFinish.setText("完成(" + selectImages.size() + ")");
        tv_indicator.setText((currentPositon + 1) + "/" + mImageList.size());
        // Selected-preview shows delete and download and hides selection. FROM_YULAN shows the
        // three edit buttons. FROM_ITEM shows only the checkbox.
        if(from==FORM_SELECT_PREVIEW){
            tvDelete.setVisibility(View.VISIBLE);
            tvFinish.setVisibility(View.GONE);
            tvDelete.setBackgroundDrawable(getShapeDrawable());
            chechBox.setVisibility(View.GONE);
            iv_bg.setVisibility(View.GONE);
            ivdownLoad.setVisibility(View.VISIBLE);
            tvDelete.setTextColor(Color.parseColor(ConfigManager.getInstence().getColor()));
            tvDelete.setText("删除");
        }else if(from==FROM_YULAN){
            ll_biaoji.setVisibility(View.VISIBLE);
            ll_tumo.setVisibility(View.VISIBLE);
            llXuanzhuan.setVisibility(View.VISIBLE);
        }else {//相册选择
            ll_tumo.setVisibility(View.GONE);
            ll_biaoji.setVisibility(View.GONE);
            llXuanzhuan.setVisibility(View.GONE);
            chechBox.setVisibility(View.VISIBLE);
            iv_bg.setVisibility(View.VISIBLE);
        }

        // In FROM_ITEM the start page is checked against the picker's selection. In FROM_YULAN
        // every item comes from the picker's selection, so the box starts checked.
        if(from==FROM_ITEM){
            //当前位置ImageItem为选择状态
            if(androidImagePicker.isSelect(androidImagePicker.getAllImages().get(postion))){
                chechBox.setSelected(true);
                iv_bg.setVisibility(View.VISIBLE);
            }else {
                iv_bg.setVisibility(View.INVISIBLE);
            }
        }else if(from==FROM_YULAN){
            chechBox.setSelected(true);
            iv_bg.setVisibility(View.VISIBLE);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selection state per page comes from Utils.isContain against selectImages, so
                // toggles made on other pages stay in effect when the user swipes back.
                currentPositon = position;
                ImageItem image = mImageList.get(position);
                if (Utils.isContain(selectImages, image)) {
                    chechBox.setSelected(true);
                    if(from==FROM_ITEM){
                        iv_bg.setVisibility(View.VISIBLE);
                    }else if(from==FROM_YULAN){
                        iv_bg.setVisibility(View.VISIBLE);
                    }

                } else {
                    chechBox.setSelected(false);
                    if(from==FROM_ITEM){
                        iv_bg.setVisibility(View.INVISIBLE);
                    }else if(from==FROM_YULAN){
                        iv_bg.setVisibility(View.INVISIBLE);
                    }
                }
                tv_indicator.setText((currentPositon + 1) + "/" + mImageList.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }


        });

    }

    /**
     * White rounded background with a border in the configured colour; the radius and stroke width
     * are in pixels.
     */
    public GradientDrawable getShapeDrawable(){
        GradientDrawable shapeDrawable = new GradientDrawable();
        shapeDrawable.setCornerRadius(8);
        shapeDrawable.setStroke(2, Color.parseColor(ConfigManager.getInstence().getColor()));
        shapeDrawable.setColor(Color.parseColor("#ffffff"));
        return shapeDrawable;
    }
    /**
     * 下面是点击事件的逻辑处理
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Replaces the picker's selection with the working list and returns RESULT_OK with an
        // empty Intent.
        if (id == R.id.tv_preview_finish) {
            androidImagePicker.clearSelectedImages();
            androidImagePicker.addSelectImage(selectImages);
            setResult(RESULT_OK, new Intent());
            finish();
        } else if (id == R.id.ll_biaoji) {//标记
            // Both branches put the same path. If the item is null, no "file_path" extra is sent,
            // but the position still is, so the result can name the page.
            Intent intent = new Intent(context, StickActivity.class);
            // The path comes from the pager's own list at the pager index.
            if((from==FROM_YULAN||from==FROM_ITEM)&&mImageList.get(currentPositon)!=null){
                String currentImagePath = mImageList.get(currentPositon).path;
                intent.putExtra("file_path", currentImagePath);
            }else if(mImageList.get(currentPositon)!=null){
                String currentImagePath = mImageList.get(currentPositon).path;
                intent.putExtra("file_path", currentImagePath);
            }
            intent.putExtra(KEY_CURRENT_POSTION,currentPositon);
            startActivityForResult(intent, REQ_STICK);
        } else if (id == R.id.ll_tumo) {
            Intent intent1 = new Intent(context, BlurActivity.class);
            intent1.putExtra(KEY_CURRENT_POSTION,currentPositon);
            if((from==FROM_YULAN||from==FROM_ITEM)&&mImageList.get(currentPositon)!=null){
                String currentImagePath = mImageList.get(currentPositon).path;
                intent1.putExtra("file_path",currentImagePath);
            }else if(mImageList.get(currentPositon)!=null){
                String currentImagePath = mImageList.get(currentPositon).path;
                intent1.putExtra("file_path",currentImagePath);
            }
            startActivityForResult(intent1, REQ_BLUR);
        } else if (id == R.id.ll_xuanzhuan) {
            Intent intent2 = new Intent(context, RotateActivity.class);
            intent2.putExtra(KEY_CURRENT_POSTION,currentPositon);
            if((from==FROM_YULAN||from==FROM_ITEM)&&mImageList.get(currentPositon)!=null){
                String currentImagePath = mImageList.get(currentPositon).path;
                intent2.putExtra("file_path",currentImagePath);
            }else if(mImageList.get(currentPositon)!=null){
                String currentImagePath = mImageList.get(currentPositon).path;
                intent2.putExtra("file_path",currentImagePath);
            }
            startActivityForResult(intent2, REQ_BLUR);
        } else if (id == R.id.tv_back) {
            // The picker's selection is replaced with whatever remains in mImageList after deletes
            // and edits, and the remaining paths go to the completion callback if one is set.
            if(from==FORM_SELECT_PREVIEW){
                /**
                 * 已选中的预览情况下，按返回的话得把删除过的数据重新返回回去
                 * 原来的数据中选中的也要重选
                 */
                androidImagePicker.clearSelectedImages();
                androidImagePicker.addSelectImage(mImageList);
                List<String> imageStringList = new ArrayList<>();
                for (ImageItem imageItem : mImageList) {
                    imageStringList.add(imageItem.path);
                }
                if(ConfigManager.getInstence().getOperaterCompleteInf()!=null){
                    ConfigManager.getInstence().getOperaterCompleteInf().editSucces(imageStringList);
                }
            }
            finish();
        } else if (id == R.id.tv_delete) {
            // Only reachable in the selected-preview mode, where the delete button is shown; the
            // dialog's confirm button does the removal.
            confirmDialog.show();
        } else if (id == R.id.iv_download) {
            // Only shows the current path, or a failure message for a null item, as a toast; no
            // file is written here.
            String message = "";
            if(mImageList.get(currentPositon)==null){
                message = "下载失败";
            }else {
                message = mImageList.get(currentPositon).path;
            }
            Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * 获得标记后的图片path
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes read "stickpath" and the returned position. A missing position gives
        // -1 and the result is ignored.
        if(data!=null&&resultCode==RESULT_OK){
            if(requestCode == REQ_BLUR){
                String imgPath = data.getStringExtra("stickpath");
                int postion = data.getIntExtra(KEY_CURRENT_POSTION,-1);
                if(postion>=0){
                    /**
                     * 处理编辑后数据源的改变
                     */
                    mImageList.get(postion).path = imgPath;
                    // A new adapter is set because PagerAdapter's default getItemPosition keeps
                    // existing pages, so they would not reload the new path otherwise.
                    adapter = new ViewPagerAdapter(this);
                    viewPager.setAdapter(adapter);
                    viewPager.setCurrentItem(postion);
                }
            }
            if(requestCode == REQ_STICK){
                String imgPath = data.getStringExtra("stickpath");
                int postion = data.getIntExtra(KEY_CURRENT_POSTION,-1);
                if(postion>=0){
                    mImageList.get(postion).path = imgPath;
                    adapter = new ViewPagerAdapter(this);
                    viewPager.setAdapter(adapter);
                    viewPager.setCurrentItem(postion);
                }

            }
        }
    }

    @Override
    public void onImageSelected(int position, ImageItem item, int selectedItemsCount, int maxSelectNum) {

    }


        /**
         * Inflates one page per mImageList item and loads the image through
         * GlidePresenter.loadPic; the page view itself is the key object.
         */
        class ViewPagerAdapter extends PagerAdapter {
            private Context context;
            public ViewPagerAdapter(Context context) {
                this.context = context;
            }
            @Override
            public int getCount() {
                return mImageList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_imagepreview, container,false);
                ImageView iv = (ImageView) view.findViewById(R.id.iv_preview);
                // Each page is added to the pager at full width and wrap-content height.
                container.addView(view, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.WRAP_CONTENT);
                String  currentImagePath = mImageList.get(position).path;
                GlidePresenter.loadPic(context,iv,currentImagePath);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the view that instantiateItem returned for this position.
                container.removeView((View) object);
            }
        }

    /**
     * Called once from onCreate. Confirming a delete removes the current index from both lists and
     * rebuilds the pager.
     */
    public void initConfirmDialog(){
        confirmDialog.setConfirmTitle("提示");
        confirmDialog.setMessage("确定要删除这张图片吗?");
        confirmDialog.setLeftButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
            }
        }).setRightButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
                // Removes by index. In this mode both lists come from the same paths in the same
                // order, so one index matches the same image in each list.
                selectImages.remove(currentPositon);
                mImageList.remove(currentPositon);

                adapter = new ViewPagerAdapter(context);
                viewPager.setOffscreenPageLimit(1);
                viewPager.setAdapter(adapter);
                // Steps back one page unless already on the first. For example, with 3 images on
                // index 2, a delete leaves 2 images and shows index 1 as "2/2". On index 0 the
                // pager stays at 0, now showing the former second image.
                if(currentPositon!=0){
                    currentPositon = currentPositon-1;
                }
                viewPager.setCurrentItem(currentPositon);
                tv_indicator.setText((currentPositon + 1) + "/" + mImageList.size());
                // Once the last image is deleted, the screen closes and the callback receives an
                // empty path list.
                if(mImageList.size()==0){
                    finish();
                    if(ConfigManager.getInstence().getOperaterCompleteInf()!=null){
                        ConfigManager.getInstence().getOperaterCompleteInf().editSucces(new ArrayList<String>());
                    }
                }
            }
        });
    }
    @Override
    public void onBackPressed() {
        // super finishes the activity first, but the method goes on and still writes the remaining
        // images back, as the back button does.
        super.onBackPressed();
        if(from==FORM_SELECT_PREVIEW){//恢复原来操作
            /**
             * 已选中的预览情况下，按返回的话得把删除过的数据重新返回回去
             * 原来的数据中选中的也要重选
             */
            androidImagePicker.clearSelectedImages();
            androidImagePicker.addSelectImage(mImageList);
            List<String> imageStringList = new ArrayList<>();
            for (ImageItem imageItem : mImageList) {
                imageStringList.add(imageItem.path);
            }
            if(ConfigManager.getInstence().getOperaterCompleteInf()!=null){
                ConfigManager.getInstence().getOperaterCompleteInf().editSucces(imageStringList);
            }
        }
    }
}
