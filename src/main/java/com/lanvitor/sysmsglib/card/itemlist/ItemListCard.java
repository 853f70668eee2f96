/*
 * Renders an unread itemList card with a footer. bindData sets footer text and color, takes the
 * row list for slot position % CACHE_SIZE, grows it on demand and moves each filled row into
 * bodyArea. matches accepts cardType "itemList" with isClick false and isShowFooter true.
 */
package com.lanvitor.sysmsglib.card.itemlist;

import android.content.Context;
import android.graphics.Color;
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
public class ItemListCard extends BaseItemListCard {

    public ItemListCard() {
        layoutId = AppResources.Layout.msgsdk_msg_itemlist;
    }

    @Override
    public void bindData(MsgViewHolder holder, MsgEntity cardData, Context context, int position) {
        super.bindData(holder, cardData, context, position);
        holder.footerText.setText(cardData.cardDef.footer.text);
        holder.footerText.setTextColor(Color.parseColor(cardData.cardDef.footer.color));


        List<View> views;

        int index = position % CACHE_SIZE;

        // For non-negative positions keys run 0 to CACHE_SIZE - 1, so the map holds at most
        // CACHE_SIZE lists; a missing slot gets a new empty list, an existing one is reused.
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
            // Inflates only when the list is shorter than i + 1: with 3 cached rows and 5 entries,
            // rows 3 and 4 are created; surplus cached rows stay unused.
            if (views.size() - 1 < i) {
                View rowView = LayoutInflater.from(context).inflate(AppResources.Layout.msgsdk_item_list_block, bodyArea, false);
                views.add(rowView);
            }

            TextView textViewLeft = (TextView) views.get(i).findViewById(AppResources.IdRes.tv_left);
            TextView textViewRight = (TextView) views.get(i).findViewById(AppResources.IdRes.tv_right);

            setTextFromBlock(object, "name", textViewLeft);
            setTextFromBlock(object, "value", textViewRight);
            // A row shared by positions in the same slot may still sit in another card's body, and
            // a View has only one parent, so it is detached before addView.
            if (views.get(i).getParent() != null && views.get(i).getParent() instanceof ViewGroup) {
                ((ViewGroup) views.get(i).getParent()).removeView(views.get(i));
            }
            bodyArea.addView(views.get(i));
        }
    }

    @Override
    public boolean matches(MsgEntity cardData) {
        return cardData.cardDef.cardType.equals("itemList") && !cardData.isClick && cardData.cardDef.isShowFooter;
    }
}
