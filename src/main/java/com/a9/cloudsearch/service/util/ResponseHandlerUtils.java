/*
 * Turns the document service's reply into a readable summary. CSDataUploader.sendData calls
 * getPrintableDocServiceResponse, which hands the body to getResultString. That method picks the
 * XML formatter when the content type mentions application/xml and the JSON formatter otherwise,
 * and either one reports status, add and delete counts, errors and warnings. Any parse failure is
 * caught in getPrintableDocServiceResponse and replaced by a fallback sentence, so the caller gets
 * text rather than an exception.
 */
package com.a9.cloudsearch.service.util;

import com.a9.cloudsearch.exception.CSHttpResponseParseException;
import com.amazonaws.http.HttpResponse;
import com.amazonaws.util.json.JSONArray;
import com.amazonaws.util.json.JSONException;
import com.amazonaws.util.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ResponseHandlerUtils {
  private static Logger log = Logger.getLogger(ResponseHandlerUtils.class);
    
  public static final String ERROR_STATUS = "error";
  
  /**
   * These are XPath expressions for the XML reply. Status, adds and deletes are attributes of the
   * response element, while warnings and errors are the text of each child of the warnings and
   * errors elements.
   */
  static final String STATUS_PATH = "//response/@status";
  static final String ADDS_PATH = "//response/@adds";
  static final String DELETES_PATH = "//response/@deletes";
  static final String WARNINGS_PATH = "//response/warnings/*/text()";
  static final String ERRORS_PATH = "//response/errors/*/text()";

  /**
   * Get the response content type from an HTTP response
   */
  public static String getHttpContentType(HttpResponse response) {
    Map<String, String> respHeaders = response.getHeaders();
    // The header is looked up by the exact key Content-Type, and a null result is treated as JSON
    // by getResultString.
    return respHeaders.get("Content-Type");
  }
  
  /**
   * Attempt to parse the response String if it is in JSON or XML format and return
   * a formatted string of the response contents
   *  
   * @param contentType
   * @param responseString
   * @return The formatted string of data in the response 
   * @throws CSHttpResponseParseException if the response is either not in the correct format
   *                                      or has invalid information
   */
  public static String getResultString(String contentType, String responseString)
      throws CSHttpResponseParseException {
    
    if (responseString == null) {
      throw new CSHttpResponseParseException("Failed to parse the response: it has no body", null);
    }
    // A null content type, or any type not containing application/xml, falls to the JSON branch,
    // so a plain-text body ends in a JSON parse error. getBytes encodes with the platform default
    // charset.
    if ((null != contentType) && (contentType.contains("application/xml"))) {
      return xmlResponseToString(new ByteArrayInputStream(responseString.getBytes()));
    } else {
      // Assume that the result is JSON
      JSONObject json = null;
      try {
        json = new JSONObject(responseString);
      } catch (JSONException e) {
        throw new CSHttpResponseParseException(
            "Failed to parse the Document Service JSON response.\n", e);
      }
      return jsonResponseToString(json);
    }
  }
  
  
  /**
   * Method to parse the response XML and extract the required information
   * 
   * @param respStream
   * @return the formatted response contents
   */
  public static final String xmlResponseToString(InputStream respStream)
      throws CSHttpResponseParseException {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      // no DOCTYPE, so no external entities
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      DocumentBuilder builder = factory.newDocumentBuilder();
      Document doc = builder.parse(respStream);
      XPath path = XPathFactory.newInstance().newXPath();
      XPathExpression statusExpr = path.compile(STATUS_PATH);
      // Evaluated as a STRING, a missing status attribute gives an empty string rather than null,
      // so equalsIgnoreCase below cannot fail on it.
      String status = (String) statusExpr.evaluate(doc, XPathConstants.STRING);
      StringBuilder sb = new StringBuilder();
      // status="success" with adds="2" and deletes="0" gives Status: Success, Added 2 documents.
      // and Deleted 0 documents., each on its own line.
      sb.append("Status: ").append(StringUtils.capitalize(status)).append("\n");

      // The counts are skipped only when the status is error in any letter case; an empty status
      // still prints them, with empty counts if the attributes are absent.
      if(!status.equalsIgnoreCase(ERROR_STATUS)) {
        XPathExpression addsExpr = path.compile(ADDS_PATH);
        String adds = (String) addsExpr.evaluate(doc, XPathConstants.STRING);
        sb.append("Added ").append(adds).append(" documents.").append("\n");
        
        XPathExpression deletesExpr = path.compile(DELETES_PATH);
        String deletes = (String) deletesExpr.evaluate(doc, XPathConstants.STRING);
        sb.append("Deleted ").append(deletes).append(" documents.").append("\n");
      }

      XPathExpression errorsExpr = path.compile(ERRORS_PATH);
      NodeList eNodes = (NodeList) errorsExpr.evaluate(doc, XPathConstants.NODESET);
      if(eNodes.getLength() > 0) {
        // The first error follows the Errors: label on the same line, and errors come before
        // warnings here, the reverse of the JSON formatter.
        sb.append("\nErrors: ");
        for(int i = 0; i<eNodes.getLength(); i++) {
          sb.append(eNodes.item(i).getTextContent()).append("\n");
        }
      }
      
      XPathExpression expr = path.compile(WARNINGS_PATH);
      NodeList nodes = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
      if(nodes.getLength() > 0) {
        sb.append("\nWarnings: ");
        for(int i = 0; i<nodes.getLength(); i++) {
          sb.append(nodes.item(i).getTextContent()).append("\n");
        }
      }
      
      return sb.toString();
    } catch (XPathExpressionException xpe) {
      throw new CSHttpResponseParseException("Failed to parse the XML response ", xpe);
    } catch (ParserConfigurationException pce) {
      throw new CSHttpResponseParseException("Failed to parse the XML response ", pce);
    } catch (SAXException se) {
      throw new CSHttpResponseParseException("Failed to parse the XML response ", se);
    } catch (IOException ioe) {
      throw new CSHttpResponseParseException("Failed to parse the XML response ", ioe);
    }
  }
  
  // Json keys
  private static String statusKey = "status";
  private static String addsKey = "adds";
  private static String deletesKey = "deletes";
  private static String errorsKey = "errors";
  private static String warningsKey = "warnings";
  private static String messageKey = "message";
  
  /**
   * Method to parse the response JSON and extract the required information
   * 
   * @param jsonResponse
   * @return the formatted response contents
   */
  public static final String jsonResponseToString(JSONObject jsonResponse)
      throws CSHttpResponseParseException {
    StringBuilder sb = new StringBuilder();
    
    try {
      if (jsonResponse.has(statusKey)) {
        // Each part is optional and printed raw, with no capitalizing:
        // {"status":"success","adds":2,"deletes":0} gives Status: success, Added: 2 and Deleted:
        // 0, one per line.
        sb.append("Status: ").append(jsonResponse.get(statusKey).toString()).append("\n");
      }
      
      if (jsonResponse.has(addsKey)) {
        sb.append("Added: ").append(jsonResponse.get(addsKey).toString()).append("\n");
      }
      
      if (jsonResponse.has(deletesKey)) {
        sb.append("Deleted: ").append(jsonResponse.get(deletesKey).toString()).append("\n");
      }
      
      if(jsonResponse.has(warningsKey)) {
        sb.append("Warnings:").append("\n");
        // warnings and errors must be arrays of objects that each hold a message string; anything
        // else raises JSONException, reported with the whole response.
        JSONArray warnings = jsonResponse.getJSONArray(warningsKey);
        for(int i = 0; i < warnings.length();i++) {
          JSONObject theWarning = warnings.getJSONObject(i);
          sb.append("\t").append(theWarning.getString(messageKey)).append("\n");
        }
      }
      
      if(jsonResponse.has(errorsKey)) {
        sb.append("Errors:").append("\n");
        JSONArray errors = jsonResponse.getJSONArray(errorsKey);
        for(int i = 0; i < errors.length();i++) {
          JSONObject theError = errors.getJSONObject(i);
          sb.append("\t").append(theError.getString(messageKey)).append("\n");
        }
      }
    } catch (JSONException e) {
      throw new CSHttpResponseParseException(
          "Failed to parse the Document Service JSON  response.\n" + jsonResponse, e);
    }
    
    return sb.toString();
  }

  /** 
   * Helper function to get a printable response message.
   */
  public static String getPrintableDocServiceResponse(String contentType, String responseString,
      String httpResponseMessage, boolean success) throws IOException {
    String printableString = null;
    
    // Get a formatted response string
    try {
      printableString = ResponseHandlerUtils.getResultString(contentType, responseString);
    } catch (CSHttpResponseParseException e) {
      // We were unable to parse the response. Gracefully handle the error
      // we may still have a successful upload
      StringBuilder printErrorString = new StringBuilder("The documents were");
      // The wording follows the success flag, so an unparsable 200 reply still says the documents
      // were accepted. For success false, message Bad Request and body oops, the result is: The
      // documents were not accepted. We encountered an error while processing the service
      // response: Bad Request, oops.
      if(!success) {
        printErrorString.append(" not accepted. We");
      } else {
        printErrorString.append(" accepted, but we"); 
      }
      printErrorString.append(" encountered an error while processing the service response: " +
          httpResponseMessage);
      if(responseString != null) {
        printErrorString.append (", " + responseString);
      }
      
      // The parse exception is logged only at debug level.
      log.debug("Encountered exception while processing the service response", e);
      printableString = printErrorString.toString();
    }
    return printableString;
  }
  
}
