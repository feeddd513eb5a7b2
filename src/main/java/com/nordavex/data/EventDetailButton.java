/*
 * Builds one button's title, colours and icon resource id from its JSON object, resolving all of
 * them once in the constructor.
 */
package com.nordavex.data;

import android.content.Context;
import android.graphics.Color;

import org.json.JSONObject;

// Botón del detalle de evento configurado en eventdetail_buttons
// {"title": ..., "bgcolor": "0xRRGGBB", "textcolor": "0xRRGGBB", "icon": nombre de drawable}
public class EventDetailButton {
	private String title;
	private int bgcolor;
	private int textcolor;
	private int icon;

	public EventDetailButton(JSONObject button, Context context) {
		title = button.optString("title");
		// Colours arrive as "0xRRGGBB" and are turned into "#RRGGBB" for Color.parseColor, e.g.
		// "0x1A2B3C" becomes "#1A2B3C". A string parseColor cannot read makes it throw
		// IllegalArgumentException.
		bgcolor = Color.parseColor(button.optString("bgcolor", "0x000000").replace("0x", "#"));
		textcolor = Color.parseColor(button.optString("textcolor", "0xFFFFFF").replace("0x", "#"));
		String iconName = button.optString("icon");
		// An empty icon name gives 0, and getIdentifier also returns 0 when no drawable has that
		// name.
		icon = iconName.equals("") ? 0 : context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
	}

	public String getTitle() {
		return title;
	}

	public int getBgcolor() {
		return bgcolor;
	}

	public int getTextcolor() {
		return textcolor;
	}

	public int getIcon() {
		return icon;
	}
}
