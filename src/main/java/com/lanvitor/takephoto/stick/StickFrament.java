/*
 * Runs the same sticker editor as a fragment inside a host activity's back stack. The image path
 * comes from the fragment arguments under KEY_PATH and is always decoded as a local file. The load
 * and the save run as RxJava pipelines whose subscriptions are kept in fields and unsubscribed in
 * onDestroyView, so no result reaches a destroyed view. A finished save pops this fragment and
 * then passes a one-element path list to the EditSuccessInf set through setEditSuccessInf. That
 * listener must therefore be set before any save completes.
 */
package com.lanvitor.takephoto.stick;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvitor.takephoto.R;
import com.lanvitor.takephoto.camera.EditSuccessInf;
import com.lanvitor.takephoto.stick.stickinf.StickerView;
import com.lanvitor.takephoto.utils.BitmapUtils;
import com.lanvitor.takephoto.utils.ImageUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class StickFrament extends Fragment implements View.OnClickListener {
    /**
     * Argument key for the image path; newInstance sets no arguments, so the caller must supply a
     * bundle with this key before the view is created.
     */
    public static String KEY_PATH = "PATH";
    private TextView tvAdd;
    private TextView tvFinish;
    private StickerView stickerView;
    private Bitmap mainBitmap;
    private ImageViewTouch mainImage;
    private int imageWidth;
    private int imageHeight;
    private EditSuccessInf editSuccessInf;
    /**
     * Kept so onDestroyView can cancel a decode that is still running.
     */
    private Subscription loadSubscription;
    /**
     * Kept so onDestroyView can cancel a render that is still running.
     */
    private Subscription saveSubscription;

    public static StickFrament newInstance() {
        return new StickFrament();
    }

    public void setEditSuccessInf(EditSuccessInf editSuccessInf) {
        this.editSuccessInf = editSuccessInf;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.stick_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvAdd = (TextView) view.findViewById(R.id.tv_addtag);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        tvFinish = (TextView) view.findViewById(R.id.tv_finish);
        // getArguments() returns null when no bundle was attached, so this line needs the
        // arguments described at KEY_PATH.
        String path = this.getArguments().getString(StickFrament.KEY_PATH);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        imageWidth = (int) (dm.widthPixels / 1.5);
        imageHeight = (int) (dm.heightPixels / 1.5);

        mainImage = (ImageViewTouch) view.findViewById(R.id.main_image);
        stickerView = (StickerView) view.findViewById(R.id.sticker_panel);
        tvAdd.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvFinish.setOnClickListener(this);


        loadImage(path);
    }

    public void saveStickers() {

        // Captured on the main thread so the background render uses the image position and zoom at
        // the moment finish was tapped.
        final Matrix matrx = mainImage.getImageViewMatrix();
        final LinkedHashMap addItems = stickerView.getBank();

        // Render the stickers in the background, then report the saved path on the main thread
        saveSubscription = Observable.just(mainBitmap).map(new Func1<Bitmap, String>() {
            @Override
            public String call(Bitmap bitmap) {
                return ImageUtils.saveStick(getActivity(), matrx, addItems, bitmap);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                stickerView.clear();
                // The save is unsubscribed when the view is destroyed, so the fragment is still
                // attached here. The back stack is popped before the listener is told.
                getActivity().getSupportFragmentManager().popBackStack();
                // The listener takes a list, so the single saved path is wrapped in a one-element
                // list.
                List<String> paths = new ArrayList<>();
                paths.add(s);
                editSuccessInf.editSuccess(paths);
            }
        });
    }

    private void addStickView() {
        stickerView.addBitImage(BitmapFactory.decodeResource(this.getResources(), R.drawable.arrow));
    }


    @Override
    public void onClick(View v) {

        int i = v.getId();
        if (i == R.id.tv_addtag) {
            addStickView();

        } else if (i == R.id.tv_cancel) {
            // Cancelling pops the fragment without notifying editSuccessInf, so the host sees no
            // result.
            this.getActivity().getSupportFragmentManager().popBackStack();

        } else if (i == R.id.tv_finish && mainBitmap != null) {
            // The finish button is made unclickable so further taps cannot start a second save
            // while one is running.
            tvFinish.setClickable(false);
            saveStickers();

        }
    }


    public void loadImage(final String imagePath) {
        // Decode in the background, then show the result on the main thread
        loadSubscription = Observable.just(imagePath).map(new Func1<String, Bitmap>() {
            @Override
            public Bitmap call(String s) {
                // There is no remote-URL branch here, unlike StickActivity; the path is passed
                // straight to the local decoder.
                return BitmapUtils.loadImageByPath(s, imageWidth, imageHeight);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Bitmap>() {
            @Override
            public void call(Bitmap bitmap) {
                // There is no null check on the result, so a null decode still replaces the old
                // bitmap and adds a sticker. mainBitmap then stays null, so finish remains
                // inactive.
                if (mainBitmap != null) {
                    mainBitmap.recycle();
                    mainBitmap = null;
                    System.gc();
                }
                mainBitmap = bitmap;
                mainImage.setImageBitmap(bitmap);
                mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

                addStickView();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A failed load shows no image and adds no sticker.
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Both subscriptions are cancelled before super.onDestroyView, so neither callback can
        // touch mainImage or stickerView after the views are gone.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        if (saveSubscription != null) {
            saveSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

}
