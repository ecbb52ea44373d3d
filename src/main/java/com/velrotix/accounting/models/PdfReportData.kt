/*
 * Groups heading text, a PdfReportType, five summary totals and two item lists into one immutable
 * value. All totals are kept as Strings, exactly as passed in.
 */
package com.velrotix.accounting.models

data class PdfReportData(
    val storeName: String,
    val title: String,
    val subTitle: String,
    val reportType: PdfReportType,

    val sale: String,
    val purchase: String,
    val expense: String,
    val grossProfit: String,
    val netProfit: String,

    val purchaseList: List<PurchaseItem>,
    val expenseList: List<ExpenseItem>
)
