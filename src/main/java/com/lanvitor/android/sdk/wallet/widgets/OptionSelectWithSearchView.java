/*
 * Builds a searchable, letter-indexed option list that a popup hosts as its PopupContent. items
 * holds the full option set. Typing a keyword builds a filtered list of clones and passes it to
 * the adapter through updateList, and clearing the field passes items back. Tapping a row hides
 * the soft keyboard and hands the item to the OnOptionSelectedListener. The side bar jumps to a
 * letter section, and onShow runs the empty callback while no items have been set.
 */
package com.lanvitor.android.sdk.wallet.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;

import com.lanvitor.android.sdk.wallet.R;
import com.lanvitor.android.sdk.wallet.adapter.ClassifiedListAdapter;
import com.lanvitor.android.sdk.wallet.api.model.ClassifiedItem;
import com.lanvitor.android.sdk.wallet.api.model.Option;
import com.lanvitor.android.sdk.wallet.helper.ClickUtils;
import com.lanvitor.android.sdk.wallet.helper.StringUtils;
import com.lanvitor.widgets.lettersidebar.IndexSideBar;
import com.lanvitor.widgets.niuxlistview.NiuXListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 带有搜索功能的选择界面视图
 */
public class OptionSelectWithSearchView implements PopupContent {
    private Context mContext;
    private NiuXListView listView;
    private ClassifiedListAdapter adapter;
    /** 快速定位字母 */
    private IndexSideBar sideBar;

    /** 关键字 */
    private EditText keywordEditText;
    /**
     * 无通过选项需要展示
     */
    private View emptyView;
    private View view;
    private View headerView;
    /**
     * 待选 选项 数据
     */
    protected final List<ClassifiedItem> items = new ArrayList<>();
    private OnOptionSelectedListener listener;
    /**
     * Remembers the caller's side bar choice, so that clearing the search does not bring back a
     * bar that was turned off.
     */
    private boolean showSideBar = true;

    private Runnable emptyCallback;

    public OptionSelectWithSearchView(Context context) {
        this.mContext = context;
        initView();
    }

    private void initView() {
        view = LayoutInflater.from(mContext).inflate(R.layout.walletsdk_view_option_select_with_search, null);
        emptyView = view.findViewById(R.id.empty);

        sideBar = (IndexSideBar) view.findViewById(R.id.sidebar);
        listView = (NiuXListView) view.findViewById(android.R.id.list);
        headerView = LayoutInflater.from(mContext).inflate(R.layout.walletsdk_view_option_select_with_search_header, null);
        listView.addHeaderView(headerView);
        listView.setShowRefreshTime(false);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        adapter = new ClassifiedListAdapter<ClassifiedItem>(mContext, items) {
            // 数据本身已是分类项，直接使用
            @Override
            protected List<ClassifiedItem<ClassifiedItem>> toClassifiedItems(List list) {
                return list;
            }

            @Override
            protected void onItemSelected(View v, ClassifiedItem item) {
                // The tapped ClassifiedItem is handed on where an Option is expected, and the
                // keyboard is hidden before the listener runs.
                super.onItemSelected(v, item);
                hideKeyBoard();
                if (listener != null) {
                    listener.onOptionSelected(item);
                }
            }
        };
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a finger-driven drag hides the keyboard, and flings and the idle state are
                // ignored.
                if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    hideKeyBoard();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        sideBar.setOnSelectIndexItemListener(new IndexSideBar.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(String index) {
                // 根据索引项内容具体定位到列表项
                int selectedPos = adapter.getPositionForSection(index.charAt(0));
                // getPositionForSection returns -1 when no row starts with that letter. For
                // example, with one header and 'C' at adapter position 4, the list scrolls to
                // position 5.
                if (selectedPos != -1) {
                    // 这里加上头部的View数数量
                    listView.setSelection(selectedPos + listView.getHeaderViewsCount());
                } else if ("#".equals(index)) {
                    listView.setSelection(listView.getHeaderViewsCount());
                }
            }
        });
        /**
         * 搜索按钮处理
         */
        view.findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Filtering happens as the text changes, so the search button only closes the
                // keyboard.
                hideKeyBoard();
            }
        });

        keywordEditText = (EditText) view.findViewById(R.id.et_keyword);
        ClickUtils.connectEditTextAndClearButton(keywordEditText, view.findViewById(R.id.iv_clear));
        keywordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field restores the full list, and it restores the side bar only if
                // setSideBarVisible has not turned the bar off.
                if (0 == editable.length()) {
                    if (showSideBar) {
                        sideBar.setVisibility(View.VISIBLE);
                    }
                    updateList(items);
                } else {
                    sideBar.setVisibility(View.GONE);
                    List<ClassifiedItem> filterItems = new ArrayList<ClassifiedItem>();
                    // Matching is a case-insensitive substring test on each item's keyword, and
                    // items with a blank keyword never match.
                    String keyword = editable.toString().toLowerCase();
                    Set<String> labels = new HashSet<String>();
                    for (ClassifiedItem item : items) {
                        if (StringUtils.isBlank(item.getKeyword())) {
                            continue;
                        }
                        // Only the first matching item for each label is kept. A label is recorded
                        // only on a match, so an earlier item with the same label that did not
                        // match does not block a later one.
                        if (labels.contains(item.getLabel())) {
                            continue;
                        }
                        if (item.getKeyword().toLowerCase().contains(keyword)) {
                            labels.add(item.getLabel());
                            // The match is cloned so that the catalog set below goes onto the copy
                            // and not onto the entry in items.
                            ClassifiedItem classifiedItem = (ClassifiedItem) item.clone();
                            filterItems.add(classifiedItem);
                        }
                    }
                    int count = filterItems.size();
                    for (ClassifiedItem filterItem : filterItems) {
                        // Every result gets the same catalog text carrying the total, so the
                        // results appear as one group, and for three matches it reads 共找到3个.
                        filterItem.setCatalog(String.format("共找到%d个", count));
                    }
                    updateList(filterItems);
                }
            }
        });
    }

    public void updateList(List<ClassifiedItem> items) {
        adapter.updateItems(items);
        // The empty view appears only when a search finds nothing in a non-empty master list, and
        // with no items at all it stays hidden.
        if (items.isEmpty() && !this.items.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    public void setItems(List<ClassifiedItem> items) {
        this.items.clear();
        this.items.addAll(items);
        this.adapter.updateItems(this.items);
    }

    /**
     * Left empty because a selection is reported through the listener as soon as a row is tapped.
     */
    @Override
    public void onConfirm() {
    }

    @Override
    public View getView() {
        return view;
    }


    @Override
    public void onShow() {
        if (this.items.isEmpty() && null != emptyCallback) {
            this.emptyCallback.run();
        }
    }

    private void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The token is null while the field is not attached to a window, and then there is nothing
        // to hide.
        if (null != keywordEditText.getWindowToken()) {
            imm.hideSoftInputFromWindow(keywordEditText.getWindowToken(), 0);
        }
    }

    public void setEmptyCallback(Runnable emptyCallback) {
        this.emptyCallback = emptyCallback;
    }

    public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }

    public void setSideBarVisible(boolean visible) {
        this.showSideBar = visible;
        if (visible) {
            sideBar.setVisibility(View.VISIBLE);
        } else {
            sideBar.setVisibility(View.GONE);
        }
    }

    public void removeHeader() {
        // getHeaderViewsCount drops after this, so the side bar's position offsets follow without
        // further change.
        listView.removeHeaderView(headerView);
    }

    @Override
    public void onHide() {
        // FullScreenSelectPopupWindow calls this from dismiss, so the keyboard closes together
        // with the popup.
        this.hideKeyBoard();
    }

    public interface OnOptionSelectedListener {
        void onOptionSelected(Option option);
    }
}
