/*
 * Holds the supplier's saved profile: its name, its address and its property choices, kept as id
 * pairs.
 */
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
        /**
         * This Property is the nested SupplierInfoBean.Property, not GetPropertiesBean.Property,
         * and it holds only two ids.
         */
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
