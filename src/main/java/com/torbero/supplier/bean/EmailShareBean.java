package com.torbero.supplier.bean;

/**
 * 邮件分享
 */
public class EmailShareBean extends ResultBean {
}
