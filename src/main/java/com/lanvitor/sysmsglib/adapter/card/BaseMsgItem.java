/*
 * Base for the card types that the message list adapter chooses between: subclasses supply
 * matches, createView and bindData, and may override bindCard for extra binding. Shared helpers
 * link a holder to the standard view ids and store it as the view's tag, load images through
 * Universal Image Loader with common options, and read strings, colours and image URLs from block
 * maps. When a block or key is missing, these helpers log it and leave the view unchanged. The
 * adapter also stores a click listener here through setActionListener.
 */
package com.lanvitor.sysmsglib.adapter.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.lanvitor.sysmsglib.AppResources;
import com.lanvitor.sysmsglib.adapter.holder.MsgViewHolder;
import com.lanvitor.sysmsglib.entity.MsgEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 消息类型抽象类
 */
public abstract class BaseMsgItem {

    /**
     * Images are cached in memory and on disk. RGB_565 uses 2 bytes per pixel instead of 4, and
     * resetViewBeforeLoading clears a recycled ImageView's old picture before the new one loads.
     */
    public static final DisplayImageOptions IMAGE_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .resetViewBeforeLoading(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .build();

    /**
     * Message type names available to subclasses; this class itself does not compare against them.
     */
    protected final String textType = "text";
    protected final String picTextType = "picText";

    protected final String blockType = "block";
    protected final String itemListType = "itemList";
    protected final String picBlockType = "picBlock";
    protected final String picItemListType = "picItemList";

    protected final String textDoubleClickType = "textDoubleClick";
    protected final String picTextDoubleClickType = "picTextDoubleClick";
    protected final String blockDoubleClickType = "blockDoubleClick";


    /**
     * 创建View实例
     *
     * @param inflater LayoutInflater
     * @param view     View
     */
    abstract public View createView(LayoutInflater inflater, View view);

    /**
     * 绑定数据到视图中
     *
     * @param holder   MsgViewHolder
     * @param msg      MsgEntity
     * @param mContext Context
     */
    abstract public void bindData(MsgViewHolder holder, MsgEntity msg, Context mContext, int position);

    /**
     * The adapter uses the first card type whose matches returns true.
     */
    abstract public boolean matches(MsgEntity msg);
    /**
     * 为支持不同的卡片类型而实现的方法，用于单独实现动态数据绑定的卡片。
     * @param context   Context
     * @param holder    MsgViewHolder
     * @param view      View
     * @param msg   MsgEntity
     * @param position  int
     */
    public void bindCard(Context context, MsgViewHolder holder, View view, MsgEntity msg, int position) {
    }

    /**
     * 将holder与view中的各个控件进行ID绑定
     *
     * @param holder MsgViewHolder
     * @param v      View
     */
    protected void bindViewHolder(MsgViewHolder holder, View v) {
        // findViewById returns null for ids the layout lacks, so any holder field may be null for
        // a given card.
        holder.timeText = (TextView) v.findViewById(AppResources.IdRes.tv_time);
        holder.titleText = (TextView) v.findViewById(AppResources.IdRes.tv_title);
        holder.titleViceRightText = (TextView) v.findViewById(AppResources.IdRes.tv_vice_title);
        holder.pictureImage = (ImageView) v.findViewById(AppResources.IdRes.iv_cover);
        holder.bodyText = (TextView) v.findViewById(AppResources.IdRes.tv_msg);
        holder.footerText = (TextView) v.findViewById(AppResources.IdRes.tv_bottom);
        holder.bottomLayout = (LinearLayout) v.findViewById(AppResources.IdRes.ll_block_container);
        // MsgListAdapter attaches press highlighting and click handling to the title, body and
        // footer areas.
        holder.titleArea = v.findViewById(AppResources.IdRes.title);
        holder.bodyArea = v.findViewById(AppResources.IdRes.body);
        holder.footerArea = v.findViewById(AppResources.IdRes.footer);
        // The tag lets the adapter get this holder back from a recycled row.
        v.setTag(holder);
    }

    protected void loadImage(String url, ImageView iv) {
        // Cancelling first stops an earlier load on a recycled ImageView from finishing late and
        // overwriting the new image.
        ImageLoader.getInstance().cancelDisplayTask(iv);
        ImageLoader.getInstance().displayImage(url, iv, IMAGE_OPTIONS);
    }

    /**
     * When the block or key is missing, the text is left untouched, so a recycled view keeps its
     * previous text. A non-String value throws ClassCastException.
     */
    protected void setTextFromBlock(Map<String,Object> block, String key, TextView tv) {
        if (block == null) {
            Log.e("AbstractType", "block is null");
        } else if (block.get(key) == null) {
            Log.e("AbstractType", "key is null");
        } else {
            String text = (String) block.get(key);
            tv.setText(text);
        }
    }

    protected void setTextColorFromBlock(Map<String,Object> block, String key, TextView... tvs) {
        if (block == null) {
            Log.e("AbstractType", "block is null");
        } else if (block.get(key) == null) {
            Log.e("AbstractType", "key is null");
        } else {
            // Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB", so "#FF0000" gives
            // opaque red. An unknown string throws IllegalArgumentException, and the same colour
            // is applied to every given TextView.
            int color = Color.parseColor((String) block.get(key));
            for (TextView tv:tvs) {
                tv.setTextColor(color);
            }
        }
    }

    protected void loadImageFromBlock(Map<String,Object> block, String key, ImageView iv) {
        if (block == null) {
            Log.e("AbstractType", "block is null");
        } else if (block.get(key) == null) {
            Log.e("AbstractType", "key is null");
        } else {
            ImageLoader.getInstance().cancelDisplayTask(iv);
            String url = (String) block.get(key);
            ImageLoader.getInstance().displayImage(url, iv, IMAGE_OPTIONS);
        }
    }

    /**
     * Collects the key's values in block order, skipping null blocks and blocks without the key.
     * Blocks {a:"x"}, null and {a:"y"} with key a give ["x","y"]. bodyBlock must not be null.
     */
    protected List<String> getBlockValues(MsgEntity msg, String key) {
        List<String> temp = new ArrayList<>();
        for(int i = 0; i<msg.cardDef.bodyBlock.length; i++) {
            Map<String,Object> block = msg.cardDef.bodyBlock[i];
            if (block != null) {
                if (block.get(key) != null) {
                    temp.add((String) block.get(key));
                }
            }
        }
        Log.e("size", "" + temp.size());
        return temp;
    }

    /**
     * Returns null when the block or key is missing, so callers must handle null.
     */
    protected String getBlockString(Map<String,Object> block, String key) {
        String ret = null;
        if (block == null) {
            Log.e("AbstractType", "block is null");
        } else if (block.get(key) == null) {
            Log.e("AbstractType", "key is null");
        } else {
            ret = (String) block.get(key);
        }
        return ret;
    }

    /**
     * True only when bodyList exists and holds exactly one entry; an empty or longer list gives
     * false.
     */
    protected boolean hasSingleListItem(MsgEntity msg) {
        if (msg.cardDef.bodyList != null && msg.cardDef.bodyList.length == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Set by the adapter on each getView; subclasses call it when a card action occurs.
     */
    protected CardActionListener actionListener;

    /**
     * 卡片点击事件监听接口
     */
    public interface CardActionListener {

        void onAction(View view, MsgEntity msg);

    }

    /**
     * 设置列表内卡片的点击事件监听
     * @param listener CardActionListener
     */
    public void setActionListener(CardActionListener listener) {
        this.actionListener = listener;
    }
}
