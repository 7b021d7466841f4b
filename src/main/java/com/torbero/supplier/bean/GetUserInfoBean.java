/*
 * Holds a user's profile as plain strings plus a nested company and address. AppConfig caches the
 * User part as JSON to keep the logged-in user.
 */
package com.torbero.supplier.bean;

public class GetUserInfoBean {
    /**
     * This may be null when absent, just as AppConfig.getUser returns null when no user is cached.
     */
    private User user;

    public User getUser() {
        return user;
    }

    public static class User {
        private String name;
        private String mobile;
        private String headImageUrl;
        private String sex;
        private String profession;
        private String email;
        private Company company;
        private Address address;

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getHeadImageUrl() {
            return headImageUrl;
        }

        public String getSex() {
            return sex;
        }

        public String getProfession() {
            return profession;
        }

        public String getEmail() {
            return email;
        }

        public Company getCompany() {
            return company;
        }

        public Address getAddress() {
            return address;
        }
    }

    /**
     * Only the company name is carried.
     */
    public static class Company {
        private String name;

        public String getName() {
            return name;
        }
    }
}
