/*
 * Holds one page of the supplier's quoted bid items; each row pairs its ids, status, deadline and
 * delivery days with a product.
 */
package com.torbero.supplier.bean;

import java.util.List;

/**
 * One page of the supplier's own bid items (quotes).
 */
public class GetAlreadyBean {
    private List<Row> rows;

    public List<Row> getRows() {
        return rows;
    }

    /**
     * id is the bid item's id; invitationItemId keys its detail screen.
     */
    public static class Row {
        private int id;
        private int invitationItemId;
        /**
         * status is the only field with a setter, so a row's status can change in place on the
         * client without reloading the page.
         */
        private int status;
        /**
         * The deadline is kept as an unparsed string.
         */
        private String outOfDate;
        private int deliveryDays;
        private Product product;

        public int getId() {
            return id;
        }

        public int getInvitationItemId() {
            return invitationItemId;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getOutOfDate() {
            return outOfDate;
        }

        public int getDeliveryDays() {
            return deliveryDays;
        }

        public Product getProduct() {
            return product;
        }
    }
}
