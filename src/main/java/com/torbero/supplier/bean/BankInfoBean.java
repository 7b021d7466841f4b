package com.torbero.supplier.bean;

/**
 * The supplier's bank account; account is null while none is saved.
 */
public class BankInfoBean {
    private Account account;

    public Account getAccount() {
        return account;
    }

    public static class Account {
        private String cardNumber;
        private String userName;
        private Bank bank;

        public String getCardNumber() {
            return cardNumber;
        }

        public String getUserName() {
            return userName;
        }

        public Bank getBank() {
            return bank;
        }
    }
}
