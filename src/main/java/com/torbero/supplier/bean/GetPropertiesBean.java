/*
 * Holds the properties a form can offer, each with its allowed values. The client marks chosen
 * values with setChecked and asks hasSelected whether any value is chosen.
 */
package com.torbero.supplier.bean;

import java.util.List;

public class GetPropertiesBean {
    private List<Property> properties;

    public List<Property> getProperties() {
        return properties;
    }

    /**
     * controlType 0 allows several values, 1 only one.
     */
    public static class Property {
        private int id;
        private String name;
        private int controlType;
        private List<Value> values;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getControlType() {
            return controlType;
        }

        public List<Value> getValues() {
            return values;
        }

        /**
         * Scans the values in order and stops at the first checked one; an empty list gives false,
         * and a null values list throws NullPointerException.
         */
        public boolean hasSelected() {
            for (Value value : values) {
                if (value.isChecked()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * checked is the user's choice on this device; the server does not send it.
     */
    public static class Value {
        private int id;
        private String name;
        /**
         * Defaults to false, so every value starts unchecked after parsing.
         */
        private boolean checked;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
