package com.nordavex.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

// WebView de los anuncios y del visor; se declara en los layouts
public class CustomWebView extends WebView {

	/**
	 * Only the layout inflation constructor exists, so it cannot be built from code without attrs.
	 */
	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
