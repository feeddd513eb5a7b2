/*
 * Tablet screen listing the photo albums of one category, with a user panel sharing the same
 * container. On a fresh launch it builds an AlbumGridFragment from the intent's title, category,
 * banner URL and result, then adds it under "albumGrid" followed by a UserFragment under "user".
 * On re-creation both are found by those tags and re-attached; the grid gets its banner name and
 * URL back from the bundle. The title is shown as HTML, and a screen event is sent when a tracker
 * exists. Back presses only hide the grid. Request 1234 returning result 9999 shows a dialog
 * saying there are no photos.
 */
package com.nordavex.Gallery;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.HitBuilders;
import com.nordavex.Container.UserFragment;
import com.nordavex.GMSApplication;
import com.nordavex.Menus.MainTabletActivity;
import com.nordavex.R;
import com.nordavex.data.State;
import com.nordavex.listeners.ActivityMethods;

public class AlbumGridTabletActivity extends MainTabletActivity implements
		ActivityMethods {
	AlbumGridFragment albumGridFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent extras;
		super.onCreate(savedInstanceState);

		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		if (savedInstanceState == null) {
			extras = getIntent();
			title = extras.getStringExtra("title");

			albumGridFragment = new AlbumGridFragment();
			albumGridFragment.setContentListener(this);

			userFragment = new UserFragment();
			// On this screen the user panel is always shown with a title bar, in both branches.
			userFragment.setWithTitleBar(true);

			// A missing category extra defaults to 0.
			int category = extras.getIntExtra("category", 0);
			String resultDownload = extras.getStringExtra("result");

			albumGridFragment.setBannerUrl(extras.getStringExtra("bannerUrl"));
			// For example, category 3 gives the banner name "banner_gallery_3".
			albumGridFragment.setBanner("banner_gallery_" + category);
			albumGridFragment.setResultDownload(resultDownload);

			albumGridFragment.setCategory(category);

			ft.add(R.id.dropdownLayout, albumGridFragment, "albumGrid");
			// Added after the grid in the same container, under the tag the restore branch looks
			// up.
			ft.add(R.id.dropdownLayout, userFragment, "user");

		} else {
			title = savedInstanceState.getString("topBar_title");
			albumGridFragment = (AlbumGridFragment) getSupportFragmentManager()
					.findFragmentByTag("albumGrid");
			// The cast relies on "user" holding the UserFragment added on the fresh path.
			userFragment = (UserFragment) getSupportFragmentManager()
					.findFragmentByTag("user");
			userFragment.setWithTitleBar(true);
			albumGridFragment.setContentListener(this);
			// Only the banner name and URL come back from the bundle; they are written under these
			// keys in onSaveInstanceState.
			albumGridFragment.setBanner(savedInstanceState
					.getString(State.ALBUM_GRID + "banner"));
			albumGridFragment.setBannerUrl(savedInstanceState
					.getString(State.ALBUM_GRID + "bannerUrl"));

			ft.attach(albumGridFragment);
			ft.attach(userFragment);
		}
		TextView tv = (TextView) getWindow().findViewById(R.id.title_topbar);
		tv.setText(Html.fromHtml(title));
		ft.commit();

		if (GMSApplication.tracker != null) {
			GMSApplication.tracker.send(new HitBuilders.EventBuilder()
					.setCategory(getString(R.string.albums))
					.setAction(getString(R.string.pantallaAction))
					.setLabel(title).build());
		}

	}

	@Override
	public void onBackPressed() {
		// Unlike the tablet form screen, this calls no superclass back handling; it only starts
		// the hide when state is "OK" and blockBack is false.
		if (state.equals("OK")) {
			if(!blockBack){
			state = State.PROGRESS;
			albumGridFragment.hide(true);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Keys must match the ones read in the restore branch of onCreate.
		savedInstanceState.putString(State.ALBUM_GRID + "banner",
				albumGridFragment.getBannerDrawable());
		savedInstanceState.putString(State.ALBUM_GRID + "bannerUrl",
				albumGridFragment.getBannerUrl());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// 9999: the album had no photos to show
		if (resultCode == 9999
				&& requestCode == 1234)

		{
			crearDialogoInfo(
					getResources().getString(R.string.noHayFotos)).show();
		}
	}
}
