/*
 * Read-only view of one linkedin_groups row, taken from the cursor by column position.
 */
package com.nordavex.data;

import android.database.Cursor;

// Grupo de LinkedIn (tabla linkedin_groups); url es el logo del grupo
public class LinkedinGroup {
	private int gid;
	private String name;
	private String description;
	private String logoUrl;

	public LinkedinGroup(Cursor c) {
		gid = c.getInt(0);
		name = c.getString(1);
		// An SQL NULL description or logo URL becomes "", so callers can use them without null
		// checks. name is kept exactly as read.
		description = c.getString(2) == null ? "" : c.getString(2);
		logoUrl = c.getString(3) == null ? "" : c.getString(3);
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
}
