/*
 * Lets the user pick a bank branch through three stacked popups: province, then city, then branch,
 * each listing options fetched for the given bank code. Picking a province reports it to the
 * listener and opens the city popup on the same anchor, and picking a city does the same for
 * branches. Picking a branch closes every popup and then reports it. Every popup shown is pushed
 * onto one static stack, so dismissAll can close the whole chain at once. The province load also
 * decides whether the bank is supported and shows a notice dialog in either case.
 */
package com.lanvitor.android.sdk.wallet.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.PopupWindow;

import com.lanvitor.android.sdk.wallet.WalletResources;
import com.lanvitor.android.sdk.wallet.api.AbstractRestClient;
import com.lanvitor.android.sdk.wallet.api.ApiResponse;
import com.lanvitor.android.sdk.wallet.api.BankRegionClient;
import com.lanvitor.android.sdk.wallet.api.model.ClassifiedItem;
import com.lanvitor.android.sdk.wallet.api.model.ListResult;
import com.lanvitor.android.sdk.wallet.api.model.Option;
import com.lanvitor.android.sdk.wallet.widgets.OptionListView;
import com.lanvitor.android.sdk.wallet.widgets.OptionPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class BankRegionPicker {
    /**
     * Shared by all pickers and emptied only by dismissAll; popups closed some other way stay on
     * it until then.
     */
    private static final Stack<PopupWindow> popupStack = new Stack<>();

    public interface RegionSelectListener {
        void onProvinceSelected(String code, String name);

        void onCitySelected(String code, String name);

        void onBranchSelected(String code, String name);
    }

    /**
     * Entry point of the chain; the listener may be null, in which case the popups still cascade
     * but nothing is reported.
     */
    public static void showProvinces(final View anchor, final RegionSelectListener listener,
                                     final String bankCode) {
        final Context context = anchor.getContext();
        final OptionPopupWindow popupWindow = new OptionPopupWindow(anchor);
        popupWindow.setTitle(WalletResources.string.select_province);
        final OptionListView contentView = new OptionListView(context);
        contentView.setMultiSelect(false);
        // The province and city lists are grouped; the branch list is not.
        contentView.enableGrouping();
        contentView.setOnOptionSelectedListener(new OptionListView.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(Option option) {
                if (listener != null) {
                    listener.onProvinceSelected(option.getValue(), option.getLabel());
                }
                // The next level is keyed by the selected option's value; for example, a province
                // value is passed as provinceCode to listCities.
                showCities(anchor, listener, bankCode, option.getValue());
            }
        });
        // The fetch is handed to the list view as a task rather than run here, so OptionListView
        // decides when it runs.
        contentView.setLoadTask(new Runnable() {
            @Override
            public void run() {
                BankRegionClient.getInstance(context).listProvinces(context, bankCode, new AbstractRestClient.ResponseCallback() {
                    @Override
                    public void onFailure(ApiResponse response, Throwable error) {
                        // A failure whose message contains 404 means the bank is not supported:
                        // showResult(true) closes the popups and shows the unsupported notice. Any
                        // other failure shows an error toast and closes all popups without a
                        // notice.
                        if (response != null && response.getMessage().contains("404")) {
                            showResult(true);
                        } else {
                            ErrorHandler.showApiErrorRes(response, error, WalletResources.string.load_failed);
                            dismissAll();
                        }
                    }

                    @Override
                    public void onSuccess(ApiResponse response) {
                        ListResult model = (ListResult)response.getModel();
                        List< Option> data = model.getList();
                        contentView.setItems(toClassifiedItems(data));
                        // An empty or missing list also counts as unsupported. A non-empty list
                        // keeps the popup open and shows the reminder that a wrong branch means
                        // the money will not arrive.
                        showResult(data == null || data.size() == 0);
                    }

                    // Closes the chain only when unsupported, but shows the notice in both cases.
                    private void showResult(boolean unsupported) {
                        if (unsupported) {
                            dismissAll();
                        }

                        showBankMessage(context,unsupported);
                    }
                });
            }
        });
        popupWindow.setListView(contentView);
        popupWindow.show();
        popupStack.push(popupWindow);
    }

    /**
     * The dialog can be closed only with its button, because back presses and outside touches are
     * both disabled.
     */
    public static void showBankMessage(Context context,boolean unsupported){
        AlertDialog messageBox = new AlertDialog.Builder(context)
                .setMessage(unsupported? "暂不支持该卡转出，请更换其他银行卡" : "若支行信息不正确，将不会到账哦！")
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create();
        messageBox.setCanceledOnTouchOutside(false);
        messageBox.show();
    }

    /**
     * Same shape as showProvinces, except that failures and empty lists neither close the chain
     * nor show the bank notice.
     */
    private static void showCities(final View anchor, final RegionSelectListener listener,
                                   final String bankCode, final String provinceCode) {
        final Context context = anchor.getContext();
        final OptionPopupWindow popupWindow = new OptionPopupWindow(anchor);
        popupWindow.setTitle(WalletResources.string.select_city);
        final OptionListView contentView = new OptionListView(context);
        contentView.setMultiSelect(false);
        contentView.enableGrouping();
        contentView.setOnOptionSelectedListener(new OptionListView.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(Option option) {
                if (listener != null) {
                    listener.onCitySelected(option.getValue(), option.getLabel());
                }
                showBranches(anchor, listener, bankCode, option.getValue());
            }
        });
        contentView.setLoadTask(new Runnable() {
            @Override
            public void run() {
                BankRegionClient.getInstance(context).listCities(context, bankCode, provinceCode,
                        new AbstractRestClient.ResponseCallback() {
                            @Override
                            public void onFailure(ApiResponse response, Throwable error) {
                                // City and branch load failures only show a toast; unlike the
                                // province level, their popups stay open.
                                ErrorHandler.showApiErrorRes(response, error, WalletResources.string.load_failed);
                            }

                            @Override
                            public void onSuccess(ApiResponse response) {
                                ListResult model = (ListResult)response.getModel();
                                List< Option> data = model.getList();
                                contentView.setItems(toClassifiedItems(data));
                            }
                        });
            }
        });
        popupWindow.setListView(contentView);
        popupWindow.show();
        popupStack.push(popupWindow);
    }

    @SuppressWarnings("unchecked")
    private static List<ClassifiedItem> toClassifiedItems(List< Option> options) {
        List<ClassifiedItem> items = new ArrayList<>();
        if (options == null) {
            return items;
        }
        for (Option option : options) {
            ClassifiedItem<Option> item = new ClassifiedItem<>();
            item.setObj(option);
            item.setLabel(option.getLabel());
            item.setValue(option.getValue());
            String pinyin = PinyinUtils.hanziToPinyinArrWithoutPhonetic(option.getLabel(), "");
            item.setKeyword(option.getLabel() + "|" + pinyin);
            items.add(item);
        }
        return items;
    }

    /**
     * The last level: a selection ends the chain instead of opening another popup.
     */
    private static void showBranches(final View anchor, final RegionSelectListener listener,
                                     final String bankCode, final String cityCode) {
        final Context context = anchor.getContext();
        final OptionPopupWindow popupWindow = new OptionPopupWindow(anchor);
        popupWindow.setTitle(WalletResources.string.select_branch);
        final OptionListView contentView = new OptionListView(context);
        contentView.setMultiSelect(false);
        contentView.setOnOptionSelectedListener(new OptionListView.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(Option option) {
                // Closes every popup before the listener runs, so no picker popup is still open
                // when the listener is called.
                dismissAll();
                if (listener != null) {
                    listener.onBranchSelected(option.getValue(), option.getLabel());
                }
            }
        });
        contentView.setLoadTask(new Runnable() {
            @Override
            public void run() {
                BankRegionClient.getInstance(context).listSubbranches(context, bankCode, cityCode,
                        new AbstractRestClient.ResponseCallback() {
                            @Override
                            public void onFailure(ApiResponse response, Throwable error) {
                                ErrorHandler.showApiErrorRes(response, error, WalletResources.string.load_failed);
                            }

                            @Override
                            public void onSuccess(ApiResponse response) {
                                ListResult model = (ListResult)response.getModel();
                                List< Option> data = model.getList();
                                contentView.setItems(toClassifiedItems(data));
                            }
                        });
            }
        });
        popupWindow.setListView(contentView);
        popupWindow.show();
        popupStack.push(popupWindow);
    }

    /**
     * Pops until the stack is empty, so it is always left empty; entries that are already closed
     * are popped without another dismiss call.
     */
    private static void dismissAll() {
        while (!popupStack.empty()) {
            PopupWindow popupWindow = popupStack.pop();
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }
}
