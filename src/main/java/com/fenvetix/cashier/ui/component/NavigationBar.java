/*
 * Wraps three views that must already be in the activity's content. They are looked up by name
 * once, at construction, so the bar must be built after setContentView.
 */
package com.fenvetix.cashier.ui.component;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fenvetix.cashier.util.ResourceUtils;

/**
 * 页面顶部的导航栏 (布局 cashier_navigation_bar): 返回, 标题, 右侧的操作按钮 (有文字时才显示)
 */
public class NavigationBar {
    private final TextView back;
    private final TextView title;
    private final TextView action;

    /**
     * If the current layout lacks one of these ids, findViewById returns null for it.
     */
    public NavigationBar(Activity activity) {
        back = activity.findViewById(ResourceUtils.getId(activity, "cashier_nav_back", "id"));
        title = activity.findViewById(ResourceUtils.getId(activity, "cashier_nav_title", "id"));
        action = activity.findViewById(ResourceUtils.getId(activity, "cashier_nav_action", "id"));
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    /**
     * Setting text makes the button visible, and no method here hides it again.
     */
    public void setActionBtnText(String text) {
        action.setText(text);
        action.setVisibility(View.VISIBLE);
    }

    public void setOnActionClickListener(View.OnClickListener listener) {
        action.setOnClickListener(listener);
    }

    public void setOnBackClickListener(View.OnClickListener listener) {
        back.setOnClickListener(listener);
    }
}
