/*
 * Declares the server calls the supplier app makes as a Retrofit service interface: each method
 * maps one endpoint path from URLs to an HTTP verb and returns an RxJava 1 Observable of its
 * response bean, so a request only goes out once something subscribes. Arguments travel in four
 * ways: a prebuilt RequestBody sent as the whole body, form fields under @FormUrlEncoded, query
 * parameters, and one multipart part for the avatar upload. Callers build the RequestBody content
 * themselves; this interface does not fix its format.
 */
package com.torbero.supplier.api;

import com.torbero.supplier.bean.AddCollectionBean;
import com.torbero.supplier.bean.AttachListBean;
import com.torbero.supplier.bean.BankInfoBean;
import com.torbero.supplier.bean.CompleteBean;
import com.torbero.supplier.bean.EmailShareBean;
import com.torbero.supplier.bean.GetAlreadyBean;
import com.torbero.supplier.bean.GetBankBean;
import com.torbero.supplier.bean.GetCollectionsBean;
import com.torbero.supplier.bean.GetNotiMessageBean;
import com.torbero.supplier.bean.GetProfessionsBean;
import com.torbero.supplier.bean.GetPropertiesBean;
import com.torbero.supplier.bean.GetRegionsBean;
import com.torbero.supplier.bean.GetStatisticsBean;
import com.torbero.supplier.bean.GetUserInfoBean;
import com.torbero.supplier.bean.GetWheelImgBean;
import com.torbero.supplier.bean.IsExistUserBean;
import com.torbero.supplier.bean.LoginBean;
import com.torbero.supplier.bean.ModifyBankAccountBean;
import com.torbero.supplier.bean.ModifyPasswordBean;
import com.torbero.supplier.bean.ModifySupplierInfoBean;
import com.torbero.supplier.bean.ModifyUserInfoBean;
import com.torbero.supplier.bean.RegisterBean;
import com.torbero.supplier.bean.RemindExamineBean;
import com.torbero.supplier.bean.RemoveCollectionBean;
import com.torbero.supplier.bean.ResetPasswordBean;
import com.torbero.supplier.bean.SaveSubmitBean;
import com.torbero.supplier.bean.SendVerifyCodeBean;
import com.torbero.supplier.bean.ShareTemplateBean;
import com.torbero.supplier.bean.SignOutBean;
import com.torbero.supplier.bean.SupplierInfoBean;
import com.torbero.supplier.bean.TreasureBean;
import com.torbero.supplier.bean.TreasureListBean;
import com.torbero.supplier.bean.UploadHeadImgBean;
import com.torbero.supplier.bean.VerifyPhoneBean;
import com.torbero.supplier.bean.WithdrawModifyBean;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Query;

import rx.Observable;

public interface ApiImpl {

    // 注册
    @POST(URLs.REGISTER)
    Observable<RegisterBean> register(@Body RequestBody body);

    // 登录
    @POST(URLs.LOGIN)
    Observable<LoginBean> login(@Body RequestBody body);

    // 注销
    @GET(URLs.SIGN_OUT)
    Observable<SignOutBean> signOut();

    // 发送验证码
    @FormUrlEncoded
    @POST(URLs.SEND_VERIFY_CODE)
    Observable<SendVerifyCodeBean> sendVerifyCode(@Field("mobile") String mobile);

    // 发送验证码---注册时
    @FormUrlEncoded
    @POST(URLs.SEND_VERIFY_CODE_REGISTER)
    Observable<SendVerifyCodeBean> sendVerifyCodeRegister(@Field("mobile") String mobile);

    // 验证手机号
    @POST(URLs.VERIFY_PHONE)
    Observable<VerifyPhoneBean> verifyPhone(@Body RequestBody body);

    // 重置密码
    @POST(URLs.RESET_PASSWORD)
    Observable<ResetPasswordBean> resetPassword(@Body RequestBody body);

    // 验证成员名是否重复
    @POST(URLs.IS_EXIST_USER)
    Observable<IsExistUserBean> isExistUser(@Body RequestBody body);

    // 发送聚宝盆
    @POST(URLs.SAVE_SUBMIT)
    Observable<SaveSubmitBean> saveSubmit(@Body RequestBody body);

    // 获取聚宝盆列表
    @POST(URLs.TREASURE_LIST)
    Observable<TreasureListBean> getTreasureList(@Body RequestBody body);

    // 获取聚宝盆详情
    @GET(URLs.TREASURE_DETAIL)
    Observable<TreasureBean> getTreasureDetail(@Query("invitationItemId") int invitationItemId, @Query("id") int id);

    // 获取属性字典
    @GET(URLs.GET_PROPERTIES)
    Observable<GetPropertiesBean> getProperties();

    // 获取地区字典
    @GET(URLs.GET_REGIONS)
    Observable<GetRegionsBean> getRegions();

    // 获取通知信息
    @POST(URLs.GET_NOTI_MESSAGES)
    @FormUrlEncoded
    Observable<GetNotiMessageBean> getNotiMessage(@Field("page") int page, @Field("pageSize") int size);

    // 获取首页轮播图片
    @GET(URLs.GET_WHEEL_IMG)
    Observable<GetWheelImgBean> getWheelImg();

    // 获取服务商信息
    @GET(URLs.GET_SUPPLIER_INFO)
    Observable<SupplierInfoBean> getSupplierInfo();

    // 最新，已推荐，已邀请，已应标，已唱标，已归档列表
    @POST(URLs.ALREADY_LIST)
    Observable<GetAlreadyBean> getAlreadyList(@Body RequestBody body);

    // 获取用户信息
    @GET(URLs.GET_USER_INFO)
    Observable<GetUserInfoBean> getUserInfo();

    // 获取银行列表
    @GET(URLs.GET_BANKS)
    Observable<GetBankBean> getBanks();

    // 上传头像
    @Multipart
    @POST(URLs.UPLOAD_HEAD_IMG)
    Observable<UploadHeadImgBean> uploadHeadImg(@Part MultipartBody.Part file);

    // 快捷登录
    @POST(URLs.FAST_LOGIN)
    Observable<LoginBean> fastLogin(@Body RequestBody body);

    // 获取服务商行业
    @GET(URLs.GET_PROFESSIONS)
    Observable<GetProfessionsBean> getProfessions();

    // 获取银行账户
    @GET(URLs.GET_BANK_ACCOUNT)
    Observable<BankInfoBean> getBankAccount();

    // 获取邮件分享模板
    @GET(URLs.SHARE_TEMPLATE)
    Observable<ShareTemplateBean> getShareTemplate();

    // 修改服务商密码
    @PUT(URLs.MODIFY_PASSWORD)
    Observable<ModifyPasswordBean> modifyPassword(@Body RequestBody body);

    // 修改服务商信息
    @POST(URLs.MODIFY_SUPPLIER_INFO)
    Observable<ModifySupplierInfoBean> modifySupplierInfo(@Body RequestBody body);

    // 修改用户信息
    @PUT(URLs.MODIFY_USER_INFO)
    Observable<ModifyUserInfoBean> modifyUserInfo(@Body RequestBody body);

    // 修改银行账户
    @PUT(URLs.MODIFY_BANK_ACCOUNT)
    Observable<ModifyBankAccountBean> modifyBankAccount(@Body RequestBody body);

    // 获取附件
    @GET(URLs.ATTACH_LIST)
    Observable<AttachListBean> getAttachList(@Query("invitationItemId") int id);

    // 邮件分享
    @POST(URLs.EMAIL_SHARE)
    Observable<EmailShareBean> emailShare(@Body RequestBody body);

    // 获取统计数据
    @GET(URLs.GET_STATISTICS)
    Observable<GetStatisticsBean> getStatistics();

    // 获取收藏列表
    @POST(URLs.GET_COLLECTIONS)
    Observable<GetCollectionsBean> getCollections(@Body RequestBody body);

    // 删除收藏
    @HTTP(method = "DELETE", path = URLs.REMOVE_COLLECTION, hasBody = true)
    Observable<RemoveCollectionBean> removeCollection(@Body RequestBody body);

    // 收藏
    @FormUrlEncoded
    @POST(URLs.ADD_COLLECTION)
    Observable<AddCollectionBean> addCollection(@Field("invitationItemId") int id);

    // 提醒评标
    @PUT(URLs.REMIND_EXAMINE)
    Observable<RemindExamineBean> remindExamine(@Query("id") int id);

    // 撤回修改
    @PUT(URLs.WITHDRAW_MODIFY)
    Observable<WithdrawModifyBean> withdrawModify(@Query("id") int id);

    // 唱标完成
    @PUT(URLs.COMPLETE)
    Observable<CompleteBean> sendComplete(@Query("id") int id);


}
