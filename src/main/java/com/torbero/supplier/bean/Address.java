package com.torbero.supplier.bean;

/**
 * The regions may be null; name is the street address.
 */
public class Address {
    private Region province;
    private Region city;
    private Region district;
    private String name;

    public Region getProvince() {
        return province;
    }

    public Region getCity() {
        return city;
    }

    public Region getDistrict() {
        return district;
    }

    public String getName() {
        return name;
    }
}
