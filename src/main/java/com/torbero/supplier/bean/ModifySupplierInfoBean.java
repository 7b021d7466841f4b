package com.torbero.supplier.bean;

/**
 * 修改服务商信息
 */
public class ModifySupplierInfoBean extends ResultBean {
}
