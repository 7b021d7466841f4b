/*
 * Holds a page of notification rows, each only a title, plus an integer total.
 */
package com.torbero.supplier.bean;

import java.util.List;

public class GetNotiMessageBean {
    private List<Row> rows;
    private int total;

    public List<Row> getRows() {
        return rows;
    }

    public int getTotal() {
        return total;
    }

    public static class Row {
        private String title;

        public String getTitle() {
            return title;
        }
    }
}
