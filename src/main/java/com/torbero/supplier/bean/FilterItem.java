/*
 * Mutable node of a filter tree. It pairs a field name with either a single value or a values
 * object, plus a logic string and child FilterItems in filters, so conditions can nest to any
 * depth.
 */
package com.torbero.supplier.bean;

import java.util.ArrayList;

public class FilterItem {
    private String field;
    private Object value;
    private Object values;
    private String logic;

    public FilterItem(String field, Object value, Object values, String logic, ArrayList<FilterItem> filters) {
        this.field = field;
        this.value = value;
        this.values = values;
        this.logic = logic;
        this.filters = filters;
    }

    public String getField() {
        return field;
    }

    public Object getValue() {
        return value;
    }

    public Object getValues() {
        return values;
    }

    public void setValues(Object values) {
        this.values = values;
    }

    public String getLogic() {
        return logic;
    }

    public ArrayList<FilterItem> getFilters() {
        return filters;
    }

    private ArrayList<FilterItem> filters;

    public void setField(String field) {
        this.field = field;
    }

    /**
     * Takes a String although the field is typed Object, so non-string values can only be set
     * through the constructor.
     */
    public void setValue(String value) {
        this.value = value;
    }

    public void setLogic(String logic) {
        this.logic = logic;
    }

    public void setFilters(ArrayList<FilterItem> filters) {
        this.filters = filters;
    }


}
