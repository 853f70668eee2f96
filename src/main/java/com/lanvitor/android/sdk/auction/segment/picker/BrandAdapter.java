/*
 * Turns a list of Option brands into ClassifiedItems grouped by the pinyin initial of each label
 * and sorted with PinyinComparator, ready for ClassifiedAdapter to display.
 */
package com.lanvitor.android.sdk.auction.segment.picker;

import android.content.Context;

import com.lanvitor.android.sdk.auction.data.ClassifiedItem;
import com.lanvitor.android.sdk.auction.data.Option;
import com.lanvitor.android.sdk.auction.util.PinyinComparator;
import com.lanvitor.android.sdk.auction.util.PinyinUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 品牌索引列表
 */
public class BrandAdapter extends ClassifiedAdapter<Option> {

    public BrandAdapter(Context context, List<Option> functions) {
        super(context, functions, null);
    }

    /**
     * Runs inside the superclass constructor, so it may use only its argument and not fields of
     * this class.
     */
    @Override
    protected List<ClassifiedItem<Option>> buildItems(List<Option> functions) {
        List<ClassifiedItem<Option>> items = new ArrayList<>();
        for (Option function : functions) {
            ClassifiedItem<Option> item = new ClassifiedItem<>();
            item.setLabel(function.getLabel());
            item.setValue(function.getValue());
            item.setIconUrl(function.getIconUrl());
            item.setType("Option");
            // The catalog comes from the label's first character converted to pinyin, so every
            // label must be non-empty: charAt(0) throws on an empty label, and a null label throws
            // here as well.
            item.setCatalog(PinyinUtils.getAlpha(PinyinUtils.hanziToPinyinArr("" + function.getLabel().charAt(0))));
            item.setObj(function);
            items.add(item);
        }
        //对List组装的内容进行排序
        Collections.sort(items, new PinyinComparator());
        return items;
    }

}
