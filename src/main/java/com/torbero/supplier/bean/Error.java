package com.torbero.supplier.bean;

/**
 * One entry of a failed answer's errors list.
 */
public class Error {
    private String message;

    public String getMessage() {
        return message;
    }
}
