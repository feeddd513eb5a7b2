package com.nordavex.data;

// Usuario mencionado en el texto de un tweet (posiciones begin-end)
public class TweetUserMentions {
	private int begin;
	private int end;

	/**
	 * Only the begin-end offsets of the mention are kept.
	 */
	public TweetUserMentions(String screen_name, int begin, int end) {
		this.begin = begin;
		this.end = end;
	}

	public int getBegin() {
		return begin;
	}

	public int getEnd() {
		return end;
	}
}
