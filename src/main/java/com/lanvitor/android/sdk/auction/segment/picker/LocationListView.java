/*
 * Two-level province and city picker inside a CascadeDrawerLayout: the province list fills the
 * main area, and tapping a province loads the city list and slides its drawer open. Header rows
 * offer a whole entry (ll_whole) that reports empty text, the device's located city, and an
 * unrestricted entry for the current province. Every choice goes out through
 * CityChosenListener.onCitySelected as text plus an optional City. Construction starts a Baidu
 * location request whose result fills the located-city row, with a 60-second timeout that stops
 * the client and marks location as failed. Both adapters and the click handlers share
 * selectedProvinceIndex and selectedCityIndex to colour the chosen rows.
 */
package com.lanvitor.android.sdk.auction.segment.picker;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanvitor.android.sdk.auction.AuctionResources;
import com.lanvitor.android.sdk.auction.data.vo.ProvinceVO;
import com.lanvitor.android.sdk.auction.segment.CascadeDrawerLayout;
import com.lanvitor.android.sdk.auction.util.LocationHelper;
import com.lanvitor.android.sdk.auction.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class LocationListView extends BasePickerView implements View.OnClickListener {

    protected Context mContext;

    private RecyclerView provinceList;

    private ProvinceAdapter provinceAdapter;

    private CityAdapter cityAdapter;

    private LinearLayout cityContainer;

    private RecyclerView cityList;

    private TextView locationText;

    private TextView provinceText;

    private CityChosenListener cityChosenListener;

    private CascadeDrawerLayout drawerLayout;

    /**
     * Compared with adapter positions, which count the header row as 0, so provinces start at 1;
     * -1 (whole entry) and -2 (located city) therefore never highlight a province row.
     */
    private int selectedProvinceIndex = -1;

    /**
     * Adapter position of the chosen city, with the header also counted as 0; -1 means none, which
     * includes the unrestricted entry.
     */
    private int selectedCityIndex = -1;

    private View wholeLayout;

    private View unlimitView;

    private TextView wholeText;

    private View locationLayout;

    private LocationClient locationClient;

    private BDLocationListener locationListener;

    private View rootView;

    public LocationListView(Context context) {
        super(context);

        mContext = context;

        // inflated against this view so the drawer keeps its size (a DrawerLayout must be measured exactly)
        rootView = LayoutInflater.from(context).inflate(AuctionResources.Layout.view_city_select, this, false);

        addView(rootView);

        initView();
    }

    private void initView() {
        provinceAdapter = new ProvinceAdapter();
        cityAdapter = new CityAdapter();

        View wholeView = LayoutInflater.from(mContext).inflate(AuctionResources.Layout.header_brand_location, null);
        wholeLayout = wholeView.findViewById(AuctionResources.Id.ll_whole);
        wholeText = (TextView) wholeView.findViewById(AuctionResources.Id.tv_whole);
        locationLayout = wholeView.findViewById(AuctionResources.Id.ll_location);
        // The located-city row stays disabled until a city arrives, so it cannot be chosen before
        // then.
        locationLayout.setEnabled(false);
        locationText = (TextView) wholeView.findViewById(AuctionResources.Id.tv_location);


        View unlimit = LayoutInflater.from(mContext).inflate(AuctionResources.Layout.header_city_unlimit_view, null);
        unlimitView = unlimit.findViewById(AuctionResources.Id.tv_city_unlimit);
        provinceText = (TextView) unlimit.findViewById(AuctionResources.Id.tv_select_province);

        cityContainer = (LinearLayout) rootView.findViewById(AuctionResources.Id.ll_city_contanier);

        locationLayout.setOnClickListener(this);
        wholeLayout.setOnClickListener(this);
        unlimitView.setOnClickListener(this);

        // The whole/location header becomes row 0 of the province list, just as the unrestricted
        // header becomes row 0 of the city list, which shifts every data row's adapter position by
        // one.
        provinceAdapter.addHeaderView(wholeView);
        provinceList = (RecyclerView) rootView.findViewById(AuctionResources.Id.rv_province);
        provinceList.setLayoutManager(new LinearLayoutManager(mContext));
        provinceList.setAdapter(provinceAdapter);
        cityAdapter.addHeaderView(unlimit);
        cityList = (RecyclerView) rootView.findViewById(AuctionResources.Id.rv_city);
        cityList.setLayoutManager(new LinearLayoutManager(mContext));
        cityList.setAdapter(cityAdapter);

        drawerLayout = (CascadeDrawerLayout) rootView.findViewById(AuctionResources.Id.dl_bg);
        drawerLayout.setDrawerShadow(AuctionResources.Drawable.shadow_cascade_drawer_layout, Gravity.RIGHT);
        // The city drawer starts closed, without animation, and opens only after a province tap.
        drawerLayout.closeDrawer(cityContainer, false);

        final Handler handler = new Handler();
        // Timeout path: detaches the listener, stops the client, and shows the failure text with
        // the located-city row disabled.
        final Runnable timeoutTask = new Runnable() {
            @Override
            public void run() {
                if (locationClient != null && locationListener != null) {
                    locationClient.unRegisterLocationListener(locationListener);
                    locationClient.stop();
                    LogUtil.d("AuctionCitySelector", "location unregister");
                }
                locationText.setText(AuctionResources.StringRes.locate_failed);
                locationLayout.setEnabled(false);
                LogUtil.d("AuctionCitySelector", "location failed");
            }
        };

        // Scheduled before the request starts; 60000 ms is 60 seconds, and a successful fix
        // removes this task.
        handler.postDelayed(timeoutTask, 60000);
        if (locationClient == null) {
            //初始化定位服务
            locationClient = LocationHelper.getLocationClient(mContext);
            //注册定位监听
            locationListener = new BDLocationListener() {

                @Override
                public void onReceiveLocation(BDLocation location) {
                    // Callbacks without a city are ignored and the request keeps running, so only
                    // the timeout ends an attempt that never gets a city.
                    if (location != null && !TextUtils.isEmpty(location.getCity())) {
                        LogUtil.d("AuctionCitySelector", location.toString());
                        String city = location.getCity();
                        // A city name ending in 市 is shown without that character.
                        if (city.endsWith("市")) {
                            city = city.replace("市", "");
                        }
                        locationText.setText(city);
                        locationLayout.setEnabled(true);
                        // After the first usable fix, the listener is removed, the client stopped
                        // and the timeout cancelled, so later updates are not applied.
                        locationClient.unRegisterLocationListener(this);
                        locationClient.stop();
                        handler.removeCallbacks(timeoutTask);
                    }
                }
            };
            locationClient.registerLocationListener(locationListener);
            locationClient.start();
            LogUtil.d("AuctionCitySelector", "location start");
        }
    }

    /**
     * Only the province rows change; the selection indexes are not reset.
     */
    public void setDatas(List<ProvinceVO> provinceVOs) {
        provinceAdapter.setNewData(provinceVOs);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == AuctionResources.Id.ll_whole) {
            // Whole entry: clears the province highlight and reports empty text with no City.
            selectedProvinceIndex = -1;
            if (cityChosenListener != null) {
                cityChosenListener.onCitySelected("", null);
            }

        } else if (i == AuctionResources.Id.ll_location) {
            // Located entry: -2 also clears the province highlight, and the listener receives the
            // located city's text with no City object.
            selectedProvinceIndex = -2;
            setGPSCityStyle(false);
            if (cityChosenListener != null) {
                cityChosenListener.onCitySelected(locationText.getText().toString(), null);
            }

        } else if (i == AuctionResources.Id.tv_city_unlimit) {
            // Unrestricted entry: clears the city highlight.
            selectedCityIndex = -1;
            if (cityChosenListener != null) {
                // Reports the province shown in the city panel, which stays valid after the
                // ll_whole or located entry is chosen.
                cityChosenListener.onCitySelected(provinceText.getText().toString(), null);
            }
        }
    }

    private void setGPSCityStyle(boolean isHeightLight) {


        // true applies the highlight colour resource to the located-city text; false applies the
        // normal one.
        TextView textView = (TextView) findViewById(AuctionResources.Id.tv_location);

        if (isHeightLight) {
            textView.setTextColor(mContext.getResources().getColor(AuctionResources.DrawableIds.auction_list_high_light));
        } else {
            textView.setTextColor(mContext.getResources().getColor(AuctionResources.DrawableIds.black_2));
        }
    }

    @Override
    protected void commit() {

    }


    /**
     * Choices are reported immediately through CityChosenListener, so nothing is confirmed here.
     */
    @Override
    public boolean submitSelection() {
        return false;
    }

    @Override
    public void onOptionSelected(TextView view) {

    }

    public void setOnCommitListener(CityChosenListener listener) {
        this.cityChosenListener = listener;
    }

    class ProvinceAdapter extends BaseQuickAdapter<ProvinceVO, BaseViewHolder> {
        @Override
        protected void convert(BaseViewHolder helper, ProvinceVO item) {
            bindProvince(helper, item);
        }

        public ProvinceAdapter() {
            super(AuctionResources.Layout.item_province_city_slecetor, new ArrayList<>());
        }


        protected void bindProvince(final BaseViewHolder helper, final ProvinceVO province) {
            helper.setText(AuctionResources.Id.tv_name, province.provinceName);
            // The row whose adapter position equals selectedProvinceIndex gets the first colour;
            // every other row gets the second.
            helper.setTextColor(AuctionResources.Id.tv_name, helper.getAdapterPosition() == selectedProvinceIndex ? Color.parseColor("#ff4040") : Color.parseColor("#1a1a1a"));
            helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing a different province resets the city highlight, because city
                    // positions refer to the previous province's list; tapping the same province
                    // again keeps it.
                    if (helper.getAdapterPosition() != selectedProvinceIndex) {
                        selectedCityIndex = -1;
                    }
                    selectedProvinceIndex = helper.getAdapterPosition();
                    // The whole province list is redrawn so the old highlight clears and the new
                    // one appears.
                    ProvinceAdapter.this.notifyDataSetChanged();
                    provinceText.setText(province.provinceName);
                    // The city list is filled with this province's cities and the drawer animates
                    // open; no callback fires until a city or the unrestricted entry is tapped.
                    cityAdapter.setNewData(province.cities);
                    drawerLayout.openDrawer(cityContainer, true);
                }
            });
        }

    }

    class CityAdapter extends BaseQuickAdapter<ProvinceVO.City, BaseViewHolder> {
        @Override
        protected void convert(BaseViewHolder helper, ProvinceVO.City item) {
            bindCity(helper, item);
        }

        public CityAdapter() {
            super(AuctionResources.Layout.item_province_city_slecetor, new ArrayList<>());
        }

        protected void bindCity(final BaseViewHolder helper, final ProvinceVO.City city) {
            helper.setText(AuctionResources.Id.tv_name, city.cityName);
            helper.setTextColor(AuctionResources.Id.tv_name, helper.getAdapterPosition() == selectedCityIndex ? Color.parseColor("#ff4040") : Color.parseColor("#1a1a1a"));
            helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The city is reported with its City object, unlike the header entries, which
                    // pass null.
                    selectedCityIndex = helper.getAdapterPosition();
                    CityAdapter.this.notifyDataSetChanged();

                    if (cityChosenListener != null) {
                        cityChosenListener.onCitySelected(city.cityName, city);
                    }
                }
            });
        }
    }

    public interface CityChosenListener {
        public void onCitySelected(String text, ProvinceVO.City city);
    }
}
