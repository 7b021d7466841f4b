/*
 * Holds the endpoint paths that the Retrofit annotations in ApiImpl refer to, one constant per
 * call.
 */
package com.torbero.supplier.api;

public class URLs {

    //  注册
    public static final String REGISTER = "/account/registerforsupplier";
    //  登录
    public static final String LOGIN = "/account/loginforsupplier";
    //  快捷登录
    public static final String FAST_LOGIN = "/account/loginforsupplier";
    //  注销
    public static final String SIGN_OUT = "/account/logoff";
    //  发送验证码
    public static final String SEND_VERIFY_CODE = "/account/sendverifycodeforsupplier";
    //  发送验证码---注册时
    public static final String SEND_VERIFY_CODE_REGISTER = "/account/sendverifycodeforsupplierregister";
    //  验证手机号
    public static final String VERIFY_PHONE = "/account/forgotpasswordforsupplier";
    //  重置密码
    public static final String RESET_PASSWORD = "/account/resetpasswordforsupplier";
    //  验证成员名是否重复
    public static final String IS_EXIST_USER = "/account/isduplicatedforsupplieruser";
    // 发送聚宝盆
    public static final String SAVE_SUBMIT = "/invitationItems/saveorsubmit";
    // 获取聚宝盆列表
    public static final String TREASURE_LIST = "/invitationItems/list";
    // 获取聚宝盆详情
    public static final String TREASURE_DETAIL = "/invitationItems/";
    // 获取属性字典
    public static final String GET_PROPERTIES = "/properties/list";
    // 获取地区字典
    public static final String GET_REGIONS = "/regions/list";
    // 获取通知信息
    public static final String GET_NOTI_MESSAGES = "/notifications/list";
    // 获取首页轮播图片
    public static final String GET_WHEEL_IMG = "/slides/ofsupplier";
    // 获取服务商详细信息
    public static final String GET_SUPPLIER_INFO = "/profile/ofsupplier";
    // 最新，已推荐，已邀请，已应标，已唱标，已归档列表
    public static final String ALREADY_LIST = "/biditems/list";
    // 统计数据
    public static final String GET_STATISTICS = "/biditems/statisticsbymonth";
    // 获取用户信息
    public static final String GET_USER_INFO = "/profile/ofsupplieruser";
    // 获取银行列表
    public static final String GET_BANKS = "/banks/list";
    // 上传头像
    public static final String UPLOAD_HEAD_IMG = "/profile/uploadheadimageforsupplieruser";
    // 获取服务商行业
    public static final String GET_PROFESSIONS = "/profession/list";
    // 获取银行账户
    public static final String GET_BANK_ACCOUNT = "/banks/getaccountofsupplier";
    // 邮件模板
    public static final String SHARE_TEMPLATE = "/email/sharetemplateforsupplier";
    // 修改服务商信息
    public static final String MODIFY_SUPPLIER_INFO = "/profile/modifyforsupplier";
    // 修改服务商密码
    public static final String MODIFY_PASSWORD = "/password/changeforsupplier";
    // 修改用户信息
    public static final String MODIFY_USER_INFO = "/profile/modifyforsupplieruser";
    // 修改银行账户
    public static final String MODIFY_BANK_ACCOUNT = "/banks/modifyaccountforsupplier";
    // 获取附件
    public static final String ATTACH_LIST = "/biditems/attachments";
    // 邮件分享
    public static final String EMAIL_SHARE = "/email/sendforsupplier";
    // 获取收藏列表
    public static final String GET_COLLECTIONS = "/favorite/bookmarksforsupplier";
    // 移除关注
    public static final String REMOVE_COLLECTION = "/favorite/removebookmarksforsupplier";
    // 添加关注
    public static final String ADD_COLLECTION = "/favorite/addbookmarkforsupplier";
    // 提醒评标
    public static final String REMIND_EXAMINE = "/biditems/remind";
    // 撤回修改
    public static final String WITHDRAW_MODIFY = "/biditems/undo";
    // 唱标完成
    public static final String COMPLETE = "/biditems/complete";
}
