/*
 * Bundles one vendor's totals, a fromDate to toDate range and its PurchaseListItem rows. Every
 * figure and date stays a String, unparsed.
 */
package com.velrotix.accounting.models

data class PurchasePdfData(
    val storeName: String,
    val title: String,
    val vendorName: String,
    val totalPurchase: String,
    val totalPayment: String,
    val oldBalance: String,
    val pendingAmount: String,
    val fromDate: String,
    val toDate: String,
    val reportType: PdfReportType,
    val purchaseList: List<PurchaseListItem>
)
