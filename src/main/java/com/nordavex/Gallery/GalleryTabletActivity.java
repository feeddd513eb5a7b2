/*
 * Hosts a gallery screen and a comments screen on tablets as two fragments in one container,
 * keeping the comments fragment detached until it is needed. On a fresh start both fragments are
 * built from the launching intent's title, result, category and album extras. After recreation
 * they are found by their tags, and the gallery result is restored from the saved bundle. The
 * galleryState field records which screen is showing and steers the back button: from comments it
 * closes the keyboard and detaches comments, otherwise it asks the gallery fragment to hide.
 */
package com.nordavex.Gallery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.HitBuilders;
import com.nordavex.GMSApplication;
import com.nordavex.Menus.MainTabletActivity;
import com.nordavex.R;
import com.nordavex.data.State;
import com.nordavex.utils.IMMResult;

/**
 * Actividad hija de MainTabletActivity que se encargara de crear e inicializar un GalleryFragment
 *
 */
public class GalleryTabletActivity extends MainTabletActivity{
	/**
	 * Fragment tagged "gallery"; its result is written to the saved state and read back on
	 * recreation.
	 */
	GalleryFragment galleryFragment;
	/**
	 * Either "gallery" or "comments"; it is reset to "gallery" on each creation and when back
	 * leaves the comments view.
	 */
	public String galleryState;

	@Override
	 public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_without_scroll);
        fm = getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
		this.galleryState = "gallery";

		// A null bundle means a fresh start, so the fragments are created and added; otherwise the
		// fragment manager already holds them under their tags.
		if(savedInstanceState == null){
			galleryFragment = new GalleryFragment();
			commentsFragment = new CommentsFragment();
			Intent intent = getIntent();
			this.title = intent.getStringExtra("title");
			String result = intent.getStringExtra("result");
			int category = intent.getIntExtra("category", 0);
			String album = intent.getStringExtra("album");

			this.galleryFragment.setContentListener(this);
			this.commentsFragment.setContentListener(this);
			
			this.galleryFragment.setResult(result);
			this.galleryFragment.setData(category, album);

			// Both fragments share the dropdownLayout container; comments is added and then
			// detached in the same transaction, so only the gallery shows at first.
			ft.add(R.id.dropdownLayout, this.galleryFragment, "gallery");
			ft.add(R.id.dropdownLayout, this.commentsFragment, "comments");
			ft.detach(commentsFragment);
		}else{
			this.title = savedInstanceState.getString("topBar_title");
			this.galleryFragment = (GalleryFragment) getSupportFragmentManager().findFragmentByTag("gallery");
			this.commentsFragment = (CommentsFragment) getSupportFragmentManager().findFragmentByTag("comments");
			this.galleryFragment.setContentListener(this);
			this.commentsFragment.setContentListener(this);
			
			// Falls back to the fragment's own current result when the bundle has no saved entry.
			this.galleryFragment.setResult(savedInstanceState.getString(State.GALLERY + 
					"result", this.galleryFragment.getResult()));
			ft.attach(this.galleryFragment);
			ft.detach(commentsFragment);
		}

        final TextView txtTitle = (TextView)this.getWindow().findViewById(R.id.title_topbar);
        // The title is parsed as HTML, so markup in the extra is rendered rather than shown as
        // text.
        txtTitle.setText(Html.fromHtml(this.title));
		// Committed after the title is set; all adds, attaches and detaches above take effect
		// together.
		ft.commit();

		if(GMSApplication.tracker != null){
			// Analytics
			GMSApplication.tracker.send(new HitBuilders.EventBuilder()
					.setCategory(this.getString(R.string.galeria))
					.setAction(this.getString(R.string.pantallaAction))
					.setLabel(this.title)
					.build());
		}
	 }

	@Override
	public void onBackPressed() {
		// Back is handled only while state is "OK" and back is not blocked; PROGRESS marks the
		// transition so repeated presses are ignored until state returns to "OK".
		if(state.equals("OK") && !blockBack){
			state = State.PROGRESS;
			if(this.galleryState.equals("comments")){
				View focus = this.getCurrentFocus();
				if(focus != null){
					IMMResult result = new IMMResult();
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides the soft keyboard before leaving the comments view, using the focused
					// view's window token.
					imm.hideSoftInputFromWindow(focus.getWindowToken(), 0, result);
				}
				this.commentsFragment.hide(false);
				
				final FragmentTransaction ft = fm.beginTransaction();
				ft.detach(this.commentsFragment);
				ft.commit();
				
				this.galleryState = "gallery";
				// Closing comments completes here, so state returns to "OK" at once; the gallery
				// branch leaves state at PROGRESS.
				state = "OK";
			}else{
				this.galleryFragment.hide(true);
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(State.GALLERY +  "result", this.galleryFragment.getResult());
	}
}
