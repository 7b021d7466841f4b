package com.torbero.supplier.bean;

/**
 * 退出登录
 */

public class SignOutBean {
}
