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
    String[] jsArray = null;
    JSONObject jsonObject = new JSONObject(response);
    JSONArray jsonPhones = jsonObject.getJSONArray(parentJsonPropertyName);
    if (jsonPhones != null) {
      jsArray = new String[jsonPhones.length()];
      for (int i = 0; i < jsonPhones.length(); i++) {
        jsArray[i] = jsonPhones.getString(i);
      }
    }
    return jsArray;
  }
}
