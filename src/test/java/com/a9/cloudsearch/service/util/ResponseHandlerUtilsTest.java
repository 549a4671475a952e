/*
 * Checks how ResponseHandlerUtils turns document-service answers into printable text. The content
 * type picks the JSON or XML layout, and each layout has its own wording, such as "Added: 2"
 * versus "Added 3 documents.". A malformed body either becomes a fixed message that depends on
 * whether the documents were accepted, or throws CSHttpResponseParseException.
 */
package com.a9.cloudsearch.service.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.a9.cloudsearch.exception.CSHttpResponseParseException;
import com.amazonaws.http.HttpResponse;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class ResponseHandlerUtilsTest {

  @Test
  public void readsDocumentServiceAnswers() throws Exception {
    HttpResponse response = new HttpResponse();
    // getHttpContentType is expected to return the value set under the Content-Type header.
    response.addHeader("Content-Type", "application/json");
    String contentType = ResponseHandlerUtils.getHttpContentType(response);
    assertEquals("application/json", contentType);
    assertEquals("Status: success\nAdded: 2\nDeleted: 1\n",
        ResponseHandlerUtils.getResultString(contentType, "{\"status\": \"success\", \"adds\": 2, \"deletes\": 1}"));
    // Warnings print before errors, each message on its own tab-indented line, although the body
    // lists errors first. The "Bad Request" text does not appear when the body parses.
    assertEquals("Status: error\nWarnings:\n\tw1\nErrors:\n\te1\n\te2\n", ResponseHandlerUtils.getPrintableDocServiceResponse(
        contentType, "{\"status\": \"error\", \"errors\": [{\"message\": \"e1\"}, {\"message\": \"e2\"}],"
        + " \"warnings\": [{\"message\": \"w1\"}]}", "Bad Request", false));

    String xml = "<response status=\"success\" adds=\"3\" deletes=\"0\"><warnings><warning>w1</warning></warnings></response>";
    assertEquals("Status: Success\nAdded 3 documents.\nDeleted 0 documents.\n\nWarnings: w1\n",
        ResponseHandlerUtils.xmlResponseToString(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
    // A content type with parameters, such as a charset, still selects the XML layout.
    assertEquals("Status: Error\n\nErrors: e1\ne2\n\nWarnings: w1\n", ResponseHandlerUtils.getResultString(
        "application/xml; charset=UTF-8", "<response status=\"error\"><errors><error>e1</error><error>e2</error></errors>"
        + "<warnings><warning>w1</warning></warnings></response>"));
  }

  @Test
  public void reportsAnswersThatDoNotParse() throws Exception {
    // When the body does not parse and the documents were not accepted, the message ends with the
    // status text and then the body.
    assertEquals("The documents were not accepted. We encountered an error while processing the service response: "
        + "Bad Request, not json", ResponseHandlerUtils.getPrintableDocServiceResponse(
        "application/json", "not json", "Bad Request", false));
    // For accepted documents the message ends with the status text only. A null body gives the
    // same message in both formats.
    assertEquals("The documents were accepted, but we encountered an error while processing the service response: OK",
        ResponseHandlerUtils.getPrintableDocServiceResponse("application/json", null, "OK", true));
    assertEquals("The documents were accepted, but we encountered an error while processing the service response: OK",
        ResponseHandlerUtils.getPrintableDocServiceResponse("application/xml", null, "OK", true));
    assertTrue(ResponseHandlerUtils.getPrintableDocServiceResponse("application/xml", "<response", "OK", true)
        .startsWith("The documents were accepted, but"));

    // These cover errors given as strings, warnings given as an object, an entry without
    // "message", and a top-level array. With no content type, each must throw
    // CSHttpResponseParseException.
    for (String body : new String[] {"{\"errors\": [\"e1\"]}", "{\"warnings\": {\"message\": \"w\"}}",
        "{\"errors\": [{\"text\": \"e1\"}]}", "[1]"}) {
      try {
        ResponseHandlerUtils.getResultString(null, body);
        fail("parsed " + body);
      } catch (CSHttpResponseParseException expected) {
      }
    }
  }
}
