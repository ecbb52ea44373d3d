package com.velrotix.accounting.database;

import com.velrotix.accounting.dto.TransactionWithContact;
import com.velrotix.accounting.entity.AccountEnum;
import com.velrotix.accounting.entity.AccountTransaction;
import com.velrotix.accounting.entity.TransactionType;

import java.util.List;

/**
 * Records and reads salary rows. Each written row is linked to a contact through
 * insertLinkedAccountTransaction.
 */
public final class SalaryTransactionRecorder {
    private final AccountDao accountingApi;

    public SalaryTransactionRecorder(AccountDao accountingDao) {
        this.accountingApi = accountingDao;
    }

    public final Object getSalaryTransactions(long contactId, int periodStart, int periodEnd, e.w.d_2<? super List<TransactionWithContact>> continuation) throws Exception {
        // The Salary account id is fixed, so only rows touching Salary for this contact within
        // periodStart..periodEnd are asked for.
        return this.accountingApi.getTransactionsWithContactInPeriod(contactId, AccountEnum.Salary.getId(), periodStart, periodEnd, continuation);
    }

    public final Object recordSalaryPayment(long id, long amount, long createdDate, String remark, String comment, long contactId, e.w.d_2<? super Long> continuation) {
        // Cash goes first and Salary second. recordSalaryExpense below uses the reverse order with
        // the same ExpenseSalary type.
        return this.accountingApi.insertLinkedAccountTransaction(new AccountTransaction(id, AccountEnum.Cash.getId(), AccountEnum.Salary.getId(), amount, TransactionType.ExpenseSalary, null, remark, false, comment, createdDate, 0, 1184, null), contactId, continuation);
    }

    // Applies the default values for the arguments whose bits are set in mask.
    public static Object recordSalaryPayment$default(SalaryTransactionRecorder salaryTransactionRecorder, long id, long amount, long createdDate, String remark, String comment, long contactId, e.w.d_2 continuation, int mask, Object marker) {
        // Bit 1 resets id to 0, bit 8 sets remark to null and bit 16 sets comment to null. amount,
        // createdDate and contactId have no defaults.
        if ((mask & 1) != 0) {
            id = 0;
        }
        long resolvedId = id;
        String resolvedComment = null;
        String resolvedRemark = (mask & 8) != 0 ? null : remark;
        if ((mask & 16) == 0) {
            resolvedComment = comment;
        }
        return salaryTransactionRecorder.recordSalaryPayment(resolvedId, amount, createdDate, resolvedRemark, resolvedComment, contactId, continuation);
    }

    /**
     * comment comes before remark in this parameter list, the opposite of recordSalaryPayment, so
     * the two are easy to swap by position.
     */
    public final Object recordSalaryExpense(long id, long amount, long createdDate, String comment, long accountId, String remark, long contactId, e.w.d_2<? super Long> continuation) {
        return this.accountingApi.insertLinkedAccountTransaction(new AccountTransaction(id, AccountEnum.Salary.getId(), accountId, amount, TransactionType.ExpenseSalary, null, remark, false, comment, createdDate, 0, 1184, null), contactId, continuation);
    }
}
