package com.torbero.supplier.bean;

/**
 * 发送验证码
 */
public class SendVerifyCodeBean extends ResultBean {
}
