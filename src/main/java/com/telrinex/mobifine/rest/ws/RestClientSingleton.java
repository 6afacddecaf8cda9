/*
 * Lazily creates one RestClient shared by every caller, and it keeps the activity from the first
 * call.
 */
package com.telrinex.mobifine.rest.ws;

import android.app.Activity;

public class RestClientSingleton {
  private static RestClient instance = null;

  /**
   * Default constructor
   */
  private RestClientSingleton() {

  }

  public static RestClient getInstance(Activity context) {
    if (instance == null) {
      instance = new RestClient(context);
    }

    return instance;
  }
}
