package com.a9.cloudsearch.exception;

/**
 * Thrown when a connection to a service fails and retrying is not expected to help.
 */
public class CSConnectionException extends Exception {
  public CSConnectionException(Throwable cause) {
    super(cause);
  }
}
