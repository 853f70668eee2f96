/*
 * Draws a vertical column of index labels (A to Z and # unless replaced) along the left or right
 * edge, centered vertically, and reports the label under the finger to a listener while enlarging
 * and sliding out the labels near the touch. onMeasure derives the item height, column height,
 * touch rectangle, background bounds and first baseline. onDraw and onTouchEvent then read those
 * values, so both depend on a measure pass having run. onTouchEvent sets selectedIndex and touchY
 * through getIndexAt, and onDraw turns them into a per-label scale, alpha and offset.
 */
package com.lanvitor.widgets.lettersidebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

/**
 * 侧边栏索引, 可自定义背景,颜色等
 */
public class IndexSideBar extends View {
	/**
	 * Default labels, 27 entries; setIndexItems replaces them with a copy of the caller's array.
	 */
	private static final String[] LETTERS = new String[]{"A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
	private Context mContext;
	private String[] indexItems;
	/**
	 * -1 means no touch is in progress; getItemScale then returns 0 for every label.
	 */
	private int selectedIndex = -1;
	/**
	 * Touch y measured from the top of the label column rather than the view, set in getIndexAt.
	 */
	private float touchY = -1;
	private OnSelectIndexItemListener listener;
	private int mTextColor;
	/**
	 * 1 puts the column at the left edge; any other value puts it at the right.
	 */
	private int position;

	private Paint paint;
	private float itemHeight;
	private float totalHeight;
	private float maxTextWidth;
	private float textBaseline;
	private float textSize;
	private float leftMargin;
	private float rightMargin;
	private float leftBound;
	private float rightBound;
	/**
	 * How far a label at full scale is pushed toward the view's center, in pixels; defaults to
	 * 80dp.
	 */
	private float offset;
	private DisplayMetrics displayMetrics;

	private RectF touchRect = new RectF();
	private boolean touching = false;

	/**
	 * Painted by onDraw itself between leftBound and rightBound, because the View background
	 * setters are overridden to do nothing.
	 */
	Drawable background;

	public IndexSideBar(Context context) {
		this(context, null);
	}

	public IndexSideBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IndexSideBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		displayMetrics = context.getResources().getDisplayMetrics();
		TypedArray attributes = context.obtainStyledAttributes(attrs, SideBarResources.Styleable.IndexSideBar);
		mTextColor = attributes.getColor(SideBarResources.Styleable.IndexSideBar_sidebar_text_color,
				context.getResources().getColor(SideBarResources.Colors.letter_sidebar_red));
		position = attributes.getInt(SideBarResources.Styleable.IndexSideBar_sidebar_position, 0);
		background = attributes.getDrawable(SideBarResources.Styleable.IndexSideBar_sidebar_background);
		offset = attributes.getDimension(SideBarResources.Styleable.IndexSideBar_sidebar_offset, dpToPx(80));
		attributes.recycle();

		textSize = spToPx(14);
		indexItems = LETTERS;
		// Each side gets its padding plus 4dp around the widest label.
		leftMargin = getPaddingLeft() + dpToPx(4);
		rightMargin = getPaddingRight() + dpToPx(4);

		setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));

		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(mTextColor);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		// onDraw leaves the paint at the enlarged size of the last label, so the base size is
		// restored before reading metrics.
		paint.setTextSize(textSize);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		// metrics.top is negative, so this is the full line height; for example, top -15 and
		// bottom 4 give 19, and 27 labels give a column 513 tall.
		itemHeight = metrics.bottom - metrics.top;
		totalHeight = itemHeight * indexItems.length;
		for (String item : indexItems) {
			maxTextWidth = Math.max(maxTextWidth, paint.measureText(item));
		}

		// On the right the strip ends at the view width; for example, width 100, widest label 10
		// and margins 8 and 8 give left 74.
		float left = position == 1 ? 0 : width - maxTextWidth - rightMargin - leftMargin;
		float right = position == 1 ? left + maxTextWidth + rightMargin + leftMargin : width;
		float top = (height - totalHeight) / 2;
		float bottom = top + totalHeight;
		touchRect.set(left, top, right, bottom);
		leftBound = position == 1 ? 0 : left;
		rightBound = position == 1 ? right : width;
		// Baseline of the first label: the column's top minus metrics.top, which shifts it down by
		// the ascent.
		textBaseline = (height - totalHeight) / 2 - metrics.top;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (background != null) {
			background.setBounds((int) leftBound, 0, (int) rightBound, getHeight());
			background.draw(canvas);
		}
		for (int i = 0; i < indexItems.length; i++) {
			float y = textBaseline + i * itemHeight;
			float scale = getItemScale(i);
			// The selected label stays opaque; the others fade as they grow, from 255 at scale 0
			// to 0 at scale 1.
			int alpha = selectedIndex == i ? 255 : (int) (255 * (1 - scale));
			paint.setAlpha(alpha);
			// Size grows linearly up to twice the base size at scale 1.
			paint.setTextSize(textSize + textSize * scale);
			float x;
			if (position == 1) {
				// On the left side the label slides right, toward the center; on the right side
				// the next branch slides it left.
				x = leftMargin + maxTextWidth / 2 + scale * offset;
			} else {
				x = getWidth() - rightMargin - maxTextWidth / 2 - scale * offset;
			}
			canvas.drawText(indexItems[i], x, y, paint);
		}
	}

	private float getItemScale(int i) {
		if (selectedIndex == -1) {
			return 0;
		}
		// Distance from the touch to this label's center, in item heights; the scale is 1 -
		// ratio²/16. For example, ratio 2 gives 0.75, and any ratio of 4 or more gives 0.
		float ratio = Math.abs(touchY - (itemHeight * i + itemHeight / 2)) / itemHeight;
		return Math.max(1 - ratio * ratio / 16, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no labels there is nothing to index, so the event goes to the View default.
		if (indexItems.length == 0) {
			return super.onTouchEvent(event);
		}
		boolean result = true;
		float x = event.getX();
		float y = event.getY();
		// Computed for every action; getIndexAt clamps it into range, so the array lookups below
		// stay valid.
		selectedIndex = getIndexAt(y);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Returning false on a down event outside the strip makes the framework skip the
				// rest of that gesture for this view.
				if (!touchRect.contains(x, y)) {
					result = false;
					touching = false;
					selectedIndex = -1;
					invalidate();
					break;
				}
				touching = true;
				if (listener != null) {
					listener.onSelectIndexItem(indexItems[selectedIndex]);
				}
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				if (listener != null) {
					listener.onSelectIndexItem(indexItems[selectedIndex]);
				}
				invalidate();
				break;
			// The final label is reported once more, then the selection clears so every label
			// returns to scale 0.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (listener != null) {
					listener.onSelectIndexItem(indexItems[selectedIndex]);
				}
				touching = false;
				selectedIndex = -1;
				invalidate();
				break;
			default:
				result = super.onTouchEvent(event);
				break;
		}
		return result;
	}

	private int getIndexAt(float y) {
		// Touches above the column map to the first label and touches below it map to the last;
		// for example, itemHeight 19 and touchY 40 give index 2.
		touchY = y - (getHeight() - totalHeight) / 2;
		if (touchY < 0) {
			return 0;
		}
		int index = (int) (touchY / itemHeight);
		if (index >= indexItems.length) {
			return indexItems.length - 1;
		}
		return index;
	}

	/**
	 * 设置要显示的索引列表
	 *
	 * @param items 索引列表
	 */
	public void setIndexItems(String[] items) {
		// The copy isolates the bar from later edits to the caller's array; requestLayout
		// recomputes heights in onMeasure.
		indexItems = Arrays.copyOf(items, items.length);
		requestLayout();
	}

	/**
	 * 设置索引字母的颜色
	 *
	 * @param textColor 字体的颜色
	 */
	public void setTextColor(@ColorInt int textColor) {
		mTextColor = textColor;
		paint.setColor(textColor);
	}

	/**
	 * @param fake 是否是仿伪造粗体
	 */
	public void setTextBold(boolean fake) {
		paint.setFakeBoldText(fake);
	}

	/**
	 * 重新设置部局位置
	 *
	 * @param position position of the side bar, 0 在右, 1 在左
	 */
	public void setPosition(int position) {
		// 0 places the bar on the right and 1 on the left; no other value is accepted.
		if (position != 0 && position != 1)
			throw new IllegalArgumentException("The position must be " +
					"POSITION_LEFT or POSITION_RIGHT");
		this.position = position;
		requestLayout();
	}

	/**
	 * 设置背景色
	 *
	 * @param color The background color of the side bar
	 */
	public void setSideBarBackgroundColor(@ColorInt int color) {
		// Used on the next draw, filling the strip between leftBound and rightBound.
		background = new ColorDrawable(color);
	}

	/**
	 * 设置背景 Drawable
	 *
	 * @param background The background drawable of the side bar
	 */
	public void setSideBarBackground(Drawable background) {
		this.background = background;
	}

	/**
	 * 设置 sidebar 的背景图片
	 *
	 * @param resId The background drawable resource Id
	 */
	public void setSideBarBackgroundResource(@DrawableRes int resId) {
		// A resource id of 0 is ignored and the current background is kept.
		if (resId != 0) {
			background = ContextCompat.getDrawable(mContext, resId);
		}
	}

	/**
	 * 设置放大时的偏移量
	 *
	 * @param offset 文字的偏移,当点中时
	 */
	public void setOffset(int offset) {
		// The argument is in dp and is converted to pixels with the display metrics read in the
		// constructor.
		this.offset = dpToPx(offset);
		invalidate();
	}

	// Ignored; the side bar background is set through setSideBarBackground*
	@Override
	public void setBackground(Drawable background) {
	}

	@Override
	public void setBackgroundResource(int resid) {
	}

	@Override
	public void setBackgroundColor(int color) {
	}

	/**
	 * With no listener set, touches only redraw the bar.
	 */
	public void setOnSelectIndexItemListener(OnSelectIndexItemListener listener) {
		this.listener = listener;
	}

	private float dpToPx(int dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
	}

	private float spToPx(int sp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, displayMetrics);
	}

	/**
	 * Called on down, on every move and on up or cancel, so the same label can arrive many times
	 * in a row.
	 */
	public interface OnSelectIndexItemListener {
		void onSelectIndexItem(String index);
	}
}
