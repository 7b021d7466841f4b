package com.torbero.supplier.bean;

/**
 * 提醒评标
 */
public class RemindExamineBean extends ResultBean {
}
