package com.torbero.supplier.bean;

import java.util.List;

/**
 * Amounts per month (1..12) of the current year; months without any may be left out.
 */
public class GetStatisticsBean {
    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }

    public static class Item {
        private int month;
        private float totalForMonth;

        public int getMonth() {
            return month;
        }

        public float getTotalForMonth() {
            return totalForMonth;
        }
    }
}
