/*
 * Runs the supplier registration screen. On creation it sets up the views and then starts two API
 * requests. The first loads product properties, which are shown as checkable groups in an
 * expandable list. The second loads regions, which are linked into a parent/child tree and kept as
 * a JSON string for the address picker. The get-code button checks the phone number, starts a
 * 60-second countdown and requests a code. The register button runs isExistUser, which reads and
 * checks every field, collects the checked property values and sends the phone to an existence
 * check; only a non-duplicate answer leads to register, which posts the form. The input fields,
 * the picked regions and the collected property ids are written by isExistUser and the picker
 * callback, and register reads them later.
 */
package com.torbero.supplier.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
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
import com.torbero.supplier.bean.IsExistUserBean;
import com.torbero.supplier.bean.Region;
import com.torbero.supplier.bean.RegisterBean;
import com.torbero.supplier.bean.SendVerifyCodeBean;
import com.torbero.supplier.bean.ValueIdBean;
import com.torbero.supplier.observer.MySubcriber;
import com.torbero.supplier.utils.ActivityUtils;
import com.torbero.supplier.utils.UIUtils;
import com.torbero.supplier.view.NestedExpandListView;
import com.torbero.supplier.view.picker.AddressPicker;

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

public class RegisterActivity extends BaseActivity {


    @BindView(R.id.title)
    TextView tvTitle;
    @BindView(R.id.et_company_name)
    EditText etCompanyName;
    @BindView(R.id.tv_area)
    TextView tvArea;
    @BindView(R.id.et_address)
    EditText etAddress;
    @BindView(R.id.et_username)
    EditText etUserName;
    @BindView(R.id.et_email)
    EditText etEmail;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.btn_getCode)
    Button mBtnCode;
    @BindView(R.id.et_verification)
    EditText etVerification;
    /**
     * Property groups shown in the list. The list starts empty and is replaced by the server
     * response. isExistUser treats an empty list as "not loaded yet" and offers to fetch it again
     * instead of registering.
     */
    private List<GetPropertiesBean.Property> group = new ArrayList<>();
    private PropertiesExpandableListAdapter adapter;
    /**
     * Created in initViews. It must exist before the get-code button can be clicked, since that
     * click calls start on it.
     */
    private CountDownTimer timer;
    @BindView(R.id.expanded_menu)
    NestedExpandListView expandableListView;
    /**
     * Stays null until getRegions succeeds. The area row tests it to choose between opening the
     * picker and showing a retry dialog.
     */
    private String jsonAddress;
    /**
     * Set only by the address picker callback. register sends the city and district ids as 0 when
     * the city or county is null.
     */
    private Region selectedProvince;
    private Region selectedCity;
    private Region selectedCounty;
    /**
     * Copied from the inputs by isExistUser before the existence check, and read by register once
     * that asynchronous check succeeds.
     */
    private String companyName, address, userName, verifyCode, email, phone;
    /**
     * Ids of the checked property values. isExistUser clears and rebuilds the list on each attempt
     * so repeated taps do not pile up ids, and register serialises it into the request body.
     */
    private ArrayList<ValueIdBean> properties = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);
        // initViews must run before initData, because the properties callback calls
        // adapter.setNewData and the adapter is only created in initViews.
        initViews();
        initData();
    }

    private void initData() {
        getProperties();
        getRegions();
    }

    private void getProperties() {
        ApiClient.getApi().getProperties()
           .subscribeOn(Schedulers.io())
           .observeOn(AndroidSchedulers.mainThread())
           .subscribe(new MySubcriber<GetPropertiesBean>() {
               @Override
               protected void MyCallBack(GetPropertiesBean getPropertiesBean) {
                   // group is the list that isExistUser later walks to find the checked values, so
                   // it is replaced here as well as handed to the adapter.
                   group = getPropertiesBean.getProperties();
                   adapter.setNewData(group);
               }

               // Errors are ignored, so group keeps its previous contents; on the first load that
               // is the empty list, which isExistUser detects.
               @Override
               protected void ErrorCallBack(Throwable e) {

               }
           });
    }

    private void getRegions() {
        ApiClient.getApi().getRegions()
           .subscribeOn(Schedulers.io())
           .observeOn(AndroidSchedulers.mainThread())
           .subscribe(new MySubcriber<GetRegionsBean>() {
               @Override
               protected void MyCallBack(GetRegionsBean getRegionsBean) {
                   initRegions(getRegionsBean);
               }

               // A failure leaves jsonAddress null, so tapping the area row shows the retry dialog
               // instead of the picker.
               @Override
               protected void ErrorCallBack(Throwable e) {

               }
           });
    }

    /**
     * Links the flat region list into a tree through parent ids. For example, regions {id 1,
     * parent 0}, {id 5, parent 1} and {id 9, parent 5} give result [1], with 5 as a child of 1 and
     * 9 as a child of 5. A region whose parent id is not in the list is dropped. A duplicate id
     * keeps only the last region read. Order follows HashMap iteration, which need not match the
     * server order.
     */
    private void initRegions(GetRegionsBean getRegionsBean) {

        List<Region> regions = getRegionsBean.getRegions();

        Map<Integer, Region> dtoMap = new HashMap<>();
        List<Region> result = new ArrayList<>();//一级areaList
        //初始化添加所有Region类
        for (Region region : regions) {
            dtoMap.put(region.getId(), region);
        }

        for (Map.Entry<Integer, Region> entry : dtoMap.entrySet()) {
            Region region = entry.getValue();
            if (region.getParentId() == 0) {
                //parentId为0的是顶级节点，放入顶级集合
                result.add(region);
            } else {
                if (dtoMap.get(region.getParentId()) != null) { //将子级封装至指定的父级Region
                    dtoMap.get(region.getParentId()).addChild(region);
                }
            }
        }
        // The tree is stored as JSON, and each opening of the picker parses it into new Region
        // objects.
        jsonAddress = JSON.toJSONString(result);
    }

    private void initViews() {

        tvTitle.setText("注册");

        etPhone.setText(getIntent().getStringExtra("account"));

        // Counts down 60 s in 1 s ticks and shows the whole seconds left; for example 59500 ms
        // shows as "59秒". onFinish re-enables and restyles the button that the get-code click
        // disabled.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mBtnCode.setText((millisUntilFinished / 1000) + "秒");
            }

            @Override
            public void onFinish() {
                mBtnCode.setEnabled(true);
                mBtnCode.setBackgroundResource(R.drawable.round_green_border);
                mBtnCode.setText("获取验证码");
            }
        };

        //隐藏expandlistivew自带的组指示器图标
        expandableListView.setGroupIndicator(null);

        //隐藏EXpandableListView的阴影
        expandableListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        adapter = new PropertiesExpandableListAdapter(group, this);

        expandableListView.setAdapter(adapter);


        //点击group时无动画地展开或收起
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                // Toggles the tapped group. Passing false to expandGroup opens it without
                // animation.
                if (parent.isGroupExpanded(groupPosition)) {
                    parent.collapseGroup(groupPosition);
                } else {
                    parent.expandGroup(groupPosition, false);
                }
                // Returning true marks the click as handled, so the list does not toggle the group
                // a second time itself.
                return true;
            }
        });
    }

    @OnClick({R.id.back, R.id.btn_register, R.id.tv_login, R.id.lay_area, R.id.btn_getCode})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_login:
                ActivityUtils.startActivity(this,LoginActivity.class,true);
                break;
            case R.id.lay_area:
                // A null value means the regions have not loaded. The else branch lets the user
                // fetch them again, and after that the row must be tapped once more.
                if (jsonAddress != null) {
                    ArrayList<Region> areas = new ArrayList<>();
                    areas.addAll(JSON.parseArray(jsonAddress, Region.class));
                    AddressPicker addressPicker = new AddressPicker(this, areas);
                    addressPicker.setAnimationStyle(R.style.ActionSheetAnimation);//动画
                    addressPicker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
                        @Override
                        public void onAddressPicked(Region province, Region city, Region county) {
                            selectedProvince = province;
                            selectedCity = city;
                            selectedCounty = county;
                            // tvArea is filled only here. isExistUser takes non-empty text in it
                            // as proof that an area was chosen.
                            tvArea.setText(province.getName() + "/" + UIUtils.isNullString(city.getName()) + "/" + UIUtils.isNullString(county.getName()));
                        }
                    });
                    addressPicker.show();
                } else {
                    new AlertDialog(this).init().setNegativeButtonColor(getResources().getColor(R.color.yellow)).
                       settPositiveButtonColor(getResources().getColor(R.color.green)).
                       setMsg("重新获取区域列表").setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getRegions();
                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
                }
                break;
            case R.id.btn_register:
                isExistUser();
                break;
            case R.id.btn_getCode:
                // This local variable hides the phone field, which only isExistUser sets.
                String phone = etPhone.getText().toString();
                if (phone.isEmpty()) {
                    UIUtils.makeToast("请输入正确的手机号码");
                    return;
                }
                if (!UIUtils.isMobile(phone)) {
                    UIUtils.makeToast("请输入正确的手机号码");
                    return;
                }

                // The button is disabled and the countdown started before the request is sent.
                // This blocks repeat requests for 60 s, and the button stays disabled for the
                // whole countdown even if the request fails.
                mBtnCode.setEnabled(false);
                mBtnCode.setBackgroundResource(R.drawable.round_gray_border);
                timer.start();
                sendverifyCode(phone);
                break;
        }
    }

    private void sendverifyCode(String phone) {
        ApiClient.getApi().sendVerifyCodeRegister(phone)
           .subscribeOn(Schedulers.io())
           .observeOn(AndroidSchedulers.mainThread())
           .subscribe(new MySubcriber<SendVerifyCodeBean>() {
               @Override
               protected void MyCallBack(SendVerifyCodeBean sendVerifyCodeBean) {
                   // On status 200 a toast confirms the send. Otherwise only the first error
                   // message, if there is one, is shown.
                   if (sendVerifyCodeBean.getStatusCode() == 200) {
                       new AlertDialog(RegisterActivity.this).initToast().setToastMessage("已发送验证码").showToast();
                   } else {
                       if (sendVerifyCodeBean.getErrors() != null && sendVerifyCodeBean.getErrors().get(0).getMessage() != null) {
                           new AlertDialog(RegisterActivity.this).initToast().setToastMessage(sendVerifyCodeBean.getErrors().get(0).getMessage()).showToast();
                       }
                   }
               }

               @Override
               protected void ErrorCallBack(Throwable e) {

               }
           });
    }

    /**
     * Builds {userName, email, mobile, verifyCode, supplier: {name, provinceId, cityId,
     * districtId, address, propertyAndValues}}. Each ValueIdBean goes through Gson to JSON text
     * and then into a JSONObject. If a JSONException occurs it is only printed, and the request is
     * still sent with whatever keys were added before it.
     */
    private void register() {
        Gson gson = new Gson();
        JSONObject jsonObject = new JSONObject();
        JSONObject supplier = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < properties.size(); i++) {
                String json = gson.toJson(properties.get(i));
                JSONObject object = new JSONObject(json);
                jsonArray.put(i, object);
            }
            jsonObject.put("userName", userName);
            jsonObject.put("email", email);
            jsonObject.put("mobile", phone);
            jsonObject.put("verifyCode", verifyCode);
            supplier.put("name", companyName);
            supplier.put("provinceId", selectedProvince.getId());
            // 0 stands for no city or no county picked.
            supplier.put("cityId", selectedCity == null ? 0 : selectedCity.getId());
            supplier.put("districtId", selectedCounty == null ? 0 : selectedCounty.getId());
            supplier.put("address", address);
            supplier.put("propertyAndValues", jsonArray);
            jsonObject.put("supplier", supplier);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getApi().register(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new MySubcriber<RegisterBean>() {
            @Override
            protected void MyCallBack(RegisterBean registerBean) {
                // On success the phone goes back to the caller as the "account" extra with
                // RESULT_OK, and the screen closes.
                if (registerBean.getStatusCode() == 200) {
                    Intent intent = new Intent();
                    intent.putExtra("account", phone);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    if (registerBean.getErrors() != null && registerBean.getErrors().get(0).getMessage() != null) {
                        new AlertDialog(RegisterActivity.this).initToast().setToastMessage(registerBean.getErrors().get(0).getMessage()).showToast();
                    }
                }
            }

            @Override
            protected void ErrorCallBack(Throwable e) {

            }
        });
    }

    /**
     * Checks run in order: every field must be non-empty, then the phone and email formats are
     * tested. The first failure shows a toast and stops, so no request is sent.
     */
    private void isExistUser() {
        companyName = etCompanyName.getText().toString().trim();
        String area = tvArea.getText().toString().trim();
        address = etAddress.getText().toString().trim();
        userName = etUserName.getText().toString().trim();
        email = etEmail.getText().toString().trim();
        phone = etPhone.getText().toString().trim();
        verifyCode = etVerification.getText().toString().trim();

        if (companyName.isEmpty()) {
            UIUtils.makeToast("请输入公司名称");
            return;
        }

        if (area.isEmpty()) {
            UIUtils.makeToast("请选择所属区域");
            return;
        }

        if (address.isEmpty()) {
            UIUtils.makeToast("请输入详细地址");
            return;
        }

        if (userName.isEmpty()) {
            UIUtils.makeToast("请输入姓名");
            return;
        }

        if (email.isEmpty()) {
            UIUtils.makeToast("请输入邮箱");
            return;
        }

        if (phone.isEmpty()) {
            UIUtils.makeToast("请输入手机号码");
            return;
        }

        if (verifyCode.isEmpty()) {
            UIUtils.makeToast("请输入验证码");
            return;
        }

        if (!UIUtils.isMobile(phone)) {
            UIUtils.makeToast("请输入正确的手机号码");
            return;
        }

        if (!UIUtils.isEmail(email)) {
            UIUtils.makeToast("请输入正确的邮箱地址");
            return;
        }

        // An empty group means the property list never loaded, so a dialog offers to fetch it
        // again.
        if (!group.isEmpty()) {
            properties.clear();
            for (GetPropertiesBean.Property pro : group) {
                for (GetPropertiesBean.Value value : pro.getValues()) {
                    // A group with at least one selection adds the ids of its checked values; for
                    // example, red checked and blue unchecked adds only red's id. A group with
                    // values but no selection stops the attempt with a toast naming it. A group
                    // with no values is never checked.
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

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("account", phone);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // register runs only when the status is 200 and the account is not duplicated. In
            // every other case the server's message is shown.
            ApiClient.getApi().isExistUser(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new MySubcriber<IsExistUserBean>() {
                @Override
                protected void MyCallBack(IsExistUserBean isExistUserBean) {
                    if (isExistUserBean.getStatusCode() == 200) {
                        if (!isExistUserBean.isDuplicated()) {
                            register();
                        } else {
                            new AlertDialog(RegisterActivity.this).initToast().setToastMessage(isExistUserBean.getMessage()).showToast();
                        }
                    } else {
                        new AlertDialog(RegisterActivity.this).initToast().setToastMessage(isExistUserBean.getMessage()).showToast();
                    }
                }

                @Override
                protected void ErrorCallBack(Throwable e) {

                }
            });

        } else {
            new AlertDialog(this).init().setNegativeButtonColor(getResources().getColor(R.color.yellow)).
               settPositiveButtonColor(getResources().getColor(R.color.green)).
               setMsg("重新获取属性列表").setPositiveButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getProperties();
                }
            }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).show();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //自定义dispatchTouchEvent方法,判断手指坐标是否落在当前EditText的上下左右，不在则隐藏软键盘
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            //获取当前有焦点的View
            View v = getCurrentFocus();
            // On a finger-down, the keyboard is hidden when UIUtils.isShouldHideInput decides the
            // touch is away from the focused view.
            if (UIUtils.isShouldHideInput(v, ev)) {
                UIUtils.hideSoftInput(this, v.getWindowToken());
            }
        }
        // The event is always passed on, so the touched view still gets it after the keyboard is
        // hidden.
        return super.dispatchTouchEvent(ev);
    }
}
