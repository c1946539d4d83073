// Stand-in for the reader library's key-value store (com.talbeza.android.ibunko.Config),
// which is not available; it keeps values in memory for the life of the process.
package com.talbeza.android.ibunko;

import java.util.HashMap;

/**
 * The app-wide key-value store of the reader: settings and shared objects kept under a name for
 * the life of the process.
 */
public class Config {
	private static final Config instance = new Config();

	private final HashMap<String, Object> values = new HashMap<String, Object>();

	public static Config getInstance() {
		return instance;
	}

	/** The value kept under the key, or the default when there is none. */
	@SuppressWarnings("unchecked")
	public synchronized <T> T getValue(String key, T defaultValue) {
		return values.containsKey(key) ? (T) values.get(key) : defaultValue;
	}

	/** The object kept under the key, or null. */
	public <T> T getObject(String key) {
		return getValue(key, null);
	}

	public synchronized void put(String key, Object value) {
		values.put(key, value);
	}

	/** Forgets every value (the reader clears the store when it closes). */
	public synchronized void clear() {
		values.clear();
	}

	/** Nothing is kept outside memory, so there is nothing to write out. */
	public void flush() {
	}
}
