/*
 * Carries one sales report's type, store name, headings, totals and date range as strings, plus
 * its daily sale rows.
 */
package com.velrotix.accounting.models

data class SaleReportData(
    val reportType: PdfReportType,
    val storeName: String,
    val title: String,
    val subTitle: String,
    val totalSale: String,
    val totalCredit: String,
    val totalAmount: String,
    val fromDate: String,
    val toDate: String,
    val numDays: String,
    val saleList: List<DailySaleItem>
)
