/*
 * Shows a list of message entities as cards, choosing for each entity the first card type whose
 * matches() accepts it and using one index past the list for the fallback card. getView inflates
 * or reuses the row through that card type, binds its data, then wires the title, body and footer
 * areas to open the body or footer link. Opening either link marks the message read: the entity's
 * isClick flag is set, the list refreshes and a mark request goes to the server. The host callback
 * from SysMsgManager supplies links, tracing, the user id and extra card types. Card types are
 * fixed when the adapter is built, so view type indices stay stable for its lifetime.
 */
package com.lanvitor.sysmsglib.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;

import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.sysmsglib.SysMsgManager;
import com.lanvitor.sysmsglib.adapter.card.BaseMsgItem;
import com.lanvitor.sysmsglib.adapter.card.UpgradeCardType;
import com.lanvitor.sysmsglib.card.block.BlockCard;
import com.lanvitor.sysmsglib.card.block.BlockNoBottomCard;
import com.lanvitor.sysmsglib.card.block.BlockNoBottomReadCard;
import com.lanvitor.sysmsglib.card.block.BlockReadCard;
import com.lanvitor.sysmsglib.adapter.holder.MsgViewHolder;
import com.lanvitor.sysmsglib.card.itemlist.ItemListCard;
import com.lanvitor.sysmsglib.card.itemlist.ItemListNoBottomCard;
import com.lanvitor.sysmsglib.card.itemlist.ItemListNoBottomReadCard;
import com.lanvitor.sysmsglib.card.itemlist.ItemListReadCard;
import com.lanvitor.sysmsglib.adapter.nopic.NoPicClickedFooter;
import com.lanvitor.sysmsglib.adapter.nopic.NoPicClickedNoFooter;
import com.lanvitor.sysmsglib.adapter.nopic.NoPicUnclickedFooter;
import com.lanvitor.sysmsglib.adapter.nopic.NoPicUnclickedNoFooter;
import com.lanvitor.sysmsglib.card.picblock.PicBlockFooterCard;
import com.lanvitor.sysmsglib.card.picblock.PicBlockNoBottomCard;
import com.lanvitor.sysmsglib.card.picblock.PicBlockReadFooterCard;
import com.lanvitor.sysmsglib.card.picblock.PicBlockReadNoBottomCard;
import com.lanvitor.sysmsglib.card.picitemlistgrid.PicItemListGridCard;
import com.lanvitor.sysmsglib.card.picitemlistgrid.PicItemListGridReadCard;
import com.lanvitor.sysmsglib.card.picitemlist.PicItemListSingleCard;
import com.lanvitor.sysmsglib.card.picitemlist.PicItemListSingleReadCard;
import com.lanvitor.sysmsglib.adapter.pictext.PicTextClickedFooter;
import com.lanvitor.sysmsglib.adapter.pictext.PicTextClickedNoFooter;
import com.lanvitor.sysmsglib.adapter.pictext.PicTextUnclickedFooter;
import com.lanvitor.sysmsglib.adapter.pictext.PicTextUnclickedNoFooter;
import com.lanvitor.sysmsglib.entity.MsgEntity;
import com.lanvitor.sysmsglib.network.RetrofitClient;
import com.lanvitor.sysmsglib.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.ext.BizFailureException;
import retrofit2.ext.bean.StdResponse;

/**
 * 消息卡片列表适配器
 */
@SuppressLint("NewApi")
public class MsgListAdapter extends BaseAdapter {
    /**
     * Log tag used when the mark-as-read request fails with a business error.
     */
    final String TAG = "MsgListAdapter";
    Context mContext;

    /**
     * 消息卡片列表
     */
    List<MsgEntity> entities;

    /**
     * 支持的消息卡片类型，在构造函数中进行赋值，其下标即为ViewType。
     */
    private List<BaseMsgItem> cardTypes = new ArrayList<BaseMsgItem>();

    /**
     * 不支持消息的统一出口
     */
    private BaseMsgItem fallbackCardType;

    /**
     * The caller's list itself is kept, so later changes to it show only after
     * notifyDataSetChanged. The host callback must already be set, because initCardTypes calls
     * getFilterTypes on it without a null check.
     */
    public MsgListAdapter(Context context, List<MsgEntity> entities) {
        this.mContext = context;
        this.entities = entities;
        initCardTypes();
    }

    /**
     * 初始化卡片类型
     */
    private void initCardTypes() {
        // Order matters: a card's index here is its view type, and getItemViewType takes the first
        // match, so an entity accepted by two types gets the earlier one. Inserting a type in the
        // middle shifts every later index.
        cardTypes.add(new NoPicUnclickedFooter());
        cardTypes.add(new NoPicClickedFooter());
        cardTypes.add(new NoPicUnclickedNoFooter());
        cardTypes.add(new NoPicClickedNoFooter());
        cardTypes.add(new PicTextUnclickedFooter());
        cardTypes.add(new PicTextClickedFooter());
        cardTypes.add(new PicTextUnclickedNoFooter());
        cardTypes.add(new PicTextClickedNoFooter());
        cardTypes.add(new BlockCard());//新的block类型的消息卡片
        cardTypes.add(new BlockReadCard());
        cardTypes.add(new BlockNoBottomCard());
        cardTypes.add(new BlockNoBottomReadCard());
        cardTypes.add(new ItemListCard());//新的itemlist类型的消息卡片
        cardTypes.add(new ItemListReadCard());
        cardTypes.add(new ItemListNoBottomCard());
        cardTypes.add(new ItemListNoBottomReadCard());
        cardTypes.add(new PicBlockFooterCard());//新的picblock类型的消息卡片
        cardTypes.add(new PicBlockReadFooterCard());
        cardTypes.add(new PicBlockNoBottomCard());
        cardTypes.add(new PicBlockReadNoBottomCard());
        cardTypes.add(new PicItemListSingleCard());//新的picitemlist类型的消息卡片
        cardTypes.add(new PicItemListSingleReadCard());
        cardTypes.add(new PicItemListGridCard());//新的picitemlist类型的消息卡片
        cardTypes.add(new PicItemListGridReadCard());
        // 宿主额外提供的卡片类型
        List<BaseMsgItem> extraCardTypes = SysMsgManager.getHostCallback().getFilterTypes();
        // Host types go after the built-in ones, so they only receive entities that no built-in
        // type matches.
        if (extraCardTypes != null && extraCardTypes.size() > 0) {
            cardTypes.addAll(extraCardTypes);
        }
        // The fallback is kept out of cardTypes, so its view type is cardTypes.size() rather than
        // a list index.
        fallbackCardType = new UpgradeCardType();
    }

    @Override
    public int getItemViewType(int position) {
        // Linear search in list order. With 24 built-in and 2 host types, a match at index 3
        // returns 3, and an entity nothing matches returns 26, the fallback type.
        MsgEntity entity = entities.get(position);
        for (int i = 0; i < cardTypes.size(); i++) {
            if (cardTypes.get(i).matches(entity)) {
                return i;
            }
        }
        return cardTypes.size();
    }

    @Override
    public int getViewTypeCount() {
        // One extra slot for the fallback: 26 card types give a count of 27 and valid types 0 to
        // 26.
        return cardTypes.size() + 1;
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId are placeholders; getView reads entities straight from the list by
        // position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        final MsgEntity entity = entities.get(position);
        int type = getItemViewType(position);
        MsgViewHolder holder;
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (type < cardTypes.size()) {
            BaseMsgItem cardType = cardTypes.get(type);
            // A recycled convertView has the same view type, so it was built by this card type's
            // createView and its tag already holds the matching MsgViewHolder.
            if (convertView == null) {
                convertView = cardType.createView(inflater, parent);
            }
            v = convertView;
            holder = (MsgViewHolder) v.getTag();
            cardType.bindData(holder, entity, parent.getContext(), position);

            // Each area is null when the card's layout has no view with that id, so those rows get
            // no touch or click handling there.
            if (holder.titleArea != null) {
                // A new listener is set on every bind, replacing the one left on a recycled row.
                // Highlighting targets the whole row v, not just the touched area.
                holder.titleArea.setOnTouchListener(new PressHighlightListener(v));
                holder.titleArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The title and body areas try the body link first and then the footer
                        // link. The footer area does the reverse. Both open methods mark the
                        // message read, and the second call does nothing more there because
                        // markAsRead runs only once per entity.
                        if (!openBodyLink(entity)) {
                            openFooterLink(entity);
                        }
                    }
                });
            }

            if (holder.bodyArea != null) {
                holder.bodyArea.setOnTouchListener(new PressHighlightListener(v));
                holder.bodyArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!openBodyLink(entity)) {
                            openFooterLink(entity);
                        }
                    }
                });
            }

            if (holder.footerArea != null) {
                holder.footerArea.setOnTouchListener(new PressHighlightListener(v));
                holder.footerArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The footer prefers its own link and falls back to the body link.
                        if (!openFooterLink(entity)) {
                            openBodyLink(entity);
                        }
                    }
                });
            }
            // Per-card binding hook; the base implementation does nothing.
            cardType.bindCard(mContext, holder, v, entity, position);
            // One card type instance serves every row of its type, so this listener is replaced on
            // each getView. It marks the entity handed to onAction, not one captured from this
            // row.
            cardType.setActionListener(new BaseMsgItem.CardActionListener() {
                @Override
                public void onAction(View view, MsgEntity entity) {
                    markAsRead(entity);
                }
            });
        } else {
            // Fallback rows open the host's message center on click instead of a link and do not
            // mark the message read.
            if (convertView == null) {
                convertView = fallbackCardType.createView(inflater, parent);
            }
            v = convertView;
            holder = (MsgViewHolder) v.getTag();
            fallbackCardType.bindData(holder, entity, parent.getContext(), position);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (SysMsgManager.getHostCallback() != null) {
                        SysMsgManager.getHostCallback().openSysMsgCenter(mContext);
                    }
                }
            });
        }

        return v;
    }

    /**
     * Marks the message read before looking for a link, so a tap counts as read even when nothing
     * opens. When SysMsgManager is registered only the temporary link is tried, otherwise only the
     * normal one. Returns true only if a link was opened, which lets the caller try the footer
     * link; a blank link gives false.
     */
    private boolean openBodyLink(final MsgEntity entity) {

        markAsRead(entity);
        if (SysMsgManager.getHostCallback() != null) {
            //使用临时链接
            if (SysMsgManager.isRegistered()) {
                if (!StringUtils.isBlank(entity.cardDef.bodyLinkTemporary)) {
                    SysMsgManager.getHostCallback().openLink(mContext, entity.cardDef.bodyLinkTemporary);
                    if (!StringUtils.isBlank(entity.traceId)) {
                        SysMsgManager.getHostCallback().reportTrace(mContext, entity.traceId);
                    }
                    return true;
                }
            }
            //使用普通链接
            else {
                if (!StringUtils.isBlank(entity.cardDef.bodyLink)) {
                    SysMsgManager.getHostCallback().openLink(mContext, entity.cardDef.bodyLink);
                    if (!StringUtils.isBlank(entity.traceId)) {
                        SysMsgManager.getHostCallback().reportTrace(mContext, entity.traceId);
                    }
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Same rules as openBodyLink, applied to the footer's links, plus a check that the footer
     * object exists.
     */
    private boolean openFooterLink(final MsgEntity entity) {

        markAsRead(entity);
        if (SysMsgManager.getHostCallback() != null) {

            //使用临时链接
            if (SysMsgManager.isRegistered()) {
                if (null != entity.cardDef.footer && !StringUtils.isBlank(entity.cardDef.footer.linkTemporary)) {
                    SysMsgManager.getHostCallback().openLink(mContext, entity.cardDef.footer.linkTemporary);
                    if (!StringUtils.isBlank(entity.traceId)) {
                        SysMsgManager.getHostCallback().reportTrace(mContext, entity.traceId);
                    }
                    return true;
                }
            }
            //使用普通链接
            else {
                if (null != entity.cardDef.footer && !StringUtils.isBlank(entity.cardDef.footer.link)) {
                    SysMsgManager.getHostCallback().openLink(mContext, entity.cardDef.footer.link);
                    if (!StringUtils.isBlank(entity.traceId)) {
                        SysMsgManager.getHostCallback().reportTrace(mContext, entity.traceId);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs at most once per entity because isClick is checked and set first. The flag is set
     * before the request, so the message stays read locally even if the request fails.
     * notifyDataSetChanged makes getView run again, and the row may then match a different card
     * type.
     */
    private void markAsRead(final MsgEntity entity) {
        if (!entity.isClick) {
            entity.isClick = true;
            notifyDataSetChanged();

            // The request runs asynchronously through Retrofit's enqueue. Its successful response
            // is ignored.
            RetrofitClient.getSysMsgService().markMessage(SysMsgManager.getHostCallback().getUserId(), entity.messageId, Sdk.getConfig().getAppKey(), null, null, true).enqueue(new Callback<StdResponse<Void>>() {
                @Override
                public void onResponse(Call<StdResponse<Void>> call, Response<StdResponse<Void>> response) {

                }

                @Override
                public void onFailure(Call<StdResponse<Void>> call, Throwable t) {
                    // A business failure carries the server's response wrapper, and its message is
                    // logged. Any other throwable only has its stack trace printed.
                    if (t instanceof BizFailureException) {
                        StdResponse errWrapper = ((BizFailureException) t).getBizDataCast();
                        if (errWrapper != null) {
                            Log.e(TAG, errWrapper.getMsg());
                        }
                    } else {
                        t.printStackTrace();
                    }
                }
            });

        }
    }

    /**
     * Keeps the target view selected while a press lasts. On press it stops every ancestor from
     * intercepting touches, and it lets them intercept again on release or on vertical movement
     * past the threshold. It returns true for every event, which consumes them all, so the click
     * is fired by hand on ACTION_UP.
     */
    public static class PressHighlightListener implements View.OnTouchListener {
        private View targetView;
        private float downY;
        /**
         * Movement threshold in MotionEvent coordinates, which are pixels. For example, a press at
         * y=100 that moves to y=102.5 differs by 2.5, which exceeds 2, so the highlight is
         * removed.
         */
        private final float slopThreshold = 2;

        public PressHighlightListener(View targetView) {
            this.targetView = targetView;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // 当用户按下或松开时
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // 按下时让按钮高亮, 放下时取消高亮
                targetView.setSelected(false);
                // performClick fires on every ACTION_UP that reaches this listener, including one
                // that follows a move past the threshold.
                allowParents(v.getParent());

                // !! 记得明确触发 Click 事件
                v.performClick();
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downY = event.getY();
                // 按下时让按钮高亮
                targetView.setSelected(true);
                requestDisallowParents(v.getParent());

            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Only vertical movement is compared with downY; horizontal drift never clears the
                // highlight.
                if (Math.abs(event.getY() - downY) > slopThreshold) {
                    // 移动超出阈值时取消高亮
                    targetView.setSelected(false);
                    allowParents(v.getParent());

                }
            }
            return true;
        }

        /**
         * Recurses through every ancestor up to the root, where getParent returns null.
         */
        private void requestDisallowParents(ViewParent parent) {
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
                requestDisallowParents(parent.getParent());
            }
        }

        private void allowParents(ViewParent parent) {
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(false);
                allowParents(parent.getParent());
            }
        }
    }
}
