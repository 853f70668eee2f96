/*
 * Copies the IndexSideBar styleable array, its attribute indexes and one colour from the app's R
 * class into package-private constants for code in this package.
 */
package com.lanvitor.widgets.lettersidebar;

import com.lanvitor.cloud.yuntongpai.R;

final class SideBarResources {
    static final class Styleable {
        /**
         * The index constants below are positions within this array, for use with attributes
         * obtained through it.
         */
        static final int[] IndexSideBar = R.styleable.IndexSideBar;
        static final int IndexSideBar_sidebar_text_color = R.styleable.IndexSideBar_sidebar_text_color;
        static final int IndexSideBar_sidebar_position = R.styleable.IndexSideBar_sidebar_position;
        static final int IndexSideBar_sidebar_background = R.styleable.IndexSideBar_sidebar_background;
        static final int IndexSideBar_sidebar_offset = R.styleable.IndexSideBar_sidebar_offset;
    }

    static final class Colors {
        static final int letter_sidebar_red = R.color.letter_sidebar_red;
    }
}
