/*
 * Lists the cars of one live auction session, chosen by a sessionId intent extra, under the same
 * four drop-down filters used for real-time cars. initData parses the id, and initView builds the
 * filter bar and popups and requests the session summary. The brand, province and car requests all
 * carry that id. The summary sets the title, may add a notice header above the list, and builds
 * the share popup that the top-bar share button opens. Choosing a filter stores its value,
 * relabels the tab and refreshes; requestCars replaces or appends pages of 20 rows, and
 * currentPopup tracks the one open popup.
 */
package com.lanvitor.android.sdk.auction.ui.carsource;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvitor.android.sdk.auction.AuctionManager;
import com.lanvitor.android.sdk.auction.R;
import com.lanvitor.android.sdk.auction.data.FilterOptions;
import com.lanvitor.android.sdk.auction.data.Option;
import com.lanvitor.android.sdk.auction.data.config.UrlConfig;
import com.lanvitor.android.sdk.auction.data.vo.AuctionCarVO;
import com.lanvitor.android.sdk.auction.data.vo.ProvinceVO;
import com.lanvitor.android.sdk.auction.data.vo.SessionSummaryVO;
import com.lanvitor.android.sdk.auction.helper.subscriber.SimpleCallback;
import com.lanvitor.android.sdk.auction.segment.picker.BrandListView;
import com.lanvitor.android.sdk.auction.segment.picker.LocationListView;
import com.lanvitor.android.sdk.auction.segment.popupwindow.DropDownPopupWindow;
import com.lanvitor.android.sdk.auction.segment.popupwindow.SimpleTextSelectPopupWindow;
import com.lanvitor.android.sdk.auction.ui.AbstractListActivity;
import com.lanvitor.android.sdk.auction.util.CommonUtil;
import com.lanvitor.android.sdk.auction.util.EncryptUtils;
import com.lanvitor.android.sdk.auction.util.LogUtil;
import com.lanvitor.android.utils.ToastUtils;
import com.lanvitor.sharelibrary.SharePopupWindow;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述: 场次车源列表页
 *
 */

public class SessionListActivity extends AbstractListActivity implements View.OnClickListener {

    /**
     * The popup last opened from the filter bar, or null; opening another tab dismisses it first.
     */
    private PopupWindow currentPopup;
    private View filterView;
    /**
     * Parsed in initData and read by the brand, province, summary and car requests, so it must be
     * set before initView runs them.
     */
    private int sessionId;
    /**
     * Null until the summary request succeeds; the share button checks it to decide whether
     * sharing is possible.
     */
    private SessionSummaryVO summary;
    /**
     * Header inflated with no parent; it is added to the list only when the summary says the
     * notice is active.
     */
    private View noticeView;
    private TextView noticeText;

    /**
     * Built in shareSession after the summary arrives; the share button uses it only when summary
     * is non-null.
     */
    SharePopupWindow sharePopup;

    private LinearLayout brandLayout;
    private TextView brandText;
    /**
     * Filled by the session's brand request and handed to BrandListView.
     */
    private final List<Option> brandOptions = new ArrayList<>();
    private DropDownPopupWindow brandPopup;
    private BrandListView brandSelector;

    private LinearLayout ageLayout;
    private TextView ageText;
    private SimpleTextSelectPopupWindow agePopup;
    /**
     * Empty means no age filter; otherwise the value is sent as max_year.
     */
    private String selectedYear = "";

    private LinearLayout levelLayout;
    private TextView levelText;
    private SimpleTextSelectPopupWindow levelPopup;
    /**
     * Empty means no level filter; otherwise the value is sent as rank.
     */
    private String level = "";

    private LinearLayout locationLayout;
    private TextView locationText;
    private DropDownPopupWindow locationPopup;
    private String brand = "";
    /**
     * Empty values leave brand and location unfiltered; non-empty ones are sent as brand and
     * location[cities].
     */
    private String cityName = "";




    @Override
    protected void initData() {
        super.initData();
        try {
            // A missing extra comes back as null, and parseInt rejects both null and non-numeric
            // text with NumberFormatException, so the screen finishes in either case.
            sessionId = Integer.parseInt(getIntent().getStringExtra("sessionId"));
        } catch (NumberFormatException e) {
            LogUtil.e(e.getMessage());
            finish();
        }
    }

    @Override
    protected void initView() {
        super.initView();

        // With filterLayout as root, inflate attaches the layout and returns that root, so the
        // lookups below search inside it.
        filterView = LayoutInflater.from(this).inflate(R.layout.filter_session_car, filterLayout);
        brandLayout = (LinearLayout) filterView.findViewById(R.id.ll_seller_brand);
        ageLayout = (LinearLayout) filterView.findViewById(R.id.ll_filter_age);
        levelLayout = (LinearLayout) filterView.findViewById(R.id.ll_filter_level);
        locationLayout = (LinearLayout) filterView.findViewById(R.id.ll_location);
        brandText = (TextView) filterView.findViewById(R.id.tv_seller_brand);
        ageText = (TextView) filterView.findViewById(R.id.tv_filter_age);
        levelText = (TextView) filterView.findViewById(R.id.tv_filter_level);
        locationText = (TextView) filterView.findViewById(R.id.tv_location);
        // Passing a null parent keeps the header detached until loadSessionSummary adds it to the
        // adapter.
        noticeView = LayoutInflater.from(this).inflate(R.layout.header_session_notice_view, null);
        noticeText = (TextView) noticeView.findViewById(R.id.tv_notice);
        brandLayout.setOnClickListener(SessionListActivity.this);
        ageLayout.setOnClickListener(SessionListActivity.this);
        levelLayout.setOnClickListener(SessionListActivity.this);
        locationLayout.setOnClickListener(this);


        setupBrandFilter();
        setupYearFilter();
        setupLevelFilter();
        setupLocationFilter();
        // Requests the title, the notice and the share data for the session; its reply also builds
        // sharePopup.
        loadSessionSummary();

    }

    @Override
    protected void loadData() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", 1);
        // Re-requests page 1 sized to the rows already shown, for example 40 rows as one page of
        // 40, so the list keeps its length.
        params.put("per_page", listAdapter.getData().size());
        requestCars(buildExtraParams(params), true);
    }

    @Override
    protected void initTopBar() {
        super.initTopBar();
        // Puts the share icon in the top bar's right slot.
        topBar.setRightDrawables(null, null, ContextCompat.getDrawable(SessionListActivity.this, R.drawable.auction_ic_share), null);
        topBar.setRightRunnable(new Runnable() {
            @Override
            public void run() {
                // Sharing is only possible once the summary has loaded; before that the user gets
                // a toast.
                if (summary == null) {
                    ToastUtils.show("无分享数据");
                } else {
                    // Opens the share sheet at the bottom centre of the activity's content root.
                    sharePopup.showAtLocation((View) findViewById(android.R.id.content),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            }
        });
    }

    /**
     * Called only from handleSummary, after summary is set, so the summary fields below are
     * available.
     */
    private void shareSession() {

        // The token is the MD5 of a fixed prefix joined to the session id; it is sent in the link
        // together with that id.
        String sign = "YOUR_SAFE_TOKEN_SALT" + summary.id;

        // The link carries the app scheme, the token, the session id and the environment as query
        // parameters.
        String shareUrl = (UrlConfig.f2eAssetsHost + "/cheniu/sectionShare/index.html?app_name="
                + AuctionManager.getScheme() + "&safe_token=" + EncryptUtils.md5(sign) + "&session_id=" + summary.id
                + "&env=" + CommonUtil.getEnv());

        UMImage image;
        // Uses the first loaded car's cover as the share image, or the launcher icon while the
        // list is still empty.
        if (listAdapter.getData().size() > 0) {
            image = new UMImage(this, ((AuctionCarVO) listAdapter.getData().get(0)).carVO.getCover());
        } else {
            image = new UMImage(this, R.drawable.ic_launcher);
        }

        // Friend and moments shares use the same link; the text and title are built from the theme
        // name and car count.
        sharePopup = new SharePopupWindow.SharePopupBuilder(this)
                .setWxVisible(true)
                .setWxCircleVisible(true)
                .setShareText(summary.themeName + "精选共" + summary.carCounts +"辆优质车源，无中间渠道超低价格，好机会别错过！")
                .setFriendTargetUrl(shareUrl)
                .setCircleTargetUrl(shareUrl)
                .setTitle(summary.themeName + "分分钟抢购优质车源")
                .setShareImage(image)
                .setSource("auction")
                .build();

    }

    @Override
    protected Map<String, Object> buildExtraParams(Map<String, Object> params) {
        // Every car request is limited to this session with auction_type live; the filters below
        // are added only when non-empty, for example an age value v gives min_year=0 and
        // max_year=v.
        params.put("auction_session_id", sessionId);
        params.put("auction_type", "live");
        if (!TextUtils.isEmpty(selectedYear)) {
            params.put("min_year", 0);
            params.put("max_year", selectedYear);
        }
        if (!TextUtils.isEmpty(level)) {
            params.put("rank", level);
        }
        if (!TextUtils.isEmpty(brand)) {
            params.put("brand", brand);
        }
        if (!TextUtils.isEmpty(cityName)) {
            params.put("location[cities]", cityName);
        }
        return params;
    }

    @Override
    protected void createAdapter() {
        listAdapter = new AuctionCarAdapter(false);
    }

    @SuppressWarnings("unchecked")
    private void requestCars(Map<String, Object> params, final boolean refresh) {
        auctionApi.getAuctionCars(params, new SimpleCallback(this) {
            @Override
            public void onNext(Object data) {
                handleCars((List<AuctionCarVO>) data);
            }

            public void handleCars(List<AuctionCarVO> cars) {
                if (refresh) {
                    // Refresh path: swap in the rows, end the pull-to-refresh, show the empty view
                    // only for zero cars, and rebuild carList.
                    listAdapter.setNewData(cars);
                    ptrFrame.refreshComplete();
                    if (cars.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    carList.clear();
                    carList.addAll(cars);
                } else {
                    // Load-more path: append to the adapter and carList, then release the footer.
                    listAdapter.addData(cars);
                    carList.addAll(cars);
                    listAdapter.loadMoreComplete();
                }
                // Pages hold 20 rows, so a shorter one means the list is complete; 7 cars
                // returned, for example, ends load-more.
                if (cars.size() < 20) {
                    listAdapter.loadMoreEnd();
                }
            }

            @Override
            public void onError(String msg, @Nullable Throwable throwable) {
                super.onError(msg, throwable);
                // Lets the base class stop the refresh or load-more indicator that matches this
                // request.
                endFailedLoad(refresh);
                ToastUtils.show(msg);
            }
        });
    }

    private void loadSessionSummary() {
        // Relies on SimpleCallback's own error handling; on failure summary stays null and sharing
        // stays unavailable.
        auctionApi.getSessionSummary(sessionId, new SimpleCallback(this) {
            @Override
            public void onNext(Object data) {
                handleSummary((SessionSummaryVO) data);
            }

            public void handleSummary(SessionSummaryVO summaryVO) {
                summary = summaryVO;
                // The title comes from the summary rather than a fixed string.
                topBar.setTitleText(summaryVO.getTitleTip());
                if (summaryVO.noticeActive) {
                    // add header view
                    listAdapter.addHeaderView(noticeView);
                    noticeText.setText(summaryVO.noticeText);
                }
                // Built here because the share text and link need the summary, and the image needs
                // whatever rows are loaded at this moment.
                shareSession();
            }
        });
    }

    private void setupYearFilter() {
        agePopup = new SimpleTextSelectPopupWindow(this, FilterOptions.getAgeOptions(this), 1);
        agePopup.setSelectListener(new SimpleTextSelectPopupWindow.OnSelectListener() {
            @Override
            public void onSelect(Option option) {
                agePopup.dismiss();
                // An unchanged pick only closes the popup; a new one relabels the tab, with the
                // default text for an empty value, and refreshes.
                if (!selectedYear.equals(option.getValue())) {
                    selectedYear = option.getValue();
                    if (TextUtils.isEmpty(selectedYear)) {
                        ageText.setText(R.string.filter_age);
                    } else {
                        ageText.setText(option.getLabel());
                    }
                    ptrFrame.autoRefresh();
                }
            }
        });
        agePopup.selectPosition(0);
    }

    private void setupLevelFilter() {
        levelPopup = new SimpleTextSelectPopupWindow(this, FilterOptions.getLevelOptions(this), 1);
        levelPopup.setSelectListener(new SimpleTextSelectPopupWindow.OnSelectListener() {
            @Override
            public void onSelect(Option option) {
                levelPopup.dismiss();
                // Same rule as the age filter: an empty value restores the default label, and only
                // a change triggers a reload.
                if (!level.equals(option.getValue())) {
                    level = option.getValue();
                    if (TextUtils.isEmpty(level)) {
                        levelText.setText(R.string.filter_level);
                    } else {
                        levelText.setText(option.getLabel());
                    }
                    ptrFrame.autoRefresh();
                }
            }
        });
        levelPopup.selectPosition(0);
    }

    private void setupBrandFilter() {
        brandPopup = new DropDownPopupWindow(this);
        // Asks only for brands present in this session.
        auctionApi.getBrands(Integer.valueOf(sessionId), new SimpleCallback(this) {
            @Override
            public void onNext(Object data) {
                handleBrands((List<Option>) data);
            }

            public void handleBrands(List<Option> options) {
                // setupBrandFilter runs once, so this list is filled by one response.
                brandOptions.addAll(options);
                // the adapter groups the brands when it is built, so it is built once they are here
                brandSelector = new BrandListView(getBaseContext(), brandOptions);
                brandSelector.setOnCommitListener(new BrandListView.OnCommitListener() {
                    @Override
                    public void onCommit(Option option) {
                        brandPopup.dismiss();
                        // Choosing the current brand again only closes the popup.
                        if (!brand.equals(option.getValue())) {
                            brand = option.getValue();
                            brandText.setText(option.getLabel());
                            ptrFrame.autoRefresh();
                        }
                    }
                });
                brandPopup.setContent(brandSelector);
            }

            @Override
            public void onError(String msg, @Nullable Throwable throwable) {
                super.onError(msg, throwable);
                ToastUtils.show(msg);
            }
        });
    }
    private void setupLocationFilter() {
        locationPopup = new DropDownPopupWindow(this);
        final LocationListView locationView = new LocationListView(getBaseContext());
        locationView.setOnCommitListener(new LocationListView.CityChosenListener() {
            @Override
            public void onCitySelected(String cities, ProvinceVO.City selectedCity) {
                // Always refreshes, even when the same cities are chosen again; an empty string
                // clears the filter and restores the default tab text.
                cityName = cities;
                if (TextUtils.isEmpty(cityName)) {
                    locationText.setText("所在地");
                } else {
                    locationText.setText(cities);
                }
                locationPopup.dismiss();
                ptrFrame.autoRefresh();
            }
        });
        locationPopup.setContent(locationView);

        Map<String, Object> params = new HashMap<>();
        // Limits the province list to locations in this session.
        params.put("auction_session_id", sessionId);
        auctionApi.getProvinces(params, new SimpleCallback(this){
            @Override public void onNext(Object data) {
                handleCities((List<ProvinceVO>) data);
            }

            public void handleCities(List<ProvinceVO> cities) {
                locationView.setDatas(cities);
            }

            @Override public void onError(String msg, @Nullable Throwable throwable) {
                super.onError(msg, throwable);
                ToastUtils.show(msg);
            }
        });
    }

    @Override
    protected void onRefresh() {
        // Pull-to-refresh always restarts at page 1 with 20 rows.
        requestCars(buildPageParams(1, 20), true);
    }

    @Override
    protected void loadMore() {
        // Next page from the loaded count: 60 rows gives 60 / 20 + 1 = 4, and 65 rows also gives 4
        // because of integer division.
        int page = listAdapter.getData().size() / 20 + 1;
        requestCars(buildPageParams(page, 20), false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_seller_brand) {
            showPopup(brandPopup);
        } else if (id == R.id.ll_filter_age) {
            showPopup(agePopup);
        } else if (id == R.id.ll_filter_level) {
            showPopup(levelPopup);
        } else if (id == R.id.ll_location) {
            showPopup(locationPopup);
        }
    }

    private void showPopup(PopupWindow popupWindow) {
        // A popup that is already showing is left alone.
        if (popupWindow == null || popupWindow.isShowing()) {
            return ;
        }
        // If the tapped popup was the recorded one, it is only closed and not shown again.
        if (!toggleCurrentPopup(popupWindow)) {
            popupWindow.showAsDropDown(filterView);
        }
    }


    /**
     * Dismisses the currently shown popup; returns true if it was the given one (so it is just closed).
     */
    private boolean toggleCurrentPopup(PopupWindow popupWindow) {
        // The recorded popup is dismissed first; the same popup clears the record and returns
        // true, and any other becomes current and returns false.
        if (currentPopup != null) {
            currentPopup.dismiss();
            if (currentPopup.equals(popupWindow)) {
                currentPopup = null;
                return true;
            }
        }
        currentPopup = popupWindow;
        return false;
    }

}
