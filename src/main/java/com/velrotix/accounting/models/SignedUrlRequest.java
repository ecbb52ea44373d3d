/*
 * Immutable request naming a file and its type. The constructor throws NullPointerException if
 * either is null.
 */
package com.velrotix.accounting.models;

import java.util.Objects;

public final class SignedUrlRequest {

  private  final String fileName;
  private  final String fileType;

  public final String getFileName() {
    return this.fileName;
  }

  public final String getFileType() {
    return this.fileType;
  }

  public SignedUrlRequest(String fileName, String fileType) {
    Objects.requireNonNull(fileName, "fileName");
    Objects.requireNonNull(fileType, "fileType");
    this.fileName = fileName;
    this.fileType = fileType;
  }
}
