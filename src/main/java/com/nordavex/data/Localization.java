/*
 * Holds one localizations row. The object stays empty, with every field null, until
 * loadLocalization copies a cursor row into it.
 */
package com.nordavex.data;

import android.database.Cursor;

// Sede de la organización (tabla localizations)
public class Localization {
	private String name;
	private String address1;
	private String address2;
	private String tel;
	private String fax;
	private String photo;

	public Localization() {

	}

	public void loadLocalization(Cursor c) {
		// Reading starts at column 1 and column 0 is never read. The six remaining columns must
		// come in this order.
		name = c.getString(1);
		address1 = c.getString(2);
		address2 = c.getString(3);
		tel = c.getString(4);
		fax = c.getString(5);
		photo = c.getString(6);
	}

	public String getName() {
		return name;
	}

	public String getAddress1() {
		return address1;
	}

	public String getAddress2() {
		return address2;
	}

	public String getTel() {
		return tel;
	}

	public String getFax() {
		return fax;
	}

	public String getPhoto() {
		return photo;
	}
}
