/*
 * Bundles one customer's credit report: header text, preformatted totals, the date range as
 * strings, the report type and the row list.
 */
package com.velrotix.accounting.models

data class CustomerCreditPdfData(
    val storeName: String,
    val title: String,
    val customerName: String,
    val totalCredit: String,
    val totalPayment: String,
    val oldBalance: String,
    val pendingAmount: String,
    val fromDate: String,
    val toDate: String,
    val reportType: PdfReportType,
    val creditList: List<CreditListItem>,
)
