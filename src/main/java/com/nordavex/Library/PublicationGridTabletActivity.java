/*
 * Tablet counterpart of the publication grid screen. It hosts one PublicationsGridFragment, giving
 * it a parent id and category taken from the Intent on first start or from the saved Bundle after
 * recreation. The fragment tag combines State.PUBLICATION_GRID with both ids, and
 * onSaveInstanceState writes the keys that the restore branch reads to find the same fragment
 * again. Each creation sends a screen event labelled with the title when the analytics tracker is
 * set.
 */
package com.nordavex.Library;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.HitBuilders;
import com.nordavex.GMSApplication;
import com.nordavex.Menus.MainTabletActivity;
import com.nordavex.R;
import com.nordavex.data.State;

public class PublicationGridTabletActivity extends MainTabletActivity {

	PublicationsGridFragment publicationsGridFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main_without_scroll);
		

		origin = "";
		
		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
				
        if (savedInstanceState == null) {
    		
        	Intent intent = this.getIntent();
    		publicationsGridFragment = new PublicationsGridFragment();
    				
    		title = intent.getStringExtra("title") ;
    				
    		// Both ids default to 0 when the extra is absent.
    		int parent_id = intent.getIntExtra("parent_id", 0); 
    		int category = intent.getIntExtra("category", 0);
    		
    		publicationsGridFragment.setParentId(parent_id, category);
    		
    		publicationsGridFragment.setContentListener(this);
    				
    		ft.add(R.id.dropdownLayout , publicationsGridFragment , State.PUBLICATION_GRID+parent_id+category);
        	
        } else {
        		
        	int parent_id = savedInstanceState.getInt(State.PUBLICATION_GRID+"parent_id");
        	int category = savedInstanceState.getInt(State.PUBLICATION_GRID+"category");
        	title = savedInstanceState.getString("topBar_title") ;
        			
    		// The tag is rebuilt from the restored ids exactly as it was built when the fragment
    		// was added.
    		publicationsGridFragment = (PublicationsGridFragment) getSupportFragmentManager().findFragmentByTag(State.PUBLICATION_GRID+parent_id+category);
    		publicationsGridFragment.setParentId(parent_id, category);
    		publicationsGridFragment.setContentListener(this);
    		
    		ft.attach(publicationsGridFragment);
        }
        		
        TextView tv = ((TextView) getWindow().findViewById(R.id.title_topbar));
        // Html.fromHtml renders the title as HTML, so markup in the title is shown styled rather
        // than as literal text.
        tv.setText(Html.fromHtml(title));
        		
        		
        ft.commit();
		
		//GOOGLE ANALYTIC
		if(GMSApplication.tracker!=null){
			GMSApplication.tracker.send(new HitBuilders.EventBuilder()
			.setCategory(getString(R.string.publicaciones))
			.setAction(getString(R.string.pantallaAction))
			.setLabel(title)
			.build());
		} 
    }

	@Override
	public void onBackPressed() {
		// When state is not "OK" or back is blocked, the press is ignored entirely. Otherwise
		// state moves to PROGRESS, the fragment is hidden, and the press is then passed on to the
		// parent class.
		if (state.equals("OK") && !blockBack){
			state = State.PROGRESS;
			publicationsGridFragment.hide(true);
	        super.onBackPressed();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // Saving the fragment's current ids keeps the restore lookup matched to the tag the
	    // fragment was added with.
	    outState.putInt(State.PUBLICATION_GRID+"parent_id", publicationsGridFragment.getParent_id());
	    outState.putInt(State.PUBLICATION_GRID+"category", publicationsGridFragment.getCategory());
	}
}
