/*
 * Represents one library publication and converts it between a feed JSON object, a row of the
 * local publications table, and getters and setters. The JSON constructor fills most fields and
 * turns a "null" pubdate into Java null. savePublication upserts the row by id, and
 * loadPublication reads it back by column position. Cell width and height are touched by neither
 * the JSON constructor nor the database methods, so they exist only in memory once a setter
 * assigns them.
 */
package com.nordavex.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Publication implements Serializable{

	private int id;
	private String name;
	private String pubdate;
	private int pubtype;
	private String summary;
	private int category;
	private int theme;
	private int periodicity;
	private String lang;
	private int pages;
	private int parent_id;
	private int has_children;
	private String picture;
	private String pdf;
	private String updated_at;
	private String authors;
	private String creator;
	private int parent_publication;
	/**
	 * Not saved or loaded by the database methods; only setCellWidth and setCellHeight set it.
	 */
	private int cellWidth;
	private int cellHeight;

	public Publication(){

	}

	/**
	 * Keys are read in order, and a missing required key throws. The exception is printed and
	 * swallowed, so every field after that key, and the pubdate check below, are skipped.
	 */
	public Publication(JSONObject publication){
		try {
			id = publication.getInt("id");
			name = publication.getString("name");
			pubdate = publication.getString("pubdate");
			pubtype = publication.getInt("pubtype");
			summary = publication.getString("summary");
			category = publication.getInt("category");
			theme = publication.getInt("theme");
			periodicity = publication.getInt("periodicity");
			lang = publication.getString("lang");
			pages = publication.getInt("pages");
			parent_id = publication.getInt("parent_id");
			has_children = publication.getInt("has_children");
			// optInt falls back to 0 when parent_publication is missing, so records without the
			// key still parse.
			parent_publication = publication.optInt("parent_publication");
			picture = publication.getString("picture");
			pdf = publication.getString("pdf");
			updated_at = publication.getString("updated_at");

			// The text "null" is replaced with Java null, which savePublication then writes as a
			// NULL column instead of the four-letter string.
			if(pubdate.equals("null")){
				pubdate = null;
			}

			authors = publication.getString("authors");
			// optString yields an empty string when creator is missing rather than throwing.
			creator = publication.optString("creator");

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPubdate() {
		return pubdate;
	}

	public void setPubdate(String pubdate) {
		this.pubdate = pubdate;
	}

	public int getPubtype() {
		return pubtype;
	}

	public void setPubtype(int pubtype) {
		this.pubtype = pubtype;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public int getTheme() {
		return theme;
	}

	public void setTheme(int theme) {
		this.theme = theme;
	}

	public int getPeriodicity() {
		return periodicity;
	}

	public void setPeriodicity(int periodicity) {
		this.periodicity = periodicity;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public int getPages() {
		return pages;
	}

	public void setPages(int pages) {
		this.pages = pages;
	}

	public int getParent_id() {
		return parent_id;
	}

	public void setParent_id(int parent_id) {
		this.parent_id = parent_id;
	}

	public int getHas_children() {
		return has_children;
	}

	public void setHas_children(int has_children) {
		this.has_children = has_children;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getPdf() {
		return pdf;
	}

	public void setPdf(String pdf) {
		this.pdf = pdf;
	}

	public String getUpdated_at() {
		return updated_at;
	}

	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}

	public String getAuthors() {
		return authors;
	}

	public void setAuthors(String authors) {
		this.authors = authors;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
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

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public int getParent_publication() {
		return parent_publication;
	}

	public void setParent_publication(int parent_publication) {
		this.parent_publication = parent_publication;
	}

	/**
	 * Uses the same upsert as Post: look up the id, update the existing row or insert a new one,
	 * and close the cursor in finally. Nothing happens when db is null.
	 */
	public void savePublication(SQLiteDatabase db){
		if(db != null){
			String selectionClause = "id = ?";
			String[] selectionArgs = { Integer.toString(this.getId()) };

			Cursor cur = db.rawQuery("SELECT * FROM publications WHERE id = ?", selectionArgs);

			ContentValues values = new ContentValues();
			values.put("id", id);
			values.put("name", name);
			values.put("pubdate", pubdate);
			values.put("pubtype", pubtype);
			values.put("summary", summary);
			values.put("category", category);
			values.put("theme", theme);
			values.put("periodicity", periodicity);
			values.put("lang", lang);
			values.put("pages", pages);
			values.put("parent_id", parent_id);
			values.put("has_children", has_children);
			values.put("picture", picture);
			values.put("pdf", pdf);
			values.put("updated_at", updated_at);
			values.put("authors", authors);
			values.put("creator", creator);
			values.put("parent_publication", parent_publication);


			try {
				if (cur.moveToFirst()) {
					db.update("publications", values, selectionClause, selectionArgs);
				} else {
					db.insert("publications", null, values);
				}

			} finally {
				cur.close();
			}
		}
	}

	/**
	 * Reads columns 0 to 17 by position in the order savePublication lists its keys, with creator
	 * at 16 and parent_publication at 17. This differs from the JSON read order, so the table must
	 * keep this layout. cellWidth and cellHeight are left as they are.
	 */
	public void loadPublication(Cursor c){
		id = c.getInt(0);
		name = c.getString(1);
		pubdate = c.getString(2);
		pubtype = c.getInt(3);
		summary = c.getString(4);
		category = c.getInt(5);
		theme = c.getInt(6);
		periodicity = c.getInt(7);
		lang = c.getString(8);
		pages = c.getInt(9);
		parent_id = c.getInt(10);
		has_children = c.getInt(11);
		picture = c.getString(12);
		pdf = c.getString(13);
		updated_at = c.getString(14);
		authors = c.getString(15);
		creator = c.getString(16);
		parent_publication = c.getInt(17);
	}

}
