/*
 * The common result status plus whether the member name is already taken.
 */
package com.torbero.supplier.bean;

/**
 * 成员名是否重复
 */
public class IsExistUserBean extends ResultBean {
    private boolean duplicated;

    public boolean isDuplicated() {
        return duplicated;
    }
}
