package com.a9.cloudsearch.service.util;

import java.net.URI;
import java.net.URISyntaxException;

public class S3UriHelper {
  private static final String S3_URI_SCHEME = "s3";

  private S3UriHelper() {
    super();
  }

  /**
   * Determines if a uri string in valid to be an S3 URI
   * 
   * @param uriToTest the uri to test
   * @return true if is a valid S3 URI, false if not
   */
  public static boolean isValidS3Uri(String uriToTest) {

    if(uriToTest == null) {
      return false;
    }
    
    try {
      URI uri  = new URI(uriToTest);
      if(uri == null || uri.getScheme() == null) {
        return false;
      }
      if((uri.getScheme()).equalsIgnoreCase(S3_URI_SCHEME)) {
        return true;
      } else {
        return false;
      }
    } catch (URISyntaxException  e) {
      return false;
    }
  }
  
}
