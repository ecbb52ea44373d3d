/*
 * Response with status, URL, file name and file type. The constructor checks all four for null,
 * and each setter repeats the check for its own field, so a null argument throws
 * NullPointerException before anything is assigned.
 */
package com.velrotix.accounting.models;

import java.util.Objects;

public final class SignedUrlResponse {

  private ResponseStatus status;
  private String url;
  private String fileName;
  private String fileType;

  public final String getFileName() {
    return this.fileName;
  }

  public final String getFileType() {
    return this.fileType;
  }

  public final ResponseStatus getStatus() {
    return this.status;
  }

  public final String getUrl() {
    return this.url;
  }

  public final void setFileName(String fileName) {
    Objects.requireNonNull(fileName, "fileName");
    this.fileName = fileName;
  }

  public final void setFileType(String fileType) {
    Objects.requireNonNull(fileType, "fileType");
    this.fileType = fileType;
  }

  public final void setStatus(ResponseStatus status) {
    Objects.requireNonNull(status, "status");
    this.status = status;
  }

  public final void setUrl(String url) {
    Objects.requireNonNull(url, "url");
    this.url = url;
  }

  /**
   * Every argument is checked before any field is written, so a failed check leaves no part-built
   * object.
   */
  public SignedUrlResponse(ResponseStatus status, String url, String fileName, String fileType) {
    Objects.requireNonNull(status, "status");
    Objects.requireNonNull(url, "url");
    Objects.requireNonNull(fileName, "fileName");
    Objects.requireNonNull(fileType, "fileType");
    this.status = status;
    this.url = url;
    this.fileName = fileName;
    this.fileType = fileType;
  }
}
