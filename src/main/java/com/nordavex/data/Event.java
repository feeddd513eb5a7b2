/*
 * Holds one event and moves it between three forms: a JSON object from the server, read by the
 * JSONObject constructor; a row of the events table, written by saveEvent; and a cursor row, read
 * by loadEvent into an object made with the empty constructor. saveEvent and loadEvent use the
 * same column order, id first and addressbook_category_id last at index 22. A new field therefore
 * means changing both methods and the table together. Missing start and end dates are kept as the
 * text "null" in the object and in the stored row.
 */
package com.nordavex.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;

import org.json.JSONObject;

// Evento (tabla events). Un evento sin fecha de inicio/fin guarda el texto "null",
// que es lo que comprueban las consultas y las listas
public class Event implements Serializable {
	/**
	 * Every field is a primitive or a String, so the Serializable object can be written as a
	 * whole, for example into Intent or Bundle extras.
	 */
	private int id;
	private String name;
	private String starts;
	private String ends;
	private int format;
	private int category;
	private int theme;
	private String location;
	private String coords;
	private String price;
	private String needs_registration;
	private String email;
	private String description;
	private String web;
	private String cancelled;
	private String header;
	private String thumbnail;
	private String program;
	private String updated_at;
	private String creator;
	private int disabled_hours;
	private int addressbook_entity_id;
	private int addressbook_category_id;
	/**
	 * UI selection state only. It is not read from JSON, not written by saveEvent and not touched
	 * by loadEvent, so an object that is reloaded keeps its old value.
	 */
	private boolean checked = false;

	/**
	 * Empty object for loadEvent to fill. Until then its strings are null and its ints are 0.
	 */
	public Event() {

	}

	public Event(JSONObject event) {
		id = event.optInt("id");
		name = event.optString("name");
		// optString returns the default "null" when the key is absent, and the check below also
		// turns an empty string into "null". A missing date and an empty one therefore both end up
		// as "null".
		starts = event.optString("starts", "null");
		if (starts.equals("")) {
			starts = "null";
		}
		ends = event.optString("ends", "null");
		if (ends.equals("")) {
			ends = "null";
		}
		// optInt gives 0 for an absent or non-numeric value, so 0 in format, category, theme or
		// the ids also means the value was not given.
		format = event.optInt("format");
		category = event.optInt("category");
		theme = event.optInt("theme");
		location = event.optString("location");
		coords = event.optString("coords");
		price = event.optString("price");
		needs_registration = event.optString("needs_registration");
		email = event.optString("email");
		description = event.optString("description");
		web = event.optString("web");
		cancelled = event.optString("cancelled");
		header = event.optString("header");
		thumbnail = event.optString("thumbnail");
		program = event.optString("program");
		updated_at = event.optString("updated_at");
		creator = event.optString("creator");
		disabled_hours = event.optInt("disabled_hours");
		addressbook_entity_id = event.optInt("addressbook_entity_id");
		addressbook_category_id = event.optInt("addressbook_category_id");
	}

	/**
	 * Nothing is written when db is null. The column names used here are those of the events
	 * table.
	 */
	public void saveEvent(SQLiteDatabase db) {
		if (db != null) {
			ContentValues values = new ContentValues();
			values.put("id", id);
			values.put("name", name);
			values.put("starts", starts);
			values.put("ends", ends);
			values.put("format", format);
			values.put("category", category);
			values.put("theme", theme);
			values.put("location", location);
			values.put("coords", coords);
			values.put("price", price);
			values.put("needs_registration", needs_registration);
			values.put("email", email);
			values.put("description", description);
			values.put("web", web);
			values.put("cancelled", cancelled);
			values.put("header", header);
			values.put("thumbnail", thumbnail);
			values.put("program", program);
			values.put("updated_at", updated_at);
			values.put("creator", creator);
			values.put("disabled_hours", disabled_hours);
			values.put("addressbook_entity_id", addressbook_entity_id);
			values.put("addressbook_category_id", addressbook_category_id);

			db.insert("events", null, values);
		}
	}

	/**
	 * Reads by position, so the cursor must list the events columns in the order saveEvent puts
	 * them: 0 is id and 22 is addressbook_category_id.
	 */
	public void loadEvent(Cursor c) {
		id = c.getInt(0);
		name = c.getString(1);
		starts = c.getString(2);
		ends = c.getString(3);
		format = c.getInt(4);
		category = c.getInt(5);
		theme = c.getInt(6);
		location = c.getString(7);
		coords = c.getString(8);
		price = c.getString(9);
		needs_registration = c.getString(10);
		email = c.getString(11);
		description = c.getString(12);
		web = c.getString(13);
		cancelled = c.getString(14);
		header = c.getString(15);
		thumbnail = c.getString(16);
		program = c.getString(17);
		updated_at = c.getString(18);
		creator = c.getString(19);
		disabled_hours = c.getInt(20);
		addressbook_entity_id = c.getInt(21);
		addressbook_category_id = c.getInt(22);
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getStarts() {
		return starts;
	}

	public String getEnds() {
		return ends;
	}

	public int getFormat() {
		return format;
	}

	public String getLocation() {
		return location;
	}

	public String getPrice() {
		return price;
	}

	public String getNeeds_registration() {
		return needs_registration;
	}

	public String getEmail() {
		return email;
	}

	public String getDescription() {
		return description;
	}

	public String getWeb() {
		return web;
	}

	public String getCancelled() {
		return cancelled;
	}

	public String getHeader() {
		return header;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getProgram() {
		return program;
	}

	public String getCreator() {
		return creator;
	}

	public int getDisabledHours() {
		return disabled_hours;
	}

	public int getAddressbook_entity_id() {
		return addressbook_entity_id;
	}

	public int getAddressbook_category_id() {
		return addressbook_category_id;
	}

	// evento de una ficha del directorio
	public boolean hasAddressbook_entity_id() {
		// 0 is also what optInt yields for a missing id, so an event with no directory entry
		// returns false here.
		return addressbook_entity_id != 0;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean getChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
