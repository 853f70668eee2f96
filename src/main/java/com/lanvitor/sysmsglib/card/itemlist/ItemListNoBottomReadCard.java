/*
 * Renders a clicked itemList card without a footer, matched when cardType is "itemList", isClick
 * is true and isShowFooter is false. bindData follows the same slot-based row cache as the other
 * itemList cards and also paints both row texts with the stylelib_B3 color resource.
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
public class ItemListNoBottomReadCard extends BaseItemListCard {

    public ItemListNoBottomReadCard() {
        layoutId = AppResources.Layout.msgsdk_msg_itemlist_no_bottom_read;
    }

    @Override
    public void bindData(MsgViewHolder holder, MsgEntity cardData, Context context, int position) {
        super.bindData(holder, cardData, context, position);


        List<View> views;

        int index = position % CACHE_SIZE;

        // Each card object has its own viewCache, so rows recolored here are not reused by the
        // unread cards' caches.
        if (this.viewCache.size() < CACHE_SIZE && this.viewCache.get(index) == null) {
            views = new ArrayList<>();
            this.viewCache.append(position % CACHE_SIZE, views);
        } else {
            views = this.viewCache.get(position % CACHE_SIZE);
        }
        ViewGroup bodyArea = (ViewGroup) holder.bodyArea;
        bodyArea.removeAllViews();
        for (int i = 0; i < cardData.cardDef.bodyList.length; i++) {
            Map<String, Object> object = cardData.cardDef.bodyList[i];
            // views.size() - 1 < i means the cached list lacks index i; an empty list with two
            // entries inflates rows 0 and 1.
            if (views.size() - 1 < i) {
                View rowView = LayoutInflater.from(context).inflate(AppResources.Layout.msgsdk_item_list_block, bodyArea, false);
                views.add(rowView);
            }

            TextView textViewLeft = (TextView) views.get(i).findViewById(AppResources.IdRes.tv_left);
            TextView textViewRight = (TextView) views.get(i).findViewById(AppResources.IdRes.tv_right);

            setTextFromBlock(object, "name", textViewLeft);
            setTextFromBlock(object, "value", textViewRight);
            // Set on every bind because row objects are reused across positions; stylelib_B3 is
            // resolved through the Context's Resources each time.
            textViewLeft.setTextColor(context.getResources().getColor(AppResources.ColorRes.stylelib_B3));
            textViewRight.setTextColor(context.getResources().getColor(AppResources.ColorRes.stylelib_B3));
            // Detaching is required since a View can have one parent only and the row may still
            // sit in another body sharing this slot.
            if (views.get(i).getParent() != null && views.get(i).getParent() instanceof ViewGroup) {
                ((ViewGroup) views.get(i).getParent()).removeView(views.get(i));
            }
            bodyArea.addView(views.get(i));
        }
    }

    @Override
    public boolean matches(MsgEntity cardData) {
        return cardData.cardDef.cardType.equals("itemList") && cardData.isClick && !cardData.cardDef.isShowFooter;
    }
}
