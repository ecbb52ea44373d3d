/*
 * Builds two lookup tables, indexed by TransactionType ordinal, that give types the numbers 1 to 9
 * in two different orders. Each table is filled once, by its own static block, when the class is
 * initialised.
 */
package com.velrotix.accounting.transaction;

import com.velrotix.accounting.entity.TransactionType;

// Maps TransactionType ordinals to the case indexes used by switches over the type.
public final class TransactionTypeSwitchMap {

    /**
     * Sized from values().length, so every ordinal is a valid index. A type not assigned below
     * keeps the default 0, which matches none of 1 to 9. ExpenseRent is one such type here.
     */
    public static final int[] typeOrdinalMap = new int[TransactionType.values().length];
    /**
     * Same layout, but OpeningBalance stays 0 and ExpenseRent gets 6, so the two tables can't
     * stand in for each other.
     */
    public static final int[] typeOrdinalMapAlt = new int[TransactionType.values().length];

    static {
        typeOrdinalMap[TransactionType.Purchase.ordinal()] = 1;
        typeOrdinalMap[TransactionType.Sale.ordinal()] = 2;
        typeOrdinalMap[TransactionType.Expense.ordinal()] = 3;
        typeOrdinalMap[TransactionType.ExpenseSalary.ordinal()] = 4;
        typeOrdinalMap[TransactionType.VendorCashPayment.ordinal()] = 5;
        typeOrdinalMap[TransactionType.CustomerCredit.ordinal()] = 6;
        typeOrdinalMap[TransactionType.CustomerCreditReceived.ordinal()] = 7;
        typeOrdinalMap[TransactionType.OpeningBalance.ordinal()] = 8;
        typeOrdinalMap[TransactionType.Transfer.ordinal()] = 9;
    }

    static {
        typeOrdinalMapAlt[TransactionType.Sale.ordinal()] = 1;
        typeOrdinalMapAlt[TransactionType.Purchase.ordinal()] = 2;
        typeOrdinalMapAlt[TransactionType.VendorCashPayment.ordinal()] = 3;
        typeOrdinalMapAlt[TransactionType.ExpenseSalary.ordinal()] = 4;
        typeOrdinalMapAlt[TransactionType.Expense.ordinal()] = 5;
        typeOrdinalMapAlt[TransactionType.ExpenseRent.ordinal()] = 6;
        typeOrdinalMapAlt[TransactionType.CustomerCredit.ordinal()] = 7;
        typeOrdinalMapAlt[TransactionType.CustomerCreditReceived.ordinal()] = 8;
        typeOrdinalMapAlt[TransactionType.Transfer.ordinal()] = 9;
    }
}
