/*
 * Grid of albums for one gallery category. Before it hands over to the superclass setup, it fills
 * in its type, module, database name, view ids and the start and end offsets of its slide-in
 * animation. When an album is chosen, DownloadContent shows a non-cancelable spinner and asks the
 * shared DownloadRequest for that album's photos. The request reports back through one of three
 * callbacks, and each callback closes the spinner. On success the JSON goes to the content
 * listener's goPhotos; on no network or failure a dialog is shown, and the remembered close flag
 * is passed on to it.
 */
package com.nordavex.Gallery;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;

import com.nordavex.GlobalActivity;
import com.nordavex.Menus.GridFragment;
import com.nordavex.Menus.SecondaryGridFragment;
import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.State;
import com.nordavex.request.DownloadRequest;

public class AlbumGridFragment extends SecondaryGridFragment implements
		DownloadRequest.OnDownloadsDownloaded {

	/**
	 * Remembered by DownloadContent so the download callbacks, which only get the result, can pass
	 * them on.
	 */
	String album_id, album_title;
	int category;
	boolean close;
	ProgressDialog pDialog;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		type = "albums";
		module = State.ALBUM_GRID;
		DBname = AppInfo.databaseName;
		parent_id = 0;

		layoutId = R.id.secondary_layout;
		menuId = R.id.secondary_menu;
		imageId = R.id.secondary_image;

		// Set before the superclass call below so they are already in place when it runs; screens
		// whose smallest width is 600dp or more slide in from gridS below, and smaller ones slide
		// in from the right by the screen width.
		if (GridFragment.config.smallestScreenWidthDp >= 600) {
			toX = 0;
			fromX = 0;
			fromY = ((GlobalActivity)getActivity()).gridS;
			toY = 0;
		} else {
			toX = 0;
			fromX = ((GlobalActivity)getActivity()).width;
			fromY = 0;
			toY = 0;
		}

		super.onActivityCreated(savedInstanceState);

		act.findViewById(R.id.secondary_menu).setBackgroundColor(
				AppInfo.background_bgcolor);
	}

	@Override
	protected void DownloadContent(String id, boolean close, String title) {

		album_id = id;
		this.close = close;
		album_title = title;

		// Not cancelable, so the user cannot dismiss it while the request runs; it is closed in
		// the success, no-network or failure callback.
		pDialog = new ProgressDialog(act);

		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setMessage(act.getString(R.string.procesando));
		pDialog.setCancelable(false);
		pDialog.show();

		// For example, category 2 and id "17" give apiendpoint + "photos/2/albums/17".
		String URL = AppInfo.apiendpoint + "photos/" + category
				+ "/albums/" + id;
		// The downloader is a shared instance, so it is given this activity's spice manager again
		// before every request.
		DownloadRequest.getSharedInstance().setSpiceManager(
				act.getSpiceManager());
		DownloadRequest.getSharedInstance().DownloadsRequest(
				act.getApplicationContext(), this, URL, "photos");
	}

	@Override
	public void OnDownloadsDownloaded(String result) {
		pDialog.cancel();
		contentListener.goPhotos(result, category, album_id, album_title);

		// When the caller asked for close, the grid is removed after navigating to the photos.
		if (close)
			contentListener.removeSingleElementGrid();
	}
	
	@Override
	public void OnNoNetwork() {
		pDialog.cancel();
		crearDialogoClose(
				act.getResources().getString(R.string.NoInternet),
				close).show();

	}

	@Override
	public void OnDownloadsFailed() {
		Log.i("new","albumsFailed");
		pDialog.cancel();
		crearDialogoClose(
				act.getResources().getString(R.string.noHayFotos),
				close).show();
	}

	public void setResultDownload(String resultDownload) {
		// Writes the resultDownload field of the superclass; the activity passes the intent's
		// "result" extra here.
		this.resultDownload = resultDownload;

	}

	public String getResultDownload() {

		return resultDownload;

	}

	public void setCategory(int category) {
		this.category = category;
	}

	public int getCategory() {
		return category;
	}

}
