package com.torbero.supplier.bean;

/**
 * 验证手机号. On success, ticket authorises the password reset.
 */
public class VerifyPhoneBean extends ResultBean {
    private String ticket;

    public String getTicket() {
        return ticket;
    }
}
