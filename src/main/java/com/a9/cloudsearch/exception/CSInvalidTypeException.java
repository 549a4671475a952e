package com.a9.cloudsearch.exception;

/**
 * Thrown when a document, such as a policy, an ARN or text options, is not of the expected form.
 */
public class CSInvalidTypeException extends Exception {
  public CSInvalidTypeException(String message) {
    super(message);
  }

  public CSInvalidTypeException(String message, Throwable cause) {
    super(message, cause);
  }
}
