/*
 * Shows the signed-in user's profile and lets it be edited and saved. On create, three independent
 * requests run: the profile fills the fields and seeds the selected regions, the flat region list
 * is built into a tree and kept as a JSON string, and the profession list is kept for the job
 * picker. Clicks open pickers that write into the text views and the region fields. The change
 * button validates the form, posts a JSON body built from those fields, and on status 200 fetches
 * the profile again, stores it in AppConfig, returns RESULT_OK and finishes.
 */
package com.torbero.supplier.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.adorkable.iosdialog.AlertDialog;
import com.alibaba.fastjson.JSON;
import com.torbero.supplier.R;
import com.torbero.supplier.api.ApiClient;
import com.torbero.supplier.application.AppConfig;
import com.torbero.supplier.base.BaseActivity;
import com.torbero.supplier.base.BaseBean;
import com.torbero.supplier.bean.GetProfessionsBean;
import com.torbero.supplier.bean.GetRegionsBean;
import com.torbero.supplier.bean.GetUserInfoBean;
import com.torbero.supplier.bean.ModifyUserInfoBean;
import com.torbero.supplier.bean.Region;
import com.torbero.supplier.observer.MySubcriber;
import com.torbero.supplier.utils.UIUtils;
import com.torbero.supplier.view.picker.AddressPicker;
import com.torbero.supplier.view.picker.JobPicker;
import com.torbero.supplier.view.picker.OptionPicker;
import com.torbero.supplier.view.picker.SexPicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserInfoActivity extends BaseActivity {

    @BindView(R.id.title)
    TextView tvTitle;
    @BindView(R.id.back)
    TextView tvBack;
    @BindView(R.id.tv_email)
    TextView tvEmail;
    @BindView(R.id.tv_name)
    EditText etName;
    @BindView(R.id.tv_company)
    TextView tvCompany;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.tv_work)
    TextView tvWork;
    @BindView(R.id.tv_sex)
    TextView tvSex;
    @BindView(R.id.tv_area)
    TextView tvArea;
    @BindView(R.id.tv_address)
    EditText etAddress;

    /**
     * Filled by the profession request; it stays null until that request answers and is handed to
     * JobPicker in whatever state it is in.
     */
    private List<GetProfessionsBean.Profession> professions;
    /**
     * Region tree from initRegions serialized with fastjson; null until the regions request
     * answers, which is how the area click knows there is nothing to pick yet.
     */
    private String jsonAddress;
    /**
     * The three region fields start as the loaded address's parts and are overwritten by the
     * address picker; modifyUserInfo sends their ids, so saving without reopening the picker
     * resends the stored ones.
     */
    private Region selectedProvince;
    private Region selectedCity;
    private Region selectedCounty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        ButterKnife.bind(this);
        initViews();
        initData();
    }

    /**
     * Starts three requests with no ordering between them; each runs on the io scheduler and
     * delivers on the main thread, and all three ErrorCallBack overrides are empty.
     */
    private void initData() {

        ApiClient.getApi().getUserInfo().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubcriber<GetUserInfoBean>() {
                    @Override
                    protected void MyCallBack(GetUserInfoBean getUserInfoBean) {
                        etName.setText(getUserInfoBean.getUser().getName());
                        tvSex.setText(getUserInfoBean.getUser().getSex());
                        tvCompany.setText(getUserInfoBean.getUser().getCompany().getName());
                        tvWork.setText(UIUtils.isNullString(getUserInfoBean.getUser().getProfession()));
                        tvPhone.setText(getUserInfoBean.getUser().getMobile());
                        tvEmail.setText(getUserInfoBean.getUser().getEmail());

                        // Each missing address part becomes "" before formatting, so the area text
                        // always carries two slashes even when every part is absent; that is why
                        // the area check in modifyUserInfo also tests selectedProvince.
                        String province = getUserInfoBean.getUser().getAddress().getProvince() == null ? "" : getUserInfoBean.getUser().getAddress().getProvince().getName();
                        String city = getUserInfoBean.getUser().getAddress().getCity() == null ? "" : getUserInfoBean.getUser().getAddress().getCity().getName();
                        String district = getUserInfoBean.getUser().getAddress().getDistrict() == null ? "" : getUserInfoBean.getUser().getAddress().getDistrict().getName();
                        tvArea.setText(UIUtils.isNullString(province) + "/" + UIUtils.isNullString(city) + "/" + UIUtils.isNullString(district));
                        // The address name goes into the editable detail field, separate from the
                        // province/city/district text above it.
                        etAddress.setText(getUserInfoBean.getUser().getAddress().getName());

                        selectedProvince = getUserInfoBean.getUser().getAddress().getProvince();
                        selectedCity = getUserInfoBean.getUser().getAddress().getCity();
                        selectedCounty = getUserInfoBean.getUser().getAddress().getDistrict();
                    }

                    @Override
                    protected void ErrorCallBack(Throwable e) {

                    }
                });
        ApiClient.getApi().getRegions().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubcriber<GetRegionsBean>() {
                    @Override
                    protected void MyCallBack(GetRegionsBean getRegionsBean) {

                        initRegions(getRegionsBean);
                    }

                    @Override
                    protected void ErrorCallBack(Throwable e) {

                    }
                });

        ApiClient.getApi().getProfessions().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubcriber<GetProfessionsBean>() {
                    @Override
                    protected void MyCallBack(GetProfessionsBean getProfessionsBean) {
                        professions = getProfessionsBean.getProfessions();

                    }

                    @Override
                    protected void ErrorCallBack(Throwable e) {

                    }
                });
    }

    /**
     * Builds a tree from the flat list: index every region by id, make regions with parentId 0
     * roots, and attach each other region to its parent through addChild. Example: ids 1 (parent
     * 0), 2 (parent 1), 3 (parent 2), 4 (parent 9) give root 1 → 2 → 3, and 4 is dropped because
     * id 9 is not in the map. With a duplicate id, the later region replaces the earlier one in
     * the map. Roots come out in HashMap iteration order, not input order.
     */
    private void initRegions(GetRegionsBean getRegionsBean) {
        List<Region> regions = getRegionsBean.getRegions();

        Map<Integer, Region> dtoMap = new HashMap<>();

        for (Region region : regions) {
            dtoMap.put(region.getId(), region);
        }

        List<Region> result = new ArrayList<>();

        for (Map.Entry<Integer, Region> entry : dtoMap.entrySet()) {
            Region region = entry.getValue();

            if (region.getParentId() == 0) {
                result.add(region);
            } else {

                if (dtoMap.get(region.getParentId()) != null) {
                    dtoMap.get(region.getParentId()).addChild(region);
                }
            }
        }
        jsonAddress = JSON.toJSONString(result);
    }


    private void initViews() {
        tvBack.setVisibility(View.VISIBLE);
        tvTitle.setText("个人详情");
    }

    /**
     * Routes taps on back, sex, profession, area and the change button; each picker only changes
     * what is shown until the change button sends it.
     */
    @OnClick({R.id.back, R.id.lay_sex, R.id.lay_profession, R.id.lay_area, R.id.btn_change})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lay_area:
                // Until the regions request has answered there is nothing to pick from.
                if (jsonAddress == null) {
                    break;
                }
                // Parses a fresh list from the JSON on each tap, so every picker gets its own
                // Region objects rather than ones reused from an earlier show.
                ArrayList<Region> areas = new ArrayList<>();
                areas.addAll(JSON.parseArray(jsonAddress, Region.class));

                AddressPicker picker = new AddressPicker(this, areas);
                picker.setAnimationStyle(R.style.ActionSheetAnimation);
                picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
                    @Override
                    public void onAddressPicked(Region province, Region city, Region county) {
                        // Keeps the picked Regions so their ids, not the displayed names, are what
                        // modifyUserInfo sends.
                        selectedProvince = province;
                        selectedCity = city;
                        selectedCounty = county;

                        tvArea.setText(province.getName() + "/" + UIUtils.isNullString(city.getName())
                                + "/" + UIUtils.isNullString(county.getName()));
                    }
                });
                picker.show();
                break;
            case R.id.lay_sex:
                SexPicker sexPicker = new SexPicker(this);
                sexPicker.onlyMaleAndFemale();
                sexPicker.setAnimationStyle(R.style.ActionSheetAnimation);
                sexPicker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                    @Override
                    public void onOptionPicked(String option) {
                        tvSex.setText(option);
                    }
                });
                sexPicker.show();
                break;
            case R.id.lay_profession:
                // professions is whatever the profession request has stored so far.
                JobPicker jobPicker = new JobPicker(this, professions);
                jobPicker.setAnimationStyle(R.style.ActionSheetAnimation);
                jobPicker.setOnOptionPickListener(new JobPicker.OnOptionPickListener() {
                    @Override
                    public void onOptionPicked(BaseBean item) {
                        // Only the name is kept; modifyUserInfo sends this displayed text as the
                        // profession.
                        tvWork.setText(item.getName());

                    }
                });
                jobPicker.show();
                break;
            case R.id.btn_change:
                modifyUserInfo();
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Reads the trimmed form values and checks them in a fixed order: name, sex, profession, area,
     * detail address. The first one that is empty shows its toast and nothing is sent. Only when
     * all pass is the JSON body built and posted.
     */
    private void modifyUserInfo() {
        String strSex = tvSex.getText().toString().trim();
        String strWork = tvWork.getText().toString().trim();
        String strName = etName.getText().toString().trim();
        String strArea = tvArea.getText().toString().trim();
        String strAddress = etAddress.getText().toString().trim();

        if (strName.isEmpty()) {
            UIUtils.makeToast("请输入姓名");
        } else if (strSex.isEmpty()) {
            UIUtils.makeToast("请选择性别");
        } else if (strWork.isEmpty()) {
            UIUtils.makeToast("请选择职业");
        } else if (strArea.isEmpty() || selectedProvince == null) {
            // A stored address without a province shows only the slashes, which is not a region.
            UIUtils.makeToast("请选择区域");
        } else if (strAddress.isEmpty()) {
            UIUtils.makeToast("请输入详细地址");
        } else {
            JSONObject jsonObject = new JSONObject();
            try {

                // Ids come from the region fields, which hold the picker result or the loaded
                // address. A stored address may lack a city or district; those go as 0.
                jsonObject.put("provinceId", selectedProvince.getId());
                jsonObject.put("cityId", selectedCity == null ? 0 : selectedCity.getId());
                jsonObject.put("districtId", selectedCounty == null ? 0 : selectedCounty.getId());

                jsonObject.put("sex", strSex);
                jsonObject.put("profession", strWork);
                jsonObject.put("name", strName);
                jsonObject.put("address", strAddress);

            } catch (JSONException e) {
                // A JSONException is only printed; the body is still sent with whatever keys were
                // put before it.
                e.printStackTrace();
            }

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8")
                    , jsonObject.toString());

            ApiClient.getApi().modifyUserInfo(body).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MySubcriber<ModifyUserInfoBean>() {
                        @Override
                        protected void MyCallBack(ModifyUserInfoBean modifyUserInfoBean) {
                            // A 200 status hands off to getUserInfo, which refreshes the stored
                            // user and closes the screen. Any other status shows the first error's
                            // message, if there is one, and leaves the form open.
                            if (modifyUserInfoBean.getStatusCode() == 200) {
                                getUserInfo();
                            } else {
                                if (modifyUserInfoBean.getErrors() != null
                                        && modifyUserInfoBean.getErrors().get(0).getMessage() != null) {
                                    new AlertDialog(UserInfoActivity.this).initToast()
                                            .setToastMessage(modifyUserInfoBean.getErrors().get(0).getMessage())
                                            .showToast();
                                }
                            }
                        }

                        @Override
                        protected void ErrorCallBack(Throwable e) {

                        }
                    });
        }
    }

    /**
     * Fetches the profile after a successful save. Only a response with a non-null user is stored
     * through AppConfig.setUser, followed by RESULT_OK and finish(); otherwise the screen stays
     * open.
     */
    private void getUserInfo() {
        ApiClient.getApi().getUserInfo().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubcriber<GetUserInfoBean>() {
                    @Override
                    protected void MyCallBack(GetUserInfoBean getUserInfoBean) {
                        if (getUserInfoBean.getUser() != null) {
                            AppConfig.setUser(getUserInfoBean.getUser());
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }

                    @Override
                    protected void ErrorCallBack(Throwable e) {

                    }
                });
    }

}
