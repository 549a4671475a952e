/*
 * Checks and converts JSON text-option documents. A stopwords document holds an array of strings,
 * a synonyms document an object mapping each term to a string or an array of strings, and a stems
 * document an object mapping each term to one string. Each document is reached through its single
 * named property via JsonHelper.getPropertyNode. The validate methods walk those nodes and require
 * every term and value to be one token. The FromJson methods read the same shapes into a List or
 * Map without the type checks, and the Info methods format those maps as tab-separated lines. The
 * ToJson methods wrap serialized collections back under the property name.
 */
package com.a9.cloudsearch.service.util;

import com.a9.cloudsearch.exception.CSInvalidTypeException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.codehaus.jackson.JsonNode;

public class TextOptionsHelper {
    
    protected static final Logger logger = Logger.getLogger(TextOptionsHelper.class);
    
    /**
     * Throws on the first bad entry, so later entries are not examined; an empty array passes.
     */
    public static void validateStopwords(String stopwordsDocument) throws CSInvalidTypeException {
        String errorPrefix = "Invalid stopwords [" + stopwordsDocument + "]: ";

        // Exceptions of our own type are rethrown unchanged so their specific message survives,
        // and anything else, such as a parse failure, is wrapped with the generic prefix.
        try {
            JsonNode stopwords = JsonHelper.getPropertyNode(stopwordsDocument, "stopwords", errorPrefix);
            if (!stopwords.isArray()) throw new CSInvalidTypeException(errorPrefix + "stopwords is not an array"); 
            
            for (JsonNode stopword : stopwords) {
                // Arrays and objects fail the value-node test, while numbers, booleans and null
                // are value nodes that fail the text test, so each kind gets its own message.
                if (!stopword.isValueNode()) {
                    throw new CSInvalidTypeException(errorPrefix + "contains a non-value stopword " + stopword.toString());
                } else if (!stopword.isTextual()) {
                    throw new CSInvalidTypeException(errorPrefix + "contains a non-text stopword " + stopword.toString());
                }
                // The message from validateSingleWord carries no errorPrefix, and it reaches the
                // caller as is because of the rethrow below.
                validateSingleWord(stopword.getValueAsText());
            }
        } catch (CSInvalidTypeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new CSInvalidTypeException(errorPrefix + "validation failed", ex);
        }
    }

    public static void validateSynonyms(String synonymsDocument) throws CSInvalidTypeException {
        String errorPrefix = "Invalid synonyms [" + synonymsDocument + "]: ";

        try {
            JsonNode synonyms = JsonHelper.getPropertyNode(synonymsDocument, "synonyms", errorPrefix);
            if (!synonyms.isObject()) throw new CSInvalidTypeException(errorPrefix + "synonyms is not an object"); 

            Iterator<String> terms = synonyms.getFieldNames();
            while (terms.hasNext()) {
                String term = terms.next();
                // Keys are checked as well as values, so a term like "ice cream" is rejected
                // before its synonyms are looked at.
                validateSingleWord(term);
                JsonNode synonymNode = synonyms.get(term);
                // A synonym may be a single text value or an array; any other node falls to the
                // final else.
                if (synonymNode.isValueNode()) {
                    if (!synonymNode.isTextual()) {
                        throw new CSInvalidTypeException(errorPrefix + "contains a non-text synonym " + synonymNode.toString());
                    }
                    validateSingleWord(synonymNode.getValueAsText());
                }
                else if (synonymNode.isArray()) {
                    for (JsonNode synonym : synonymNode) {
                        // Array elements are only tested for text, so a nested array or object
                        // fails here with the non-text message.
                        if (!synonym.isTextual()) {
                            throw new CSInvalidTypeException(errorPrefix + "contains a non-text synonym " + synonym.toString());
                        }
                        validateSingleWord(synonym.getValueAsText());
                    }                    
                }
                else {
                    throw new CSInvalidTypeException(
                            errorPrefix + "synonym is not a text value or array " + 
                            "of text values " + synonymNode.toString());
                }
            }
        } catch (CSInvalidTypeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new CSInvalidTypeException(errorPrefix + "validation failed", ex);
        }
    }


    public static void validateStems(String stemsDocument) throws CSInvalidTypeException {
        String errorPrefix = "Invalid stems [" + stemsDocument + "]: ";

        try {
            JsonNode stems = JsonHelper.getPropertyNode(stemsDocument, "stems", errorPrefix);
            if (!stems.isObject()) throw new CSInvalidTypeException(errorPrefix + "stems is not an object"); 

            Iterator<String> terms = stems.getFieldNames();
            while (terms.hasNext()) {
                String term = terms.next();
                validateSingleWord(term);
                JsonNode stemNode = stems.get(term);
                // Unlike synonyms, a stem must be exactly one text value; an array of stems is
                // rejected.
                if (!stemNode.isValueNode()) {
                    throw new CSInvalidTypeException(errorPrefix + "contains a non-value stem " + stemNode.toString());
                } else if (!stemNode.isTextual()) {
                    throw new CSInvalidTypeException(errorPrefix + "contains a non-text stem " + stemNode.toString());
                }
                validateSingleWord(stemNode.getValueAsText());
            }
        } catch (CSInvalidTypeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new CSInvalidTypeException(errorPrefix + "validation failed", ex);
        }
    }
    
    /**
     * Matches one or more characters, none of them whitespace or a double quote; matches() demands
     * the whole string, so "run" passes, while "ice cream", "say\"hi" and the empty string fail.
     */
    private static final Pattern SINGLE_WORD = Pattern.compile("[^\\s\"]+");
    
    private static void validateSingleWord(String text) throws CSInvalidTypeException {
        if (!SINGLE_WORD.matcher(text).matches()) {
            throw new CSInvalidTypeException(
                    "Text [" + text + "] must not contain spaces or escaped quotes");
        }
    }

    /**
     * No array or text checks are made here, so callers depend on the document having already
     * passed validateStopwords to get a list of words.
     */
    public static List<String> stopwordListFromJson(String json) throws CSInvalidTypeException {
        String errorPrefix = "Invalid stopwords [" + json + "]: ";  

        try {
            List<String> stopwordList = new ArrayList<String>();

            JsonNode stopwords = JsonHelper.getPropertyNode(json, "stopwords", errorPrefix);
            // Element order is preserved, and duplicates are kept.
            for (JsonNode wordNode : stopwords) {
                stopwordList.add(wordNode.getValueAsText());
            }
            return stopwordList;
            
        } catch (CSInvalidTypeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new CSInvalidTypeException(errorPrefix + "failed conversion", ex);
        }
    }

    // One tab-separated line per term: term, "en", empty column, stem, stem
    public static String getStemmingInfo(String json) throws CSInvalidTypeException {
        // Lines follow HashMap iteration order, which is unspecified; for
        // {"stems":{"running":"run"}} the output is "running\ten\t\trun\trun\n", and an empty
        // stems object gives an empty string.
        Map<String, String> stemMap = stemMapFromJson(json);

        StringBuilder stemmingInfo = new StringBuilder();

        for (Map.Entry<String, String> entry : stemMap.entrySet()) {
            String term = entry.getKey();
            String stem = entry.getValue();
            stemmingInfo.append(term);
            stemmingInfo.append("\ten\t\t");
            stemmingInfo.append(stem);
            stemmingInfo.append("\t");
            stemmingInfo.append(stem);
            stemmingInfo.append("\n");
        }
        return stemmingInfo.toString();
    }

    /**
     * Only IOException is wrapped here, so any other runtime exception from the lookup or
     * iteration propagates unwrapped, unlike the other converters.
     */
    public static Map<String, String> stemMapFromJson(String json) throws CSInvalidTypeException {
        String errorPrefix = "Invalid stems ["+json+"]: ";  

        try {
            Map<String, String> stemMap = new HashMap<String, String>();

            JsonNode stems = JsonHelper.getPropertyNode(json, "stems", errorPrefix);
            Iterator<String> terms = stems.getFieldNames();
                
            while (terms.hasNext()) {
                String term = terms.next();
                JsonNode stemNode = stems.get(term);
                // No text check is made, so a value that is not text comes through as whatever
                // getValueAsText yields for it.
                String stem = stemNode.getValueAsText();
                stemMap.put(term, stem);
            }
            return stemMap;
            
        } catch(IOException e) {
            throw new CSInvalidTypeException(errorPrefix + "failed conversion", e);
        }
    }

    // One tab-separated line per term/synonym pair, applied to every field in English
    public static String getSynonymsInfo(String json) throws CSInvalidTypeException {
        // Each term is expanded into one line per synonym, so a term whose array is empty produces
        // no lines.
        Map<String, List<String>> synMap = synonymMapFromJson(json);
        StringBuilder synonymInfo = new StringBuilder();

        for (Map.Entry<String, List<String>> entry : synMap.entrySet()) {
            String term = entry.getKey();
            List<String> synList = entry.getValue();
            // For {"synonyms":{"tv":["television","telly"]}} this writes
            // "tv\ttelevision\t0000\tevery-field\ten\n" and a matching line for telly, in list
            // order.
            for (String synonym : synList) {
                synonymInfo.append(term);
                synonymInfo.append("\t");
                synonymInfo.append(synonym);
                synonymInfo.append("\t0000\tevery-field\ten\n");
            }            
        }
        return synonymInfo.toString();
    }

    public static Map<String, List<String>> synonymMapFromJson(String json) throws CSInvalidTypeException {
        String errorPrefix = "Invalid synonyms [" + json + "]: ";  
        
        try {
            Map<String, List<String>> synMap = new HashMap<String, List<String>>();

            JsonNode synonyms = JsonHelper.getPropertyNode(json, "synonyms", errorPrefix);
            Iterator<String> terms = synonyms.getFieldNames();
                
            while (terms.hasNext()) {
                String term = terms.next();
                List<String> synList = new ArrayList<String>();
                JsonNode synonymsNode = synonyms.get(term);
                // Arrays become lists in element order, and any other node is treated as one
                // value, so the map value is always a list even for a single synonym.
                if (synonymsNode.isArray()) {
                    for (JsonNode synonym : synonymsNode) {
                        synList.add(synonym.getValueAsText());
                    }
                }
                else {
                    synList.add(synonymsNode.getValueAsText());
                }
                synMap.put(term, synList);
            }
            return synMap;
        } catch (CSInvalidTypeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new CSInvalidTypeException(errorPrefix + "failed conversion", ex);
        }
    }

    public static String stopwordListToJson(List<String> stopwords) throws IOException {
        // The result is whatever JsonHelper.listToJson returns for the list, placed under a
        // "stopwords" property, which is the shape stopwordListFromJson reads back.
        final String jsonDocument = "{ \"stopwords\": " + JsonHelper.listToJson(stopwords) + " }";
        if (logger.isDebugEnabled()) logger.debug("generated stopwords object: " + jsonDocument);
        return jsonDocument;
    }

    public static String stemMapToJson(Map<String, String> stems) throws IOException {
        return mapToJson("stems", stems);
    }

    /**
     * The raw Map type lets values be either strings or lists, matching both shapes
     * validateSynonyms accepts.
     */
    public static String synonymMapToJson(Map synonyms) throws IOException {
        return mapToJson("synonyms", synonyms);
    }

    /**
     * propertyName is inserted into the JSON verbatim with no escaping, which works here because
     * both callers pass fixed literal names.
     */
    private static String mapToJson(String propertyName, Map values) throws IOException {
        final String jsonDocument = "{ \"" + propertyName + "\": " + JsonHelper.mapToJson(values) + " }";
        if (logger.isDebugEnabled()) logger.debug("generated object: " + jsonDocument);
        return jsonDocument;
    }
}
