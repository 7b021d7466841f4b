package com.torbero.supplier.bean;

/**
 * 修改密码
 */
public class ModifyPasswordBean extends ResultBean {
}
