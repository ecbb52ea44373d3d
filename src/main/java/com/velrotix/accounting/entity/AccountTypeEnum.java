package com.velrotix.accounting.entity;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * These are account categories keyed by ids 1 to 5, and AccountEnum.accountTypeId refers to them.
 */
public enum AccountTypeEnum {

    Asset(1),
    Income(2),
    Liabilities(3),
    Expense(4),
    Equity(5);

    public static final Companion Companion = new Companion(null);

    public static AccountTypeEnum from(int value) { return Companion.from(value); }

    private final long id;
    AccountTypeEnum(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public static AccountTypeEnum from(int value) {
            switch (value) {
                case 1:
                    return AccountTypeEnum.Asset;
                case 2:
                    return AccountTypeEnum.Income;
                case 3:
                    return AccountTypeEnum.Liabilities;
                case 4:
                // Any value outside 1 to 5, such as 0 or 6, maps to Expense, the same as 4.
                default:
                    return Expense;
                case 5:
                    return AccountTypeEnum.Equity;
            }
        }
    }
}
