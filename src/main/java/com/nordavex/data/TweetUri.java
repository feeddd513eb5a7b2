package com.nordavex.data;

// Enlace dentro del texto de un tweet (posiciones begin-end)
public class TweetUri {
	private String expanded_url;
	private int begin;
	private int end;

	/**
	 * Only expanded_url and the begin-end offsets are kept.
	 */
	public TweetUri(String expanded_url, String display_url, int begin, int end) {
		this.expanded_url = expanded_url;
		this.begin = begin;
		this.end = end;
	}

	public String getExpanded_url() {
		return expanded_url;
	}

	public int getBegin() {
		return begin;
	}

	public int getEnd() {
		return end;
	}
}
