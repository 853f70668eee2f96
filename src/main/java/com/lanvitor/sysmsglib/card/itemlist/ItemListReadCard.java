/*
 * Renders a clicked itemList card with a footer, matched when cardType is "itemList" and both
 * isClick and isShowFooter are true. bindData sets the footer text but not its color, reuses or
 * grows the row list cached for slot position % CACHE_SIZE, fills name and value, recolors both
 * texts with stylelib_B3 and moves each row into bodyArea.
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
public class ItemListReadCard extends BaseItemListCard {

    public ItemListReadCard() {
        layoutId = AppResources.Layout.msgsdk_msg_itemlist_read;
    }

    @Override
    public void bindData(MsgViewHolder holder, MsgEntity cardData, Context context, int position) {
        super.bindData(holder, cardData, context, position);
        holder.footerText.setText(cardData.cardDef.footer.text);


        List<View> views;

        int index = position % CACHE_SIZE;

        // Lists are created lazily per slot; once a slot has a list, every later position mapping
        // to it, such as 4 and 11, shares those row objects within this card object.
        if (this.viewCache.size() < CACHE_SIZE && this.viewCache.get(index) == null) {
            views = new ArrayList<View>();
            this.viewCache.append(position % CACHE_SIZE, views);
        } else {
            views = this.viewCache.get(position % CACHE_SIZE);
        }
        ViewGroup bodyArea = (ViewGroup) holder.bodyArea;
        // Clearing detaches rows from the previous bind; rows beyond bodyList.length remain in the
        // list for later reuse.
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
            textViewLeft.setTextColor(context.getResources().getColor(AppResources.ColorRes.stylelib_B3));
            textViewRight.setTextColor(context.getResources().getColor(AppResources.ColorRes.stylelib_B3));
            // A cached row can still belong to another body that shares this slot; without
            // removing it, addView would throw IllegalStateException.
            if (views.get(i).getParent() != null && views.get(i).getParent() instanceof ViewGroup) {
                ((ViewGroup) views.get(i).getParent()).removeView(views.get(i));
            }
            bodyArea.addView(views.get(i));
        }
    }

    @Override
    public boolean matches(MsgEntity cardData) {
        return cardData.cardDef.cardType.equals("itemList") && cardData.isClick && cardData.cardDef.isShowFooter;
    }
}
