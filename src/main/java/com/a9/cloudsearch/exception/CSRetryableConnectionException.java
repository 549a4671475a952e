package com.a9.cloudsearch.exception;

/**
 * Thrown when a connection to a service fails and retrying may help.
 */
public class CSRetryableConnectionException extends CSConnectionException {
  public CSRetryableConnectionException(Throwable cause) {
    super(cause);
  }
}
