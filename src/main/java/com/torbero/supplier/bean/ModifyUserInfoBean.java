package com.torbero.supplier.bean;

/**
 * 修改用户信息
 */
public class ModifyUserInfoBean extends ResultBean {
}
