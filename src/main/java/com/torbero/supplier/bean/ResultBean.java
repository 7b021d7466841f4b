package com.torbero.supplier.bean;

import java.util.List;

/**
 * Status every answer carries: statusCode 200 means success; otherwise errors holds the reasons.
 */
public class ResultBean {
    private int statusCode;
    private String message;
    private List<Error> errors;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public List<Error> getErrors() {
        return errors;
    }
}
