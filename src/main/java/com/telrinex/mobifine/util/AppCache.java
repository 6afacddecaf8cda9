/*
 * A process-wide Serializable key-value store, created on the first getInstance call and shared by
 * every later caller; a key never put yields null.
 */
package com.telrinex.mobifine.util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AppCache {
	private static AppCache instance= null;
	private Map <String, Serializable> cache = null;
	
	private AppCache() {
		cache = new HashMap<String, Serializable>();
	}
	
	public static AppCache getInstance() {
		if(instance == null) {
			instance = new AppCache();
		}
		return instance;
	}
	
	public Serializable get(String key) {
		return cache.get(key);
	}
	
	public void put(String key, Serializable value) {
		cache.put(key, value);
	}
	
	public void clear() {
		cache.clear();
	}
}
