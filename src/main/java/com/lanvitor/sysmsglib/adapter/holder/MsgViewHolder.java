package com.lanvitor.sysmsglib.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Plain holder whose fields are filled by bindViewHolder; any field a layout lacks stays null.
 */
public class MsgViewHolder {
    public TextView footerText;
    public LinearLayout bottomLayout;
    public View titleArea;

    /* 时间 */
    public TextView timeText;

    /* 标题 */
    public TextView titleText;

    public View footerArea;
    public View bodyArea;

    public TextView titleViceRightText;

    public ImageView pictureImage;
    public TextView bodyText;

}
