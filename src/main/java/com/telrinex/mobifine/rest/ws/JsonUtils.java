/*
 * Static helpers that copy a long array into a JSONArray and read a named string array out of a
 * JSON object text.
 */
package com.telrinex.mobifine.rest.ws;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class JsonUtils {
  public static JSONArray toJSONArray(long[] array) throws JSONException {
    JSONArray jsonArray = new JSONArray();
    for (int i = 0; i < array.length; i++) {
      jsonArray.put(i, array[i]);
    }
    return jsonArray;
  }

  public static String[] parseStringArray(String response, String parentJsonPropertyName)
      throws JSONException {
    // Null is returned only when the property yields a null array; an empty array gives a
    // zero-length result.
    String[] strings = null;
    JSONObject jsonObject = new JSONObject(response);
    JSONArray jsonArray = jsonObject.getJSONArray(parentJsonPropertyName);
    if (jsonArray != null) {
      strings = new String[jsonArray.length()];
      for (int i = 0; i < jsonArray.length(); i++) {
        strings[i] = jsonArray.getString(i);
      }
    }
    return strings;
  }
}
