/*
 * Wraps the list of banks, each an id and a name.
 */
package com.torbero.supplier.bean;

import java.util.List;

public class GetBankBean {
    private List<Bank> banks;

    public List<Bank> getBanks() {
        return banks;
    }
}
