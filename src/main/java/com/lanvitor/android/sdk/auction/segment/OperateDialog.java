/*
 * A bottom-anchored, full-width sheet of five auction actions (next auction, edit, retail, copy,
 * delete). Only the actions listed in an AuctionStateVO get click handling and an enabled icon and
 * label. setState stores the state, and show applies it after the dialog has built its views in
 * onCreate. Clicks are forwarded to the OperateListener, and delete first goes through a
 * confirmation dialog.
 */
package com.lanvitor.android.sdk.auction.segment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lanvitor.android.sdk.auction.AuctionResources;
import com.lanvitor.android.sdk.auction.data.vo.AuctionStateVO;
import com.lanvitor.android.sdk.auction.util.LogUtil;

/**
 * 操作弹框
 */

public class OperateDialog extends Dialog implements View.OnClickListener {

    /**
     * Callbacks, one per action row; every call is skipped when no listener was given.
     */
    public interface OperateListener {
        void onNextAuction();

        void onEdit();

        void onRetail();

        void onCopy();

        void onDelete();
    }

    /**
     * Set by setState and read only in updateOperations, so it may be null until then.
     */
    private AuctionStateVO state;
    private Context mContext;
    private OperateListener listener;

    private View nextAuctionRow;
    private View editRow;
    private View retailRow;
    private View copyRow;
    private View deleteRow;
    private View nextAuctionIcon;
    private View editIcon;
    private View retailIcon;
    private View copyIcon;
    private View deleteIcon;
    private View nextAuctionLabel;
    private View editLabel;
    private View retailLabel;
    private View copyLabel;
    private View deleteLabel;

    public OperateDialog(Context context, OperateListener listener) {
        super(context, AuctionResources.StyleIds.Theme_Light_Dialog);
        this.mContext = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The no-title feature has to be requested before setContentView, because the window
        // rejects feature requests once content has been added.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(AuctionResources.Layout.dialog_push_operate);
        // Zero decor padding with MATCH_PARENT width lets the content reach both screen edges.
        // Gravity BOTTOM with WRAP_CONTENT height makes the dialog a sheet at the bottom.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.windowAnimations = AuctionResources.StyleIds.dialogStyle;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.BOTTOM;
        window.setAttributes(attributes);
        initView();
    }

    private void initView() {
        nextAuctionRow = findViewById(AuctionResources.Id.rl_second);
        editRow = findViewById(AuctionResources.Id.rl_edit);
        retailRow = findViewById(AuctionResources.Id.rl_retail);
        copyRow = findViewById(AuctionResources.Id.rl_copy);
        deleteRow = findViewById(AuctionResources.Id.rl_delete);
        nextAuctionIcon = findViewById(AuctionResources.Id.iv_second);
        editIcon = findViewById(AuctionResources.Id.iv_edit);
        retailIcon = findViewById(AuctionResources.Id.iv_retail);
        copyIcon = findViewById(AuctionResources.Id.iv_copy);
        deleteIcon = findViewById(AuctionResources.Id.iv_delete);
        nextAuctionLabel = findViewById(AuctionResources.Id.tv_second);
        editLabel = findViewById(AuctionResources.Id.tv_edit);
        retailLabel = findViewById(AuctionResources.Id.tv_retail);
        copyLabel = findViewById(AuctionResources.Id.tv_copy);
        deleteLabel = findViewById(AuctionResources.Id.tv_delete);
    }

    /**
     * Before the first show the row views do not exist yet, so the state is only stored and show
     * applies it. While the dialog is showing, the state is applied immediately.
     */
    public void setState(AuctionStateVO vo) {
        this.state = vo;
        if (isShowing()) {
            updateOperations();
        }
    }

    private void updateOperations() {
        // Each known operation string makes this dialog the row's click listener and enables the
        // row's icon and label. Unknown strings are ignored. Rows whose operation is missing are
        // not touched here, so they keep the state the layout gives them.
        if (state != null) {
            for (String operation : state.operation) {
                if ("to_next_auction".equals(operation)) {
                    nextAuctionRow.setOnClickListener(this);
                    nextAuctionIcon.setEnabled(true);
                    nextAuctionLabel.setEnabled(true);
                } else if ("edit".equals(operation)) {
                    editRow.setOnClickListener(this);
                    editIcon.setEnabled(true);
                    editLabel.setEnabled(true);
                } else if ("to_retail".equals(operation)) {
                    retailRow.setOnClickListener(this);
                    retailIcon.setEnabled(true);
                    retailLabel.setEnabled(true);
                } else if ("duplicate".equals(operation)) {
                    copyRow.setOnClickListener(this);
                    copyIcon.setEnabled(true);
                    copyLabel.setEnabled(true);
                } else if ("delete".equals(operation)) {
                    deleteRow.setOnClickListener(this);
                    deleteIcon.setEnabled(true);
                    deleteLabel.setEnabled(true);
                }
            }
        }
    }

    @Override
    public void show() {
        // On first use super.show runs onCreate, which finds the views, so updateOperations must
        // come after it.
        super.show();
        updateOperations();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks are told apart by view id, and only rows enabled in updateOperations have this
        // listener.
        if (id == AuctionResources.Id.rl_second) {
            LogUtil.d("click next auction");
            if (listener != null) {
                listener.onNextAuction();
            }
        } else if (id == AuctionResources.Id.rl_edit) {
            LogUtil.d("click edit");
            if (listener != null) {
                listener.onEdit();
            }
        } else if (id == AuctionResources.Id.rl_retail) {
            LogUtil.d("click retail");
            if (listener != null) {
                listener.onRetail();
            }
        } else if (id == AuctionResources.Id.rl_copy) {
            LogUtil.d("click copy");
            if (listener != null) {
                listener.onCopy();
            }
        } else if (id == AuctionResources.Id.rl_delete) {
            LogUtil.d("click delete");
            // Delete is the only action that asks for confirmation before reaching the listener.
            delete();
        }
    }

    private void delete() {
        // The positive button dismisses the confirmation and then calls onDelete; the negative
        // button only dismisses it.
        new com.lanvitor.widgets.dialog.CommonDialog.Builder(mContext)
                .setMessage("确定删除该车辆的所有信息吗?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onDelete();
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }
}
