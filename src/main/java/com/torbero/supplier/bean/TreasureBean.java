package com.torbero.supplier.bean;

/**
 * Detail of one bid request as this supplier sees it. Prices and deliveryDays are -1 while no
 * quote has been given.
 */
public class TreasureBean {
    private BidItem bidItem;

    public BidItem getBidItem() {
        return bidItem;
    }

    public static class BidItem {
        private int id;
        private Product product;
        private Status status;
        private int deliveryDays;
        private String outOfDate;
        private String enquiryOrderNumber;
        private String remark;

        public int getId() {
            return id;
        }

        public Product getProduct() {
            return product;
        }

        public Status getStatus() {
            return status;
        }

        public int getDeliveryDays() {
            return deliveryDays;
        }

        public String getOutOfDate() {
            return outOfDate;
        }

        public String getEnquiryOrderNumber() {
            return enquiryOrderNumber;
        }

        public String getRemark() {
            return remark;
        }
    }

    /**
     * value: 0 待报价, 1 已报价, 2 未签约, 3 已失效(过截止日期), 4 失效(招标单已关闭), 5 已签约·加工中, 6 已完成.
     */
    public static class Status {
        private int value;

        public int getValue() {
            return value;
        }
    }
}
