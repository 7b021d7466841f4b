package com.torbero.supplier.bean;

/**
 * 重置密码
 */
public class ResetPasswordBean extends ResultBean {
}
