package com.torbero.supplier.bean;

import java.util.List;

public class SupplierInfoBean {
    private Supplier supplier;

    public Supplier getSupplier() {
        return supplier;
    }

    public static class Supplier {
        private String name;
        private Address address;
        private List<Property> properties;

        public String getName() {
            return name;
        }

        public Address getAddress() {
            return address;
        }

        public List<Property> getProperties() {
            return properties;
        }
    }

    /**
     * The regions may be null; name is the street address.
     */
    public static class Address {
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

    /**
     * One saved choice: the property id and the id of the value chosen for it.
     */
    public static class Property {
        private int id;
        private int valueId;

        public int getId() {
            return id;
        }

        public int getValueId() {
            return valueId;
        }
    }
}
