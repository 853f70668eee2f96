/*
 * A ListView that grows a pull-down header to trigger onRefresh, and a footer that triggers
 * onLoadMore when the last row comes into view or is tapped. The header is an inner view whose
 * layout height is set directly: 0 hides it, headerHeight shows all of it. The refreshing and
 * loading flags keep the callbacks from overlapping or repeating until stopRefresh, stopLoadMore
 * or initLoadState clears them. The list is its own scroll listener and passes events on to the
 * caller's. The footer also carries the empty-data view set up by configEmptyView.
 */
package com.lanvitor.widgets.niuxlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvitor.cloud.yuntongpai.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、滑到底部加载更多的 ListView, 带空数据提示. 自身持有一个头部 (下拉刷新) 和一个尾部 (加载更多与空数据提示).
 */
public class NiuXListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * 下拉距离与头部露出高度之比
     */
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * Raw screen Y of the previous touch event; -1 when none is stored.
     */
    private float lastY = -1;
    /**
     * The caller's listener; the list itself stays registered with the superclass.
     */
    private OnScrollListener scrollListener;
    private NiuXListViewListener listener;

    private LinearLayout headerView;
    private View headerContainer;
    private View headerContent;
    private View headerProgress;
    private TextView headerHint;
    private TextView headerTime;
    /**
     * Full header height; releasing past it starts a refresh.
     */
    private int headerHeight;
    private boolean pullRefreshEnable = true;
    private boolean refreshing;
    private boolean showRefreshTime;

    private View footerContent;
    private View footerProgress;
    private TextView footerHint;
    private boolean pullLoadEnable = true;
    private boolean loading;

    private View emptyView;
    private ImageView emptyImage;
    private TextView emptyTitle;
    private TextView emptyMessage;
    private Button emptyButton;

    public NiuXListView(Context context) {
        this(context, null);
    }

    public NiuXListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public NiuXListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        // super is needed here because the override below only stores the caller's listener.
        super.setOnScrollListener(this);

        headerView = new LinearLayout(context);
        headerContainer = inflater.inflate(R.layout.niuxlistview_header, headerView, false);
        // Height 0 at the start, so the header is hidden until pulled.
        headerView.addView(headerContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        headerContent = headerContainer.findViewById(R.id.niuxlistview_header_content);
        headerProgress = headerContainer.findViewById(R.id.niuxlistview_header_progressbar);
        headerHint = (TextView) headerContainer.findViewById(R.id.niuxlistview_header_hint_textview);
        headerTime = (TextView) headerContainer.findViewById(R.id.niuxlistview_header_time);
        headerHeight = getResources().getDimensionPixelSize(R.dimen.niuxlistview_header_height);
        // Not selectable, and no data object.
        addHeaderView(headerView, null, false);

        // Inflated against the list for its layout params, then attached with addFooterView.
        View footerView = inflater.inflate(R.layout.niuxlistview_footer, this, false);
        footerContent = footerView.findViewById(R.id.niuxlistview_footer_content);
        footerProgress = footerView.findViewById(R.id.niuxlistview_footer_progressbar);
        footerHint = (TextView) footerView.findViewById(R.id.niuxlistview_footer_hint_textview);
        emptyView = footerView.findViewById(R.id.niuxlistview_empty);
        emptyImage = (ImageView) footerView.findViewById(R.id.niuxlistview_empty_image);
        emptyTitle = (TextView) footerView.findViewById(R.id.niuxlistview_empty_title);
        emptyMessage = (TextView) footerView.findViewById(R.id.niuxlistview_empty_message);
        emptyButton = (Button) footerView.findViewById(R.id.niuxlistview_empty_button);
        // A tap goes through the same guards as reaching the end by scrolling.
        footerContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footerView, null, false);
    }

    public void setNiuXListViewListener(NiuXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        // INVISIBLE hides the content while the flag blocks pulling.
        headerContent.setVisibility(enable ? VISIBLE : INVISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        footerContent.setVisibility(enable ? VISIBLE : GONE);
        if (!enable) {
            // A load in progress is dropped so a later enable does not start stuck.
            loading = false;
        }
    }

    public void setShowRefreshTime(boolean show) {
        showRefreshTime = show;
        // Shown only when there is text, which stopRefresh writes after a refresh with times
        // turned on.
        headerTime.setVisibility(show && headerTime.length() > 0 ? VISIBLE : GONE);
    }

    /**
     * 重置刷新和加载状态
     */
    public void initLoadState() {
        refreshing = false;
        loading = false;
        // Collapses the header without the time stamp that stopRefresh would write.
        setHeaderVisibleHeight(0);
        showFooterLoading(false);
    }

    /**
     * 露出头部并开始刷新
     */
    public void autoRefresh() {
        if (!pullRefreshEnable || refreshing) {
            return;
        }
        // The header opens fully before onRefresh runs.
        setHeaderVisibleHeight(headerHeight);
        startRefresh();
    }

    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            // Time is stamped only when a refresh was actually running; the header collapses
            // either way.
            if (showRefreshTime) {
                headerTime.setText(getContext().getString(R.string.niuxlistview_header_last_time,
                        new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date())));
                headerTime.setVisibility(VISIBLE);
            }
        }
        headerProgress.setVisibility(GONE);
        setHeaderVisibleHeight(0);
    }

    public void stopLoadMore() {
        loading = false;
        showFooterLoading(false);
    }

    /**
     * 设置空数据提示
     *
     * @param drawableRes 图片, 0 为无
     * @param title       标题, 可为空
     * @param message     提示文字, 可为空
     * @param maxLines    提示文字最多显示的行数
     * @param buttonText  按钮文字, 为空时不显示按钮
     * @param onClick     按钮点击
     */
    public void configEmptyView(int drawableRes, String title, String message, int maxLines, String buttonText,
                                OnClickListener onClick) {
        emptyImage.setImageResource(drawableRes);
        setTextOrHide(emptyTitle, title);
        setTextOrHide(emptyMessage, message);
        emptyMessage.setMaxLines(maxLines);
        setTextOrHide(emptyButton, buttonText);
        // Set even when the button is hidden by empty text.
        emptyButton.setOnClickListener(onClick);
    }

    public void showEmptyView() {
        // Lives in the footer, so it appears below any rows.
        emptyView.setVisibility(VISIBLE);
    }

    public void hideEmptyView() {
        emptyView.setVisibility(GONE);
    }

    public View getXHeaderView() {
        return headerView;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no stored point, the current one is used so the first change is 0.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: a 90 px move down grows the header by 90 / 1.8 = 50 px.
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                int visible = headerContainer.getLayoutParams().height;
                // Pulling starts only at the top of the list; once the header is partly open,
                // upward moves shrink it. Returning true keeps the list from scrolling meanwhile.
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0 && (visible > 0 || deltaY > 0)) {
                    setHeaderVisibleHeight((int) (visible + deltaY / OFFSET_RADIO));
                    // Hint switches to "ready" once the header is taller than headerHeight.
                    headerHint.setText(headerContainer.getLayoutParams().height > headerHeight
                            ? R.string.niuxlistview_header_hint_ready : R.string.niuxlistview_header_hint_normal);
                    return true;
                }
                break;
            // Up, cancel and any other action end the pull. Past full height the header snaps to
            // headerHeight and refreshes, otherwise it closes; during a refresh it is left as it
            // is.
            default:
                lastY = -1;
                if (!refreshing && getFirstVisiblePosition() == 0) {
                    if (pullRefreshEnable && headerContainer.getLayoutParams().height > headerHeight) {
                        setHeaderVisibleHeight(headerHeight);
                        startRefresh();
                    } else {
                        setHeaderVisibleHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 只有表头表尾时没有可加载的内容
        if (totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    private void startRefresh() {
        refreshing = true;
        headerHint.setText(R.string.niuxlistview_header_hint_loading);
        headerProgress.setVisibility(VISIBLE);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Never while refreshing, and never twice before stopLoadMore.
        if (!pullLoadEnable || loading || refreshing) {
            return;
        }
        loading = true;
        showFooterLoading(true);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private void showFooterLoading(boolean show) {
        footerProgress.setVisibility(show ? VISIBLE : GONE);
        footerHint.setText(show ? R.string.niuxlistview_footer_hint_loading : R.string.niuxlistview_footer_hint_normal);
    }

    private void setHeaderVisibleHeight(int height) {
        ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
        // Negative heights from pushing up are clamped to 0, and a closed header goes back to the
        // normal hint.
        params.height = Math.max(height, 0);
        headerContainer.setLayoutParams(params);
        if (params.height == 0) {
            headerHint.setText(R.string.niuxlistview_header_hint_normal);
        }
    }

    private static void setTextOrHide(TextView view, String text) {
        view.setText(text);
        // Null or empty text hides the view.
        view.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }

    public interface NiuXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
