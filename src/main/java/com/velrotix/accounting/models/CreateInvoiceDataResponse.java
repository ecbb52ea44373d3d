/*
 * Response holding a status string and a file string, both set through setters.
 */
package com.velrotix.accounting.models;

public final class CreateInvoiceDataResponse {


    private String status;
    private String file;

    public final String getFile() {
        return this.file;
    }


    public final String getStatus() {
        return this.status;
    }

    public final void setFile(String file) {
        this.file = file;
    }

    public final void setStatus(String status) {
        this.status = status;
    }
}
