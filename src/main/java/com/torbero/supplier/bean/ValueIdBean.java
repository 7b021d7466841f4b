package com.torbero.supplier.bean;

/**
 * A chosen property value, sent as {"valueId": id}.
 */
public class ValueIdBean {
    private int valueId;

    public ValueIdBean(int valueId) {
        this.valueId = valueId;
    }
}
