/*
 * The common result status plus whether withdrawing the quote succeeded.
 */
package com.torbero.supplier.bean;

/**
 * 撤回报价
 */
public class WithdrawModifyBean extends ResultBean {
    private boolean successfully;

    public boolean isSuccessfully() {
        return successfully;
    }
}
