package com.a9.cloudsearch.exception;

/**
 * Thrown when an argument, such as an IP range, is not in a valid form.
 */
public class CSInvalidArgumentException extends Exception {
  public CSInvalidArgumentException(String message) {
    super(message);
  }
}
