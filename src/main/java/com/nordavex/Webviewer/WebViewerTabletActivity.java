/*
 * Shows one link page on tablets. The fragment is set up from intent extras or, after recreation,
 * from the State.WEB_VIEWER-prefixed keys that onSaveInstanceState writes. It then sets the HTML
 * title and sends an analytics screen event. A back press does not walk the web history; it hides
 * the fragment and falls through to the default back behavior.
 */
package com.nordavex.Webviewer;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.HitBuilders;
import com.nordavex.GMSApplication;
import com.nordavex.Menus.MainTabletActivity;
import com.nordavex.R;
import com.nordavex.data.State;

public class WebViewerTabletActivity extends MainTabletActivity{
	WebViewerFragment webViewerFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so it is already in place while the parent's onCreate runs.
		adModule = "links";
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main_without_scroll);

		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		String key, navcontrols, fileName;
		boolean online = true;

		if (savedInstanceState == null) {	
			webViewerFragment = new WebViewerFragment();
			
			Intent i = getIntent();
			title = i.getStringExtra("title");
			key = i.getStringExtra("key");
			navcontrols = i.getStringExtra("navcontrols");
			fileName = i.getStringExtra("file");
			// A missing "online" extra counts as online. All the setters below must run before the
			// fragment's onActivityCreated reads these values.
			online = i.getBooleanExtra("online", true);
			
			webViewerFragment.setContentListener(this);
			webViewerFragment.setKey(key); 
			webViewerFragment.setNavControls(navcontrols); 
			webViewerFragment.setOnline(online); 
			webViewerFragment.setFile(fileName); 
			
			
			ft.add(R.id.dropdownLayout, webViewerFragment, "form");	
		}
		else{	
			title = savedInstanceState.getString("topBar_title");
			// The fragment is found again by the "form" tag used when it was added. Its plain
			// fields are not restored, so they are set again from the bundle.
			webViewerFragment = (WebViewerFragment) getSupportFragmentManager().findFragmentByTag("form");
			webViewerFragment.setContentListener(this);
			webViewerFragment.setKey(savedInstanceState.getString(State.WEB_VIEWER +"key")); 
			webViewerFragment.setNavControls(savedInstanceState.getString(State.WEB_VIEWER +"navcontrols")); 
			online = savedInstanceState.getBoolean(State.WEB_VIEWER +"online");
			webViewerFragment.setOnline(online); 
			webViewerFragment.setFile(savedInstanceState.getString(State.WEB_VIEWER +"file")); 
			ft.attach(webViewerFragment);
		}	
		TextView textH = (TextView) getWindow().findViewById(
				R.id.title_topbar);
		textH.setText(Html.fromHtml(title));
		ft.commit();
		
		/*Google Analytics*/
		if(GMSApplication.tracker != null){
			// The analytics category separates online pages from offline ones.
			String s = (online) ? getString(R.string.webviewer) : getString(R.string.weboffline);
			GMSApplication.tracker.send(new HitBuilders.EventBuilder()
										.setCategory(s)
										.setAction(getString(R.string.pantallaAction))
										.setLabel(title).build());
		}
	}
	
	 /**
     * Use back button.
     */

	public void onBackPressed() {
		// Nothing happens unless state is "OK" and back is not blocked. In that case state becomes
		// PROGRESS, the fragment hides, and the default back handling runs.
		if (state.equals("OK") && !blockBack) {
			state = State.PROGRESS;
			webViewerFragment.hide(true);
			super.onBackPressed();
		}
	}
	
	/**
	 * These handlers ignore the return values and only forward clicks; the View parameter gives
	 * them the signature Android needs for layout onClick handlers.
	 */
	public void WebViewBack(View v){
		webViewerFragment.WebViewBack();
	}
	
	public void WebViewForward(View v){
		webViewerFragment.WebViewForward();
	}
	
	public void WebViewRefresh(View v){
		webViewerFragment.WebViewRefresh();
	}
	
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		
		// Written under the same prefixed keys that onCreate reads when the activity is recreated.
		state.putString(State.WEB_VIEWER +"key", webViewerFragment.getKey());
		state.putString(State.WEB_VIEWER +"navcontrols", webViewerFragment.getNavControls()); 
		state.putBoolean(State.WEB_VIEWER +"online", webViewerFragment.isOnline()); 
		state.putString(State.WEB_VIEWER +"file", webViewerFragment.getFile()); 
	}

	@Override
	public void finish() {
		((ViewGroup)getWindow().getDecorView()).removeAllViews();
		super.finish();
	}

}
