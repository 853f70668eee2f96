/*
 * Shows a single car image full screen: the content view is a bare ImageView, filled
 * asynchronously by Universal Image Loader from the model passed in the Intent.
 */
package com.lanvitor.fengche.lib.pic.presenter.selectcar;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.lanvitor.fengche.lib.pic.model.photoshare.SelectCarPhotoToShareModel;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 选择车源图片分享 (美图): 显示 extra "car_model" 中车源的图片
 */
public class SelectCarPhotoToShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        setContentView(imageView);
        SelectCarPhotoToShareModel carModel = (SelectCarPhotoToShareModel) getIntent().getSerializableExtra("car_model");
        // A missing extra leaves an empty image view rather than failing.
        if (carModel != null) {
            ImageLoader.getInstance().displayImage(carModel.getCarSourceImg(), imageView);
        }
    }
}
