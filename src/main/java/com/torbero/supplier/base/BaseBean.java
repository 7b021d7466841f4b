package com.torbero.supplier.base;

/**
 * An id and a display name, the item type the option pickers show and hand back.
 */
public class BaseBean {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
