package com.a9.cloudsearch.service.util;

import com.a9.cloudsearch.exception.CSConnectionException;
import com.a9.cloudsearch.exception.CSHttpResponseParseException;
import com.a9.cloudsearch.exception.CSRetryableConnectionException;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * POSTs a document batch stream to an endpoint. Only failures while connecting are retried.
 */
public class CSDataUploader {
  private static Logger log = Logger.getLogger(CSDataUploader.class);

  /**
   * 50 * 1024 = 51200 bytes are buffered before each write to the connection.
   */
  private static int OUTPUT_STREAM_BUFFER_SIZE = 50 * 1024; //50kb

  
  private CSDataUploader() {
    super();
  }
  
  /**
   * retryAttempts counts retries after the first try, so at most retryAttempts + 1 sends. Only the
   * connect phase throws the retryable type, before streamData is read, so each retry still sends
   * the full stream.
   */
  public static boolean sendWithRetry(String endpointUrl, InputStream streamData, String format,
                                   int retryAttempts, int baseSleep)
    throws CSHttpResponseParseException, InterruptedException, IOException {

    log.debug("End point URL: " + endpointUrl);
    boolean responseSuccess = false;
    int retries = 0;
    int curSleepMillis = baseSleep;
    while(true) {
      try {
        responseSuccess = sendData(endpointUrl, streamData, format);
        break;
      } catch (CSRetryableConnectionException e) {
        if(retries >= retryAttempts) {
          throw new IOException("Failed after " + retryAttempts + " retries", e);                        
        }
        
        retries++;
        // The sleep doubles from baseSleep: baseSleep 100 gives 100, 200, 400 ms. The int cast
        // saturates at Integer.MAX_VALUE.
        curSleepMillis = (int)(baseSleep * Math.pow(2, retries - 1));
        log.info("Attempt "+ retries + " failed with error " + e.getMessage() + "\nSleeping " + curSleepMillis + "ms and retrying.");
        Thread.sleep(curSleepMillis);
        
      } catch (CSConnectionException e) {
        // Non-retryable connection errors end the loop at once, without sleeping.
        throw new IOException("Failed after " + retryAttempts +"retries", e);
      }
    }
    
    // false means the server answered with a status other than 200. Failures to send surface as
    // exceptions instead.
    return responseSuccess;
  }

  /** Sends data to the CloudSearch document service. 
   *  Completes the HTTP request and parses the response.
   *  @param endpointUrl URL constructed based on the domain endpoint for document
   *         data upload
   *  @param streamData InputStream with document data in JSON/XML format
   *  @param format Document batch serialization format. Must be "XML" or "JSON"
   *  @return Boolean indicating the success of the service call.
   *          If the service call is incomplete, throws an exception with more details.
   *  @throws CSConnectionException for connection errors for which retry is not expected to help
   *  @throws CSRetryableConnectionException for connection errors for which retry may help
   *  @throws CSHttpResponseParseException if a response is returned but it cannot be
   *          parsed successfully.
   *  @throws IOException if a response is cannot be read
   */
  public static boolean sendData(String endpointUrl, InputStream streamData, String format)
    throws CSRetryableConnectionException, CSConnectionException, IOException, CSHttpResponseParseException {
    HttpURLConnection conn = null;
    DataOutputStream wr = null;
    try {
      URL docServiceUrl = new URL(endpointUrl);
      conn = (HttpURLConnection) docServiceUrl.openConnection();
      conn.setRequestMethod("POST");
      // format becomes the MIME subtype, e.g. "json" gives application/json.
      conn.setRequestProperty("Content-Type", "application/" + format);
      conn.setDoInput(true);
      conn.setDoOutput(true);
      conn.connect();

      // Any IOException while connecting or opening the output stream, timeouts included, is
      // reported as retryable.
      wr = new DataOutputStream (new BufferedOutputStream(conn.getOutputStream(), OUTPUT_STREAM_BUFFER_SIZE));
    } catch (SocketTimeoutException e) {
      throw new CSRetryableConnectionException(e);
    } catch (IOException e) {
      throw new CSRetryableConnectionException(e);
    }

    try{
      // The stream is read to its end even if it reports available() == 0 at the start.
      do { 
        int readByte;
        while ((readByte = streamData.read()) > -1)
          wr.write(readByte);
      } while (streamData.available() > 0);
      // Closing flushes the buffer and ends the request body; the response code can only be read
      // after this.
      wr.close();
    } catch (SocketTimeoutException e) {
      // A timeout while writing is not retried; by then streamData is partly consumed.
      throw new CSConnectionException(e);
    } 
      
    int code = conn.getResponseCode();
    InputStream is = null;
    boolean success = true;
        
    // A non-200 response is not a success, but its body is still parsed and logged; from 400 on
    // it is read from the error stream.
    if (code == HttpURLConnection.HTTP_OK) { //HTTP 200 
      is = conn.getInputStream();
    } else {
      success = false;
      is = code < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream(); 
    }
        
    String contentType = conn.getContentType();
    String responseString = StreamToStringUtil.streamToString(is);
    String httpResponseMessage = conn.getResponseMessage();
    is.close();

    String printableResponse = ResponseHandlerUtils.getPrintableDocServiceResponse(
        contentType, responseString, httpResponseMessage, success);
    log.info(printableResponse);
    return success;
  }

}
