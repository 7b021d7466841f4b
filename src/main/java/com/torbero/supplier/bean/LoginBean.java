/*
 * The common result status plus the token the login call returns.
 */
package com.torbero.supplier.bean;

/**
 * 登录
 */
public class LoginBean extends ResultBean {
    private String token;

    public String getToken() {
        return token;
    }
}
