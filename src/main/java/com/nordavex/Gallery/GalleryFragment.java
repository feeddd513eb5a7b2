/*
 * Shows an album's photos in an image slider built from a JSON array, and offers share, download
 * and view-comments actions for the photo currently shown. onActivityCreated sets the slide-in
 * offsets, loads the email button settings from the configuration asset, and then builds the
 * slider. The host must call setData and setResult before that, since buildLayout parses result
 * and goComments builds its URL from category and album_id. Comments are requested through the
 * shared DownloadRequest and arrive in OnDownloadsDownloaded, which passes them to the content
 * listener and marks the host as showing comments. Each network action shows pDialog, and the
 * matching callback or task dismisses it.
 */
package com.nordavex.Gallery;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.google.android.gms.analytics.HitBuilders;
import com.nordavex.GMSApplication;
import com.nordavex.GlobalActivity;
import com.nordavex.Menus.GridFragment;
import com.nordavex.Menus.ParentFragment;
import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Comment;
import com.nordavex.data.EventDetailButton;
import com.nordavex.data.State;
import com.nordavex.request.DownloadRequest;
import com.nordavex.utils.Utils;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryFragment extends ParentFragment implements
        BaseSliderView.OnSliderClickListener, DownloadRequest.OnDownloadsDownloaded {

    private SliderLayout slider;
    ProgressDialog pDialog;
    /**
     * This list is reused and cleared at the start of every comment download before it is filled
     * again.
     */
    ArrayList<Comment> comments;
    /**
     * Holds the id of the photo whose comments were last requested. It is read from the current
     * slide's "extra" bundle entry and passed on to showComments.
     */
    String currentPhoto;
    /**
     * Holds a JSON array of photo objects, each read for its "title", "src" and "id" keys when
     * buildLayout creates the slides.
     */
    String result;
    int category;
    String album_id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gallery_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        module = State.GALLERY;
        layoutId = R.id.galleryFragmentLayout;
        comments = new ArrayList<>();
        // Tablets (smallest width 600dp or more) slide in from the left, starting three quarters
        // of the width off screen; for example, a width of 1200 gives fromX -900. Phones slide in
        // from a full width to the right. Both cases end at 0, with no vertical movement.
        if (GridFragment.config.smallestScreenWidthDp >= 600){
            fromX = width*-3/4;
            toX = 0;
            toY = 0;
            fromY = 0;}
        else {
            fromX = width;
            toX = 0;
            toY = 0;
            fromY = 0;}

        String json_conf = Utils.loadJSONFromAsset(getActivity(), AppInfo.configuration);
        // parseConfig must run before buildLayout, because both action buttons read their
        // background colour from AppInfo.emailButton, which parseConfig sets.
        parseConfig(json_conf);
        buildLayout();
    }

    private void buildLayout() {
        slider = (SliderLayout)act.findViewById(R.id.slider);
        ImageButton btn_share = (ImageButton)act.findViewById(R.id.goShare);
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Share();
            }
        });
        // The share and download buttons both reuse the email button's background colour.
        btn_share.setBackgroundColor(AppInfo.emailButton.getBgcolor());

        ImageButton btn_download = (ImageButton)act.findViewById(R.id.goDownload);
        btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Download();
            }
        });
        btn_download.setBackgroundColor(AppInfo.emailButton.getBgcolor());
        act.findViewById(R.id.goComments).setOnClickListener(new View.OnClickListener() { public void onClick(View v) { goComments(); } });

        try {
            // If one entry is malformed, the loop stops there: slides added before it stay, later
            // entries are skipped, and the exception is only printed.
            JSONArray imagenes = new JSONArray(result);
            for (int i=0;i<imagenes.length();i++){
                TextSliderView textSliderView = new TextSliderView(act);
                textSliderView
                        .description(imagenes.getJSONObject(i).getString("title"))
                        .image(imagenes.getJSONObject(i).getString("src"))
                        .setScaleType(BaseSliderView.ScaleType.FitCenterCrop)
                        .setOnSliderClickListener(this);
                // add your extra information
                textSliderView.bundle(new Bundle());
                // Each slide stores its photo id in its own bundle under "extra", so goComments
                // can get it back from whichever slide is current.
                textSliderView.getBundle()
                        .putString("extra", imagenes.getJSONObject(i).getString("id"));
                slider.addSlider(textSliderView);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        slider.setPresetTransformer(SliderLayout.Transformer.Default);
        slider.setPresetIndicator(SliderLayout.PresetIndicators.Right_Top);
        slider.setDuration(0);

    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
    }

    /**
     * Reads config.eventdetail_buttons.email. If any level is missing, the exception is only
     * printed and AppInfo.emailButton keeps its earlier value, which buildLayout then reads.
     */
    private void parseConfig(String json_conf) {
        try {
            JSONObject config = new JSONObject(json_conf);
            JSONObject buttons = config.getJSONObject("eventdetail_buttons");
            JSONObject emailButton = buttons.getJSONObject("email");

            AppInfo.emailButton = new EventDetailButton(emailButton,getActivity());

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The dialog cannot be cancelled, so it stays up until one of the three DownloadRequest
     * callbacks dismisses it.
     */
    public void goComments(){
        pDialog = new ProgressDialog(act);
        pDialog.setCancelable(false);
        pDialog.show();
        Bundle b = slider.getCurrentSlider().getBundle();
        currentPhoto = b.getString("extra");
        Log.i("new", currentPhoto+"!");

        // For example, category 3, album "12" and photo "45" give apiendpoint +
        // "photos/3/albums/12/45/comments".
        String request = AppInfo.apiendpoint + "photos/" + category + "/albums/" +
                album_id + "/" + currentPhoto + "/comments";
        DownloadRequest.getSharedInstance().setSpiceManager(act.getSpiceManager());
        DownloadRequest.getSharedInstance().DownloadsRequest(act.getApplicationContext(),
                this, request, "comentarios");
    }

    /**
     * Nothing is saved here: the current slide's image URL is handed to whatever app handles
     * ACTION_VIEW, and an alert is shown when no such app exists.
     */
    public void Download(){
        if (GMSApplication.tracker != null) {
            GMSApplication.tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.descargarAction))
                    .setAction(getString(R.string.galeria))
                    .setLabel(GlobalActivity.title+"-"+slider.getCurrentSlider().getDescription())
                    .build());
        }
        String url = slider.getCurrentSlider().getUrl();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (ActivityNotFoundException nf) {
            crearDialogoAlerta(act.getResources().getString(R.string.noExisteAplicacion)).show();
        }

    }

    public void Share(){
        if (GMSApplication.tracker != null) {
            GMSApplication.tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.compartirAction))
                    .setAction(getString(R.string.galeria))
                    .setLabel(GlobalActivity.title+"-"+slider.getCurrentSlider().getDescription())
                    .build());
        }
        // This dialog is dismissed in GetImages.onPostExecute on both success and failure.
        pDialog = new ProgressDialog(act);
        pDialog.setCancelable(false);
        pDialog.show();
        // The URL and description are captured now, so a later slide change does not affect the
        // share in progress.
        new GetImages(slider.getCurrentSlider().getUrl(),
                slider.getCurrentSlider().getDescription()).execute();
    }

    public void setResult(String result){
        this.result = result;
    }

    public void setData(int category,String album){
        this.category=category;
        this.album_id=album;
    }

    public String getResult(){
        return this.result;
    }

    public String getAlbum(){
        return this.album_id;
    }

    public int getCategory(){
        return this.category;
    }

    /**
     * doInBackground only fills bitmap. Any exception, or data that BitmapFactory cannot decode,
     * leaves bitmap null, and onPostExecute reports that as a download error.
     */
    private class GetImages extends AsyncTask<Object,Object,Object> {
        private String requestUrl,description;
        private Bitmap bitmap;
        private FileOutputStream fos;

        private GetImages(String url, String description){
            this.requestUrl=url;
            this.description=description;
        }

        @Override
        protected Object doInBackground(Object... uri) {
            try {
                URL url = new URL(requestUrl);
                Log.i("new", requestUrl);
                InputStream is = url.openConnection().getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            } catch (Exception e) {
                Log.i("new","exception");
            }
            return null;
        }

        protected void onPostExecute(Object dato) {
            // Dismissing first means the dialog closes whichever path follows.
            pDialog.dismiss();
            if (bitmap == null) {
                crearDialogoAlerta(act.getResources().getString(R.string.errorDescarga)).show();
                return;
            }
            try {
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                // The bitmap is written into the device's image store with the slide description
                // as its title. The returned URI string is what the ACTION_SEND intent carries as
                // its stream.
                String path = MediaStore.Images.Media.insertImage(act.getContentResolver(),
                        bitmap, description, null);
                Uri screenshotUri = Uri.parse(path);
                sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                sharingIntent.setType("image/*");
                act.startActivity(sharingIntent);

            } catch (ActivityNotFoundException nf) {
                crearDialogoAlerta(act.getResources().getString(R.string.noExisteAplicacion)).show();
            }
        }
    }

    @Override
    public void OnDownloadsDownloaded(String response) {
        pDialog.dismiss();
        // Clearing first keeps the previous photo's comments out of the new list.
        comments.clear();
        try {
            JSONArray comentarios = new JSONArray(response);
            for (int i = 0; i < comentarios.length(); i++) {
                Comment comment = new Comment(comentarios.getJSONObject(i));
                comments.add(comment);
            }
            // The host activity is cast using the same 600dp test as onActivityCreated. Setting
            // galleryState to "comments" makes the host's back press close the comments.
            if (GridFragment.config.smallestScreenWidthDp >= 600)
                ((GalleryTabletActivity) act).galleryState = "comments";
            else ((GalleryActivity) act).galleryState = "comments";
            // This line is reached only if every entry parses. A JSON error leaves the list partly
            // filled and the comments unshown.
            contentListener.showComments(category, album_id, currentPhoto, comments);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnNoNetwork() {
        pDialog.dismiss();
        crearDialogoInfo(act.getResources().getString(R.string.NoInternet)).show();
    }

    @Override
    public void OnDownloadsFailed() {
        pDialog.dismiss();
        crearDialogoInfo(act.getResources().getString(R.string.NoInternet)).show();
    }
}
