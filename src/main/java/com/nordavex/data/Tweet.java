/*
 * Stores a tweet as a raw JSON string plus ids and a timestamp, and expands that string into
 * display fields when loaded from the database. The JSON constructor and saveTweet handle only the
 * four stored values. loadTweet restores them from a cursor, then parses the stored JSON for the
 * user, text, link, mentions and URIs. getTweeted_at returns a relative age such as "5 m" or "3 d"
 * computed by getTiempo, not the stored timestamp.
 */
package com.nordavex.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tweet {
	
	int id;
	int tweetid;
	String jsonTweet;
	String tweeted_at;
	String tiempo;
	String user_screen_name;
	String user_name;
	String user_profileImage;
	String created_at;
	String text;
	String url;
	/**
	 * Filled only by loadTweet, which appends to both lists without clearing them, so loading into
	 * the same instance twice duplicates entries.
	 */
	ArrayList<TweetUserMentions> user_mentions = new ArrayList<TweetUserMentions>();
	ArrayList<TweetUri> uris = new ArrayList<TweetUri>();
	
	public Tweet(){
		
	}
	
	/**
	 * Reads only id, tweetid, the nested json text and tweeted_at; the display fields stay null
	 * until loadTweet parses that text. A missing key is printed and swallowed, leaving the later
	 * fields unset.
	 */
	public Tweet(JSONObject tweet) {
		try {
			id = tweet.getInt("id");
			tweetid = tweet.getInt("tweetid");
			jsonTweet = tweet.getString("json");
			tweeted_at = tweet.getString("tweeted_at");	
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void saveTweet(SQLiteDatabase db){
		if(db != null){
			ContentValues values = new ContentValues();
			values.put("id", id);
			values.put("tweetid", tweetid);
			values.put("json", jsonTweet);
			values.put("tweeted_at", tweeted_at);

			// Always inserts; unlike the Post and Publication save methods, it does not look for
			// an existing id first.
			db.insert("tweets", null, values);
		}
	}
	
	/**
	 * Expects the columns in the order id, tweetid, json, tweeted_at. Parsing stops at the first
	 * missing key, so fields and list entries read before it stay set.
	 */
	public void loadTweet(Cursor c){
		id = c.getInt(0);
		tweetid = c.getInt(1);
		jsonTweet = c.getString(2);
		tweeted_at = c.getString(3);
		
		try {
			JSONObject jTweet = new JSONObject(jsonTweet);
			JSONObject user = jTweet.getJSONObject("user");
			user_screen_name = user.getString("screen_name");
			user_name = user.getString("name");
			user_profileImage = user.getString("profile_image");
			created_at = jTweet.getString("created_at");
			text = jTweet.getString("text");
			url = jTweet.getString("url");			
			
			JSONArray mentions = jTweet.getJSONArray("user_mentions");
			for(int j = 0; j < mentions.length();j++){
				JSONObject mention = mentions.getJSONObject(j);
				JSONArray indices = mention.getJSONArray("indices");
				// The indices array gives the mention's start and end positions in the text, taken
				// from elements 0 and 1.
				TweetUserMentions tw = new TweetUserMentions(mention.getString("screen_name"), indices.getInt(0), indices.getInt(1));
				
				user_mentions.add(tw);
			}
			
			JSONArray links = jTweet.getJSONArray("uris");
			for(int k = 0; k < links.length();k++){
				JSONObject link = links.getJSONObject(k);
				JSONArray indices = link.getJSONArray("indices");
				// Stores both expanded_url and display_url, with the indices giving the link's
				// span in the tweet text.
				TweetUri twu = new TweetUri(link.getString("expanded_url"), link.getString("display_url"), indices.getInt(0), indices.getInt(1));
				
				uris.add(twu);
			}
			
			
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

	public int getTweetid() {
		return tweetid;
	}

	public void setTweetid(int tweetid) {
		this.tweetid = tweetid;
	}

	public String getUser_screen_name() {
		return user_screen_name;
	}

	public void setUser_screen_name(String user_screen_name) {
		this.user_screen_name = user_screen_name;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_profileImage() {
		return user_profileImage;
	}

	public void setUser_profileImage(String user_profileImage) {
		this.user_profileImage = user_profileImage;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getJsonTweet() {
		return jsonTweet;
	}

	public void setJsonTweet(String jsonTweet) {
		this.jsonTweet = jsonTweet;
	}

	/**
	 * Returns a relative age recomputed against the current time on each call, not the stored
	 * string.
	 */
	public String getTweeted_at() {
		return getTiempo(tweeted_at);
	}

	public void setTweeted_at(String tweeted_at) {
		this.tweeted_at = tweeted_at;
	}
	
	public ArrayList<TweetUri> getUris() {
		return uris;
	}

	public void setUris(ArrayList<TweetUri> uris) {
		this.uris = uris;
	}

	public ArrayList<TweetUserMentions> getUser_mentions() {
		return user_mentions;
	}

	public void setUser_mentions(ArrayList<TweetUserMentions> user_mentions) {
		this.user_mentions = user_mentions;
	}

	// Elapsed time since the given ISO timestamp, as minutes, hours or days
	private String getTiempo(String iso){
		String tiempo = "";
		
		// The pattern expects a numeric zone offset such as +0100 after the seconds; a string that
		// does not match throws ParseException and yields an empty result.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		
		try {
			Calendar cNow = Calendar.getInstance();
			Date then = formatter.parse(iso);

			Calendar cFeed = Calendar.getInstance();
			cFeed.setTime(then);

			// Integer division truncates at each step: a gap of 150 minutes gives hours 2 and
			// reports "2 h", while 3000 minutes gives hours 50 and days 2 and reports "2 d".
			long minutes = (cNow.getTimeInMillis() - cFeed.getTimeInMillis()) / 1000 / 60;
			long hours = minutes/60;
			long days = hours/24;
				
			if(minutes<60){
				tiempo = minutes + " m";
			}else if(hours<24){
				tiempo = hours + " h";	
			}else{
				tiempo = days + " d";
			}
				
		} catch (ParseException e) {
			e.printStackTrace();
			tiempo = "";
		}
		return tiempo;
	}

}
