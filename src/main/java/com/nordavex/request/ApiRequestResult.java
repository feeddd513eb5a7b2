package com.nordavex.request;

// Estado de una petición a la API
public enum ApiRequestResult {
	/**
	 * Declaration order fixes ordinal(); keep it if ordinals are compared or stored.
	 */
	NOT_SENT,
	SENT,
	SUCCESS,
	FAILURE
}
