/*
 * Builds a PopupWindow around a FrameLayout container for subclasses to fill. The constructor asks
 * the subclass for its content view and then calls setupWindow, before the subclass constructor
 * body or field initializers have run, so createContentView may return null at that point.
 * attachContentView calls it again before showing. Common window settings are applied after
 * setupWindow, and DimDialogHelper is bound last so it can hook the popup's dismissal.
 */
package com.lanvitor.widgets.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

abstract class BasePopup {
	protected Context mContext;
	protected PopupWindow popupWindow;
	protected FrameLayout container;
	protected DimDialogHelper helper;
	/**
	 * True only when a content view was added during construction; attachContentView then does
	 * nothing.
	 */
	protected boolean hasCustomView;

	protected BasePopup(Context context) {
		mContext = context;
		init();
	}

	private void init() {
		container = new FrameLayout(mContext);
		popupWindow = new PopupWindow(container, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		View customView = createContentView();
		if (customView != null) {
			container.addView(customView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			hasCustomView = true;
		}

		// Runs after the content view is attached and before the shared focus and background
		// settings.
		setupWindow();

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Created last so it receives the fully configured popup to bind its dismiss handling to.
		helper = new DimDialogHelper(mContext, popupWindow);
	}

	protected abstract void setupWindow();

	protected ViewGroup getContainer() {
		return container;
	}

	/**
	 * The content view of current popup, should be inflated by different sources and assign to the container
	 */
	protected abstract View createContentView();

	/**
	 * Attach the contentView to container if no content view was attached during initialization
	 */
	protected void attachContentView() {
		if (!hasCustomView) {
			View contentView = createContentView();
			if (contentView != null) {
				// Clears the container first so repeated calls never stack views.
				container.removeAllViews();
				container.addView(contentView);
			}
		}
	}
}
