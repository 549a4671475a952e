/*
 * Stand-in for the SDK's JSON object: the members ResponseHandlerUtils calls, handed on to org.json.
 */
package com.amazonaws.util.json;

/**
 * A parsed JSON object; failures come out as JSONException.
 */
public class JSONObject {
  private final org.json.JSONObject json;

  /** Parses the text; text that is not a JSON object throws JSONException. */
  public JSONObject(String source) throws JSONException {
    try {
      this.json = new org.json.JSONObject(source);
    } catch (org.json.JSONException e) {
      throw new JSONException(e);
    }
  }

  JSONObject(org.json.JSONObject json) {
    this.json = json;
  }

  public boolean has(String key) {
    return json.has(key);
  }

  public Object get(String key) throws JSONException {
    try {
      return json.get(key);
    } catch (org.json.JSONException e) {
      throw new JSONException(e);
    }
  }

  public String getString(String key) throws JSONException {
    try {
      return json.getString(key);
    } catch (org.json.JSONException e) {
      throw new JSONException(e);
    }
  }

  public JSONArray getJSONArray(String key) throws JSONException {
    try {
      return new JSONArray(json.getJSONArray(key));
    } catch (org.json.JSONException e) {
      throw new JSONException(e);
    }
  }

  @Override
  public String toString() {
    return json.toString();
  }
}
