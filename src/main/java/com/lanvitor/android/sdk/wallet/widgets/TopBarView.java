/*
 * Builds a title bar entirely in code: a centered title, a left button and a right button, and a
 * thin underline along the bottom. The constructor reads the TopBarView XML attributes into
 * fields, then creates the child views from those fields, then adds them with RelativeLayout
 * rules. This order matters because the views are built from the fields. Clicks on either button
 * go to a single OnTopBarButtonClickListener, and the public setters change the child views
 * directly after construction.
 */
package com.lanvitor.android.sdk.wallet.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.R;

/**
 * 标题栏
 */
public class TopBarView extends RelativeLayout {
    /**
     * These values are read from XML and only seed the child views when the views are created, and
     * the sizes are already in pixels.
     */
    private String titleText;
    private int titleTextColor;
    private float titleTextSize ;


    private String leftText;
    private int leftTextSize;
    private int leftTextColor;
    private Drawable leftBackground;
    private Drawable leftDrawableLeft;
    private Drawable leftDrawableRight;
    private Drawable leftDrawableTop;
    private Drawable leftDrawableBottom;
    private int leftDrawablePadding;
    /**
     * Holds a View visibility constant (VISIBLE, INVISIBLE or GONE), read as a plain int.
     */
    private int leftVisibility;

    private String rightText;
    private int rightTextSize;
    private int rightTextColor;
    private Drawable rightBackground;
    private Drawable rightDrawableLeft;
    private Drawable rightDrawableRight;
    private Drawable rightDrawableTop;
    private Drawable rightDrawableBottom;
    private int rightDrawablePadding;
    private int rightVisibility;

    private Button leftButton;
    private TextView mTitleView;
    private Button rightButton;
    private View underlineView;

    /**
     * One receiver serves both buttons, and while it is null clicks do nothing.
     */
    private OnTopBarButtonClickListener buttonClickListener;

    public interface OnTopBarButtonClickListener {
        void onLeftButtonClick();

        void onRightButtonClick();
    }

    public void setOnTopBarButtonClickListener(OnTopBarButtonClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
        mTitleView.setText(titleText);
        // The title is kept to one line about nine ems wide and is cut with an ellipsis at the
        // end, so a long title ends in "…" instead of wrapping.
        mTitleView.setMaxEms(9);
        mTitleView.setSingleLine();
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * Applies the same one-line, nine-em limit as the String overload, with the text taken from a
     * string resource.
     */
    public void setTitleText(@StringRes int strId) {
        mTitleView.setMaxEms(9);
        mTitleView.setSingleLine();
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        setTextRes(mTitleView, strId);
    }

    public void setLeftButtonText(String leftText) {
        this.leftText = leftText;
        leftButton.setText(leftText);
    }

    public void setRightButtonText(String rightText) {
        this.rightText = rightText;
        rightButton.setText(rightText);
    }

    public void setRightButtonBackground(Drawable rightBackground) {
        this.rightBackground = rightBackground;
        // Goes through the version check in setBackground instead of calling View.setBackground
        // directly.
        setBackground(rightButton, this.rightBackground);
    }

    public void setRightButtonDrawablePadding(int padding) {
        // The padding is in pixels and sets the gap between the button text and its compound
        // drawables.
        rightButton.setCompoundDrawablePadding(padding);
    }

    public void setLeftButtonText(@StringRes int strId) {
        setTextRes(leftButton, strId);
    }

    public void setRightButtonText(@StringRes int strId) {
        setTextRes(rightButton, strId);
    }

    private void setTextRes(TextView textView, @StringRes int strId) {
        textView.setText(strId);
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE. GONE drops the button from layout, and the title
     * stays centered in the parent either way.
     */
    public void setLeftButtonVisibility(int visibility) {
        setButtonVisibility(leftButton, visibility);
    }

    public void setRightButtonVisibility(int visibility) {
        setButtonVisibility(rightButton, visibility);
    }

    private void setButtonVisibility(Button button, int visibility) {
        button.setVisibility(visibility);
    }

    public TopBarView(Context context) {
        // With null attributes, every value falls back to the defaults given in the read methods.
        this(context, null);
    }

    public TopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes must be read before initViews because the create methods copy the fields into
        // the new views, and the TypedArray is recycled as soon as reading is done.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TopBarView);
        readAttributes(typedArray);
        typedArray.recycle();
        initViews(context);
        // Views are added only after all of them exist.
        layoutViews();
    }

    private void layoutViews() {
        // Children are drawn in the order they are added, so the centered title is drawn over
        // either button where they overlap, and the underline is drawn last.
        addViewWithRule(leftButton, ALIGN_PARENT_LEFT);
        addViewWithRule(rightButton, ALIGN_PARENT_RIGHT);
        addViewWithRule(mTitleView, CENTER_IN_PARENT);
        addUnderlineView(underlineView, ALIGN_PARENT_BOTTOM);
    }

    private void initViews(Context context) {
        createTitleView(context);
        createLeftButton(context);
        createRightButton(context);
        createUnderlineView(context);
    }

    private void readAttributes(TypedArray typedArray) {
        readTitleAttributes(typedArray);
        readLeftAttributes(typedArray);
        readRightAttributes(typedArray);
    }

    private void addViewWithRule(View view, int rule) {
        // Each child wraps its content and gets one parent-relative rule with no anchor view.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // RelativeLayout.TRUE is the value addRule takes for rules that have no anchor view.
        layoutParams.addRule(rule, RelativeLayout.TRUE);
        addView(view, layoutParams);
    }

    private void addUnderlineView(View view, int rule) {
        // The underline spans the full width, and its height is the title_bar_underline dimension
        // in pixels, truncated to an int.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int)this.getResources().getDimension(R.dimen.title_bar_underline));
        layoutParams.addRule(rule, RelativeLayout.TRUE);
        addView(view, layoutParams);
    }

    /**
     * 初始化下划线view
     *
     * @param context
     */
    private void createUnderlineView(Context context) {
        underlineView = new View(context);
        underlineView.setBackgroundColor(getResources().getColor(R.color.divider_grey));
    }

    private void createLeftButton(Context context) {
        leftButton = new Button(context);
        leftButton.setText(leftText);
        // getDimensionPixelSize already returned pixels, so the size is set in COMPLEX_UNIT_PX to
        // avoid scaling it a second time.
        leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize);
        leftButton.setTextColor(leftTextColor);
        setBackground(leftButton, leftBackground);
        // The arguments go left, top, right, bottom, and a null drawable leaves that side empty,
        // while each drawable present is sized to its intrinsic bounds.
        leftButton.setCompoundDrawablesWithIntrinsicBounds(leftDrawableLeft, leftDrawableTop, leftDrawableRight, leftDrawableBottom);
        leftButton.setCompoundDrawablePadding(leftDrawablePadding);
        leftButton.setVisibility(leftVisibility);
        leftButton.setOnClickListener(new OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                if (buttonClickListener != null) {
                    buttonClickListener.onLeftButtonClick();
                }
            }
        });
    }

    private void setBackground(View view, Drawable drawable) {
        // setBackgroundDrawable is used up to JELLY_BEAN and setBackground above it, and both
        // accept null to clear the background.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    private void createRightButton(Context context) {
        rightButton = new Button(context);
        rightButton.setText(rightText);
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);
        rightButton.setTextColor(rightTextColor);
        setBackground(rightButton, rightBackground);
        rightButton.setCompoundDrawablesWithIntrinsicBounds(rightDrawableLeft, rightDrawableTop, rightDrawableRight, rightDrawableBottom);
        rightButton.setCompoundDrawablePadding(rightDrawablePadding);
        rightButton.setVisibility(rightVisibility);
        rightButton.setOnClickListener(new OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                if (buttonClickListener != null) {
                    buttonClickListener.onRightButtonClick();
                }
            }
        });
    }

    private void createTitleView(Context context) {
        mTitleView = new TextView(context);
        mTitleView.setText(titleText);
        mTitleView.setTextColor(titleTextColor);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        mTitleView.setGravity(Gravity.CENTER);
    }

    private void readRightAttributes(TypedArray typedArray) {
        rightText = typedArray.getString(R.styleable.TopBarView_rightText);

        // When the attribute is missing, the default is 16 sp converted to pixels with the display
        // metrics. At a scaled density of 2.0 that gives 32 px, truncated to an int.
        rightTextSize = typedArray.getDimensionPixelSize(R.styleable.TopBarView_rightTextSize,
                (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_SP, 16,
                        getResources().getDisplayMetrics()));
        rightBackground = typedArray.getDrawable(R.styleable.TopBarView_rightBackground);
        rightDrawableLeft = typedArray.getDrawable(R.styleable.TopBarView_rightDrawableLeft);
        rightDrawableTop = typedArray.getDrawable(R.styleable.TopBarView_rightDrawableTop);
        rightDrawableRight = typedArray.getDrawable(R.styleable.TopBarView_rightDrawableRight);
        rightDrawableBottom = typedArray.getDrawable(R.styleable.TopBarView_rightDrawableBottom);

        // A missing padding means no gap between the text and the drawables.
        rightDrawablePadding = typedArray.getDimensionPixelSize(R.styleable.TopBarView_rightDrawablePadding, 0);
        // The text color defaults to the txt_red color resource.
        rightTextColor = typedArray.getColor(R.styleable.TopBarView_rightTextColor, getResources().getColor(R.color.txt_red));
        // Read as an int so that XML can pass a visibility constant, and a missing value means
        // VISIBLE.
        rightVisibility = typedArray.getInt(R.styleable.TopBarView_rightVisibility, View.VISIBLE);
    }

    private void readLeftAttributes(TypedArray typedArray) {
        // The left button attributes mirror the right ones, with the same defaults of 16 sp, no
        // padding, txt_red and VISIBLE.
        leftText = typedArray.getString(R.styleable.TopBarView_leftText);

        leftTextSize = typedArray.getDimensionPixelSize(R.styleable.TopBarView_leftTextSize,
                (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_SP, 16,
                        getResources().getDisplayMetrics()));
        leftBackground = typedArray.getDrawable(R.styleable.TopBarView_leftBackground);
        leftDrawableLeft = typedArray.getDrawable(R.styleable.TopBarView_leftDrawableLeft);
        leftDrawableTop = typedArray.getDrawable(R.styleable.TopBarView_leftDrawableTop);
        leftDrawableRight = typedArray.getDrawable(R.styleable.TopBarView_leftDrawableRight);
        leftDrawableBottom = typedArray.getDrawable(R.styleable.TopBarView_leftDrawableBottom);

        leftDrawablePadding = typedArray.getDimensionPixelSize(R.styleable.TopBarView_leftDrawablePadding, 0);
        leftTextColor = typedArray.getColor(R.styleable.TopBarView_leftTextColor, getResources().getColor(R.color.txt_red));
        leftVisibility = typedArray.getInt(R.styleable.TopBarView_leftVisibility, View.VISIBLE);
    }

    private void readTitleAttributes(TypedArray typedArray) {
        // A missing titleText yields null, which setText shows as an empty title.
        titleText = typedArray.getString(R.styleable.TopBarView_titleText);

        // The pixel size is an int stored into a float field, and the default is again 16 sp.
        titleTextSize = typedArray.getDimensionPixelSize(R.styleable.TopBarView_titleTextSize, (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics()));

        // The title color comes from the topTitleTextColor attribute and defaults to the
        // title_bar_title color resource.
        titleTextColor = typedArray.getColor(R.styleable.TopBarView_topTitleTextColor,
                getResources().getColor(R.color.title_bar_title));
    }
}
