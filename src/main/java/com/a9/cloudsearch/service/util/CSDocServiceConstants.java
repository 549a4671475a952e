package com.a9.cloudsearch.service.util;

/**
 * Constants for document batch uploads. The path carries the API version.
 */
public class CSDocServiceConstants {

  /**
   * Path for document batch uploads
   */
  public static final String URL_PATH = "/2011-02-01/documents/batch";

  /**
   * Service name for the Cloud Search Document Service 
   */
  public static final String CS_DOCUMENT_SERVICE_NAME = "CSDocumentService";

}
