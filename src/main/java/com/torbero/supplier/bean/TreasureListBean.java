package com.torbero.supplier.bean;

import java.util.List;

/**
 * One page of open bid requests; total counts all matching ones.
 */
public class TreasureListBean {
    private List<Row> rows;
    private int total;

    public List<Row> getRows() {
        return rows;
    }

    public int getTotal() {
        return total;
    }

    /**
     * id is the invitation item's id.
     */
    public static class Row {
        private int id;
        private String outOfDate;
        private Product product;

        public int getId() {
            return id;
        }

        public String getOutOfDate() {
            return outOfDate;
        }

        public Product getProduct() {
            return product;
        }
    }
}
