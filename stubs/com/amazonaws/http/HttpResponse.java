/*
 * Stand-in for the SDK's HTTP response type: only the headers, which ResponseHandlerUtils reads.
 */
package com.amazonaws.http;

import java.util.HashMap;
import java.util.Map;

/**
 * An HTTP response's headers, by name.
 */
public class HttpResponse {
  private final Map<String, String> headers = new HashMap<String, String>();

  public void addHeader(String name, String value) {
    headers.put(name, value);
  }

  public Map<String, String> getHeaders() {
    return headers;
  }
}
