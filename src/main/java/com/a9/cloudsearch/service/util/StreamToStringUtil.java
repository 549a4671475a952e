package com.a9.cloudsearch.service.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads a whole stream, such as an HTTP response body, into a String.
 */
public class StreamToStringUtil {

  private StreamToStringUtil() {
    super();
  }

  /** Reads the stream to its end as UTF-8; the caller closes it. */
  public static String streamToString(InputStream is) throws IOException {
    return new String(is.readAllBytes(), StandardCharsets.UTF_8);
  }
}
