package com.talbeza.netad;

import java.util.HashMap;

/**
 * NetAd's process-wide store: cached ads, cookie stores, last-modified values and listeners,
 * under string keys.
 */
public class Config {
	private static final Config instance = new Config();

	private final HashMap<String, Object> values = new HashMap<String, Object>();

	public static Config getInstance() {
		return instance;
	}

	public synchronized Object get(String key, Object defaultValue) {
		return values.containsKey(key) ? values.get(key) : defaultValue;
	}

	public synchronized void put(String key, Object value) {
		values.put(key, value);
	}
}
