package com.torbero.supplier.bean;

import com.torbero.supplier.base.BaseBean;

/**
 * 银行
 */
public class Bank extends BaseBean {
}
