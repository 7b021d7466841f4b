package com.torbero.supplier.bean;

/**
 * The product of a bid request, as the lists and the detail carry it; prices are -1 when absent.
 */
public class Product {
    private String code;
    private String name;
    private String materials;
    private int quantity;
    private double unitPriceWithTax;
    private double totalPriceWithTax;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getMaterials() {
        return materials;
    }

    public int getQuantity() {
        return quantity;
    }

    public double getUnitPriceWithTax() {
        return unitPriceWithTax;
    }

    public double getTotalPriceWithTax() {
        return totalPriceWithTax;
    }
}
