/*
 * Stand-in for the SDK's JSON array: the members ResponseHandlerUtils calls, handed on to org.json.
 */
package com.amazonaws.util.json;

/**
 * An array inside a parsed JSONObject.
 */
public class JSONArray {
  private final org.json.JSONArray json;

  JSONArray(org.json.JSONArray json) {
    this.json = json;
  }

  public int length() {
    return json.length();
  }

  public JSONObject getJSONObject(int index) throws JSONException {
    return new JSONObject(JSONObject.call(() -> json.getJSONObject(index)));
  }
}
