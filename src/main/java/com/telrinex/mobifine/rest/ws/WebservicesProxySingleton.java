/*
 * Lazily builds one WebservicesProxy shared by every caller, and ignores later activity arguments
 * once it exists.
 */
package com.telrinex.mobifine.rest.ws;

import android.app.Activity;

public class WebservicesProxySingleton {
  private static WebservicesProxy instance = null;

  /**
   * Default constructor
   */
  private WebservicesProxySingleton() {

  }

  public static WebservicesProxy getInstance(Activity activity) {
    if (instance == null) {
      instance = new WebservicesProxy(activity);
    }

    return instance;

  }
}
