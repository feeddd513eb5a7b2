/*
 * Wraps a body that is already built as a Volley POST. The constructor stores the URL, headers,
 * MIME type, bytes and success listener, and Volley reads them back through getHeaders,
 * getBodyContentType and getBody when it sends. The raw NetworkResponse then reaches the listener
 * unchanged.
 */
package com.nordavex.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

/**
 * Peticion Volley que envia por POST un cuerpo ya montado (el multipart del formulario de contacto)
 * y devuelve la respuesta tal cual llega.
 */
public class MultipartRequest extends Request<NetworkResponse> {
	private final Response.Listener<NetworkResponse> listener;
	private final Map<String, String> headers;
	private final String mimeType;
	private final byte[] body;

	public MultipartRequest(String url, Map<String, String> headers, String mimeType, byte[] body,
							Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		this.headers = headers;
		this.mimeType = mimeType;
		this.body = body;
		this.listener = listener;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// A null map falls back to Volley's default headers instead of sending none.
		return (headers != null) ? headers : super.getHeaders();
	}

	@Override
	public String getBodyContentType() {
		return mimeType;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		return body;
	}

	@Override
	protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
		// Nothing is parsed: the response is wrapped as it is, with cache metadata taken from its
		// own headers.
		return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(NetworkResponse response) {
		listener.onResponse(response);
	}
}
