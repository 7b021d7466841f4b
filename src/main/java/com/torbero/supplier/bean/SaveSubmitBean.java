package com.torbero.supplier.bean;

/**
 * 保存或提交报价
 */
public class SaveSubmitBean extends ResultBean {
}
