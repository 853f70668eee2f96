/*
 * Resource id constants for the popup animation styles and divider line.
 */
package com.lanvitor.widgets.popup;

public final class PopupResources {
  public static final class AnimRes {
    public static final int dimpopwindow_segment_anim_bottom_sheet = 2131231163;
    public static final int dimpopwindow_standard_divider_line = 2131231164;
  }
}
