/*
 * Configures the shared secondary grid for gallery categories and, when a category is chosen,
 * downloads its album list. onActivityCreated assigns the type, module, database name, layout ids
 * and slide offsets, and only then calls the superclass's onActivityCreated. DownloadContent
 * stores the identifier, close flag and banner in fields, because the DownloadRequest callbacks
 * receive only the response. On success the content listener opens the albums and, when close is
 * set, removes the single-element grid. On no network or failure, a dialog built with the same
 * close flag is shown.
 */
package com.nordavex.Gallery;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.nordavex.GlobalActivity;
import com.nordavex.Menus.GridFragment;
import com.nordavex.Menus.SecondaryGridFragment;
import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.State;
import com.nordavex.request.DownloadRequest;

public class GalleryGridFragment extends SecondaryGridFragment implements DownloadRequest.OnDownloadsDownloaded{

    /**
     * Hold the arguments of the last DownloadContent call so the callbacks can use them.
     */
    ProgressDialog pDialog;
    String children_banner;
    boolean close;
    int identifier;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        type = "gallery";
        module = State.GALLERY_GRID;
        DBname ="DBcategories";
        parent_id = 0;
        layoutId = R.id.secondary_layout;
        menuId = R.id.secondary_menu;
        imageId = R.id.secondary_image;
        // Tablets slide the grid up vertically from gridS to 0. Phones slide it in horizontally
        // from the full width to 0.
        if (GridFragment.config.smallestScreenWidthDp >= 600){
            toX = 0;
            fromX = 0;
            fromY = ((GlobalActivity)getActivity()).gridS;
            toY = 0;}
        else {
            toX=0;
            fromX=((GlobalActivity)getActivity()).width;
            fromY=0;
            toY=0;}

        super.onActivityCreated(savedInstanceState);
        act.findViewById(R.id.secondary_menu).setBackgroundColor(AppInfo.background_bgcolor);
    }

    @Override
    protected void DownloadContent(int identifier, boolean close, String content_banner) {
        this.identifier = identifier;
        this.close = close;
        this.children_banner = content_banner;

        pDialog = new ProgressDialog(act);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.setMessage(act.getString(R.string.procesando));
        pDialog.setCancelable(false);
        pDialog.show();

        // For example, identifier 7 requests apiendpoint + "photos/7", tagged "albums".
        String request = AppInfo.apiendpoint + "photos/" + identifier;
        // DownloadRequest is a shared instance, so its spice manager and the "etags" preferences
        // are set on it right before each request.
        DownloadRequest.getSharedInstance().setSpiceManager(act.getSpiceManager());
        DownloadRequest.getSharedInstance().setPreferences(act.getSharedPreferences("etags", Context.MODE_PRIVATE));
        DownloadRequest.getSharedInstance().DownloadsRequest(act.getApplicationContext(),this,request,"albums");
    }


    @Override
    public void OnDownloadsDownloaded(String response) {
        Log.i("new", response);
        pDialog.cancel();
        // The album JSON goes to the listener together with the category id and banner saved by
        // DownloadContent.
        contentListener.goAlbums(response, identifier, children_banner);

        // When close is true, the grid is removed after the albums screen has been opened.
        if(close) {
            contentListener.removeSingleElementGrid();
        }

    }

    @Override
    public void OnNoNetwork() {

        pDialog.dismiss();
        crearDialogoClose(act.getResources().getString(R.string.NoInternet), close).show();

    }

    @Override
    public void OnDownloadsFailed() {

        Log.i("new","downloadsFailed");
        pDialog.dismiss();
        // Unlike OnNoNetwork, a failed download shows the "no photos" message rather than the
        // no-internet one.
        crearDialogoClose(act.getResources().getString(R.string.noHayFotos), close).show();

    }
}
