package com.a9.cloudsearch.exception;

/**
 * Thrown when a service's HTTP response cannot be parsed.
 */
public class CSHttpResponseParseException extends Exception {
  public CSHttpResponseParseException(String message, Throwable cause) {
    super(message, cause);
  }
}
