/*
 * A custom top navigation bar built as a RelativeLayout. It has a left LinearLayout aligned to the
 * left edge, a right one aligned to the right edge, a centred title and a thin divider at the
 * bottom. The constructor reads XML attributes into fields, then creates the child views from
 * those fields, then adds them to the layout; that order matters because the init methods read the
 * fields. After construction the public setters change the child views directly, and extra buttons
 * can be added to either side. Clicks on the left button, right button and title run runnables
 * read at click time, and without one the left button finishes its Activity.
 */
package com.lanvitor.android.sdk.auction.segment;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvitor.android.sdk.auction.AuctionResources.Dimen;
import com.lanvitor.android.sdk.auction.AuctionResources.DrawableIds;
import com.lanvitor.android.sdk.auction.AuctionResources.StyleableIds;
import com.lanvitor.android.sdk.auction.util.WindowUtil;

/**
 * 顶部导航，title为标题，left为返回按钮或取消按钮，right为添加按钮或保存按钮
 */
public class TopBarView extends RelativeLayout {

    /**
     * Assigned before readAttributes, which needs it for default colours and padding. It is also
     * used later to load icons in addRightButton.
     */
    private Context context;

    private TextView mTitleView;
    private LinearLayout leftLayout;
    private LinearLayout rightLayout;

    private TextView leftButton;
    private TextView rightButton;
    private View dividerView;

    /**
     * These attribute fields are read once while the child views are built. Some setters also
     * update them, but changing a field alone does not change any view.
     */
    private String titleText;
    private float titleTextSize;
    private int titleTextColor;

    private String leftText;
    private int leftTextColor;
    private int leftTextSize;
    private Drawable leftBackground;
    private Drawable leftDrawableLeft;
    private Drawable leftDrawableTop;
    private Drawable leftDrawableRight;
    private Drawable leftDrawableBottom;

    private int leftDrawablePadding;
    private int leftPaddingHorizontal;
    private int leftVisibility;

    private String rightText;
    private int rightTextColor;
    private int rightTextSize;
    private Drawable rightBackground;
    private Drawable rightDrawableLeft;
    private Drawable rightDrawableTop;
    private Drawable rightDrawableRight;
    private Drawable rightDrawableBottom;

    private int rightDrawablePadding;
    private int rightPaddingHorizontal;
    private int rightVisibility;

    private Runnable leftRunnable;
    private Runnable rightRunnable;
    private Runnable titleRunnable;

    public void setTitleText(String text) {
        this.titleText = text;
        mTitleView.setText(text);
    }

    public void setTitleText(@StringRes int resId) {
        setTextByRes(mTitleView, resId);
    }

    public void setLeftButtonText(String text) {
        this.leftText = text;
        leftButton.setText(text);
    }

    public void setRightButtonText(String text) {
        this.rightText = text;
        rightButton.setText(text);
    }

    /**
     * 设置右侧按钮的背景
     */

    public void setRightButtonBackground(Drawable drawable) {
        this.rightBackground = drawable;
        setBackground(rightButton, rightBackground);
    }

    /**
     * Intrinsic bounds size each drawable to its own width and height, and a null leaves that side
     * empty.
     */
    public void setLeftDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        leftButton.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    public void setRightDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        rightButton.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    public void setRightButtonDrawablePadding(int padding) {
        rightButton.setCompoundDrawablePadding(padding);
    }

    public void setTitleTextColor(int color) {
        mTitleView.setTextColor(color);
    }

    /**
     * The padding is the gap between the title text and its drawables.
     */
    public void setTitleDrawables(int padding, Drawable left, Drawable top, Drawable right, Drawable bottom) {
        mTitleView.setCompoundDrawablePadding(padding);
        mTitleView.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    public void setLeftButtonText(@StringRes int resId) {
        setTextByRes(leftButton, resId);
    }

    public void setRightButtonText(@StringRes int resId) {
        setTextByRes(rightButton, resId);
    }

    private void setTextByRes(TextView textView, @StringRes int resId) {
        textView.setText(resId);
    }

    /**
     * Expects View.VISIBLE, INVISIBLE or GONE.
     */
    public void setLeftButtonVisibility(int visibility) {
        setViewVisibility(leftButton, visibility);
    }

    public void setRightButtonVisibility(int visibility) {
        setViewVisibility(rightButton, visibility);
    }

    private void setViewVisibility(View view, int visibility) {
        view.setVisibility(visibility);
    }

    public TopBarView(Context context) {
        // Null attributes make every read fall back to its default. The two-argument constructor
        // has already set context.
        this(context, null);
        this.context = context;
    }

    public TopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Attributes are read into fields before initLayouts because the init methods build the
        // views from them. The TypedArray is recycled as soon as reading ends.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.TopBarView);
        readAttributes(typedArray);
        typedArray.recycle();

        initLayouts(context);
        layoutChildren();
    }

    /**
     * Field initializers run after super and before the rest of the constructor body, so this
     * exists when layoutChildren uses it. The one instance, wrap-content wide and as tall as the
     * bar, is shared by every button on both sides.
     */
    LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * 几个view布局的地方
     */

    private void layoutChildren() {
        // The title is added after the side layouts, so it is drawn above them and stays centred
        // in the whole bar whatever width the sides take.
        addRelativeView(leftLayout, RelativeLayout.ALIGN_PARENT_LEFT);
        addRelativeView(rightLayout, RelativeLayout.ALIGN_PARENT_RIGHT);
        addRelativeView(mTitleView, RelativeLayout.CENTER_IN_PARENT);
        addDivider(dividerView, RelativeLayout.ALIGN_PARENT_BOTTOM);
        leftLayout.addView(leftButton, buttonLayoutParams);
        rightLayout.addView(rightButton, buttonLayoutParams);
    }

    /**
     * Appends after the existing left buttons, so they run left to right in the order added. The
     * icon goes to the left of the text. Each added button gets half the horizontal padding on
     * both sides, so a leftPaddingHorizontal of 32px gives 16px each.
     */
    public void addLeftButton(TextView button, Drawable icon, final Runnable runnable) {

        button.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        button.setPadding(leftPaddingHorizontal / 2, 0, leftPaddingHorizontal / 2, 0);

        leftLayout.addView(button, buttonLayoutParams);

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    /**
     * Inserts at index 0, so each new button goes to the left of those already there and the
     * built-in right button stays at the outer edge. The icon, loaded from iconResId, sits to the
     * right of the text.
     */
    public void addRightButton(TextView button, int iconResId, final Runnable runnable) {

        button.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, iconResId), null);
        button.setPadding(rightPaddingHorizontal / 2, 0, rightPaddingHorizontal / 2, 0);

        rightLayout.addView(button, 0, buttonLayoutParams);

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }


    private void initLayouts(Context context) {
        leftLayout = new LinearLayout(context);
        leftLayout.setOrientation(LinearLayout.HORIZONTAL);
        rightLayout = new LinearLayout(context);
        rightLayout.setOrientation(LinearLayout.HORIZONTAL);

        // The four children are created here but attached only in layoutChildren.
        initTitleView(context);
        initLeftButton(context);
        initRightButton(context);
        initDividerView(context);

    }


    private void readAttributes(TypedArray typedArray) {
        readTitleAttributes(typedArray);

        readLeftAttributes(typedArray);

        readRightAttributes(typedArray);
    }

    private void addRelativeView(View view, int rule) {
        // Each child is wrap-content wide and as tall as the bar, placed by one RelativeLayout
        // rule.
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(rule, TRUE);
        addView(view, layoutParams);
    }


    private void addDivider(View view, int rule) {
        // getDimension returns a float in pixels, which is truncated, so 1.5 becomes 1.
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(Dimen.auction_topbar_divider));
        layoutParams.addRule(rule, TRUE);
        addView(view, layoutParams);
    }

    private void initDividerView(Context context) {
        dividerView = new View(context);
        // DrawableIds.auction_topbar_line is read as a colour resource.
        dividerView.setBackgroundColor(ContextCompat.getColor(context, DrawableIds.auction_topbar_line));
    }

    private void initLeftButton(final Context context) {
        leftButton = new TextView(context);
        leftButton.setText(leftText);
        leftButton.setGravity(Gravity.CENTER);
        // leftTextSize holds pixels from getDimensionPixelSize, or 14sp converted to pixels when
        // unset, so it is applied with COMPLEX_UNIT_PX like the title.
        leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize);
        leftButton.setTextColor(leftTextColor);
        setBackground(leftButton, leftBackground);
        leftButton.setCompoundDrawablesWithIntrinsicBounds(leftDrawableLeft, leftDrawableTop, leftDrawableRight, leftDrawableBottom);
        leftButton.setCompoundDrawablePadding(leftDrawablePadding);
        // The outer left edge gets the full horizontal padding and the inner edge half, so 32px
        // gives 32px on the left and 16px on the right. Added buttons also use half on each side,
        // so neighbouring buttons are spaced by one full padding.
        leftButton.setPadding(leftPaddingHorizontal, 0, leftPaddingHorizontal / 2, 0);
        leftButton.setVisibility(leftVisibility);

        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // A runnable set through setLeftRunnable replaces the default. Without one the
                // click finishes the host Activity, and it does nothing when the context is not an
                // Activity.
                if (leftRunnable != null) {
                    leftRunnable.run();
                } else if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
    }

    public void setLeftRunnable(Runnable runnable) {
        this.leftRunnable = runnable;
    }

    @SuppressWarnings("deprecation")
    private void setBackground(View view, Drawable drawable) {

        // API 16 and below go through the deprecated setBackgroundDrawable, and later versions use
        // setBackground.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }

    }

    private void initRightButton(final Context context) {
        rightButton = new TextView(context);
        rightButton.setGravity(Gravity.CENTER);
        rightButton.setText(rightText);
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);
        rightButton.setTextColor(rightTextColor);
        setBackground(rightButton, rightBackground);
        rightButton.setCompoundDrawablesWithIntrinsicBounds(rightDrawableLeft, rightDrawableTop, rightDrawableRight, rightDrawableBottom);
        rightButton.setCompoundDrawablePadding(rightDrawablePadding);
        rightButton.setVisibility(rightVisibility);
        // Mirrors the left button: half padding on the inner edge and full padding on the outer
        // right edge.
        rightButton.setPadding(rightPaddingHorizontal / 2, 0, rightPaddingHorizontal, 0);

        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a runnable the right button does nothing.
                if (rightRunnable != null) {
                    rightRunnable.run();
                }
            }
        });
    }

    public void setRightRunnable(Runnable runnable) {
        this.rightRunnable = runnable;
    }

    private void initTitleView(final Context context) {
        mTitleView = new TextView(context);
        mTitleView.setText(titleText);
        mTitleView.setTextColor(titleTextColor);
        // titleTextSize already holds pixels, so it is applied with COMPLEX_UNIT_PX.
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        mTitleView.setGravity(Gravity.CENTER);
        mTitleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleRunnable != null) {
                    titleRunnable.run();
                }
            }
        });
    }

    public void setTitleRunnable(Runnable runnable) {
        this.titleRunnable = runnable;
    }

    private void readRightAttributes(TypedArray typedArray) {
        rightText = typedArray.getString(StyleableIds.TopBarView_rightText);
        // The fallback is 14sp converted to pixels, and setTextSize then applies it as pixels.
        rightTextSize = typedArray.getDimensionPixelSize(StyleableIds.TopBarView_rightTextSize, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14.0F, getResources().getDisplayMetrics()));
        rightBackground = typedArray.getDrawable(StyleableIds.TopBarView_rightBackground);
        rightDrawableLeft = typedArray.getDrawable(StyleableIds.TopBarView_rightDrawableLeft);
        rightDrawableTop = typedArray.getDrawable(StyleableIds.TopBarView_rightDrawableTop);
        rightDrawableRight = typedArray.getDrawable(StyleableIds.TopBarView_rightDrawableRight);
        rightDrawableBottom = typedArray.getDrawable(StyleableIds.TopBarView_rightDrawableBottom);
        // The default is 4dp converted through WindowUtil.dip2px.
        rightDrawablePadding = typedArray.getDimensionPixelSize(StyleableIds.TopBarView_rightDrawablePadding, WindowUtil.dip2px(context, 4.0F));
        rightTextColor = typedArray.getColor(StyleableIds.TopBarView_rightTextColor, ContextCompat.getColor(context, DrawableIds.auction_right_button_text_color_cloud));
        // The int goes straight to setVisibility, so the attribute must hold one of the
        // View.VISIBLE, INVISIBLE or GONE values.
        rightVisibility = typedArray.getInt(StyleableIds.TopBarView_rightVisibility, View.VISIBLE);
        // getDimensionPixelOffset truncates to whole pixels, while the sizes above use
        // getDimensionPixelSize, which rounds. The default is 16dp through dip2px.
        rightPaddingHorizontal = typedArray.getDimensionPixelOffset(StyleableIds.TopBarView_rightPaddingHorizontal, WindowUtil.dip2px(context, 16.0F));
    }

    private void readLeftAttributes(TypedArray typedArray) {
        leftText = typedArray.getString(StyleableIds.TopBarView_leftText);
        leftTextSize = typedArray.getDimensionPixelSize(StyleableIds.TopBarView_leftTextSize, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14.0F, getResources().getDisplayMetrics()));
        leftBackground = typedArray.getDrawable(StyleableIds.TopBarView_leftBackground);
        leftDrawableLeft = typedArray.getDrawable(StyleableIds.TopBarView_leftDrawableLeft);
        leftDrawableTop = typedArray.getDrawable(StyleableIds.TopBarView_leftDrawableTop);
        leftDrawableRight = typedArray.getDrawable(StyleableIds.TopBarView_leftDrawableRight);
        leftDrawableBottom = typedArray.getDrawable(StyleableIds.TopBarView_leftDrawableBottom);
        leftDrawablePadding = typedArray.getDimensionPixelSize(StyleableIds.TopBarView_leftDrawablePadding, WindowUtil.dip2px(context, 4.0F));
        // The colour falls back to the resource named here when the attribute is absent.
        leftTextColor = typedArray.getColor(StyleableIds.TopBarView_leftTextColor, ContextCompat.getColor(context, DrawableIds.auction_left_button_text_color_cloud));
        leftVisibility = typedArray.getInt(StyleableIds.TopBarView_leftVisibility, View.VISIBLE);
        leftPaddingHorizontal = typedArray.getDimensionPixelOffset(StyleableIds.TopBarView_leftPaddingHorizontal, WindowUtil.dip2px(context, 16.0F));
    }

    private void readTitleAttributes(TypedArray typedArray) {
        titleText = typedArray.getString(StyleableIds.TopBarView_titleText);
        // When unset, 16sp is converted with the display metrics, so at a scaled density of 2.0 it
        // is 32px. The int result is widened to the float field.
        titleTextSize = typedArray.getDimensionPixelSize(StyleableIds.TopBarView_titleTextSize, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16.0F, getResources().getDisplayMetrics()));
        // The colour comes from the topTitleTextColor attribute.
        titleTextColor = typedArray.getColor(StyleableIds.TopBarView_topTitleTextColor, ContextCompat.getColor(context, com.lanvitor.android.sdk.auction.AuctionResources.DrawableIds.title_text_color));
    }

}
