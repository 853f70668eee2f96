/*
 * Renders read multi-item picItemList cards. It binds like the unread grid card, then colours the
 * header title and each row's text with stylelib_B3. The base binds the header from bodyList[0].
 * Each row from bodyList[1] onward comes from this instance's group cache through row(), gets a
 * click handler for its own link and trace id, is attached, and is then filled.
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

public class PicItemListGridReadCard extends PicItemListGridCardBase {

    public PicItemListGridReadCard() {
        layoutId = AppResources.Layout.msgsdk_msg_pic_itemlist_no_bottom;
    }

    @Override
    public void bindData(MsgViewHolder viewHolder, MsgEntity entity, Context context, int pos) {
        super.bindData(viewHolder, entity, context, pos);
        // The colour is applied on every bind, so the title view never keeps a colour from an
        // earlier binding.
        viewHolder.titleText.setTextColor(context.getResources().getColor(AppResources.ColorRes.stylelib_B3));
        // 子项视图按位置下标取模分组缓存
        int index = pos % CACHE_SIZE;
        List<View> views;
        // Groups are keyed by pos modulo CACHE_SIZE. For example, positions 3 and 10 share group 3
        // once it exists.
        if (viewCache.size() < CACHE_SIZE && viewCache.get(index) == null) {
            views = new ArrayList<>();
            viewCache.append(index, views);
        } else {
            views = viewCache.get(index);
        }

        ViewGroup bodyArea = (ViewGroup) viewHolder.bodyArea;
        // Removing the old rows detaches them, which lets row() reuse them instead of inflating
        // new ones.
        bodyArea.removeAllViews();
        // Starts at 1 because entry 0 is the header already bound by the base.
        for (int i = 1; i < entity.cardDef.bodyList.length; i++) {

            final Map block = entity.cardDef.bodyList[i];
            final String traceId = entity.traceId;
            // row() returns a view with no parent, so addView below cannot fail with an
            // already-attached child.
            View cacheView = row(context, views, i, bodyArea);
            ImageView imageView = (ImageView) cacheView.findViewById(AppResources.IdRes.iv_cover);
            TextView textView = (TextView) cacheView.findViewById(AppResources.IdRes.tv_msg);
            // Rebound on every bind, because the cached row may have shown another entity's block.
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
            // Set after the text on every row, so each row is greyed whether it is new or reused.
            textView.setTextColor(context.getResources().getColor(AppResources.ColorRes.stylelib_B3));
        }
    }

    @Override
    public boolean matches(MsgEntity msgEntity) {
        // Taken only for read picItemList entities where hasSingleListItem is false.
        return msgEntity.cardDef.cardType.equals("picItemList") && msgEntity.isClick
                && !hasSingleListItem(msgEntity);
    }
}
