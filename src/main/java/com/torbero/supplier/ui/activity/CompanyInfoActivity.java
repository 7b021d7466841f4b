/*
 * Shows and edits the supplier's company profile: its region, its street address and a set of
 * property values that are chosen in an expandable list. Loading starts the regions and properties
 * requests together. The supplier record is fetched only once properties arrive, so its stored
 * choices can be marked as checked on the values already held in group. Regions are turned into a
 * tree and kept as a JSON string that the address picker reads each time it opens. Saving requires
 * a province and a selection for every property, then posts the data as JSON and closes the screen
 * on a 200 status.
 */
package com.torbero.supplier.ui.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.adorkable.iosdialog.AlertDialog;
import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.torbero.supplier.R;
import com.torbero.supplier.adapter.PropertiesExpandableListAdapter;
import com.torbero.supplier.api.ApiClient;
import com.torbero.supplier.base.BaseActivity;
import com.torbero.supplier.bean.GetPropertiesBean;
import com.torbero.supplier.bean.GetRegionsBean;
import com.torbero.supplier.bean.ModifySupplierInfoBean;
import com.torbero.supplier.bean.Region;
import com.torbero.supplier.bean.SupplierInfoBean;
import com.torbero.supplier.bean.ValueIdBean;
import com.torbero.supplier.observer.MySubcriber;
import com.torbero.supplier.utils.UIUtils;
import com.torbero.supplier.view.NestedExpandListView;
import com.torbero.supplier.view.picker.AddressPicker;

import ezy.ui.layout.LoadingLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CompanyInfoActivity extends BaseActivity {

    @BindView(R.id.title)
    TextView tvTitle;
    @BindView(R.id.back)
    TextView tvBack;
    @BindView(R.id.tv_company_name)
    TextView tvCompanyName;
    @BindView(R.id.tv_area)
    TextView tvArea;
    @BindView(R.id.et_address)
    EditText etAddress;
    @BindView(R.id.expanded_menu)
    NestedExpandListView expandableListView;
    /**
     * Created in initViews, not bound by ButterKnife, so initViews must run before initData uses
     * it. Its retry button reruns the whole load.
     */
    private LoadingLayout loading;
    /**
     * Property list shown by the adapter. It is replaced whole when properties arrive, and the
     * checked flags on its values are what the save reads.
     */
    private List<GetPropertiesBean.Property> group = new ArrayList<>();
    private PropertiesExpandableListAdapter adapter;
    /**
     * Region selection, seeded from the stored supplier address and overwritten by the picker. The
     * province is required to save; a null city or county is sent as id 0.
     */
    private Region selectedProvince;
    private Region selectedCity;
    private Region selectedCounty;
    /**
     * Region tree as JSON. It stays null until the regions request succeeds, and the area click
     * uses that to offer a refetch.
     */
    private String jsonAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_info);
        ButterKnife.bind(this);
        // initViews comes first because it creates the loading layout that initData shows.
        initViews();
        initData();
    }

    private void initData() {
        loading.showLoading();
        // These two requests run concurrently; only the properties callback chains on to the
        // supplier info request.
        getRegions();
        getProperties();

    }

    private void getProperties() {
        ApiClient.getApi().getProperties()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubcriber<GetPropertiesBean>(loading) {
                    @Override
                    protected void MyCallBack(GetPropertiesBean getPropertiesBean) {
                        // The list reference is replaced rather than edited, so the adapter must
                        // be handed the new list.
                        group = getPropertiesBean.getProperties();
                        adapter.setNewData(group);
                        // Fetched here rather than in initData because marking the stored values
                        // needs group to be filled first.
                        getSupplierInfo();
                    }

                    @Override
                    protected void ErrorCallBack(Throwable e) {

                    }
                });
    }

    private void getRegions() {
        ApiClient.getApi().getRegions()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubcriber<GetRegionsBean>(loading) {
                    @Override
                    protected void MyCallBack(GetRegionsBean getRegionsBean) {
                        initRegions(getRegionsBean);
                    }

                    @Override
                    protected void ErrorCallBack(Throwable e) {

                    }
                });
    }

    private void getSupplierInfo() {
        ApiClient.getApi().getSupplierInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubcriber<SupplierInfoBean>() {
                    @Override
                    protected void MyCallBack(SupplierInfoBean supplierInfoBean) {
                        tvCompanyName.setText("公司名称：" + supplierInfoBean.getSupplier().getName());
                        selectedProvince = supplierInfoBean.getSupplier().getAddress().getProvince();
                        selectedCity = supplierInfoBean.getSupplier().getAddress().getCity();
                        selectedCounty = supplierInfoBean.getSupplier().getAddress().getDistrict();
                        String province, city, district;
                        // A null region falls back to an empty name so the area label can still be
                        // built.
                        province = selectedProvince == null ? "" : selectedProvince.getName();
                        city = selectedCity == null ? "" : selectedCity.getName();
                        district = selectedCounty == null ? "" : selectedCounty.getName();
                        tvArea.setText(UIUtils.isNullString(province) + "/" + UIUtils.isNullString(city) + "/" + UIUtils.isNullString(district));
                        etAddress.setText(supplierInfoBean.getSupplier().getAddress().getName());
                        // Matches each stored property to a loaded one by id, then its stored
                        // value id to one of that property's values, and sets checked. For
                        // example, stored property 3 with value 12 checks value 12 under property
                        // 3. Stored entries with no loaded match are ignored.
                        for (SupplierInfoBean.Property pro : supplierInfoBean.getSupplier().getProperties()) {
                            for (GetPropertiesBean.Property property : group) {
                                if (property.getId() == pro.getId()) {
                                    for (GetPropertiesBean.Value value : property.getValues()) {
                                        if (value.getId() == pro.getValueId()) {
                                            value.setChecked(true);
                                        }
                                    }
                                }
                            }
                        }
                        // Content is shown only here, so the screen stays in its loading state
                        // until the supplier info succeeds.
                        loading.showContent();
                    }

                    @Override
                    protected void ErrorCallBack(Throwable e) {

                    }
                });
    }

    // Builds the region tree from the flat list and caches it as JSON for the address picker.
    private void initRegions(GetRegionsBean getRegionsBean) {

        List<Region> regions = getRegionsBean.getRegions();
        // Keyed by id, so when an id is duplicated only the last region read is kept.
        Map<Integer, Region> dtoMap = new HashMap<>();
        for (Region region : regions) {
            dtoMap.put(region.getId(), region);
        }
        List<Region> result = new ArrayList<>();
        // Roots are regions with parent id 0. The others attach to their parent if it is in the
        // map, and a region whose parent is absent is dropped. Given ids 1 (parent 0), 10 (parent
        // 1) and 100 (parent 10), the result is one root 1 holding 10, which holds 100. Roots come
        // out in HashMap iteration order, not input order.
        for (Map.Entry<Integer, Region> entry : dtoMap.entrySet()) {
            Region region = entry.getValue();
            if (region.getParentId() == 0) {
                result.add(region);
            } else {
                if (dtoMap.get(region.getParentId()) != null)
                    dtoMap.get(region.getParentId()).addChild(region);
            }
        }
        jsonAddress = JSON.toJSONString(result);
    }

    private void initViews() {
        tvTitle.setText("公司信息");
        tvBack.setVisibility(View.VISIBLE);
        expandableListView.setGroupIndicator(null);
        expandableListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The adapter starts with the initial empty list; getProperties later passes it the loaded
        // one.
        adapter = new PropertiesExpandableListAdapter(group, this);
        expandableListView.setAdapter(adapter);
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Toggling by hand and returning true consumes the click, so the default handling
                // is skipped and groups expand without animation.
                if (parent.isGroupExpanded(groupPosition)) {
                    parent.collapseGroup(groupPosition);
                } else {
                    parent.expandGroup(groupPosition, false);
                }
                return true;
            }
        });
        loading = LoadingLayout.wrap(this);
        loading.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry reloads regions, properties and the supplier info, in the same order as
                // the first load.
                initData();
            }
        });
    }

    @OnClick({R.id.back, R.id.btn_save, R.id.lay_area})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lay_area:
                // Regions have not loaded yet, so the dialog lets the user rerun only the regions
                // request.
                if (jsonAddress == null || jsonAddress.isEmpty()) {
                    new AlertDialog(this)
                            .init()
                            .setNegativeButtonColor(getResources().getColor(R.color.yellow))
                            .settPositiveButtonColor(getResources().getColor(R.color.green))
                            .setMsg("重新获取区域列表")
                            .setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getRegions();
                                }
                            })
                            .setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                } else {
                    ArrayList<Region> areas = new ArrayList<>();
                    // The list is parsed back from JSON on every open, so each picker gets freshly
                    // built Region objects.
                    areas.addAll(JSON.parseArray(jsonAddress, Region.class));
                    AddressPicker addressPicker = new AddressPicker(this, areas);
                    addressPicker.setAnimationStyle(R.style.ActionSheetAnimation);
                    addressPicker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
                        @Override
                        public void onAddressPicked(Region province, Region city, Region county) {
                            // Only the city and county names pass through isNullString; the
                            // province name is used as is.
                            tvArea.setText(province.getName() + "/" + UIUtils.isNullString(city.getName()) + "/" + UIUtils.isNullString(county.getName()));
                            selectedProvince = province;
                            selectedCity = city;
                            selectedCounty = county;
                        }
                    });
                    addressPicker.show();
                }
                break;
            case R.id.btn_save:
                modifySupplierInfo();
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    private void modifySupplierInfo() {
        String address = etAddress.getText().toString().trim();
        // An empty area label means no region has been shown or picked; a stored address without
        // a province shows only the slashes.
        if (tvArea.getText().toString().isEmpty() || selectedProvince == null) {
            UIUtils.makeToast("请选择区域");
        } else if (!group.isEmpty()) {
            ArrayList<ValueIdBean> properties = new ArrayList<>();
            for (GetPropertiesBean.Property pro : group) {
                for (GetPropertiesBean.Value value : pro.getValues()) {
                    // A property with no selection stops the whole save with a toast that names
                    // it. Because the check sits inside the value loop, a property with no values
                    // never triggers it and adds nothing.
                    if (pro.hasSelected()) {
                        if (value.isChecked()) {
                            properties.add(new ValueIdBean(value.getId()));
                        }
                    } else {
                        UIUtils.makeToast("请选择" + pro.getName() + "属性");
                        return;
                    }
                }
            }
            Gson gson = new Gson();
            JSONObject params = new JSONObject();
            JSONArray propertyAndValues = new JSONArray();
            try {
                for(int i=0;i<properties.size();i++){
                    // Each ValueIdBean goes through Gson to a string and back into an org.json
                    // object so that it can be placed in the JSONArray at index i.
                    String propertyStr = gson.toJson(properties.get(i));
                    JSONObject propertyObj = new JSONObject(propertyStr);
                    propertyAndValues.put(i, propertyObj);
                }
                params.put("provinceId", selectedProvince.getId());
                // City and district are optional here and are sent as 0 when unset.
                params.put("cityId", selectedCity == null ? 0 : selectedCity.getId());
                params.put("districtId", selectedCounty == null ? 0 : selectedCounty.getId());
                params.put("address", address);
                params.put("properties", propertyAndValues);
            } catch (JSONException e) {
                // On a JSONException the trace is printed and the request is still sent with
                // whatever fields were set before the failure.
                e.printStackTrace();
            }
            ApiClient.getApi().modifySupplierInfo(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MySubcriber<ModifySupplierInfoBean>() {
                        @Override
                        protected void MyCallBack(ModifySupplierInfoBean modifySupplierInfoBean) {
                            // Only status 200 shows the message and closes the screen. Otherwise
                            // the first error's message, if there is one, is shown in a toast
                            // dialog and the screen stays open.
                            if (modifySupplierInfoBean.getStatusCode() == 200) {
                                UIUtils.makeToast(modifySupplierInfoBean.getMessage());
                                finish();
                            } else if (modifySupplierInfoBean.getErrors() != null && modifySupplierInfoBean.getErrors().get(0).getMessage() != null) {
                                new AlertDialog(CompanyInfoActivity.this)
                                        .initToast()
                                        .setToastMessage(modifySupplierInfoBean.getErrors().get(0).getMessage())
                                        .showToast();
                            }
                        }

                        @Override
                        protected void ErrorCallBack(Throwable e) {

                        }
                    });
        } else {
            new AlertDialog(this)
                    .init()
                    .setNegativeButtonColor(getResources().getColor(R.color.yellow))
                    .settPositiveButtonColor(getResources().getColor(R.color.green))
                    .setMsg("重新获取属性列表")
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getProperties();
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each touch down, the focused view and the event go to isShouldHideInput, which
        // decides whether to hide the soft keyboard. The event is always dispatched normally
        // afterward.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (UIUtils.isShouldHideInput(view, ev)) {
                UIUtils.hideSoftInput(this, view.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
