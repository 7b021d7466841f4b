/*
 * The common result status plus a flag telling whether completion succeeded.
 */
package com.torbero.supplier.bean;

/**
 * 加工完成
 */
public class CompleteBean extends ResultBean {
    private boolean successfully;

    public boolean isSuccessfully() {
        return successfully;
    }
}
