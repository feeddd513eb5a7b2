package com.nordavex.data;

import org.json.JSONObject;

// Comentario de una foto de la galería
public class Comment {
	private String content;

	/**
	 * A missing "content" key gives an empty string, never null.
	 */
	public Comment(JSONObject comment) {
		content = comment.optString("content");
	}

	public String getContent() {
		return content;
	}
}
