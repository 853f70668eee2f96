/*
 * A title bar view that inflates its own layout into itself, then finds a cancel area, a
 * right-hand action text and a title text inside it. Taps on the cancel area and on the right
 * action are forwarded to one OnTopBarButtonClickListener, while the owner sets the title text and
 * the right action's visibility directly.
 */
package com.lanvitor.sysmsglib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanvitor.sysmsglib.AppResources;

/**
 * 顶部通用bar
 */
public class TopBarView extends FrameLayout {
    private TextView titleView;
    private TextView rightActionView;
    private View cancelView;

    /**
     * May stay null; both click handlers check it, so taps made before a listener is set are
     * dropped.
     */
    private OnTopBarButtonClickListener listener;

    public TopBarView(Context context) {
        this(context, null, 0);
    }

    public TopBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // attachToRoot true adds the inflated views as children of this FrameLayout, so the
        // findViewById calls below search them.
        LayoutInflater.from(context).inflate(AppResources.Layout.msgsdk_top_bar_view, this, true);

        cancelView = findViewById(AppResources.IdRes.rl_cancel);
        cancelView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancelClick();
                }
            }
        });

        rightActionView = (TextView) findViewById(AppResources.IdRes.tv_right_action);
        rightActionView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRightActionClick();
                }
            }
        });

        titleView = (TextView) findViewById(AppResources.IdRes.tv_title);
    }

    public void setOnTopBarButtonClickListener(OnTopBarButtonClickListener listener) {
        this.listener = listener;
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public void setRightButtonVisibility(int visibility) {
        rightActionView.setVisibility(visibility);
    }

    public interface OnTopBarButtonClickListener {
        public void onCancelClick();

        public void onRightActionClick();
    }
}
