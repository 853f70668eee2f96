/*
 * Owns one bottom sheet, built on first use, that has a lower row of "more" menu items and an
 * upper row of share items. showMenu and showShare store their lists in fields and call
 * buildAndShow, which reloads both adapters from those fields and shows the sheet. A menu tap
 * either reloads the page (id 32767) or sends moreActionBridge with the item id. A share tap goes
 * to the listener carried by the last ShareAdapterItem.
 */
package com.lanvitor.android.webview.sheet;

import android.view.View;
import android.widget.ImageView;

import com.lanvitor.android.webview.TowerFragment;
import com.lanvitor.android.webview.TowerResources;
import com.lanvitor.android.webview.bean.MenuItem;
import com.lanvitor.android.webview.bean.ShareAdapterItem;
import com.lanvitor.android.webview.helper.BridgeUtils;
import com.lanvitor.android.webview.sheet.view.BottomSheet;
import com.lanvitor.android.webview.sheet.view.ItemActionListener;
import com.lanvitor.android.webview.sheet.view.ItemClickListener;
import com.lanvitor.android.webview.sheet.view.MoreItemAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareResultReceiver {

    private TowerFragment fragment;

    private BottomSheet dialog;
    private MoreItemAdapter moreAdapter;
    private MoreItemAdapter shareAdapter;

    /**
     * Kept across calls, so showShare reuses the list from the last showMenu and builds defaults
     * only when it is null or empty.
     */
    private List<MenuItem> menuItems;
    private ImageLoader2 imageLoader;

    private List<MenuItem> shareItems;
    private ShareAdapterItem shareInfo;

    public ShareResultReceiver(TowerFragment fragment) {
        this.fragment = fragment;
    }

    public void showMenu(List<MenuItem> menuItems, ImageLoader2 imageLoader) {
        this.menuItems = menuItems;
        this.imageLoader = imageLoader;
        buildAndShow();
    }

    public void showShare(ShareAdapterItem info) {
        if (info.getShareItemList() != null) {
            // A null share list keeps the previously stored shareItems.
            this.shareItems = info.getShareItemList();
        }
        if (menuItems == null || menuItems.size() <= 0) {
            // May stay null when the config disables the more menu; the lower row then keeps
            // whatever data it last had.
            menuItems = defaultMenuItems();
        }
        this.shareInfo = info;
        buildAndShow();
    }

    private void buildAndShow() {
        // The sheet, both adapters and their click listeners are created only once; later calls
        // reuse them and only refresh the data.
        if (dialog == null) {
            moreAdapter = new MoreItemAdapter(fragment.getContext());
            shareAdapter = new MoreItemAdapter(fragment.getContext());
            dialog = new BottomSheet.Builder(fragment.getContext())
                    .setDownAdapter(moreAdapter)
                    .setUpAdapter(shareAdapter)
                    .build();

            moreAdapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    int id = moreAdapter.getMenuItemId(position);
                    onMoreItemSelected(id);
                    dialog.dismiss();
                }
            });
            shareAdapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (shareInfo != null) {
                        ItemActionListener listener = shareInfo.getListener();
                        if (listener != null) {
                            // position indexes shareItems, the list setDatas last loaded into
                            // shareAdapter.
                            listener.onActionSelected(shareItems.get(position), position);
                            dialog.dismiss();
                        }
                    }
                }
            });
        }
        if (imageLoader != null) {
            moreAdapter.setImageLoader(imageLoader);
        }
        if (menuItems != null) {
            moreAdapter.setDatas(menuItems);
        }
        // Without share items, the upper row keeps its previous data, which is empty the first
        // time.
        if (shareItems != null) {
            shareAdapter.setDatas(shareItems);
        }
        dialog.show();
    }

    private void onMoreItemSelected(int id) {
        // 32767 is the refresh item's id, set both here in defaultMenuItems and in NavBarBridge;
        // it reloads through loadUrlWhenReady.
        if (id == 32767) {
            fragment.loadUrlWhenReady();
        } else {
            Map<Object, Object> map = new HashMap<>();
            // Any other id is sent to the page as {"id": id}.
            map.put("id", id);
            fragment.getJockey().send("moreActionBridge", fragment.createWebView(fragment.getContext()), map);
        }
        BridgeUtils.ResponseBuilder.log("Click MoreItem: moreActionBridge  id:" + id);
    }

    private List<MenuItem> defaultMenuItems() {
        List<MenuItem> items = null;
        if (fragment.getConfig() != null && fragment.getConfig().isShowMoreMenu()) {
            items = new ArrayList<>();
            MenuItem refreshItem = new MenuItem(32767, "刷新", TowerResources.DrawableIds.tower_ic_refresh);
            items.add(refreshItem);
        }
        return items;
    }

    public interface ImageLoader2 {
        void loadImage(ImageView view, String url);
    }
}
