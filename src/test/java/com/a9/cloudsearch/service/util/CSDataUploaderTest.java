/*
 * Runs CSDataUploader against a local DocumentService, started once for the class on a free port.
 * The uploader's log goes to a shared StringWriter so each test can check what was logged. Because
 * that log accumulates across tests, every check uses contains rather than equality. The tests
 * cover accepted and rejected JSON and XML batches, retries against a port where nothing listens,
 * and a 202 answer.
 */
package com.a9.cloudsearch.service.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.a9.cloudsearch.exception.CSRetryableConnectionException;
import com.sun.net.httpserver.HttpServer;

import docservice.DocumentService;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class CSDataUploaderTest {
  private static HttpServer server;
  /**
   * Shared by all tests and never cleared, so it holds every message logged since the class
   * started.
   */
  private static final StringWriter log = new StringWriter();

  @BeforeClass
  public static void startDocumentService() throws IOException {
    // Port 0 lets the server choose a free port, which the tests read back through getAddress.
    server = DocumentService.start(0);
    Logger uploaderLog = Logger.getLogger(CSDataUploader.class);
    uploaderLog.setLevel(Level.INFO);
    uploaderLog.addAppender(new WriterAppender(new SimpleLayout(), log));
  }

  @AfterClass
  public static void stopDocumentService() {
    server.stop(0);
  }

  /**
   * Posts the batch as UTF-8 bytes to the local endpoint, passing 10 as the last argument for
   * every call.
   */
  private static boolean upload(int port, String batch, String format, int retryAttempts) throws Exception {
    return CSDataUploader.sendWithRetry("http://127.0.0.1:" + port + CSDocServiceConstants.URL_PATH,
        new ByteArrayInputStream(batch.getBytes(StandardCharsets.UTF_8)), format, retryAttempts, 10);
  }

  @Test
  public void uploadsBatchesAndLogsTheAnswer() throws Exception {
    int port = server.getAddress().getPort();
    // One add and two deletes, so the service answers 200 with adds 1 and deletes 2. The uploader
    // logs these in the JSON layout.
    assertTrue(upload(port, "[{\"type\": \"add\", \"id\": \"a\"}, {\"type\": \"delete\", \"id\": \"b\"},"
        + " {\"type\": \"delete\", \"id\": \"c\"}]", "JSON", 0));
    assertTrue(log.toString(), log.toString().contains("Status: success\nAdded: 1\nDeleted: 2\n"));
    // In the XML layout the status is capitalised and the counts read "Added 2 documents."
    assertTrue(upload(port, "<batch><add id=\"a\"><field name=\"t\">x</field></add><add id=\"b\"/></batch>", "XML", 0));
    assertTrue(log.toString(), log.toString().contains("Status: Success\nAdded 2 documents.\nDeleted 0 documents.\n"));
    // A piped or network stream may report available() == 0 while data remains.
    assertTrue(CSDataUploader.sendData("http://127.0.0.1:" + port + CSDocServiceConstants.URL_PATH,
        new FilterInputStream(new ByteArrayInputStream("[{\"type\": \"add\", \"id\": \"d\"}]".getBytes(StandardCharsets.UTF_8))) {
          @Override
          public int available() {
            return 0;
          }
        }, "JSON"));

    // The first operation lacks an id and the second has type update. The service answers 400, and
    // sendWithRetry returns false rather than throwing.
    assertFalse(upload(port, "[{\"type\": \"add\"}, {\"type\": \"update\", \"id\": \"b\"}]", "JSON", 0));
    assertTrue(log.toString(), log.toString().contains(
        "Errors:\n\toperation 1 has no id\n\toperation 2 has type update, not add or delete\n"));
    // An unclosed XML element makes the batch unparseable, and that error answer is still logged.
    assertFalse(upload(port, "<batch><add id=\"a\">", "XML", 0));
    assertTrue(log.toString(), log.toString().contains("Status: Error\n\nErrors: the batch does not parse"));
  }

  @Test
  public void retriesThenFailsWhereNothingListens() throws Exception {
    int port;
    // Binds and then releases a free port, so nothing listens there and each connection attempt
    // fails.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    try {
      upload(port, "[]", "JSON", 2);
      fail("uploaded where nothing listens");
    } catch (IOException e) {
      // Once the retries run out, an IOException carries the retry count in its message and a
      // CSRetryableConnectionException as its cause.
      assertEquals("Failed after 2 retries", e.getMessage());
      assertTrue(e.getCause() instanceof CSRetryableConnectionException);
    }
    assertTrue(log.toString(), log.toString().contains("Attempt 2 failed"));
    // With 10 as the last argument, the logged sleep before a retry is 20ms.
    assertTrue(log.toString(), log.toString().contains("Sleeping 20ms and retrying."));
  }

  @Test
  public void readsTheBodyOfOtherSuccessCodes() throws Exception {
    // A second server that answers 202 Accepted with a success body.
    HttpServer accepting = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    accepting.createContext("/", exchange -> {
      exchange.getRequestBody().readAllBytes();
      byte[] body = "{\"status\": \"success\"}".getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(HttpURLConnection.HTTP_ACCEPTED, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    accepting.start();
    try {
      // The 202 carries a success body, yet the upload is still expected to return false.
      assertFalse(upload(accepting.getAddress().getPort(), "[]", "JSON", 0));
    } finally {
      accepting.stop(0);
    }
  }
}
