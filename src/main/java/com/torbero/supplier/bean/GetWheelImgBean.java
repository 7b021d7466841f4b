/*
 * Wraps a list of images, each known only by its URL.
 */
package com.torbero.supplier.bean;

import java.util.List;

public class GetWheelImgBean {
    private List<Image> images;

    public List<Image> getImages() {
        return images;
    }

    public static class Image {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
