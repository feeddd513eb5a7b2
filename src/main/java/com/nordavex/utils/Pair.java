package com.nordavex.utils;

// Parámetro clave/valor de una petición HTTP
public class Pair {
	private String key;
	/**
	 * May be null: doHttpRequest sends a null value as an empty one.
	 */
	private String value;

	public Pair(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
