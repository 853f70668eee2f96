/*
 * Shows a paged list of system messages for the host's current user, optionally filtered by
 * message type through a popup opened from the top bar. onCreate reads the launch extras, builds
 * the list and its adapter over the messages list, fetches the filter types and the first page,
 * and marks the launch type read. Refresh reloads the first page for currentType, while load-more
 * continues from lastMessageId, the id of the last loaded message; both end in finishLoad, which
 * sets load-more, the footer and the empty view. Every server call needs SysMsgManager.init to
 * have run first.
 */
package com.lanvitor.sysmsglib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.android.utils.ToastUtils;
import com.lanvitor.sysmsglib.adapter.MsgListAdapter;
import com.lanvitor.sysmsglib.entity.MsgEntity;
import com.lanvitor.sysmsglib.entity.MsgWrapperEntity;
import com.lanvitor.sysmsglib.entity.TypeEntity;
import com.lanvitor.sysmsglib.entity.TypeWrapperEntity;
import com.lanvitor.sysmsglib.network.RetrofitClient;
import com.lanvitor.sysmsglib.ui.FilterPopupWindow;
import com.lanvitor.sysmsglib.ui.TopBarView;
import com.lanvitor.widgets.niuxlistview.NiuXListView;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.ext.BizFailureException;
import retrofit2.ext.bean.StdResponse;

/**
 * 消息列表页
 */
public class MsgListActivity extends Activity implements NiuXListView.NiuXListViewListener {

    NiuXListView listView;
    FilterPopupWindow filterPopup;
    TopBarView topBar;

    private final int filterColumns = 3;
    MsgListAdapter adapter;
    /**
     * Footer shown when no further page is expected; toggleFooter adds and removes it.
     */
    private View footerView;

    /**
     * Type sent with every page request; it starts as the key_type extra and changes when a filter
     * tag is picked.
     */
    private String currentType = "";
    /**
     * Type used to fetch the filter types and to mark messages read; it is set only from the
     * launch extras.
     */
    private String initialType = "";
    /**
     * Paging cursor for load-more: the messageId of the last item in messages, or null when the
     * list is empty.
     */
    private Long lastMessageId;
    /**
     * Sent as the page size and compared with each result's size to decide whether more pages
     * exist; 20 unless key_page_size says otherwise.
     */
    private int pageSize;
    private boolean showFilter = false;
    private String title = "";

    /**
     * Backs the adapter created in initView; the network callbacks change it and then call
     * finishLoad to update the view.
     */
    List<MsgEntity> messages = new ArrayList<>();
    /**
     * Filled by loadTypes and handed to the filter popup when that popup is first built.
     */
    List<FilterPopupWindow.FilterTag> typeItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layout.msgsdk_activity_list);

        // Extras are read first because initView uses showFilter and title, and the calls below
        // use initialType and pageSize.
        readIntentExtras();

        initView();

        loadTypes();

        // Called only after initView has set the adapter and registered this activity as the
        // list's listener.
        listView.autoRefresh();

        markMessagesRead();
    }

    // 读取启动页时传递的参数
    private void readIntentExtras() {
        Intent intent = getIntent();
        currentType = intent.getStringExtra("key_type");
        // Both branches leave initialType equal to the key_type extra, which is null when the
        // extra is absent.
        if (intent.getStringExtra("key_type") == null) {
            initialType = currentType;
        } else {
            initialType = intent.getStringExtra("key_type");
        }
        pageSize = intent.getIntExtra("key_page_size", 20);
        showFilter = intent.getBooleanExtra("key_show_filter", false);
        title = intent.getStringExtra("key_title");
    }

    // 初始化页面元素，设置listview的各种监听器，加载适配器
    private void initView() {
        footerView = View.inflate(this, AppResources.Layout.msgsdk_footer, null);

        topBar = (TopBarView)findViewById(AppResources.IdRes.topBarView);
        topBar.setOnTopBarButtonClickListener(new TopBarListener());
        // The filter button appears only when the launcher passed key_show_filter as true.
        if (showFilter) {
            topBar.setRightButtonVisibility(View.VISIBLE);
        } else {
            topBar.setRightButtonVisibility(View.GONE);
        }

        listView = (NiuXListView)findViewById(AppResources.IdRes.listview);

        // Load-more stays off until the first page shows whether more data exists.
        listView.setPullLoadEnable(false);
        listView.initLoadState();

        adapter = new MsgListAdapter(this, messages);
        listView.setAdapter(adapter);

        listView.setNiuXListViewListener(this);

        listView.configEmptyView(AppResources.Drawable.msgsdk_ic_empty, null, "暂无消息", 2, null, null);

        // 默认添加footer view
        listView.addFooterView(footerView);

        // Without a key_title extra the top bar title is left as it is.
        if (title != null) {
            topBar.setTitleText(title);
        }
    }

    // 加载过滤类型数据
    private void loadTypes() {
        // Requires SysMsgManager.init to have run, or getHostCallback() returns null and this
        // call throws.
        String user_id = SysMsgManager.getHostCallback().getUserId();

        // Fetches the types for initialType; each returned entry becomes a filter tag with the
        // type name as label and its code as value.
        RetrofitClient.getSysMsgService().typeList(user_id,
                Sdk.getConfig().getAppKey(),
                initialType,
                null,
                true,
                true
        ).enqueue(new Callback<StdResponse<TypeWrapperEntity>>() {
            @Override
            public void onResponse(Call<StdResponse<TypeWrapperEntity>> call, Response<StdResponse<TypeWrapperEntity>> response) {
                // An HTTP error carries no body; the filter then keeps the types it has.
                if (response.body() == null) {
                    return;
                }
                TypeEntity[] typeEntities = response.body().getData().list;
                // A null or empty list adds no tags. loadTypes runs once from onCreate, so
                // appending without clearing adds each type once.
                if (typeEntities != null && typeEntities.length > 0) {
                    for (TypeEntity entity: typeEntities) {
                        FilterPopupWindow.FilterTag item = new FilterPopupWindow.FilterTag();
                        item.label = entity.name;
                        item.value = entity.code;
                        typeItems.add(item);
                    }
                }
            }

            // A failed fetch leaves typeItems empty, so the popup has no tags.
            @Override
            public void onFailure(Call<StdResponse<TypeWrapperEntity>> call, Throwable t) {
                // do nothing
            }
        });
    }

    // 将该类型的消息标记为已读
    private void markMessagesRead() {

        // Marks the launch type's messages read once at startup; a successful response needs no
        // handling.
        RetrofitClient.getSysMsgService().markMessage(
                SysMsgManager.getHostCallback().getUserId(),
                null,
                Sdk.getConfig().getAppKey(),
                initialType,
                true,
                null
        ).enqueue(new Callback<StdResponse<Void>>() {
            @Override
            public void onResponse(Call<StdResponse<Void>> call, Response<StdResponse<Void>> response) {

            }

            @Override
            public void onFailure(Call<StdResponse<Void>> call, Throwable t) {
                // Business failures carry the server response, whose message is logged; other
                // errors print their stack trace.
                if (t instanceof BizFailureException) {
                    StdResponse response = ((BizFailureException)t).getBizDataCast();
                    if (response != null) {
                        Log.e("MsgListActivity", response.getMsg());
                    }
                } else {
                    t.printStackTrace();
                }
            }
        });
    }

    // 创建分类过滤弹窗
    private void createFilterPopup() {
        // Built on the first filter click, from whatever tags loadTypes has added by then.
        filterPopup = new FilterPopupWindow(this, typeItems, filterColumns);
        filterPopup.setSelectListener(new FilterPopupWindow.OnTagSelectedListener() {
            @Override
            public void onTagSelected(String label, String value) {
                // The chosen value becomes the type for all later page requests, and onRefresh
                // reloads page one for it; initialType keeps its launch value.
                currentType = value;
                filterPopup.dismiss();
                onRefresh();
            }
        });
    }

    @Override
    public void onRefresh() {
        String user_id = SysMsgManager.getHostCallback().getUserId();

        // No cursor is sent, so this fetches the first page of currentType.
        RetrofitClient.getSysMsgService().msgList(user_id,
                Sdk.getConfig().getAppKey(),
                currentType,
                null,
                pageSize,
                true)
                .enqueue(new Callback<StdResponse<MsgWrapperEntity>>() {
                    @Override
                    public void onResponse(Call<StdResponse<MsgWrapperEntity>> call, Response<StdResponse<MsgWrapperEntity>> response) {
                        StdResponse<MsgWrapperEntity> body = response.body();
                        // Without a body the old messages stay, load-more is turned off and a
                        // network toast is shown.
                        if (body == null) {
                            finishLoad(false);
                            ToastUtils.show("网络异常");
                            return;
                        }
                        MsgWrapperEntity msgEntity = body.getData();

                        // 更新数据集
                        messages.clear();

                        // The list was cleared just above, so a null list leaves the view empty.
                        // Example with pageSize 20: 20 items enable load-more, while 7 items
                        // disable it and show the footer.
                        if (msgEntity.list != null) {
                            for (int i = 0; i < msgEntity.list.size(); i++) {
                                messages.add(msgEntity.list.get(i));
                            }
                            finishLoad(msgEntity.list.size() >= pageSize);
                        } else {
                            finishLoad(false);
                        }

                        // The cursor is recomputed from the new page so the next load-more
                        // continues after it.
                        updateLastMessageId();
                    }

                    @Override
                    public void onFailure(Call<StdResponse<MsgWrapperEntity>> call, Throwable t) {
                        // A failure keeps the current messages; only an unknown host shows the
                        // network toast.
                        finishLoad(false);

                        // 网络异常提示
                        if (t instanceof UnknownHostException) {
                            ToastUtils.show("网络异常");
                        }
                    }
                });
    }

    @Override
    public void onLoadMore() {
        String user_id = SysMsgManager.getHostCallback().getUserId();

        // Sends lastMessageId as the cursor for currentType; results are appended rather than
        // replacing the list.
        RetrofitClient.getSysMsgService().msgList(user_id,
                Sdk.getConfig().getAppKey(),
                currentType,
                lastMessageId,
                pageSize,
                true)
                .enqueue(new Callback<StdResponse<MsgWrapperEntity>>() {
                    @Override
                    public void onResponse(Call<StdResponse<MsgWrapperEntity>> call, Response<StdResponse<MsgWrapperEntity>> response) {
                        // An HTTP error carries no body: as on a failure, load-more stays enabled.
                        if (response.body() == null) {
                            finishLoad(true);
                            return;
                        }
                        // Unlike refresh, nothing is cleared here: new items go after the ones
                        // already shown.
                        MsgWrapperEntity msgEntity = response.body().getData();

                        // 更新数据集
                        if (msgEntity.list != null) {
                            for (int i = 0; i < msgEntity.list.size(); i++) {
                                messages.add(msgEntity.list.get(i));
                            }
                            finishLoad(msgEntity.list.size() >= pageSize);
                        } else {
                            finishLoad(false);
                        }

                        // 加载完messages以后，重新设置lastMessageId
                        if (messages == null || messages.size() == 0) {
                            lastMessageId = null;
                        } else {
                            lastMessageId = messages.get(messages.size() - 1).messageId;
                        }
                    }

                    @Override
                    public void onFailure(Call<StdResponse<MsgWrapperEntity>> call, Throwable t) {
                        // A failed load keeps load-more enabled so the user can pull again, and
                        // the cursor is recomputed from the unchanged list.
                        finishLoad(true);

                        updateLastMessageId();
                    }
                });
    }

    private void finishLoad(boolean moreDataAvailable) {
        // 刷新/加载完成后执行
        listView.stopRefresh();
        // Both indicators are stopped because this one routine ends refreshes and load-mores
        // alike.
        listView.stopLoadMore();
        listView.setPullLoadEnable(moreDataAvailable);
        // The footer is the reverse of load-more: it shows only when no further page is expected.
        toggleFooter(!moreDataAvailable);

        // messages is the list handed to the adapter in initView, so callers change it and rely on
        // this call to redraw.
        adapter.notifyDataSetChanged();

        // An empty list after any load shows the empty view configured in initView.
        if (messages.size() == 0) {
            listView.showEmptyView();
        } else {
            listView.hideEmptyView();
        }
    }

    private void updateLastMessageId() {
        if (messages == null || messages.size() == 0) {
            lastMessageId = null;
        } else {
            lastMessageId = messages.get(messages.size() - 1).messageId;
        }
    }

    // 是否显示"没有更多了"
    private void toggleFooter(boolean show) {
        if (show) {
            if (listView.getFooterViewsCount() == 1) {
                listView.addFooterView(footerView);
            }
        } else {
            listView.removeFooterView(footerView);
        }
    }

    /**
     * Cancel closes the page; the right button, visible only with key_show_filter, builds the
     * filter popup on first use and drops it below the top bar.
     */
    class TopBarListener implements TopBarView.OnTopBarButtonClickListener {

        @Override
        public void onCancelClick() {
            finish();
        }

        @Override
        public void onRightActionClick() {
            if (filterPopup == null) {
                createFilterPopup();
            }
            filterPopup.showAsDropDown(topBar);
        }
    }
}
