/*
 * Kinds of PDF report.
 */
package com.velrotix.accounting.models;

public enum PdfReportType {
    PROFIT_REPORT,
    CUSTOMER_CREDIT_REPORT,
    PURCHASE_REPORT,
    DAILY_SALE_REPORT
}
