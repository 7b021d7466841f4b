package com.torbero.supplier.constant;

public class Constant {

    /**
     * Outcome of a quote action on the detail screen, returned to MainActivity as the "type" extra.
     */
    public enum TreasureType {
        WAITQUOTED, QUOTED, SAVED
    }
}
