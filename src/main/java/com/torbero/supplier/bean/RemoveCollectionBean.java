package com.torbero.supplier.bean;

/**
 * 删除收藏
 */
public class RemoveCollectionBean extends ResultBean {
}
