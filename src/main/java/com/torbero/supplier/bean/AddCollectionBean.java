package com.torbero.supplier.bean;

/**
 * 收藏
 */
public class AddCollectionBean extends ResultBean {
}
