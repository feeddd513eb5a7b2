/*
 * Models a push notification that is read from JSON, stored in the notifications table with
 * saveNotification, and read back with loadNotification. sent keeps the raw timestamp text, and
 * getSent returns it reformatted as a day/month/year date.
 */
package com.nordavex.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class Notification {
	private String plain_text;
	private String rich_text;
	private String icon;
	private String sent;
	private String attach;
	/**
	 * This flag is neither saved nor read from JSON or the database; it only holds what a caller
	 * sets with setFileExists.
	 */
	private boolean fileExists;

	public String getPlain_text() {
		return plain_text;
	}

	public void setPlain_text(String plain_text) {
		this.plain_text = plain_text;
	}

	public String getRich_text() {
		return rich_text;
	}

	public void setRich_text(String rich_text) {
		this.rich_text = rich_text;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * Unlike the other getters, this one returns a display string, not the stored value.
	 * saveNotification writes the raw field, so a value from getSent should not be passed back to
	 * setSent.
	 */
	public String getSent() {
		return getTiempo(this.sent);
	}

	public void setSent(String sent) {
		this.sent = sent;
	}

	public String getAttach() { return attach; }

	public void setAttach(String attach) { this.attach = attach; }

	public boolean fileExists() { return fileExists; }

	public void setFileExists(boolean exists) { fileExists = exists; }

	public Notification(JSONObject data) {
		this.plain_text = data.optString("plain_text");
		this.rich_text = data.optString("rich_text");
		this.icon = data.optString("icon");
		this.sent = data.optString("sent");
		this.attach = data.optString("attach");
	}
	public void saveNotification(SQLiteDatabase db) {
		if (db != null) {
			ContentValues cv = new ContentValues();
			cv.put("plain_text", plain_text);
			cv.put("rich_text", rich_text);
			cv.put("icon", icon);
			cv.put("sent", sent);
			cv.put("attach", attach);
			db.insert("notifications", null, cv);
		}
	}


	/**
	 * Indexes 1 to 5 follow the notifications column order and skip index 0, the id, which this
	 * class does not keep.
	 */
	public void loadNotification(Cursor cursor) {
		this.plain_text = cursor.getString(1);
		this.rich_text = cursor.getString(2);
		this.icon = cursor.getString(3);
		this.sent = cursor.getString(4);
		this.attach = cursor.getString(5);
	}

	public Notification() {

	}

	/**
	 * The input must match yyyy-MM-dd'T'HH:mm:ss with a numeric zone offset such as +0100;
	 * otherwise the result is an empty string. Null input also returns an empty string, before
	 * parsing.
	 */
	private String getTiempo(String date) {

		SimpleDateFormat fe = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		SimpleDateFormat fs = new SimpleDateFormat("dd/MM/yyyy");
		Date f = null;
		if (date == null) {
			return "";
		}
		try {
			f = fe.parse(date);
			return fs.format(f);
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}

	}
}
