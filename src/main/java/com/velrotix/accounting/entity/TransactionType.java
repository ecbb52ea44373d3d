/*
 * Transaction categories, each carrying a display label.
 */
package com.velrotix.accounting.entity;

public enum TransactionType {
    Sale("Sale"),
    Purchase("Purchase"),
    VendorCashPayment("Cash Payment to Vendor"),
    VendorChequePayment("VendorChequePayment"),
    ChequeProcessed("ChequeProcessed"),
    ChequeCancelled("ChequeCancelled"),
    ExpenseSalary("Salary Expense"),
    ExpenseRent("Rent Expense"),
    Expense("Expense"),
    CustomerCredit("Credit to Customer"),
    Transfer("Cash Transfer"),
    CustomerCreditReceived("Received from Customer"),
    OpeningBalance("Opening balance");

    /**
     * Either a readable label, such as "Cash Payment to Vendor", or the same text as the
     * constant's name, such as "ChequeProcessed".
     */
    private final String prettyName;

    TransactionType(String prettyName){
        this.prettyName = prettyName;
    }

    public final String getPrettyName() {
        return prettyName;
    }
}
