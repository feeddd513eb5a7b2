/*
 * Represents one news post and moves it between a feed JSON object, a row in the local posts table
 * and plain getters and setters. The JSON constructor and loadPost fill the fields, and savePost
 * writes them back, inserting or updating by id. loadPost reads by column position, so it relies
 * on the posts table keeping its columns in a fixed order.
 */
package com.nordavex.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Post implements Serializable{

	private int id;
	private String header;
	private String source;
	private String author;
	private String published;
	private String summary;
	private String body;
	private int news_channel;
	private String url;
	private String photo;
	private String photo_original;
	private String updated_at;
	String attach;
	
	public Post(){
		
	}
	
	/**
	 * Every key except attach is required. The first missing or mistyped key throws, and the
	 * exception is printed and swallowed. Fields read after it keep their defaults, so a partly
	 * filled Post can be returned.
	 */
	public Post(JSONObject post){
		try {
			id = post.getInt("id");
			header = post.getString("header");
			source = post.getString("source");
			author = post.getString("author");
			published = post.getString("published");
			summary = post.getString("summary");
			body = post.getString("body");
			news_channel = post.getInt("news_channel");
			url = post.getString("url");
			photo = post.getString("photo");
			photo_original = post.getString("photo_original");
			updated_at = post.getString("updated_at");
			// optString gives an empty string instead of throwing when attach is absent.
			attach = post.optString("attach");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getId() {
		return id;
	}


	public void setId(int id) {
		this.id = id;
	}


	public String getHeader() {
		return header;
	}


	public void setHeader(String header) {
		this.header = header;
	}


	public String getSource() {
		return source;
	}


	public void setSource(String source) {
		this.source = source;
	}


	public String getAuthor() {
		return author;
	}


	public void setAuthor(String author) {
		this.author = author;
	}


	public String getPublished() {
		return published;
	}


	public void setPublished(String published) {
		this.published = published;
	}


	public String getSummary() {
		return summary;
	}


	public void setSummary(String summary) {
		this.summary = summary;
	}


	public String getBody() {
		return body;
	}


	public void setBody(String body) {
		this.body = body;
	}


	public int getNews_channel() {
		return news_channel;
	}


	public void setNews_channel(int news_channel) {
		this.news_channel = news_channel;
	}


	public String getUrl() {
		return url;
	}


	public void setUrl(String url) {
		this.url = url;
	}


	public String getPhoto() {
		return photo;
	}


	public void setPhoto(String photo) {
		this.photo = photo;
	}


	public String getPhoto_original() {
		return photo_original;
	}


	public void setPhoto_original(String photo_original) {
		this.photo_original = photo_original;
	}


	public String getUpdated_at() {
		return updated_at;
	}


	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}

	
	public String getAttach() {
		return attach;
	}


	public void setAttach(String attach) {
		this.attach = attach;
	}


	/**
	 * Upserts by id: a SELECT first checks whether a row with this id exists, then update or
	 * insert runs with the same column values. A null database makes the call do nothing.
	 */
	public void savePost(SQLiteDatabase db){
		if(db != null){
			String selectionClause = "id = ?";
			String[] selectionArgs = { Integer.toString(this.getId()) };
			
			// The cursor only tests for an existing row. It is closed in the finally block even if
			// the write throws.
			Cursor cur = db.rawQuery("SELECT * FROM posts WHERE id = ?", selectionArgs);
			
			ContentValues values = new ContentValues();
			values.put("id", id);
			values.put("header", header);
			values.put("source", source);
			values.put("author", author);
			values.put("published", published);
			values.put("summary", summary);
			values.put("body", body);
			values.put("news_channel", news_channel);
			values.put("url", url);
			values.put("photo", photo);
			values.put("photo_original", photo_original);
			values.put("updated_at", updated_at);
			values.put("attach", attach);
			
			try {
			    if (cur.moveToFirst()) {
			    	db.update("posts", values, selectionClause, selectionArgs);
			    } else {
			        db.insert("posts", null, values);
			    }

			} finally {
			    cur.close();
			}
		}
	}
	
	
	/**
	 * Expects the cursor to be positioned on a row already. Columns 0 to 12 map in the same order
	 * savePost lists its keys, so any change to the table layout must be mirrored here.
	 */
	public void loadPost(Cursor c){
    	id = c.getInt(0);
    	header = c.getString(1);
    	source = c.getString(2);
    	author = c.getString(3);
    	published = c.getString(4);
    	summary = c.getString(5);
    	body = c.getString(6);
    	news_channel = c.getInt(7);
    	url = c.getString(8);
    	photo = c.getString(9);
    	photo_original = c.getString(10);
    	updated_at = c.getString(11);
    	attach = c.getString(12);
	}
	
}
