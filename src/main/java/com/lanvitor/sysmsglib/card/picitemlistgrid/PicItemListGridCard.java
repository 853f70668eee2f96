/*
 * Renders unread multi-item picItemList cards. The base binds the header from bodyList[0].
 * bindData then fills the body area with one row per entry from bodyList[1] onward. Each row comes
 * from a cached group in this instance's viewCache through row(). It gets its own click handler,
 * is added to the body area, and is then filled with its picture and description.
 */
package com.lanvitor.sysmsglib.card.picitemlistgrid;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvitor.sysmsglib.AppResources;
import com.lanvitor.sysmsglib.SysMsgManager;
import com.lanvitor.sysmsglib.adapter.holder.MsgViewHolder;
import com.lanvitor.sysmsglib.entity.MsgEntity;
import com.lanvitor.sysmsglib.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PicItemListGridCard extends PicItemListGridCardBase {

    public PicItemListGridCard() {
        layoutId = AppResources.Layout.msgsdk_msg_pic_itemlist_no_bottom;
    }

    @Override
    public void bindData(MsgViewHolder viewHolder, MsgEntity entity, Context context, int pos) {
        super.bindData(viewHolder, entity, context, pos);
        // 子项视图按位置下标取模分组缓存
        int index = pos % CACHE_SIZE;
        List<View> views;
        // A group is created only while fewer than CACHE_SIZE groups exist and this slot is empty.
        // With CACHE_SIZE 7, positions 2, 9 and 16 all share group 2.
        if (viewCache.size() < CACHE_SIZE && viewCache.get(index) == null) {
            views = new ArrayList<>();
            viewCache.append(index, views);
        } else {
            views = viewCache.get(index);
        }

        ViewGroup bodyArea = (ViewGroup) viewHolder.bodyArea;
        // Clearing detaches the rows of the previous binding, so their getParent is null and row()
        // can hand them out again instead of inflating.
        bodyArea.removeAllViews();
        // Index 0 is the header, so a bodyList of length 1 draws no rows.
        for (int i = 1; i < entity.cardDef.bodyList.length; i++) {
            final Map block = entity.cardDef.bodyList[i];
            // Copied into final locals so that the listener keeps this entity's values.
            final String traceId = entity.traceId;
            // Row i is views[i-1]; for example, i = 1 returns views[0], inflated if missing or
            // still attached elsewhere.
            View cacheView = row(context, views, i, bodyArea);
            ImageView imageView = (ImageView) cacheView.findViewById(AppResources.IdRes.iv_cover);
            TextView textView = (TextView) cacheView.findViewById(AppResources.IdRes.tv_msg);
            // Set again on every bind, because a cached row may last have served another entity.
            cacheView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = getBlockString(block, "link");
                    if (url != null) {
                        SysMsgManager.getInstance().openLink(context, url);
                        if (!StringUtils.isBlank(traceId)) {
                            SysMsgManager.getInstance().reportTrace(context, traceId);
                        }
                    }
                }
            });
            bodyArea.addView(cacheView);
            loadImageFromBlock(entity.cardDef.bodyList[i], "picture", imageView);
            setTextFromBlock(entity.cardDef.bodyList[i], "description", textView);
        }
    }

    @Override
    public boolean matches(MsgEntity msgEntity) {
        // Multi-item counterpart of the single-item card's test.
        return msgEntity.cardDef.cardType.equals("picItemList") && !msgEntity.isClick && !hasSingleListItem(msgEntity);
    }
    
}
