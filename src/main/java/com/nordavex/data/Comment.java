package com.nordavex.data;

import org.json.JSONObject;

// Comentario de una foto de la galería
public class Comment {
	private int id;
	private String content;

	public Comment(JSONObject comment) {
		id = comment.optInt("id");
		content = comment.optString("content");
	}

	public int getId() {
		return id;
	}

	public String getContent() {
		return content;
	}
}
