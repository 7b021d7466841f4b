package com.torbero.supplier.bean;

/**
 * 注册
 */
public class RegisterBean extends ResultBean {
}
