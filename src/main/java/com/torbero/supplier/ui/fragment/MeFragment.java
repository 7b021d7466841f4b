/*
 * Fills the profile header with the user's name and avatar, and sends menu taps to other screens
 * or MainActivity tabs. onResume calls initDatas each time the fragment resumes. Without a ticket,
 * initDatas shows a login placeholder. With one, it draws the cached AppConfig user or, if none is
 * cached, fetches it through getUserInfo. That fetch caches the user and calls initDatas again, so
 * the second pass draws from the cache. Most menu entries check the ticket and open the login
 * screen when it is empty.
 */
package com.torbero.supplier.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.torbero.supplier.R;
import com.torbero.supplier.api.ApiClient;
import com.torbero.supplier.application.AppConfig;
import com.torbero.supplier.base.BaseFragment;
import com.torbero.supplier.bean.GetUserInfoBean;
import com.torbero.supplier.observer.MySubcriber;
import com.torbero.supplier.ui.activity.AboutActivity;
import com.torbero.supplier.ui.activity.AccountActivity;
import com.torbero.supplier.ui.activity.BankAccountInfoActivity;
import com.torbero.supplier.ui.activity.CompanyInfoActivity;
import com.torbero.supplier.ui.activity.LoginActivity;
import com.torbero.supplier.ui.activity.MainActivity;
import com.torbero.supplier.ui.activity.MyCollectionActivity;
import com.torbero.supplier.utils.ActivityUtils;
import com.torbero.supplier.utils.UIUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MeFragment extends BaseFragment {

    @BindView(R.id.head_portrait)
    CircleImageView headPortrait;

    @BindView(R.id.name)
    TextView tvName;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_me,container,false);
        ButterKnife.bind(this,view);
        return view;
    }

    /**
     * Left empty; the header is redrawn in onResume instead, so it reflects a login or logout made
     * on another screen.
     */
    @Override
    protected void initData() {

    }
    @Override
    public void onResume() {
        super.onResume();
        initDatas();
    }
    public void initDatas(){
        if(AppConfig.getTicket().isEmpty()){
            tvName.setText("登录 | 注册");
            headPortrait.setImageResource(R.mipmap.ic_placeholder);
        }else{
            GetUserInfoBean.User user=AppConfig.getUser();
            if(user!=null){

                // An empty name falls back to the mobile number.
                tvName.setText(user.getName().isEmpty()?user.getMobile():user.getName());
                // Glide loads the avatar only for a non-empty URL; otherwise the placeholder is
                // set.
                if(!user.getHeadImageUrl().isEmpty()){

                    Glide.with(getActivity()).load(user.getHeadImageUrl()).into(headPortrait);

                }else{
                    headPortrait.setImageResource(R.mipmap.ic_placeholder);
                }
            }else {
                // A ticket with no cached user triggers a fetch, which redraws through initDatas
                // when it succeeds.
                getUserInfo();
            }
        }

    }
    private void getUserInfo() {
        ApiClient.getApi().getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubcriber<GetUserInfoBean>() {
                    @Override
                    protected void MyCallBack(GetUserInfoBean getUserInfoBean) {

                        // Only a non-null user is cached and redrawn. A null user leaves the
                        // header as it was and sends no further request, so initDatas and
                        // getUserInfo cannot loop.
                        if(getUserInfoBean.getUser() != null){
                            AppConfig.setUser(getUserInfoBean.getUser());
                            initDatas();
                        }

                    }

                    @Override
                    protected void ErrorCallBack(Throwable e) {

                    }
                });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    private void initViews() {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){

            // The top padding is the status bar height plus 10 pixels, on API 19 and above only.
            toolbar.setPadding(0,getStatusBarHeight()+10,0,0);

        }
    }

    /**
     * ButterKnife routes clicks from the nine listed ids here, and the switch picks one action per
     * id.
     */
    @OnClick({R.id.tv_contract,R.id.img_msg,R.id.lay_user_info,R.id.tv_collected,R.id.tv_quoted,R.id.tv_my_collection,R.id.tv_company_msg,R.id.tv_bank_msg,R.id.tv_about})
    public void onClick(View view){
        switch (view.getId()){
            // tv_contract, tv_collected and tv_quoted cast the host to MainActivity and call
            // setCurrentTab with 2 first and 2, 0 or 1 second.
            case R.id.tv_contract:
                ((MainActivity)getActivity()).setCurrentTab(2,2);

                break;
            case R.id.img_msg:
                UIUtils.makeToast("功能建设中");
                break;
            case R.id.lay_user_info:
                // My collection, company info and bank info use the same ticket check; collection
                // passes an empty map and 1, bank info an empty map and 4.
                if(AppConfig.getTicket().isEmpty()){

                    ActivityUtils.startActivity(getActivity(), LoginActivity.class);

                }else {
                    ActivityUtils.startActivity(getActivity(),
                            AccountActivity.class);
                }
                break;

            case R.id.tv_collected:
                ((MainActivity)getActivity()).setCurrentTab(2,0);
                break;
            case R.id.tv_quoted:
                ((MainActivity)getActivity()).setCurrentTab(2,1);
                break;
            case R.id.tv_my_collection:
                if(AppConfig.getTicket().isEmpty()){

                    ActivityUtils.startActivity(getActivity(), LoginActivity.class);

                }else {
                    ActivityUtils.startActivity(getActivity(),
                            MyCollectionActivity.class,new HashMap<String,Object>(),1);
                }
                break;

            case R.id.tv_company_msg:
                if(AppConfig.getTicket().isEmpty()){

                    ActivityUtils.startActivity(getActivity(), LoginActivity.class);

                }else {
                    ActivityUtils.startActivity(getActivity(),
                            CompanyInfoActivity.class);
                }
                break;

            case R.id.tv_bank_msg:
                if(AppConfig.getTicket().isEmpty()){

                    ActivityUtils.startActivity(getActivity(), LoginActivity.class);

                }else {
                    ActivityUtils.startActivity(getActivity(),
                            BankAccountInfoActivity.class,new HashMap<String,Object>(),4);
                }
                break;
            case R.id.tv_about:


                // About opens without a login check.
                ActivityUtils.startActivity(getActivity(), AboutActivity.class);

                break;

            default:
                break;
        }
    }
}
