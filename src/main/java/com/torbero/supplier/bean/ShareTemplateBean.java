package com.torbero.supplier.bean;

/**
 * Email text in which {Name} and {Company} are replaced by the sender's name and company.
 */
public class ShareTemplateBean {
    private String template;

    public String getTemplate() {
        return template;
    }
}
