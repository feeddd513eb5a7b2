package com.nordavex.data;

import android.database.Cursor;

// Grupo de LinkedIn (tabla linkedin_groups); url es el logo del grupo
public class LinkedinGroup {
	private int id;
	private int gid;
	private String name;
	private String description;
	private String logoUrl;
	private String siteUrl;

	public LinkedinGroup() {

	}

	public LinkedinGroup(Cursor c) {
		id = c.getInt(0);
		gid = c.getInt(1);
		name = c.getString(2);
		description = c.getString(3) == null ? "" : c.getString(3);
		logoUrl = c.getString(4) == null ? "" : c.getString(4);
		siteUrl = c.getString(5) == null ? "" : c.getString(5);
	}

	public int getId() {
		return id;
	}

	public int getGid() {
		return gid;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public String getSiteUrl() {
		return siteUrl;
	}
}
