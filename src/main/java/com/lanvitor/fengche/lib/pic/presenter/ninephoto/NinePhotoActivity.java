package com.lanvitor.fengche.lib.pic.presenter.ninephoto;

import com.lanvitor.fengche.lib.pic.presenter.selectcar.SelectCarPhotoToShareActivity;

/**
 * 九图分享: 同样显示 extra "car_model" 中车源的图片
 */
public class NinePhotoActivity extends SelectCarPhotoToShareActivity {
}
