/*
 * Configures the shared secondary grid for the address-book module and loads a chosen category's
 * data over the network. onActivityCreated sets the type, module, database name, view ids and
 * slide-in offsets before handing off to the superclass. DownloadContent remembers the id,
 * autoselect flag and child banner, shows a blocking spinner and requests "addressbook/<id>" from
 * the API endpoint. Each of the three DownloadRequest callbacks dismisses that spinner, then
 * either passes the JSON to the content listener or shows a closing dialog.
 */
package com.nordavex.Addressbook;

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

import java.util.EventListener;

public class DirectorioGridFragment extends SecondaryGridFragment implements DownloadRequest.OnDownloadsDownloaded {
	
	EventListener listener;
	int identifier;
	boolean close;
	ProgressDialog pDialog;
	String children_banner;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		type = "directorios";
		module = State.DIRECTORIO_GRID;
		DBname = "DBcategories";
		layoutId = R.id.secondary_layout;
		menuId = R.id.secondary_menu;
		imageId = R.id.secondary_image;
		parent_id = 0;
		// Screens at least 600dp wide slide in vertically from gridS; narrower ones slide in
		// horizontally from the full screen width.
		if(GridFragment.config.smallestScreenWidthDp >= 600){
			toX = 0; fromX = 0; fromY = ((GlobalActivity)getActivity()).gridS; toY = 0;
		} else {
			toX = 0; fromX = ((GlobalActivity)getActivity()).width; fromY = 0; toY = 0;
		}
		
		// Runs only after every field above has been assigned.
		super.onActivityCreated(savedInstanceState);
				
    	act.findViewById(R.id.secondary_menu).setBackgroundColor(AppInfo.background_bgcolor);
	}
	
	public void setEventListener(EventListener listener) {
		this.listener = listener;
	}
	
	@Override
	protected void DownloadContent(int id, boolean autoselect, String childrenBanner) {
		identifier = id;
    	close = autoselect;
    	children_banner = childrenBanner;
   	    		
   		// The spinner is not cancelable, so it stays up until one of the download callbacks
   		// cancels it.
   		pDialog = new ProgressDialog(act);
   		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
   		pDialog.setMessage(act.getString(R.string.procesando));
   		pDialog.setCancelable(false);
   		pDialog.show();
        		
        // For example, id 12 requests AppInfo.apiendpoint + "addressbook/12".
        String request = AppInfo.apiendpoint+"addressbook/"+id;
        DownloadRequest.getSharedInstance().setSpiceManager(act.getSpiceManager());
        DownloadRequest.getSharedInstance().DownloadsRequest(act.getApplicationContext(), DirectorioGridFragment.this, request, "directorios");
   	}
	
	@Override
	public void OnDownloadsDownloaded(String jsonString) {
		pDialog.cancel();
		Log.i("new", jsonString);
		// identifier and children_banner stored in DownloadContent tie this response to the id
		// that was requested.
		contentListener.goDirectorio(jsonString, identifier, children_banner);
		// If DownloadContent was called with autoselect true, the single-element grid is removed
		// after navigating.
		if(close)
			contentListener.removeSingleElementGrid();
	}
	
	@Override
	public void OnNoNetwork(){
		pDialog.cancel();
		// The stored close flag is handed to the dialog along with the no-internet message.
		crearDialogoClose(act.getResources().getString(R.string.NoInternet), close).show();
	}
	
	@Override
	public void OnDownloadsFailed() {
		pDialog.cancel();
		crearDialogoClose(act.getResources().getString(R.string.noHayDirectorio), close).show();
	}
}
