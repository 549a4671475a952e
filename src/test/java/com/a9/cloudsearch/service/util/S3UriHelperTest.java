/*
 * Checks that URIs with the s3 scheme in either case are valid with or without a key, while other
 * schemes, bare paths, a URI with a space, and null are rejected.
 */
package com.a9.cloudsearch.service.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class S3UriHelperTest {

  @Test
  public void recognisesS3Uris() {
    assertTrue(S3UriHelper.isValidS3Uri("s3://bucket/key"));
    assertTrue(S3UriHelper.isValidS3Uri("S3://bucket"));
    assertFalse(S3UriHelper.isValidS3Uri("http://bucket/key"));
    assertFalse(S3UriHelper.isValidS3Uri("bucket/key"));
    assertFalse(S3UriHelper.isValidS3Uri("s3://bad uri"));
    assertFalse(S3UriHelper.isValidS3Uri(null));
  }
}
