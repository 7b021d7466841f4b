package com.torbero.supplier.bean;

/**
 * 修改银行账户
 */
public class ModifyBankAccountBean extends ResultBean {
}
