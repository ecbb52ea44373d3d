/*
 * Account type categories, each with a numeric id. from maps an int back to a constant.
 */
package com.velrotix.accounting.entity;

public enum AccountTypeEnum {

    Asset(1),
    Income(2),
    Liabilities(3),
    Expense(4),
    Equity(5);

    private final long id;
    AccountTypeEnum(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    /**
     * The default label shares a branch with case 4, so any unmatched value maps to Expense. For
     * example, from(9) returns Expense and from(5) still returns Equity.
     */
    public static AccountTypeEnum from(int value) {
        switch (value) {
            case 1:
                return AccountTypeEnum.Asset;
            case 2:
                return AccountTypeEnum.Income;
            case 3:
                return AccountTypeEnum.Liabilities;
            case 4:
            default:
                return Expense;
            case 5:
                return AccountTypeEnum.Equity;
        }
    }
}
