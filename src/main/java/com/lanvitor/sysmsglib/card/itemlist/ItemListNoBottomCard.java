/*
 * Renders an unread itemList card without a footer, matched when cardType is "itemList" and both
 * isClick and isShowFooter are false. bindData reuses the row list cached for slot position %
 * CACHE_SIZE, adds rows when bodyList is longer than that list, fills each row's name and value
 * and reattaches it to bodyArea.
 */
package com.lanvitor.sysmsglib.card.itemlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvitor.sysmsglib.AppResources;
import com.lanvitor.sysmsglib.adapter.holder.MsgViewHolder;
import com.lanvitor.sysmsglib.entity.MsgEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @Description: itemList类型Card
 */
public class ItemListNoBottomCard extends BaseItemListCard {

    public ItemListNoBottomCard() {
        layoutId = AppResources.Layout.msgsdk_msg_itemlist_no_bottom;
    }

    @Override
    public void bindData(MsgViewHolder holder, MsgEntity cardData, Context context, int position) {
        super.bindData(holder, cardData, context, position);


        List<View> views;

        int index = position % CACHE_SIZE;

        // Example: position 10 gives slot 3; the first bind there creates the list, and later
        // binds of positions 3, 17 or 10 reuse it.
        if (this.viewCache.size() < CACHE_SIZE && this.viewCache.get(index) == null) {
            views = new ArrayList<>();
            this.viewCache.append(position % CACHE_SIZE, views);
        } else {
            views = this.viewCache.get(position % CACHE_SIZE);
        }
        ViewGroup bodyArea = (ViewGroup) holder.bodyArea;
        // Clearing first drops rows left from the last bind; rows past bodyList.length stay cached
        // but are not shown.
        bodyArea.removeAllViews();
        for (int i = 0; i < cardData.cardDef.bodyList.length; i++) {
            Map<String, Object> object = cardData.cardDef.bodyList[i];
            if (views.size() - 1 < i) {
                View rowView = LayoutInflater.from(context).inflate(AppResources.Layout.msgsdk_item_list_block, bodyArea, false);
                views.add(rowView);
            }

            TextView textViewLeft = (TextView) views.get(i).findViewById(AppResources.IdRes.tv_left);
            TextView textViewRight = (TextView) views.get(i).findViewById(AppResources.IdRes.tv_right);

            setTextFromBlock(object, "name", textViewLeft);
            setTextFromBlock(object, "value", textViewRight);
            // Needed because the row may still be attached to another card's body, and addView on
            // a View that already has a parent throws IllegalStateException.
            if (views.get(i).getParent() != null && views.get(i).getParent() instanceof ViewGroup) {
                ((ViewGroup) views.get(i).getParent()).removeView(views.get(i));
            }
            bodyArea.addView(views.get(i));
        }
    }

    @Override
    public boolean matches(MsgEntity cardData) {
        return cardData.cardDef.cardType.equals("itemList") && !cardData.isClick && !cardData.cardDef.isShowFooter;
    }
}
