/*
 * Shows the notifications list on phones by hosting one NotificationsFragment, tagged
 * "notifications", inside the dropdown layout. On a fresh start it reads the "notification" extra.
 * When that extra is set, the title comes from resources and entry animations are off; otherwise
 * the title comes from the "title" extra. On recreation it restores the title and flag from the
 * saved bundle and reattaches the existing fragment instead of adding a second one.
 */
package com.nordavex.Notifications;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.HitBuilders;
import com.nordavex.GMSApplication;
import com.nordavex.MainMobileActivity;
import com.nordavex.Menus.HomeGridActivity;
import com.nordavex.R;
import com.nordavex.data.State;

public class NotificacionesActivity extends MainMobileActivity{

	NotificationsFragment notificationsFragment;
	/**
	 * True when the screen was opened from a notification. It chooses the title source and what
	 * back does, and it survives recreation through onSaveInstanceState.
	 */
	boolean hasNotification;
	
	/**
	 * Overriding de onCreate
	 */
	@Override 
	public void onCreate(Bundle savedInstanceState){		
			
		super.onCreate(savedInstanceState);			
		setContentView(R.layout.activity_main_without_scroll);		
		fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();

		if(savedInstanceState == null){
			notificationsFragment = new NotificationsFragment();
			notificationsFragment.setContentListener(this);
			Intent intent = getIntent();
			hasNotification = intent.getBooleanExtra("notification",false);
			if(!hasNotification){
				title = intent.getStringExtra("title");
			}else{
				title = act.getResources().getString(R.string.Notificaciones);
				doAnimations = false;
			}
			transaction.add(R.id.dropdownLayout, notificationsFragment,"notifications");
			
		}else{
			title = savedInstanceState.getString("topBar_title");
			// This key must match the one written in onSaveInstanceState, or the flag is lost
			// after rotation and back takes the wrong path.
			hasNotification = savedInstanceState.getBoolean(State.NOTIFICACIONES+"hasNotification",false);
			// The fragment manager has already restored the fragment, so it is found by its tag.
			// The listener is set again because the recreated activity is a new object.
			notificationsFragment = (NotificationsFragment) fm.findFragmentByTag("notifications");
			notificationsFragment.setContentListener(this);
			transaction.attach(notificationsFragment);
		}	

		((TextView)getWindow().findViewById(R.id.title_topbar)).setText(Html.fromHtml(title));
		transaction.commit();

		if (GMSApplication.tracker!=null) {
			GMSApplication.tracker.send(new HitBuilders.EventBuilder().setCategory(getString(R.string.detalleNoticia)).setAction(getString(R.string.pantallaAction))
					.setLabel(title).build());
		}

		
	}
	
	/**
	 * Overriding de onBackPressed
	 */
	@Override
	public void onBackPressed(){
		
		
		if(!blockBack){
			if(!hasNotification){
				// Back is handled only in the "OK" state. Switching to PROGRESS first means a
				// second press is ignored until the state is set back to "OK".
				if (state.equals("OK")) {
					state = State.PROGRESS;
					notificationsFragment.hide(true);
				}
			}
			else{
				// A launch from a notification goes to the home grid instead of hiding the
				// fragment, with both the start and finish transitions suppressed.
				Intent cancel = new Intent(this, HomeGridActivity.class);
				cancel.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(cancel);
				NotificacionesActivity.this.overridePendingTransition(0, 0);
				NotificacionesActivity.this.finish();
				
				
			}
		}
	}
	
	/**
	 * Overriding de onSaveInstanceState
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState){
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putBoolean(State.NOTIFICACIONES+"hasNotification",hasNotification);
		
	}
	
	
	
}
