/*
 * Stand-in for the SDK's JSON object: the members ResponseHandlerUtils calls, handed on to org.json.
 */
package com.amazonaws.util.json;

import java.util.function.Supplier;

/**
 * A parsed JSON object; failures come out as JSONException.
 */
public class JSONObject {
  private final org.json.JSONObject json;

  /** Parses the text; text that is not a JSON object throws JSONException. */
  public JSONObject(String source) throws JSONException {
    this.json = call(() -> new org.json.JSONObject(source));
  }

  JSONObject(org.json.JSONObject json) {
    this.json = json;
  }

  /** Runs an org.json call, turning its failure into this package's JSONException. */
  static <T> T call(Supplier<T> orgJsonCall) throws JSONException {
    try {
      return orgJsonCall.get();
    } catch (org.json.JSONException e) {
      throw new JSONException(e);
    }
  }

  public boolean has(String key) {
    return json.has(key);
  }

  public Object get(String key) throws JSONException {
    return call(() -> json.get(key));
  }

  public String getString(String key) throws JSONException {
    return call(() -> json.getString(key));
  }

  public JSONArray getJSONArray(String key) throws JSONException {
    return new JSONArray(call(() -> json.getJSONArray(key)));
  }

  @Override
  public String toString() {
    return json.toString();
  }
}
