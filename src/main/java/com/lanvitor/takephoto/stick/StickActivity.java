/*
 * Lets the user place arrow stickers over a photo and returns the rendered result to the calling
 * activity. onCreate reads the image path and list position from the intent and starts loadImage,
 * which decodes the image off the main thread. It then displays the image fit to screen and adds
 * one sticker. Finishing hands the on-screen image matrix, the sticker bank and mainBitmap to
 * ImageUtils.saveStick on an IO thread. The saved path and the original position go back as
 * RESULT_OK. mainBitmap is the shared state that gates finishing: the finish button does nothing
 * until a load has succeeded.
 */
package com.lanvitor.takephoto.stick;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvitor.takephoto.R;
import com.lanvitor.takephoto.stick.stickinf.StickerView;
import com.lanvitor.takephoto.utils.BitmapUtils;
import com.lanvitor.takephoto.utils.ImageUtils;
import com.lanvitor.takephoto.utils.Utils;

import java.util.LinkedHashMap;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class StickActivity extends Activity implements View.OnClickListener {

    /**
     * Result extra key under which the path of the saved image is returned.
     */
    public static final String STICK_PATH = "stickpath";
    private TextView tvAdd;
    private TextView tvFinish;
    private Context context;
    private StickerView stickerView;
    /**
     * Holds the image currently shown; each successful load recycles the previous one before
     * replacing it.
     */
    public Bitmap mainBitmap;
    private ImageViewTouch mainImage;
    private int imageWidth;
    private int imageHeight;
    private int currentPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stick_fragment);
        this.context = this;

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Decode bounds are two thirds of the screen, e.g. a 1080x1920 screen gives 720x1280.
        imageWidth = (int) (dm.widthPixels / 1.5);
        imageHeight = (int) (dm.heightPixels / 1.5);

        tvAdd = (TextView) findViewById(R.id.tv_addtag);
        TextView tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvFinish = (TextView) findViewById(R.id.tv_finish);

        String path = getIntent().getStringExtra("file_path");
        // Defaults to -1 when the caller passes no position; the value is only echoed back in the
        // result intent.
        currentPos = getIntent().getIntExtra("KEY_CURRENT_POSITION", -1);
        stickerView = (StickerView) findViewById(R.id.sticker_panel);
        mainImage = (ImageViewTouch) findViewById(R.id.main_image);
        tvAdd.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvFinish.setOnClickListener(this);

        loadImage(path);
    }

    public void loadImage(final String imagePath) {
        // Decode in the background, then show the result on the main thread
        Observable.just(imagePath).map(new Func1<String, Bitmap>() {
            @Override
            public Bitmap call(String s) {
                Bitmap bitmap;
                if (Utils.isHttp(s)) {
                    // Remote images are requested at roughly full screen size, e.g. 1.5 × 720 =
                    // 1080 wide, while local files use the two-thirds bounds.
                    int height = (int) (1.5 * imageHeight);
                    int width = (int) (1.5 * imageWidth);
                    bitmap = ImageUtils.loadBitmap(s, context, width, height);
                } else {
                    bitmap = BitmapUtils.loadImageByPath(s, imageWidth, imageHeight);
                }
                return bitmap;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Bitmap>() {
            @Override
            public void call(Bitmap bitmap) {
                // A null decode result is ignored, so the previous image and its stickers stay as
                // they are.
                if (bitmap != null) {
                    if (mainBitmap != null) {
                        mainBitmap.recycle();
                        mainBitmap = null;
                        System.gc();
                    }
                    mainBitmap = bitmap;
                    mainImage.setImageBitmap(bitmap);
                    mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                    // Each successful load adds one default arrow sticker on top of any already
                    // placed.
                    addStickView();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A failed load keeps the current image and adds no sticker.
            }
        });
    }

    public void saveStickers() {

        // The matrix and sticker bank are read on the main thread before the background render, so
        // the save uses the layout as it was when finish was tapped.
        final Matrix matrx = mainImage.getImageViewMatrix();
        final LinkedHashMap addItems = stickerView.getBank();

        // Render the stickers in the background, then return the saved path on the main thread
        Observable.just(mainBitmap).map(new Func1<Bitmap, String>() {
            @Override
            public String call(Bitmap bitmap) {
                return ImageUtils.saveStick(StickActivity.this, matrx, addItems, bitmap);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                // Stickers are cleared only after the file has been written, just before the
                // activity returns its result.
                stickerView.clear();
                Toast.makeText(context, " 成功", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.putExtra(STICK_PATH, s).putExtra("KEY_CURRENT_POSITION", currentPos);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }


    private void addStickView() {
        stickerView.addBitImage(BitmapFactory.decodeResource(getResources(), R.drawable.arrow));
    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tv_addtag) {
            addStickView();

        } else if (i == R.id.tv_cancel) {
            finish();

        } else if (i == R.id.tv_finish && mainBitmap != null) {
            tvFinish.setSelected(false);
            saveStickers();
        }

    }

}
