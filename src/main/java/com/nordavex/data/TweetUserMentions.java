package com.nordavex.data;

// Usuario mencionado en el texto de un tweet (posiciones begin-end)
public class TweetUserMentions {
	private String screen_name;
	private int begin;
	private int end;

	public TweetUserMentions(String screen_name, int begin, int end) {
		this.screen_name = screen_name;
		this.begin = begin;
		this.end = end;
	}

	public String getScreen_name() {
		return screen_name;
	}

	public int getBegin() {
		return begin;
	}

	public int getEnd() {
		return end;
	}
}
