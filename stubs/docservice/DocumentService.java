/*
 * Stand-in for the hosted document service that CSDataUploader posts batches to: a small server on
 * the loopback address, for trying and testing uploads here. It is not the service itself.
 */
package docservice;

import com.a9.cloudsearch.service.util.CSDocServiceConstants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Answers POST at CSDocServiceConstants.URL_PATH: reads a batch of add and delete operations in
 * the format its Content-Type names, and answers in that format with their counts, or with a 400
 * and what was wrong.
 */
public class DocumentService {

  /** Starts serving on the loopback address; port 0 picks a free port. */
  public static HttpServer start(int port) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext(CSDocServiceConstants.URL_PATH, DocumentService::handle);
    server.start();
    return server;
  }

  /** Takes the port to listen on, and prints the endpoint. */
  public static void main(String[] args) throws IOException {
    HttpServer server = start(Integer.parseInt(args[0]));
    System.out.println("Document service stand-in listening on http://"
        + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort());
  }

  private static void handle(HttpExchange exchange) throws IOException {
    if (!"POST".equals(exchange.getRequestMethod())) {
      exchange.sendResponseHeaders(HttpURLConnection.HTTP_BAD_METHOD, -1);
      exchange.close();
      return;
    }
    String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.ROOT);
    boolean xml = type.startsWith("application/xml");
    List<String> errors = new ArrayList<String>();
    int adds = 0;
    int deletes = 0;
    if (!xml && !type.startsWith("application/json")) {
      errors.add("Content-Type " + type + " is neither application/json nor application/xml");
    } else {
      try {
        byte[] body = exchange.getRequestBody().readAllBytes();
        List<String[]> operations = xml ? readXml(body) : readJson(body);
        for (int i = 0; i < operations.size(); i++) {
          String opType = operations.get(i)[0];
          String id = operations.get(i)[1];
          if (id == null || id.isEmpty()) {
            errors.add("operation " + (i + 1) + " has no id");
          } else if ("add".equals(opType)) {
            adds++;
          } else if ("delete".equals(opType)) {
            deletes++;
          } else {
            errors.add("operation " + (i + 1) + " has type " + opType + ", not add or delete");
          }
        }
      } catch (Exception e) {
        errors.add("the batch does not parse: " + e.getMessage());
      }
    }

    byte[] bytes = answer(xml, errors, adds, deletes).getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", xml ? "application/xml" : "application/json");
    exchange.sendResponseHeaders(
        errors.isEmpty() ? HttpURLConnection.HTTP_OK : HttpURLConnection.HTTP_BAD_REQUEST, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  /** The answer in the shape ResponseHandlerUtils reads: the counts, or the errors. */
  private static String answer(boolean xml, List<String> errors, int adds, int deletes) {
    if (xml) {
      StringBuilder sb = new StringBuilder("<response status=\"");
      if (errors.isEmpty()) {
        sb.append("success\" adds=\"").append(adds).append("\" deletes=\"").append(deletes).append("\"/>");
      } else {
        sb.append("error\"><errors>");
        for (String error : errors) {
          sb.append("<error>").append(StringEscapeUtils.escapeXml(error)).append("</error>");
        }
        sb.append("</errors></response>");
      }
      return sb.toString();
    }
    JSONObject json = new JSONObject();
    if (errors.isEmpty()) {
      return json.put("status", "success").put("adds", adds).put("deletes", deletes).toString();
    }
    JSONArray messages = new JSONArray();
    for (String error : errors) {
      messages.put(new JSONObject().put("message", error));
    }
    return json.put("status", "error").put("errors", messages).toString();
  }

  /** A JSON array of objects, each with "type" and "id": their {type, id} pairs. */
  private static List<String[]> readJson(byte[] body) {
    JSONArray batch = new JSONArray(new String(body, StandardCharsets.UTF_8));
    List<String[]> operations = new ArrayList<String[]>();
    for (int i = 0; i < batch.length(); i++) {
      JSONObject operation = batch.getJSONObject(i);
      operations.add(new String[] {operation.optString("type", null), operation.optString("id", null)});
    }
    return operations;
  }

  /** A batch element whose child elements are operations named by type, with an id attribute. */
  private static List<String[]> readXml(byte[] body) throws Exception {
    Element batch = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new ByteArrayInputStream(body)).getDocumentElement();
    if (!"batch".equals(batch.getTagName())) {
      throw new IllegalArgumentException("the root element is " + batch.getTagName() + ", not batch");
    }
    List<String[]> operations = new ArrayList<String[]>();
    for (Node node = batch.getFirstChild(); node != null; node = node.getNextSibling()) {
      if (node instanceof Element) {
        Element operation = (Element) node;
        operations.add(new String[] {operation.getTagName(), operation.getAttribute("id")});
      }
    }
    return operations;
  }
}
