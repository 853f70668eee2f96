/*
 * Lets the user turn one image in 90-degree steps and saves the turned copy to a file. onCreate
 * reads the path and list position from the Intent and derives target sizes from the screen;
 * loadPic then decodes the image on an IO thread and, back on the main thread, shows it
 * fit-to-screen in mainImage and hands the bitmap with its on-screen rect to rotateImage. Each
 * rotate tap passes the new absolute angle to rotateImage. Finish starts SaveRotateImageTask,
 * which reads the rect and angle from rotateImage, draws the image turned into a bitmap of that
 * rect's size, saves it, and returns its path as the result when the angle is not zero.
 */
package com.lanvitor.takephoto;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvitor.takephoto.stick.ImageViewTouch;
import com.lanvitor.takephoto.stick.ImageViewTouchBase;
import com.lanvitor.takephoto.stick.RotateImageView;
import com.lanvitor.takephoto.utils.BitmapUtils;
import com.lanvitor.takephoto.utils.ImageUtils;
import com.lanvitor.takephoto.utils.Utils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RotateActivity extends Activity implements View.OnClickListener {
    private ImageViewTouch mainImage;
    private RotateImageView rotateImage;
    private TextView tvCancel, tvFinish, tvXuanzhuan;//取消，完成，旋转
    /**
     * Current rotation in degrees, always 0, 90, 180 or 270, since onClick is its only writer and
     * wraps at 360.
     */
    private int currangle;
    private RectF rect;
    private Bitmap mainBitmap;
    private String filePath;
    /**
     * -1 when the caller sent no KEY_CURRENT_POSITION; passed back unchanged with the result.
     */
    private int currentPos;//当前位置
    /**
     * Written in the save task's background step and read in onPostExecute, which AsyncTask runs
     * afterwards on the main thread.
     */
    private String savePath;
    private int screeWidth;
    private int screenHeight;
    private int imageWidth;
    private int imageHeight;
    private RelativeLayout rlTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rotate);
        initView();
        initData();
        loadPic(filePath);
    }

    private void initView() {
        mainImage = (ImageViewTouch) findViewById(R.id.main_image);
        rotateImage = (RotateImageView) findViewById(R.id.main_roate_image);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvFinish = (TextView) findViewById(R.id.tv_finish);
        tvXuanzhuan = (TextView) findViewById(R.id.tv_xuanzhuan);
        tvXuanzhuan.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvFinish.setOnClickListener(this);
        rlTitle = (RelativeLayout) findViewById(R.id.rl_yulan_title);
    }

    public void initData() {
        DisplayMetrics m = getResources().getDisplayMetrics();
        filePath = getIntent().getStringExtra("file_path");
        currentPos = getIntent().getIntExtra("KEY_CURRENT_POSITION", -1);
        screeWidth = m.widthPixels;
        screenHeight = m.heightPixels;
        // Decode targets are two thirds of the screen: a 1080 x 1920 screen gives 720 x 1280.
        imageWidth = (int) ((float) screeWidth / 1.5);
        imageHeight = (int) ((float) screenHeight / 1.5);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_xuanzhuan) {
            //每次旋转90度
            currangle = (currangle + 90) % 360;
            // rotateImage receives the absolute angle, not the 90-degree step.
            rotateImage.rotateImage(currangle);
        } else if (v.getId() == R.id.tv_cancel) {
            finish();
        } else if (v.getId() == R.id.tv_finish) {
            // Before a bitmap has loaded, Finish does nothing.
            if (mainBitmap != null) {
                new SaveRotateImageTask().execute(mainBitmap);
            }
        }
    }




    public void loadPic(final String path) {
        Observable.just(path)
                .map(new Func1<String, Bitmap>() {
                    @Override
                    public Bitmap call(String path) {
                        Bitmap bitmap;
                        // Remote paths are decoded at 1.5 times the target, which undoes the
                        // division in initData and asks for about screen size (720 x 1.5 = 1080);
                        // local files use the smaller target.
                        if (Utils.isHttp(path)) {
                            int height = (int) (imageHeight * 1.5);
                            int width = (int) (imageWidth * 1.5);
                            bitmap = ImageUtils.loadBitmap(path, RotateActivity.this, width, height);
                        } else {
                            bitmap = BitmapUtils.loadImageByPath(path, imageWidth, imageHeight);
                        }
                        return bitmap;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(final Bitmap bitmap) {
                        // A null decode result is ignored and the earlier bitmap stays shown.
                        if (bitmap != null) {
                            // The previous bitmap is recycled so its pixel memory is released
                            // before the new image takes its place.
                            if (mainBitmap != null) {
                                mainBitmap.recycle();
                                mainBitmap = null;
                                System.gc();
                            }
                            mainBitmap = bitmap;
                            mainImage.setImageBitmap(bitmap);
                            mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                            // The rect is null while the image view has not been laid out. Adding
                            // the bitmap then waits for the first layout that gives a rect, with the
                            // title bar's height passed as the top offset.
                            rect = mainImage.getBitmapRect();
                            if (rect != null) {
                                rotateImage.addBit(bitmap, rect);
                            } else {
                                rlTitle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                                    @Override
                                    public void onGlobalLayout() {
                                        rect = mainImage.getBitmapRect();
                                        if (rect == null) return;
                                        rlTitle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        int topHeight = rlTitle.getHeight();
                                        // Only this deferred path gives rotateImage the screen
                                        // size and the title bar height.
                                        rotateImage.setScreenInfo(screeWidth,
                                                screenHeight, topHeight);
                                        // onGlobalLayout already runs on the main thread, so
                                        // runOnUiThread executes this at once rather than queueing
                                        // it.
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                rotateImage.addBit(bitmap, rect);
                                            }

                                        });
                                    }

                                });
                            }

                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed load leaves the current image in place.
                    }
                });

    }


    /**
     * Created and executed from onClick on the main thread, with mainBitmap as its only parameter.
     */
    private final class SaveRotateImageTask extends AsyncTask<Bitmap, Void, Bitmap> {
        private RectF imageRect;
        private float angle;

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onCancelled(Bitmap result) {
            super.onCancelled(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Rect and angle are read on the main thread before doInBackground, which then works
            // from these copies instead of touching the view.
            imageRect = rotateImage.getImageNewRect();
            angle = rotateImage.getRotateAngle();
        }

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            Bitmap tmpbmp = params[0];

            //这里是图片旋转后裁剪矩形框的宽高
            Bitmap bitmap = Bitmap.createBitmap((int) imageRect.width(), (int) imageRect.height(), Bitmap.Config.ARGB_4444);

            Canvas canvas = new Canvas(bitmap);
            //让bitmap位于旋转矩形框的中心
            int w = tmpbmp.getWidth() >> 1;
            int h = tmpbmp.getHeight() >> 1;
            float rectHalfWidth = imageRect.width() / 2;
            float rectHalfHeight = imageRect.height() / 2;
            // Centers the unrotated bitmap on the rect's center: an 800 x 600 bitmap in a 600 x
            // 800 rect gives w 400, h 300, left 300 - 400 = -100 and top 400 - 300 = 100, so rectF
            // is (-100, 100, 700, 700), which a 90-degree turn about (300, 400) makes fill the
            // rect exactly. The shifts truncate odd sizes, so 801 halves to 400.
            float left = rectHalfWidth - w;
            float top = rectHalfHeight - h;
            RectF rectF = new RectF(left, top, tmpbmp.getWidth() + left, tmpbmp.getHeight() + top);

            //表示将图片画到该矩形框中
            canvas.save();
            canvas.rotate(angle, imageRect.width() / 2, imageRect.height() / 2);
            canvas.drawBitmap(tmpbmp, new Rect(0, 0, tmpbmp.getWidth(), tmpbmp.getHeight()), rectF, null);
            canvas.restore();

            //这步操作把Bitmap存入文件中
            Uri uri = ImageUtils.savePic(RotateActivity.this, bitmap, false);
            // Only the Uri's path is kept, for the result extra.
            savePath = uri.getPath();
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                Intent intent = new Intent();
                //没有旋转不做返回处理
                if (currangle % 360 != 0) {
                    // The saved file's path goes back under "stickpath", together with the
                    // position the caller passed in.
                    intent.putExtra("stickpath", savePath);
                    intent.putExtra("KEY_CURRENT_POSITION", currentPos);
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        }
    }
}
