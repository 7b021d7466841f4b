package com.torbero.supplier.bean;

/**
 * 上传头像
 */
public class UploadHeadImgBean extends ResultBean {
}
