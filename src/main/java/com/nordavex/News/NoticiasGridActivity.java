/*
 * Hosts the news channel grid on a phone. On first creation it reads the title, section and module
 * from the launching intent, gives a new NoticiasGridFragment a banner name, and adds it under the
 * tag noticiasGrid. After the activity is recreated it finds that fragment by tag, restores the
 * title and banner from the saved bundle and reattaches it. It then sets the top bar title,
 * commits, and sends an analytics event when a tracker exists.
 */
package com.nordavex.News;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.HitBuilders;
import com.nordavex.GMSApplication;
import com.nordavex.MainMobileActivity;
import com.nordavex.R;
import com.nordavex.data.State;
import com.nordavex.listeners.ActivityMethods;

public class NoticiasGridActivity extends MainMobileActivity  implements ActivityMethods{
	
	NoticiasGridFragment noticiasGridFragment;

	public void onCreate(Bundle savedInstanceState) {	
		
		super.onCreate(savedInstanceState);
		
		fm = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		
		// activity has not been killed
		if (savedInstanceState == null){
		
			Intent listIntent = getIntent();
			title = listIntent.getStringExtra("title");
			
			noticiasGridFragment = new NoticiasGridFragment();
			noticiasGridFragment.setContentListener(this);
			
			//set banner image from section_member_id
			int section_member_id = listIntent.getIntExtra("section", 0);
			String module = listIntent.getStringExtra("module");
			noticiasGridFragment.setBanner("banner_" + module + "_" + section_member_id);
			
			// add generated fragments to activity
			fragmentTransaction.add(R.id.dropdownLayout, noticiasGridFragment, "noticiasGrid");
		}
		// activity has been killed because of low memory
		else{
			
			title=savedInstanceState.getString("topBar_title");
			// The tag must match the one used in add, or this lookup returns null.
			noticiasGridFragment = (NoticiasGridFragment)getSupportFragmentManager().findFragmentByTag("noticiasGrid");
			noticiasGridFragment.setContentListener(this);
			noticiasGridFragment.setBanner(savedInstanceState.getString(State.NEWS+"banner"));
			
			// attach fragment to activity
			fragmentTransaction.attach(noticiasGridFragment);
		}
		
		
		((TextView)getWindow().findViewById(R.id.title_topbar)).setText(Html.fromHtml(title));
		
		fragmentTransaction.commit();
		
		// Obtain analytics tracker
		if(GMSApplication.tracker != null){
			
			// Build and send the hit to google
			GMSApplication.tracker.send(new HitBuilders.EventBuilder()
		      .setCategory(getString(R.string.menu))
		      .setAction(getString(R.string.pantallaAction))
		      .setLabel(title)
		      .build());
		}
	}

	
	public void onBackPressed() {
		
		// goes to previous screen
		if(state.equals("OK") && !blockBack){
			// Setting PROGRESS first makes further back presses do nothing until state is OK
			// again; super is not called, so the grid hides but the default back action does not
			// run.
			state = State.PROGRESS;
			noticiasGridFragment.hide(true);
		}
	}
	
	
	/**
	 * Saves important state of the activity when it gets killed
	 * because of low memory.
	 */
	public void onSaveInstanceState(Bundle savedInstanceState){
		
		super.onSaveInstanceState(savedInstanceState);
		// Stored under the same key onCreate reads on restore.
		String banner = noticiasGridFragment.getBannerDrawable();
		savedInstanceState.putString(State.NEWS+"banner", banner);
	}
	
	
	@Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The no-news dialog appears only when a screen started with request code 1234 returns
		// 9999.
		if(resultCode == 9999 && requestCode == 1234){
			crearDialogoInfo(getResources().getString(R.string.noHayNoticias)).show();
		}
	}
}
