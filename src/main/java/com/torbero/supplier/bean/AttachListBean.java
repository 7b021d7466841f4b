/*
 * Carries a list of attachments, each with an id, a file name and a URL.
 */
package com.torbero.supplier.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class AttachListBean {
    /**
     * Nothing here sets it, so it stays null until filled in.
     */
    private ArrayList<Attachment> attachments;

    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }

    /**
     * Serializable because it travels in intent extras.
     */
    public static class Attachment implements Serializable {
        private int id;
        private String fileName;
        private String url;

        public int getId() {
            return id;
        }

        public String getFileName() {
            return fileName;
        }

        public String getUrl() {
            return url;
        }
    }
}
