/*
 * Holds the supplier's bookmarked bid requests, one row per bookmark with its product and
 * deadline.
 */
package com.torbero.supplier.bean;

import java.util.List;

public class GetCollectionsBean {
    private List<Row> rows;

    public List<Row> getRows() {
        return rows;
    }

    /**
     * id is the bookmark's id; isOutOfDate tells whether the deadline outOfDate has passed.
     */
    public static class Row {
        private int id;
        private int invitationItemId;
        /**
         * Gson maps fields by name, so this flag is set only from a key spelled isOutOfDate;
         * without that key it stays false.
         */
        private boolean isOutOfDate;
        private String outOfDate;
        private Product product;

        public int getId() {
            return id;
        }

        public int getInvitationItemId() {
            return invitationItemId;
        }

        public boolean isOutOfDate() {
            return isOutOfDate;
        }

        public String getOutOfDate() {
            return outOfDate;
        }

        public Product getProduct() {
            return product;
        }
    }
}
