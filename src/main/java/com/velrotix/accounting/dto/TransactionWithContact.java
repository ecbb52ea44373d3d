/*
 * A mutable holder for one transaction's values together with the display names of its debit and
 * credit accounts. It is filled through setters and read back through getters, with no checks and
 * no derived values.
 */
package com.velrotix.accounting.dto;

import com.velrotix.accounting.entity.TransactionType;

public final class TransactionWithContact {
    private long amount;
    /**
     * Every String field starts as an empty string, so a new object returns "" rather than null. A
     * setter stores whatever it is given, null included.
     */
    private String comment = "";
    /**
     * Kept as a plain long, and no unit or range is checked here.
     */
    private long createdDate;
    /**
     * Each account id and its name are set separately, and nothing keeps creditAccountName in step
     * with creditAccount; the debit pair works the same way.
     */
    private long creditAccount;
    private String creditAccountName = "";
    private long debitAccount;
    private String debitAccountName = "";
    private long id;
    private String name = "";
    private String remark = "";
    /**
     * Starts false until setSynced is called.
     */
    private boolean synced;
    /**
     * Has no default, so getType returns null until setType stores a value.
     */
    private TransactionType type;

    public final long getAmount() {
        return this.amount;
    }

    public final String getComment() {
        return this.comment;
    }

    public final long getCreatedDate() {
        return this.createdDate;
    }

    public final long getCreditAccount() {
        return this.creditAccount;
    }

    public final String getCreditAccountName() {
        return this.creditAccountName;
    }

    public final long getDebitAccount() {
        return this.debitAccount;
    }

    public final String getDebitAccountName() {
        return this.debitAccountName;
    }

    public final long getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final String getRemark() {
        return this.remark;
    }

    public final boolean getSynced() {
        return this.synced;
    }

    public final TransactionType getType() {
        return this.type;
    }

    public final void setAmount(long amount) {
        this.amount = amount;
    }

    public final void setComment(String comment) {
        this.comment = comment;
    }

    public final void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    public final void setCreditAccount(long creditAccount) {
        this.creditAccount = creditAccount;
    }

    public final void setCreditAccountName(String creditAccountName) {
        this.creditAccountName = creditAccountName;
    }

    public final void setDebitAccount(long debitAccount) {
        this.debitAccount = debitAccount;
    }

    public final void setDebitAccountName(String debitAccountName) {
        this.debitAccountName = debitAccountName;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setRemark(String remark) {
        this.remark = remark;
    }

    public final void setSynced(boolean synced) {
        this.synced = synced;
    }

    public final void setType(TransactionType type) {
        this.type = type;
    }
}
