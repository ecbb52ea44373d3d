/*
 * Fixed chart of accounts: each constant pairs a numeric account id with the id of its account
 * type from AccountTypeEnum. fromId turns a stored id back into the account's name.
 */
package com.velrotix.accounting.entity;

public enum AccountEnum {

    Cash(1,AccountTypeEnum.Asset.getId()),
    Bank(2,AccountTypeEnum.Asset.getId()),
    Wallet(3,AccountTypeEnum.Asset.getId()),
    Cheque(4,AccountTypeEnum.Asset.getId()),
    Receivable(5,AccountTypeEnum.Asset.getId()),
    Sale(6,AccountTypeEnum.Income.getId()),
    Payable(7,AccountTypeEnum.Liabilities.getId()),
    Purchase(8,AccountTypeEnum.Expense.getId()),
    Salary(9,AccountTypeEnum.Expense.getId()),
    Rent(10,AccountTypeEnum.Expense.getId()),
    Other(11,AccountTypeEnum.Expense.getId()),
    Investment(12,AccountTypeEnum.Equity.getId()),
    Profit(13,AccountTypeEnum.Equity.getId()),
    ;

    /**
     * Account ids run 1 to 13 with no repeats, so a lookup by id matches at most one constant.
     */
    private final long id;
    /**
     * Holds AccountTypeEnum.getId() of the account's type, for example 1 (Asset) for Cash.
     */
    private final long accountTypeId;
    AccountEnum(long id, long accountTypeId) {
        this.id = id;
        this.accountTypeId = accountTypeId;
    }

    public long getAccountTypeId() {
        return accountTypeId;
    }

    public long getId() {
        return id;
    }

    // Unknown ids fall back to Other
    public static String fromId(long id) {
        for(AccountEnum account:values()){
            if(account.getId()==id) {
                return  account.name();
            }
        }
        return  Other.name();
    }
}
