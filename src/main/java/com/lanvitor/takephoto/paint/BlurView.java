/*
 * Lets the user smear a blur over a photo with a finger and save the result. setImage loads a
 * bitmap, keeps it as the base layer and precomputes a fully blurred copy of it. onLayout fits the
 * image into the view, and touches inside that rectangle are mapped back to image pixels and
 * recorded as stroke paths. After each change, updatePathMosaic rebuilds a mosaic layer that holds
 * the blurred copy only under the strokes, and onDraw paints the base and then the mosaic into the
 * same rectangle. Undone strokes move to a second list so they can be redone, and savePic flattens
 * both layers at full image size.
 */
package com.lanvitor.takephoto.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.lanvitor.takephoto.camera.CameraFragment;
import com.lanvitor.takephoto.utils.BitmapUtils;
import com.lanvitor.takephoto.utils.DpUtils;
import com.lanvitor.takephoto.utils.FastBlurUtil;
import com.lanvitor.takephoto.utils.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BlurView extends ViewGroup {


    /**
     * 画笔宽度
     */
    private static final int PATH_WIDTH = 20;

    /**
     * 触摸划线的path
     */
    private Path mTouchPath;

    /**
     * 已经绘制的路径
     */
    private List<Path> mTouchPaths;
    /**
     * Strokes removed by preStep and waiting to be restored by nextStep; every new stroke clears
     * them.
     */
    private List<Path> mErasePaths;
    /**
     * 画笔宽度（像素）
     */
    private int mPathWidth;
    /**
     * Image bounds in view coordinates, recomputed by onLayout; both drawing and touch mapping
     * depend on it.
     */
    private Rect mImageRect;
    /**
     * 画笔
     */
    private Paint paint;

    /**
     * 马赛克涂抹画布
     */
    private Canvas canvas;

    /**
     * Image-sized scratch bitmap onto which every stroke in mTouchPaths is drawn, used only as a
     * mask.
     */
    private Bitmap bmTouchLayer;
    /**
     * Blurred pixels kept only under the strokes; null until the first stroke or step is applied,
     * and savePic returns null while it is null.
     */
    private Bitmap bmMosaicLayer;
    /**
     * Whole image blurred once per setImage; this is the source the mosaic layer is cut from.
     */
    private Bitmap bmCoverLayer;
    /**
     * Unblurred image as loaded; reset recycles it, including a bitmap handed in by the caller.
     */
    private Bitmap bmBaseLayer;
    private int mImageHeight;
    private int mImageWidth;
    private int mPadding;
    /**
     * When set, the next touch down inside the image drops the redo list and notifies the listener
     * before it starts a stroke, then clears itself.
     */
    private boolean isEditMode = false;
    public void setEditMode(boolean editMode) {
        isEditMode = editMode;
    }

    public BlurView(Context context) {
        this(context, null);
    }

    public BlurView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlurView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initImage();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Skipped until an image size is known.
        if (mImageWidth > 0 && mImageHeight > 0) {
            int viewWidth = r - l;
            int viewHeight = b - t;
            // Aspect-fit: the smaller of the two scales keeps the whole image visible. Example
            // with a 1080x1920 view, 18 px padding and a 4000x3000 image: the available area is
            // 1071x1911, scaleX is 0.26775 and scaleY is 0.637, so scale is 0.26775, giving
            // 1071x803 centred at offset (4, 558).
            int availableWidth = viewWidth - mPadding / 2;
            int availableHeight = viewHeight - mPadding / 2;

            float scaleX = (float) availableWidth / mImageWidth;
            float scaleY = (float) availableHeight / mImageHeight;
            float scale = (scaleX < scaleY ? scaleX : scaleY);

            int w = (int) (mImageWidth * scale);
            int h = (int) (mImageHeight * scale);

            int offsetX = (viewWidth - w) / 2;
            int offsetY = (viewHeight - h) / 2;

            mImageRect.set(offsetX, offsetY, offsetX + w, offsetY + h);
        }
    }

    public void initImage() {
        mTouchPaths = new ArrayList<>();
        mErasePaths = new ArrayList<>();
        mPathWidth = DpUtils.dp2px(PATH_WIDTH, getContext());
        mImageRect = new Rect();
        mPadding = DpUtils.dp2px(6, getContext());
        // ViewGroup skips onDraw by default; this flag makes the layers paint.
        setWillNotDraw(false);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bmBaseLayer != null) {
            canvas.drawBitmap(bmBaseLayer, null, mImageRect, null);
        }
        if (bmMosaicLayer != null) {
            canvas.drawBitmap(bmMosaicLayer, null, mImageRect, null);
        }
    }

    public void setNoticeNextAndPre(NoticeNextAndPre noticeNextAndPre) {
        this.noticeNextAndPre = noticeNextAndPre;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Children still receive the event, but returning true claims every gesture for this view,
        // even outside the image.
        super.dispatchTouchEvent(event);
        onPathEvent(event.getAction(), (int) event.getX(), (int) event.getY());
        return true;
    }

    private void onPathEvent(int action, int x, int y) {
        // Events outside the image rectangle are ignored; a down outside clears mTouchPath so the
        // moves that follow add nothing, and a move that leaves the rectangle only drops those
        // points.
        if (mImageRect == null || mImageHeight <= 0 || mImageWidth <= 0 || x < mImageRect.left || x > mImageRect.right || y < mImageRect.top
                || y > mImageRect.bottom) {
            // 不在范围内不处理
            if (action == MotionEvent.ACTION_DOWN) {
                mTouchPath = null;
            }
            return;
        }
        // Inverse of onLayout's scale. With the rectangle above, a touch at x=540 maps to
        // (540-4)/0.26775, about 2001 image pixels.
        float scale = (mImageRect.right - mImageRect.left) / (float) (mImageWidth);

        x = (int) ((x - mImageRect.left) / scale);
        y = (int) ((y - mImageRect.top) / scale);

        // A new stroke starts a path in image coordinates and discards the redo history.
        if (action == MotionEvent.ACTION_DOWN) {
            if (isEditMode) {
                mErasePaths.clear();
                noticeNextAndPre.notice();
                isEditMode = false;
            }
            mTouchPath = new Path();
            mTouchPath.moveTo(x, y);
            mTouchPaths.add(mTouchPath);

            mErasePaths.clear();
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (mTouchPath != null) {
                mTouchPath.lineTo(x, y);
                // Each move rebuilds the whole mosaic from all paths, so the cost grows with the
                // number of strokes.
                updatePathMosaic();
                invalidate();
            }
        } else if (action == MotionEvent.ACTION_UP) {
            // On up, the listener refreshes its undo and redo state; the stroke stays in
            // mTouchPaths.
            noticeNextAndPre.notice();
        }
    }

    /**
     * 更新path 涂抹效果
     */
    private void updatePathMosaic() {
        if (mImageWidth <= 0 || mImageHeight <= 0) {
            return;
        }
        // Layers are reused while the image size is unchanged and reallocated otherwise; reuse
        // needs eraseColor so that undone strokes disappear.
        if (bmMosaicLayer == null || bmMosaicLayer.getWidth() != mImageWidth || bmMosaicLayer.getHeight() != mImageHeight) {
            if (bmMosaicLayer != null) {
                bmMosaicLayer.recycle();
            }
            bmMosaicLayer = Bitmap.createBitmap(mImageWidth, mImageHeight, Bitmap.Config.ARGB_8888);
        } else {
            bmMosaicLayer.eraseColor(Color.TRANSPARENT);
        }
        // 初始化触摸层
        if (bmTouchLayer == null || bmTouchLayer.getWidth() != mImageWidth || bmTouchLayer.getHeight() != mImageHeight) {
            if (bmTouchLayer != null) {
                bmTouchLayer.recycle();
            }
            bmTouchLayer = Bitmap.createBitmap(mImageWidth, mImageHeight, Bitmap.Config.ARGB_8888);
        } else {
            bmTouchLayer.eraseColor(Color.TRANSPARENT);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setPathEffect(new CornerPathEffect(10));
        paint.setStrokeWidth(mPathWidth);
        paint.setColor(Color.BLUE);
        // Only the alpha of the stroke colour matters, because the touch layer serves as a mask.
        canvas = new Canvas(bmTouchLayer);
        for (Path mTouchPath : mTouchPaths) {
            canvas.drawPath(mTouchPath, paint);
        }
        // The blurred cover is drawn first, then DST_IN keeps its pixels only where the mask has
        // alpha, leaving blur under the strokes and transparency elsewhere. bmCoverLayer must
        // already be set, which setImage does.
        canvas.setBitmap(bmMosaicLayer);

        // 截取点击区域
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawBitmap(bmCoverLayer, 0, 0, null);

        paint.reset();
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(bmTouchLayer, 0, 0, paint);
        paint.setXfermode(null);
        canvas.save();

    }

    /**
     * 获取马赛克层
     */
    private Bitmap getBlurMosasic() {
        Bitmap result = null;
        // Null when no base image is loaded.
        if (mImageWidth > 0 && mImageHeight > 0 && bmBaseLayer != null) {
            result = FastBlurUtil.toBlur(bmBaseLayer, 8);
        }
        return result;
    }

    /**
     * Accepts a file path or a Bitmap; anything else is logged, and the current image is kept.
     */
    public void setImage(Object src) {
        if (src instanceof String) {
            setImageSrc((String) src);
        } else if (src instanceof Bitmap) {
            setImageBitmap((Bitmap) src);
        } else {
            Log.e(CameraFragment.TAG, "涂抹view 不支持这个参数");
        }
    }

    /**
     * The bitmap becomes the base layer and is recycled by the next reset, so the caller must not
     * keep using it after passing it in.
     */
    private void setImageBitmap(Bitmap mImageBitmap) {
        if (mImageBitmap == null) {
            Log.w(CameraFragment.TAG, "图片不存在");
            return;
        }
        reset();
        mImageHeight = mImageBitmap.getHeight();
        mImageWidth = mImageBitmap.getWidth();
        bmBaseLayer = mImageBitmap;
        bmCoverLayer = getBlurMosasic();
        bmMosaicLayer = null;

        // A new image size changes the fitted rectangle, so layout must run again.
        requestLayout();
        invalidate();
    }

    /**
     * Recycles the base, cover and mosaic bitmaps and clears both stroke lists; savePic then
     * returns null until a new stroke is drawn.
     */
    public void reset() {
        if (bmCoverLayer != null) {
            bmCoverLayer.recycle();
            bmCoverLayer = null;
        }
        if (mTouchPaths != null) {
            mTouchPaths.clear();
        }
        if (mErasePaths != null) {
            mErasePaths.clear();
        }
        if (bmBaseLayer != null) {
            bmBaseLayer.recycle();
            bmBaseLayer = null;
        }
        if (bmMosaicLayer != null) {
            bmMosaicLayer.recycle();
            bmMosaicLayer = null;
        }
    }

    private void setImageSrc(String imgPath) {
        File file = new File(imgPath);
        if (!file.exists()) {
            Log.w(CameraFragment.TAG, "图片文件不存在");
            return;
        }
        reset();
        BitmapUtils.Size imageSize = BitmapUtils.getImageSize(imgPath);
        mImageWidth = imageSize.width;
        mImageHeight = imageSize.height;
        bmBaseLayer = BitmapUtils.getImage(imgPath);
        bmCoverLayer = getBlurMosasic();
        bmMosaicLayer = null;

        requestLayout();
        invalidate();
    }

    private NoticeNextAndPre noticeNextAndPre;

    /**
     * 获取上一步是否有内容
     */
    public boolean preStep(boolean show) {
        if (show && mTouchPaths.size() > 0) {
            mErasePaths.add(mTouchPaths.get(mTouchPaths.size() - 1));
            mTouchPaths.remove(mTouchPaths.size() - 1);
        }
        boolean isEvenHave = mTouchPaths.size() > 0;
        updatePathMosaic();
        invalidate();
        return isEvenHave;
    }

    /**
     * 获取下一步是否有内容
     */
    public boolean nextStep(boolean show) {
        // nextStep(true) restores the first entry of the redo list; the result tells whether more
        // redo entries remain.
        boolean isEvenHave = false;
        if (show && mErasePaths.size() > 0) {
            mTouchPaths.add(mErasePaths.get(0));
            mErasePaths.remove(0);
        }
        isEvenHave = mErasePaths.size() > 0;
        updatePathMosaic();
        invalidate();
        return isEvenHave;
    }

    /**
     * 保存图片到本地并返回其Uri
     */
    public Uri savePic(Context context) {
        // Composites base and mosaic at full image resolution, whatever the view size; returns
        // null when no mosaic exists, otherwise the result of ImageUtils.savePic.
        Bitmap saveBmap = null;
        if (bmMosaicLayer != null) {
            saveBmap = Bitmap.createBitmap(mImageWidth, mImageHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(saveBmap);
            canvas.drawBitmap(bmBaseLayer, 0, 0, null);
            canvas.drawBitmap(bmMosaicLayer, 0, 0, null);
            canvas.save();
        }
        return saveBmap != null ? ImageUtils.savePic(context, saveBmap, false) : null;
    }
}
