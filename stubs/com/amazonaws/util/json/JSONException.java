/*
 * Stand-in for the SDK's JSON exception: what a parse or lookup failure in org.json comes out as.
 */
package com.amazonaws.util.json;

/**
 * A JSON text that does not parse, or a key or index that is missing or of another type.
 */
public class JSONException extends Exception {
  public JSONException(Throwable cause) {
    super(cause.getMessage(), cause);
  }
}
