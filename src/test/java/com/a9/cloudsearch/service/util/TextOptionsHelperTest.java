/*
 * Tests TextOptionsHelper's validation and conversion of stopwords, synonyms and stems documents.
 * Each list or map must come back unchanged after a round trip through JSON, and the tests also
 * fix the layout of the tab-separated info strings.
 */
package com.a9.cloudsearch.service.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.a9.cloudsearch.exception.CSInvalidTypeException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class TextOptionsHelperTest {

  /**
   * Lets method references to helpers that throw the checked CSInvalidTypeException be passed to
   * assertInvalid. The java.util.function types cannot declare that exception.
   */
  private interface Check {
    void run(String document) throws CSInvalidTypeException;
  }

  /**
   * Every document given must throw CSInvalidTypeException; any other exception ends the test as
   * an error.
   */
  private static void assertInvalid(Check check, String... documents) {
    for (String document : documents) {
      try {
        check.run(document);
        fail("accepted " + document);
      } catch (CSInvalidTypeException expected) {
      }
    }
  }

  @Test
  public void checksTextOptions() throws Exception {
    TextOptionsHelper.validateStopwords("{\"stopwords\": [\"a\", \"the\"]}");
    // A synonym value may be either an array or a single string.
    TextOptionsHelper.validateSynonyms("{\"synonyms\": {\"car\": [\"auto\", \"automobile\"], \"tv\": \"television\"}}");
    TextOptionsHelper.validateStems("{\"stems\": {\"running\": \"run\"}}");

    // Rejected stopwords cases: a word with a space, a non-string, a nested array, an object in
    // place of the list, empty text, and truncated JSON.
    assertInvalid(TextOptionsHelper::validateStopwords, "{\"stopwords\": [\"a b\"]}",
        "{\"stopwords\": [1]}", "{\"stopwords\": [[\"a\"]]}", "{\"stopwords\": {\"a\": \"b\"}}",
        "", "{\"stopwords\": [");
    assertInvalid(TextOptionsHelper::validateSynonyms, "{\"synonyms\": {\"car\": 7}}",
        "{\"synonyms\": {\"car\": [\"auto\", 7]}}", "{\"synonyms\": {\"car\": {\"a\": \"b\"}}}",
        "{\"synonyms\": {\"big car\": \"auto\"}}", "{\"synonyms\": [\"car\"]}");
    // A stem containing a quote character is rejected, as are a numeric stem, an array stem, and
    // an array in place of the map.
    assertInvalid(TextOptionsHelper::validateStems, "{\"stems\": {\"running\": \"ru\\\"n\"}}",
        "{\"stems\": {\"running\": 1}}", "{\"stems\": {\"running\": [\"run\"]}}", "{\"stems\": []}");
  }

  @Test
  public void convertsTextOptions() throws Exception {
    List<String> stopwords = Arrays.asList("a", "the");
    assertEquals(stopwords, TextOptionsHelper.stopwordListFromJson(TextOptionsHelper.stopwordListToJson(stopwords)));

    Map<String, String> stems = Collections.singletonMap("running", "run");
    String stemsJson = TextOptionsHelper.stemMapToJson(stems);
    TextOptionsHelper.validateStems(stemsJson);
    assertEquals(stems, TextOptionsHelper.stemMapFromJson(stemsJson));
    // Each stem line holds the word, "en", an empty column, and the stem twice, separated by tabs.
    assertEquals("running\ten\t\trun\trun\n", TextOptionsHelper.getStemmingInfo(stemsJson));

    Map<String, List<String>> synonyms = Collections.singletonMap("car", Arrays.asList("auto", "automobile"));
    String synonymsJson = TextOptionsHelper.synonymMapToJson(synonyms);
    assertEquals(synonyms, TextOptionsHelper.synonymMapFromJson(synonymsJson));
    // A single-string synonym reads back as a one-element list.
    assertEquals(Collections.singletonMap("tv", Arrays.asList("television")),
        TextOptionsHelper.synonymMapFromJson("{\"synonyms\": {\"tv\": \"television\"}}"));
    // Each synonym pair gets its own line with the fixed columns "0000", "every-field" and "en".
    assertEquals("car\tauto\t0000\tevery-field\ten\ncar\tautomobile\t0000\tevery-field\ten\n",
        TextOptionsHelper.getSynonymsInfo(synonymsJson));

    // The from-JSON readers also report malformed or wrongly keyed input as
    // CSInvalidTypeException.
    assertInvalid(TextOptionsHelper::stopwordListFromJson, "[", "{\"words\": [\"a\"]}");
    assertInvalid(TextOptionsHelper::stemMapFromJson, "{");
    assertInvalid(TextOptionsHelper::synonymMapFromJson, "{\"synonyms\"");
  }
}
