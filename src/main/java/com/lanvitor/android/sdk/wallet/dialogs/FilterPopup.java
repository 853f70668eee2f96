/*
 * A full-screen drop-down popup that lets the user pick one of a fixed set of bill filter options.
 * The constructor inflates an outer window layout, places the filter view inside its container,
 * and then initView binds each option TextView to an Option in order. A click on an option marks
 * it selected, clears the others, closes the popup and passes the Option to the select listener. A
 * click on the outer area only closes the popup. Every close made by these handlers goes through
 * dismissPopup, which also notifies the dismiss listener.
 */
package com.lanvitor.android.sdk.wallet.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.WalletResources;
import com.lanvitor.android.sdk.wallet.api.model.Option;
import com.lanvitor.android.sdk.wallet.helper.ClickUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The popup keeps two lists in step by index: optionViews holds the TextViews and options holds
 * the Option bound to each of them.
 */
public class FilterPopup extends PopupWindow implements View.OnClickListener {

    private Context mContext;
    private ViewGroup container;
    private View filterView;
    private Option[] options;
    List<TextView> optionViews;
    private OptionSelectListener selectListener;
    private DismissListener dismissListener;

    public FilterPopup(Context context) {
        super(context);
        mContext = context;
        // The popup fills the screen and is not focusable. Touches on the transparent area land on
        // window_layout, whose click listener closes the popup.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(mContext.getResources().getDrawable(WalletResources.color.bg_transparent));
        setFocusable(false);
        setTouchable(true);
        setOutsideTouchable(false);
        setAnimationStyle(WalletResources.style.DropDownAnimationForPopupWindow);

        View contentView = createContentView();
        setContentView(contentView);

        container = (ViewGroup) contentView.findViewById(WalletResources.id.container);

        contentView.findViewById(WalletResources.id.window_layout).setOnClickListener(this);

        filterView = LayoutInflater.from(mContext).inflate(WalletResources.layout.walletsdk_view_bill_filter, null);
        container.addView(filterView);

        initView();
    }

    private void initView() {
        LinearLayout llAbove = (LinearLayout) filterView.findViewById(WalletResources.id.ll_above);
        LinearLayout llBelow = (LinearLayout) filterView.findViewById(WalletResources.id.ll_below);
        // Views are gathered from the upper row first and then from the lower row, so that order
        // decides which Option each view gets.
        List<TextView> list = collectTextViews(llAbove);
        list.addAll(collectTextViews(llBelow));
        optionViews = list;
        List<Option> optionList = new ArrayList<>();
        optionList.add(new Option("全部", "0"));
        optionList.add(new Option("成功", "1"));
        optionList.add(new Option("处理中", "2"));
        optionList.add(new Option("充值", "3"));
        optionList.add(new Option("支付", "4"));
        optionList.add(new Option("收款", "5"));
        optionList.add(new Option("转出", "6"));
        optionList.add(new Option("退款", "7"));
        optionList.add(new Option("佣金", "8"));
        // options has nine entries with codes "0" to "8". The loop below indexes it by view
        // position, so the two rows together must hold no more than nine TextViews, or indexing
        // throws.
        options = optionList.toArray(new Option[optionList.size()]);
        for (int i = 0; i < optionViews.size(); i++) {
            optionViews.get(i).setText(options[i].getLabel());
            // The Option is kept as the view's tag so that onClick can hand it to the listener
            // straight from the clicked view.
            optionViews.get(i).setTag(options[i]);
            optionViews.get(i).setOnClickListener(this);
        }
    }

    protected View createContentView() {
        return LayoutInflater.from(mContext).inflate(WalletResources.layout.walletsdk_view_simple_text_select_dropdown_window, null);
    }

    /**
     * This only marks one view as selected and leaves the others unchanged. An index at or past
     * the view count is ignored.
     */
    public void setSelectedIndex(int selectedIndex) {
        if (selectedIndex < optionViews.size()) {
            optionViews.get(selectedIndex).setSelected(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Repeated fast clicks are dropped, so one tap cannot close the popup and notify the
        // listener twice.
        if (ClickUtils.isFastDoubleClick(v)) {
            return;
        }
        int id = v.getId();
        if (v.getId() == WalletResources.id.window_layout) {
            dismissPopup();
        } else {
            // A single pass selects the view whose id matches and deselects all the others. For
            // example, a click on the third view leaves only that view selected.
            for (TextView textView : optionViews) {
                if (id == textView.getId()) {
                    textView.setSelected(true);
                    dismissPopup();
                    // The listener runs after the popup has started closing, and it receives the
                    // Option stored in the view's tag.
                    if (selectListener != null) {
                        selectListener.onOptionSelected((Option) textView.getTag());
                    }
                } else {
                    textView.setSelected(false);
                }
            }
        }
    }

    /**
     * The dismiss listener is called only through this method. A plain dismiss() call on the popup
     * does not notify it.
     */
    public void dismissPopup() {
        dismiss();
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    /**
     * Every child is cast to TextView, so a row containing any other kind of view throws
     * ClassCastException.
     */
    private List<TextView> collectTextViews(LinearLayout linearLayout) {
        List<TextView> list = new ArrayList<>();
        for (int j = 0; j < linearLayout.getChildCount(); j++) {
            list.add((TextView) linearLayout.getChildAt(j));
        }
        return list;
    }

    public void setOptionSelectListener(OptionSelectListener listener) {
        selectListener = listener;
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    public interface DismissListener{
        void onDismiss();
    }

    public interface OptionSelectListener {
        void onOptionSelected(Option option);
    }

}
