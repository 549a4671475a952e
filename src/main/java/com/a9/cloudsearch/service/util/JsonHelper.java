package com.a9.cloudsearch.service.util;

import com.a9.cloudsearch.exception.CSInvalidTypeException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class JsonHelper {
  /**
   * One shared mapper serves every call in this class.
   */
  private static ObjectMapper mapper = new ObjectMapper(); 

  /**
    * Helper function to get a json subdoc/container.
    * @param jsonDoc that we are searching
    * @param propertyName child of jsonDoc to be returned
    * @param errorPrefix error message prefix, should describe jsonDoc
    */
  public static JsonNode getPropertyNode(String jsonDoc, String propertyName, String errorPrefix) 
  throws CSInvalidTypeException, IOException {
    final BufferedReader reader = new BufferedReader(new StringReader(jsonDoc));
    final JsonNode rootNode = mapper.readValue(reader, JsonNode.class);
    // Malformed JSON throws IOException from readValue before this check.
    if (rootNode == null) 
      throw new CSInvalidTypeException(errorPrefix + "does not parse as a json object");

    // errorPrefix is joined with no separator, so it should end with a space, e.g. "policy " gives
    // "policy does not contain property ...". get() returns null for a missing property.
    JsonNode node = rootNode.get(propertyName);
    if (node == null) 
      throw new CSInvalidTypeException(errorPrefix + "does not contain property " + propertyName);

    return node;
  }

  /**
   * Serializes the list as a JSON array, e.g. ["a","b"].
   */
  public static String listToJson(List<String> words) throws IOException {
    Writer stringWriter = new StringWriter();
    mapper.writeValue(stringWriter, words);
    return stringWriter.toString();
  }

  /**
   * Serializes the map as a JSON object, one field per entry.
   */
  public static String mapToJson(Map values) throws IOException {
    Writer stringWriter = new StringWriter();
    mapper.writeValue(stringWriter, values);
    return stringWriter.toString();
  }
}
