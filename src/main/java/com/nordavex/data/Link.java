/*
 * Holds one web link, built either from the server's JSON or from a row of the links table, and
 * written to that table by saveLink. The Cursor constructor reads columns by position in the order
 * saveLink puts them, id at 0 through thumbnail at 8. Both must change together with the table.
 */
package com.nordavex.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;

// Enlace web (tabla links)
public class Link {

	private int id;
	private String key;
	private String name;
	private String short_description;
	private String url;
	private int category;
	private String favicon;
	private String updated_at;
	private String thumbnail;
	/**
	 * cellWidth and cellHeight are layout sizes set from outside. They are not in the JSON, the
	 * table or either constructor, so they start at 0.
	 */
	private int cellWidth;
	private int cellHeight;

	public Link(JSONObject link) {
		id = link.optInt("id");
		key = link.optString("key");
		name = link.optString("name");
		short_description = link.optString("short_description");
		url = link.optString("url");
		// optInt yields 0 and optString yields "" for missing keys, so an incomplete link is still
		// stored, with those values.
		category = link.optInt("category");
		favicon = link.optString("favicon");
		updated_at = link.optString("updated_at");
		thumbnail = link.optString("thumbnail");
	}

	public Link(Cursor c) {
		id = c.getInt(0);
		key = c.getString(1);
		name = c.getString(2);
		short_description = c.getString(3);
		url = c.getString(4);
		category = c.getInt(5);
		favicon = c.getString(6);
		updated_at = c.getString(7);
		thumbnail = c.getString(8);
	}

	/**
	 * Nothing is written when db is null.
	 */
	public void saveLink(SQLiteDatabase db) {
		if (db != null) {
			ContentValues values = new ContentValues();
			values.put("id", id);
			values.put("key", key);
			values.put("name", name);
			values.put("short_description", short_description);
			values.put("url", url);
			values.put("category", category);
			values.put("favicon", favicon);
			values.put("updated_at", updated_at);
			values.put("thumbnail", thumbnail);

			db.insert("links", null, values);
		}
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public String getShort_description() {
		return short_description;
	}

	public String getUrl() {
		return url;
	}

	public String getFavicon() {
		return favicon;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public int getCellWidth() {
		return cellWidth;
	}

	public void setCellWidth(int cellWidth) {
		this.cellWidth = cellWidth;
	}

	public int getCellHeight() {
		return cellHeight;
	}

	public void setCellHeight(int cellHeight) {
		this.cellHeight = cellHeight;
	}
}
