/*
 * Shows the detail screen for one event: it fills the views from the current event, reads the four
 * extra-button styles from the bundled configuration, and slides the panel in. Setup runs
 * parseConfig, which stores button styles in AppInfo, and then buildLayout, which sizes the panel
 * and calls showDetail. showDetail renders the event, reloads the list of voted event ids from
 * default preferences, and works out the cached file name for the program download. Two AsyncTasks
 * share the pDialog field: DownloadPDF saves the program file and opens it, and SendVotes posts a
 * vote change and saves the updated id list back to preferences.
 */
package com.nordavex.Events;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.android.gms.analytics.HitBuilders;
import com.nordavex.GMSApplication;
import com.nordavex.Menus.GridFragment;
import com.nordavex.Menus.ParentFragment;
import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Event;
import com.nordavex.data.EventDetailButton;
import com.nordavex.images.ImageLoader;
import com.nordavex.utils.CalendarUtils;
import com.nordavex.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventDetailFragment extends ParentFragment {

    ImageLoader imageLoader;
    /**
     * The event currently shown. showDetail replaces it, and every click listener reads it when
     * the click happens, not when the listener was made.
     */
    Event e;
    Button votar;

    /**
     * Spinner dialog shared by the program download and the vote request. Each click creates a new
     * one, so a task always dismisses the dialog from the click that started it.
     */
    ProgressDialog pDialog;
    /**
     * Default shared preferences, first set in showDetail. SendVotes writes through it, so
     * showDetail must run before any vote click.
     */
    SharedPreferences settings;

    /**
     * Name parts of the cached program file, taken from the program URL in showDetail. DownloadPDF
     * builds the same path from them, so both places agree on the file they write and open.
     */
    String fileToken;
    String fileTokenNumber;
    /**
     * Whether the cached program file is on disk. showDetail sets it from the file system and a
     * successful download sets it to true; the program button uses it to choose between
     * downloading and opening.
     */
    boolean fileExists;

    JSONArray jsonVoted;
    /**
     * Ids of events voted on from this device, held as decimal strings. The list is persisted
     * under the "votedEvents" preference key as a JSON array.
     */
    ArrayList<String> votes;

    /**
     * Event type set from outside. When it equals AppInfo.eventTypeDays, showDetail formats only
     * times and uses the compact field set, so it must be set before showDetail runs.
     */
    String event_type;
    /**
     * Only showDetail reads or writes this flag: it is set to true on setup and cleared on the
     * first wide-screen render.
     */
    boolean firstAnimation;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.event_detail_fragment, container,
                false);
    }

    /**
     * Runs the setup in a fixed order. Start offsets come first, then the button styles, then the
     * layout, because buildLayout starts the animation and showDetail reads the AppInfo buttons
     * that parseConfig fills.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        imageLoader = new ImageLoader(act.getApplicationContext());

        layoutId = R.id.eventdetail;

        // On screens 600dp wide or more the panel fills the right two thirds and slides from the x
        // offset where that area starts. For example, width 1200 gives fromX = 1200 - 400 = 800.
        // On narrower screens it slides in from a full width away. Both move horizontally only,
        // since fromY and toY are 0.
        if (GridFragment.config.smallestScreenWidthDp >= 600) {
            fromX = width - (width / 3);
            toX = 0;

            toY = 0;
            fromY = 0;
        } else {
            fromX = width;
            toX = 0;

            toY = 0;
            fromY = 0;
        }
        module="";
        // Reads the configuration asset named by AppInfo.configuration and turns its
        // "eventdetail_buttons" entries into the shared button styles.
        parseConfig(Utils.loadJSONFromAsset(getActivity(),AppInfo.configuration));
        firstAnimation=true;
        buildLayout();
    }


    /**
     * Builds the email, web, program and add-to-calendar button styles in that order and stores
     * them in static AppInfo fields. On a JSONException the stack trace is printed, and any button
     * not yet reached keeps whatever value it held before.
     */
    private void parseConfig(String config) {
        try {
            JSONObject jso = new JSONObject(config);
            JSONObject obj = jso.getJSONObject("eventdetail_buttons");

            AppInfo.emailButton=new EventDetailButton(obj.getJSONObject("email"),getActivity());
            AppInfo.webButton=new EventDetailButton(obj.getJSONObject("web"),getActivity());
            AppInfo.programButton=new EventDetailButton(obj.getJSONObject("program"),getActivity());
            AppInfo.addCalendarButton=new EventDetailButton(obj.getJSONObject("addCalendar"),getActivity());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sizes the scroll panel, renders the current event, styles and wires the vote button, and
     * starts the slide-in. showDetail runs before the vote button is restyled here, so on first
     * build the button text ends up white. Later direct calls to showDetail set it back to the
     * background text color.
     */
    private void buildLayout() {
        final ScrollView v = (ScrollView) act.findViewById(R.id.eventdetail);
        // Wide layout: the panel is two thirds wide, 50dp shorter than gridS, and pushed right by
        // one third. For example, width 900 gives a 600px panel with a 300px left margin. The cast
        // assumes the panel sits inside a RelativeLayout.
        if (GridFragment.config.smallestScreenWidthDp >= 600) {
            v.getLayoutParams().width = width - (width / 3);
            v.getLayoutParams().height = (int) (gridS - Utils.convertDpToPixel(50, getActivity()));
            ((RelativeLayout.LayoutParams) v.getLayoutParams()).setMargins(width / 3, 0, 0, 0);
            showDetail(e);
        } else {
            v.getLayoutParams().width = width;
            showDetail(e);
        }

        // This local name hides the votar Button field. It refers to the container around the vote
        // button, which gets the navigation bar color.
        LinearLayout votar=(LinearLayout)act.findViewById(R.id.votarEventBorder);
        votar.setBackgroundColor(AppInfo.navbar_bgcolor);

        // The vote area is shown only when the running app's package name equals one fixed value.
        // In both branches the other section named here is hidden.
        if(act.getPackageName().equals("com.camfic")){
            votar.setVisibility(View.VISIBLE);
            act.findViewById(R.id.onlyCamfic).setVisibility(View.GONE);

        }else{
            votar.setVisibility(View.GONE);
            act.findViewById(R.id.onlyCamfic).setVisibility(View.GONE);

        }
        this.votar=(Button)act.findViewById(R.id.votarEvent);
        this.votar.setTextColor(Color.WHITE);
        this.votar.setBackgroundColor(AppInfo.navbar_bgcolor);

        if(act.getPackageName().equals("com.camfic")) {
            this.votar.setVisibility(View.VISIBLE);


            // The click sends an add request, or a remove request when the event id is already in
            // votes. For example, id 17 already voted gives the path "votes/event/17/remove" after
            // AppInfo.apiendpoint. The dialog is shown by SendVotes.onPreExecute, not here.
            this.votar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String endpoint = "/add";
                    if (votes.contains(Integer.toString(e.getId())))
                        endpoint = "/remove";

                    pDialog = new ProgressDialog(act);
                    pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    pDialog.setMessage(act.getString(R.string.procesando));
                    pDialog.setCancelable(true);
                    new SendVotes().execute(AppInfo.apiendpoint + "votes/event/" + Integer.toString(e.getId()) + endpoint);

                }
            });
        }else{
            this.votar.setVisibility(View.GONE);
        }

        // Runs only when the hosting activity has animations enabled. Otherwise the panel appears
        // in place with no slide.
        if (act.doAnimations) {
            TranslateAnimation a = new TranslateAnimation(fromX, toX, fromY, toY);
            a.setDuration(AppInfo.animation_duration);
            // Keeps the view at the final offset (toX, toY) once the animation ends, instead of
            // snapping back to where it was laid out.
            a.setFillAfter(true);
            v.startAnimation(a);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Downloads the event's program to the app's external files directory and opens it with a
     * viewer. The execute argument is ignored: the URL comes from e.getProgram() and the file name
     * from fileTokenNumber and fileToken. An empty result means failure.
     */
    private class DownloadPDF extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPostExecute(String result) {
            // The dialog may already be closed by the user, since it is cancelable. Either way it
            // is dismissed before any alert or viewer appears.
            if(pDialog!=null)
                pDialog.cancel();
            // doInBackground returns "" after deleting a partial file, so this branch reports the
            // error and leaves fileExists unchanged. The next tap therefore tries the download
            // again.
            if (result.equals("")) {
                crearDialogoAlerta(act.getString(R.string.errorDescarga)).show();
                return;
            }

            // Same path that doInBackground wrote, in the form "<external
            // files>/imobile_events/.<number>_<token>".
            File f = new File(act.getExternalFilesDir(null).getAbsolutePath() + "/imobile_events/" + "." + fileTokenNumber + "_" + fileToken);
            String extension = f.getName();
            // The MIME type comes from the text after the last dot of the file name. For example,
            // ".42_agenda.pdf" gives "pdf", which gives "application/pdf". A name with no known
            // extension yields a null type.
            String mimeType = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(
                            MimeTypeMap.getFileExtensionFromUrl(extension));

            Intent i = new Intent(Intent.ACTION_VIEW);

            //for phone >=24
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uri= FileProvider.getUriForFile(act, ""+act.getApplicationContext().getPackageName()+".com.nordavex.provider", f);
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                i.setDataAndType(uri, mimeType);
            }else{
                i.setDataAndType(Uri.fromFile(f), mimeType);
            }

            // Marks the file as cached before the viewer starts, so the next tap opens it directly
            // even if no viewer app is found.
            fileExists = true;
            try {
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                crearDialogoAlerta(act.getResources().getString(R.string.cantHandlePDF)).show();
            }
        }

        /**
         * Creates the folder and an empty target file, then copies the HTTP GET response into it
         * in 1024-byte chunks. Any exception during connect or copy deletes the file and returns
         * "".
         */
        @Override
        protected String doInBackground(String... f_url) {

            String program = e.getProgram();
            try {
                String root = act.getExternalFilesDir(null).getAbsolutePath();
                File myDir = new File(root, "imobile_events");
                // mkdir creates only the last folder and returns false if it already exists, which
                // is ignored. The external files directory itself is expected to exist.
                myDir.mkdir();
                // The leading dot gives the file a hidden-style name. The number part comes first,
                // so programs with the same file name but different query values are cached apart.
                File f = new File(myDir, "." + fileTokenNumber + "_" + fileToken);
                try {
                    f.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Opening the stream truncates any earlier content, so a retried download starts
                // from an empty file.
                FileOutputStream output = new FileOutputStream(f);
                URL url = new URL(program);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");

                c.connect();

                InputStream input = c.getInputStream();
                byte[] buffer = new byte[1024];

                int read = 0;
                // InputStream.read returns -1 at end of stream, which ends the loop. A 1024-byte
                // buffer never gets a 0 return.
                while ((read = input.read(buffer)) > 0) {
                    output.write(buffer, 0, read);
                }

                output.close();
            } catch (Exception e) {
                e.printStackTrace();
                // nothing usable was downloaded: the next tap downloads again
                new File(act.getExternalFilesDir(null).getAbsolutePath() + "/imobile_events/" + "." + fileTokenNumber + "_" + fileToken).delete();
                return "";
            }

            return "done";
        }

    }

    /**
     * Posts a vote change for one event and, once done, updates votes, the button label and the
     * stored preference. It relies on pDialog being created by the click handler before execute is
     * called.
     */
    private class SendVotes extends AsyncTask<String, Integer, String> {
        /**
         * Set in the background to the requested URL and read in onPostExecute to tell an add from
         * a remove by its last segment.
         */
        String url="";
        /**
         * Cancelling the dialog cancels the task. AsyncTask then calls onCancelled instead of
         * onPostExecute, so a cancelled vote changes neither the list nor the preferences.
         */
        protected void onPreExecute() {
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    SendVotes.this.cancel(true);
                }
            });
            pDialog.setProgress(0);
            pDialog.show();
        }

        /**
         * Sends a POST to the given URL via Utils.doHttpRequest with an empty parameter list. Its
         * string result is handled on the UI thread.
         */
        protected String doInBackground(String... path) {
            url = path[0];
            return Utils.doHttpRequest(0, new ArrayList<>(), path[0], "POST",false);
        }


        /**
         * "" and "401" are treated as failures and every other result as success. The vote list is
         * written back to preferences in every case, so on failure the unchanged list is stored
         * again.
         */
        @Override
        protected void onPostExecute(String result) {
            pDialog.cancel();
            Log.i("new", result);
            // On success the list and button label flip to match the endpoint. For example, after
            // ".../add" the id is added and the button offers to remove the vote.
            if (!result.equals("") && !result.equals("401")) {
                if (url.endsWith("add")) {
                    votes.add(Integer.toString(e.getId()));
                    votar.setText(act.getString(R.string.noVotarPoster));
                    crearDialogoInfo(act.getString(R.string.votoEnviado)).show();
                }
                else if (url.endsWith("remove")) {
                    votes.remove(Integer.toString(e.getId()));
                    votar.setText(act.getString(R.string.votarPoster));
                    crearDialogoInfo(act.getString(R.string.votoBorrado)).show();
                }
            } else {
                // A 401 gets its own message, R.string.foraTermini. Any other failure, including
                // an empty result, gets the generic vote error.
                if(result.equals("401"))
                crearDialogoAlerta(act.getString(R.string.foraTermini)).show();
                else
                  crearDialogoAlerta(act.getString(R.string.errorVoto)).show();
            }

            // commit writes synchronously on the UI thread. The saved array has the same format
            // showDetail parses, for example ["17","23"].
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("votedEvents", new JSONArray(votes).toString());
            editor.commit();
        }


    }

    /**
     * Opens the URL in whatever app handles ACTION_VIEW for it, and shows an alert when no app can
     * handle it.
     */
    private void showWebSite(String url) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(url));
            startActivity(browserIntent);
        } catch (android.content.ActivityNotFoundException exception) {
            crearDialogoAlerta(act.getResources().getString(R.string.noExisteAplicacion)).show();
        }
    }

    /**
     * Stores the event and fills every detail view from it, or shows the empty layout when it is
     * null. This is also where the vote list is reloaded from preferences and the program file
     * name is derived, so vote clicks and program clicks depend on it having run for the current
     * event.
     */
    public void showDetail(Event e) {
        if (GridFragment.config.smallestScreenWidthDp >= 600) {

            if (firstAnimation) {
                firstAnimation = false;
            }
        }
        this.e = e;

        LinearLayout detailLayout = (LinearLayout) act.findViewById(R.id.detailEventLayout);
        LinearLayout detailContentLayout = (LinearLayout) act.findViewById(R.id.detailEventContentLayout);
        LinearLayout detailEmptyLayout = (LinearLayout) act.findViewById(R.id.detailEventEmptyLayout);
        detailLayout.setBackgroundColor(AppInfo.background_bgcolor);

        if (this.e != null) // view to show
        {

            detailContentLayout.setVisibility(View.VISIBLE);
            detailEmptyLayout.setVisibility(View.GONE);

            // Masks off alpha and formats the rest as six hex digits. For example, a text color of
            // 0xFF336699 gives "336699", which becomes the color string "#30336699" below, an
            // alpha of 0x30 (48 of 255).
            String hexTextColor = String.format("%06X", (0xFFFFFF & AppInfo.background_textcolor));

            // title background: text color with a low alpha
            act.findViewById(R.id.detailTitleLayout).setBackgroundColor(Color.parseColor("#30" + hexTextColor));

            act.findViewById(R.id.detailContentDesc).setBackgroundColor(AppInfo.background_bgcolor);

            TextView title = (TextView) act.findViewById(R.id.detailTitle);
            TextView content = (TextView) act.findViewById(R.id.detailContent);
            TextView detailDates = (TextView) act.findViewById(R.id.detailDates);
            TextView detailLocalization = (TextView) act.findViewById(R.id.detailLocalization);
            TextView cancelado = (TextView) act.findViewById(R.id.detailCancelado);
            TextView eventoPrecio = (TextView) act.findViewById(R.id.eventPrecio);
            TextView eventRegistro = (TextView) act.findViewById(R.id.eventRegistro);
            TextView needsRegistration = (TextView) act.findViewById(R.id.needsRegistrationLabel);
            TextView eventFormat = (TextView) act.findViewById(R.id.eventFormato);
            TextView formatoLabel = (TextView) act.findViewById(R.id.formatLabel);
            TextView detailLocalizationLabel = (TextView) act.findViewById(R.id.localizationLabel);

            TextView eventLocalization = (TextView) act.findViewById(R.id.eventLocalizacion);
            TextView eventStartHour = (TextView) act.findViewById(R.id.eventHoraInicio);
            TextView eventStartFecha = (TextView) act.findViewById(R.id.eventFechaInicio);
            TextView eventEndHour = (TextView) act.findViewById(R.id.eventHoraFin);
            TextView eventEndDate = (TextView) act.findViewById(R.id.eventFechaFin);
            TextView eventPriceLabel = (TextView) act.findViewById(R.id.priceLabel);
            TextView eventLocalizationLabel = (TextView) act.findViewById(R.id.localizationLabel);
            TextView eventStartFechaLabel = (TextView) act.findViewById(R.id.fechaInicioLabel);
            TextView eventStartHourLabel = (TextView) act.findViewById(R.id.horaInicioLabel);
            TextView eventEndDateLabel = (TextView) act.findViewById(R.id.fechaFinLabel);
            TextView eventEndHourLabel = (TextView) act.findViewById(R.id.horaFinLabel);

            TextView eventHourStartCamfic = (TextView) act.findViewById(R.id.eventHoraInicioCamfic);
            TextView eventUbication = (TextView) act.findViewById(R.id.eventUbication);
            TextView eventCreator = (TextView) act.findViewById(R.id.eventCreator);

            final TextView textEmail = (TextView) act.findViewById(R.id.textEmail);
            final TextView textWeb = (TextView) act.findViewById(R.id.textWeb);
            final TextView textProgram = (TextView) act.findViewById(R.id.textProgram);
            final TextView textAddCalendar = (TextView) act.findViewById(R.id.textEventAddCalendar);

            LinearLayout buttonEmail = (LinearLayout) act.findViewById(R.id.buttonEmail);
            LinearLayout buttonWeb = (LinearLayout) act.findViewById(R.id.buttonWeb);
            LinearLayout buttonProgram = (LinearLayout) act.findViewById(R.id.buttonProgram);
            LinearLayout buttonCalendar = (LinearLayout) act.findViewById(R.id.buttonEventAddCalendar);


            final ImageView iconEmail = (ImageView) act.findViewById(R.id.iconEmail);
            final ImageView iconWeb = (ImageView) act.findViewById(R.id.iconWeb);
            final ImageView iconProgram = (ImageView) act.findViewById(R.id.iconProgram);
            final ImageView iconCalendar = (ImageView) act.findViewById(R.id.iconEventAddCalendar);


            // The title, and other views further down, use the theme's background text color so
            // they stay readable on AppInfo.background_bgcolor.
            title.setText(this.e.getName());
            title.setTextColor(AppInfo.background_textcolor);
            Log.i("new", this.e.getName());

            // The description is HTML and is rendered with Html.fromHtml. A null or empty
            // description hides the view.
            if ((this.e.getDescription() != null) && !this.e.getDescription().equals("")) {
                content.setText(Html.fromHtml(this.e.getDescription()));
                content.setTextColor(AppInfo.background_textcolor);
                content.setVisibility(View.VISIBLE);
            } else {
                content.setVisibility(View.GONE);
            }
            // LinkMovementMethod makes links in the HTML description respond to taps. It is set
            // even when the view is hidden.
            content.setMovementMethod(LinkMovementMethod.getInstance());

            // Takes the vote button again from the layout and gives it a default label, which is
            // replaced below once the voted ids are known.
            votar = (Button) act.findViewById(R.id.votarEvent);
            votar.setTextColor(AppInfo.background_textcolor);
            votar.setBackgroundColor(AppInfo.navbar_bgcolor);
            votar.setText(getString(R.string.votarPoster));

            // Reads the stored JSON array of voted ids, defaulting to "[]". If the stored text is
            // malformed, the stack trace is printed and votes keeps the ids read before the error.
            settings = PreferenceManager.getDefaultSharedPreferences(act);
            String voted = settings.getString("votedEvents", "[]");
            votes = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(voted);
                for (int i = 0; i < jsonArray.length(); i++) {
                    votes.add(jsonArray.getString(i));
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // The label reflects whether this event's id, as a decimal string, is in the stored
            // list.
            if (votes != null) {
                if (this.votes.contains(Integer.toString(this.e.getId())))
                    votar.setText(act.getString(R.string.noVotarPoster));
                else
                    votar.setText(act.getString(R.string.votarPoster));

                votar.setTextColor(AppInfo.background_textcolor);
            }

            // Dates count as shown only when both start and end are non-null and neither is the
            // literal string "null". When either is a real null, none of the date views are
            // touched here.
            boolean datesVisible = false;
            if (this.e.getStarts() != null && this.e.getEnds() != null) {
                // The literal string "null" marks an unconfirmed date. The summary shows
                // R.string.noDataConfirmed and all date and hour rows are hidden.
                if (this.e.getStarts().equals("null") || this.e.getEnds().equals("null"))
                {
                    Log.i("new", this.e.getStarts() + "!");
                    datesVisible = false;
                    detailDates.setText(act.getResources().getString(R.string.noDataConfirmed));
                    detailDates.setTextColor(AppInfo.background_textcolor);
                    eventStartFechaLabel.setVisibility(View.GONE);
                    eventStartFecha.setVisibility(View.GONE);
                    eventEndDateLabel.setVisibility(View.GONE);
                    eventEndDate.setVisibility(View.GONE);
                    eventStartHourLabel.setVisibility(View.GONE);
                    eventStartHour.setVisibility(View.GONE);
                    eventEndHourLabel.setVisibility(View.GONE);
                    eventEndHour.setVisibility(View.GONE);
                } else {
                    datesVisible = true;
                }
            }
            // Shows all eight date and hour views in the text color first. The branches below then
            // fill them, or hide some of them again.
            if (datesVisible) {
                Log.i("new", "HERE!!");
                eventStartFechaLabel.setVisibility(View.VISIBLE);
                eventStartFechaLabel.setTextColor(AppInfo.background_textcolor);
                eventStartFecha.setVisibility(View.VISIBLE);
                eventStartFecha.setTextColor(AppInfo.background_textcolor);
                eventEndDateLabel.setVisibility(View.VISIBLE);
                eventEndDateLabel.setTextColor(AppInfo.background_textcolor);
                eventEndDate.setVisibility(View.VISIBLE);
                eventEndDate.setTextColor(AppInfo.background_textcolor);

                eventStartHourLabel.setVisibility(View.VISIBLE);
                eventStartHourLabel.setTextColor(AppInfo.background_textcolor);
                eventStartHour.setVisibility(View.VISIBLE);
                eventStartHour.setTextColor(AppInfo.background_textcolor);

                eventEndHourLabel.setVisibility(View.VISIBLE);
                eventEndHourLabel.setTextColor(AppInfo.background_textcolor);
                eventEndHour.setVisibility(View.VISIBLE);
                eventEndHour.setTextColor(AppInfo.background_textcolor);

                // type records whether the days event type applied. In that case only a time span
                // is published and the day/month summary is skipped.
                boolean type=false;
                if(event_type!=null) {
                    if (event_type.equals(AppInfo.eventTypeDays)) {
                        type=true;
                        // Each value is split on "T" and the date part is dropped, so the second
                        // token is the time part. Both start and end must contain a "T", or
                        // nextToken throws.
                        StringTokenizer sd= new StringTokenizer(e.getStarts(),"T");
                        StringTokenizer sf= new StringTokenizer(e.getEnds(),"T");
                        sd.nextToken();
                        sf.nextToken();

                        // CalendarUtils.publishHour writes the start and end time parts into the
                        // summary view.
                        CalendarUtils.publishHour(detailDates,sd.nextToken(),sf.nextToken(),act);
                    }
                }
                // Summary rules. Same month and same day gives a single day and month. Same month
                // and different days gives "Del <d1> HastaEl <d2> de <month>", for example days 3
                // and 5. Different months gives "Del <day month> HastaEl <day month>".
                if(!type){
                    if (CalendarUtils.getMonth(this.e.getStarts(), act).equals(CalendarUtils.getMonth(this.e.getEnds(), act))) {
                        if (CalendarUtils.getDay(this.e.getStarts()).equals(CalendarUtils.getDay(this.e.getEnds())))
                            detailDates.setText(CalendarUtils.getDayMonth(this.e.getStarts(), act));
                        else
                            detailDates.setText(getString(R.string.Del) + " " +
                                    CalendarUtils.getDay(this.e.getStarts()) + " " + getString(R.string.HastaEl) +
                                    " " + CalendarUtils.getDay(this.e.getEnds()) + " " + getString(R.string.de) + " " +
                                    CalendarUtils.getMonth(this.e.getStarts(), act));
                    } else {
                        detailDates.setText(getString(R.string.Del) + " " + CalendarUtils.getDayMonth(this.e.getStarts(), act) + " " +
                                getString(R.string.HastaEl) + " " + CalendarUtils.getDayMonth(this.e.getEnds(), act));
                    }
                    detailDates.setTextColor(AppInfo.background_textcolor);

                    // Converts the timestamp into a dd/MM/yyyy string for the start and end date
                    // rows.
                    eventStartFecha.setText(CalendarUtils.changeFormat(this.e.getStarts(), "yyyy-MM-dd'T'hh:mm:ssZ", "dd/MM/yyyy"));
                    eventEndDate.setText(CalendarUtils.changeFormat(this.e.getEnds(), "yyyy-MM-dd'T'hh:mm:ssZ", "dd/MM/yyyy"));

                    // A value of 1 means the hours are not confirmed. The start hour row is hidden
                    // and the end hour row is reused as a schedule row with an "unconfirmed"
                    // value.
                    if (this.e.getDisabledHours() == 1) {
                        eventStartHourLabel.setVisibility(View.GONE);
                        eventStartHour.setVisibility(View.GONE);

                        eventEndHourLabel.setText(act.getResources().getString(R.string.horario));

                        eventEndHour.setText(act.getResources().getString(R.string.sinConfirmar));
                        if(event_type!=null) {
                            if (event_type.equals(AppInfo.eventTypeDays)) {
                                detailDates.setText(act.getResources().getString(R.string.HorasSinConfirmar));
                                eventEndHourLabel.setVisibility(View.GONE);

                                eventEndHour.setVisibility(View.GONE);
                                datesVisible = false;
                            }
                        }
                    } else {
                        // With confirmed hours, both hour rows show HH:mm taken from the
                        // timestamps. The end label is set back because an earlier event may have
                        // relabeled it.
                        eventStartHourLabel.setVisibility(View.VISIBLE);
                        eventStartHour.setVisibility(View.VISIBLE);
                        eventEndHourLabel.setText(act.getResources().getString(R.string.horaFin));
                        eventStartHour.setText(CalendarUtils.changeFormat(this.e.getStarts(), "yyyy-MM-dd'T'HH:mm:ssZ", "HH:mm"));
                        eventEndHour.setText(CalendarUtils.changeFormat(this.e.getEnds(), "yyyy-MM-dd'T'HH:mm:ssZ", "HH:mm"));
                    }
                }
            }


            // Price, location and registration views are only changed when the value is non-null.
            // An empty string hides the row, and any other value shows it.
            if (this.e.getPrice() != null) {
                if (this.e.getPrice().equals("")) {
                    eventoPrecio.setVisibility(View.GONE);
                    eventPriceLabel.setVisibility(View.GONE);
                } else {
                    eventoPrecio.setVisibility(View.VISIBLE);

                    eventoPrecio.setText(this.e.getPrice());
                    eventPriceLabel.setVisibility(View.VISIBLE);
                    eventPriceLabel.setTextColor(AppInfo.background_textcolor);
                    eventoPrecio.setTextColor(AppInfo.background_textcolor);
                }
            }

            // The location appears both in the summary line and in its own row, and an empty value
            // hides both.
            if (this.e.getLocation() != null) {
                if (this.e.getLocation().equals("")) {
                    detailLocalization.setVisibility(View.GONE);
                    eventLocalization.setVisibility(View.GONE);
                    eventLocalizationLabel.setVisibility(View.GONE);

                } else {
                    detailLocalization.setVisibility(View.VISIBLE);
                    eventLocalization.setVisibility(View.VISIBLE);
                    eventLocalization.setText(this.e.getLocation());
                    detailLocalization.setText(this.e.getLocation());
                    detailLocalizationLabel.setTextColor(AppInfo.background_textcolor);
                    eventLocalization.setTextColor(AppInfo.background_textcolor);
                    detailLocalization.setTextColor(AppInfo.background_textcolor);
                    eventLocalizationLabel.setVisibility(View.VISIBLE);
                }
            }

            // "1" shows R.string.si, and any other non-null value shows R.string.no.
            if (this.e.getNeeds_registration() != null) {
                if (this.e.getNeeds_registration().equals("1"))
                    eventRegistro.setText(getString(R.string.si));
                else
                    eventRegistro.setText(getString(R.string.no));


                eventRegistro.setTextColor(AppInfo.background_textcolor);
                needsRegistration.setTextColor(AppInfo.background_textcolor);

            }

            // Format codes: 1 shows online, 2 shows mixed, and any other value, including 0, shows
            // in-person.
            if (this.e.getFormat() == 1)
                eventFormat.setText(getString(R.string.online));
            else if (this.e.getFormat() == 2)
                eventFormat.setText(getString(R.string.mixta));
            else
                eventFormat.setText(getString(R.string.presencial));
            formatoLabel.setTextColor(AppInfo.background_textcolor);
            eventFormat.setTextColor(AppInfo.background_textcolor);

            // The cancelled banner is shown only when the value is "1" and hidden for other
            // non-null values. A null leaves it as it was.
            if (this.e.getCancelled() != null) {
                if (this.e.getCancelled().equals("1")) {
                    cancelado.setText(getString(R.string.cancelado));
                    cancelado.setVisibility(View.VISIBLE);
                    cancelado.setTextColor(AppInfo.background_textcolor);
                } else
                    cancelado.setVisibility(View.GONE);
            }


            // The email, web and program buttons are hidden when the value is null, empty or the
            // literal "null". Otherwise each is styled from its AppInfo button and wired to act on
            // the current event.
            if (this.e.getEmail() == null)
                buttonEmail.setVisibility(View.GONE);
            else if (this.e.getEmail().equals("") || this.e.getEmail().equals("null")) {
                buttonEmail.setVisibility(View.GONE);
            } else {
                buttonEmail.setVisibility(View.VISIBLE);
                buttonEmail.setBackgroundColor(AppInfo.emailButton.getBgcolor());
                buttonEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {

                            if(GMSApplication.tracker!=null) {
                                GMSApplication.tracker.send(new HitBuilders.EventBuilder()
                                        .setCategory(getString(R.string.detalleEventos))
                                        .setAction(getString(R.string.emailAction))
                                        .setLabel(EventDetailFragment.this.e.getName() + "-" + EventDetailFragment.this.e.getEmail())
                                        .build());
                            }
                            // ACTION_SEND with type message/rfc822 pre-fills the recipient and
                            // lets the user pick an email app. An alert is shown when no app can
                            // handle it.
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{EventDetailFragment.this.e.getEmail()});
                            intent.setType("message/rfc822");
                            startActivity(intent);
                        } catch (android.content.ActivityNotFoundException exception) {
                            crearDialogoAlerta(act.getResources().getString(R.string.noExisteAplicacion)).show();
                        }
                    }
                });
                textEmail.setText(AppInfo.emailButton.getTitle());
                textEmail.setTextColor(AppInfo.emailButton.getTextcolor());
                // An icon id of 0 keeps the layout's default drawable. Either way the icon is
                // tinted with the button's text color.
                if (AppInfo.emailButton.getIcon() != 0)
                    iconEmail.setImageDrawable(act.getResources().getDrawable(AppInfo.emailButton.getIcon()));


                iconEmail.setColorFilter(AppInfo.emailButton.getTextcolor());
            }

            // The click logs an analytics event when the tracker is available, then opens the
            // event's web address.
            if (this.e.getWeb() == null)
                buttonWeb.setVisibility(View.GONE);
            else if (this.e.getWeb().equals("") || this.e.getWeb().equals("null")) {
                buttonWeb.setVisibility(View.GONE);
            } else {
                buttonWeb.setVisibility(View.VISIBLE);
                buttonWeb.setBackgroundColor(AppInfo.webButton.getBgcolor());
                buttonWeb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(GMSApplication.tracker!=null) {
                            GMSApplication.tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory(getString(R.string.detalleEventos))
                                    .setAction(getString(R.string.goWebAction))
                                    .setLabel(EventDetailFragment.this.e.getName() + "-" + EventDetailFragment.this.e.getWeb())
                                    .build());
                        }
                        showWebSite(EventDetailFragment.this.e.getWeb());
                    }
                });
                textWeb.setText(AppInfo.webButton.getTitle());
                textWeb.setTextColor(AppInfo.webButton.getTextcolor());
                if (AppInfo.webButton.getIcon() != 0)
                    iconWeb.setImageDrawable(act.getResources().getDrawable(AppInfo.webButton.getIcon()));


                iconWeb.setColorFilter(AppInfo.webButton.getTextcolor());
            }



            // The calendar button is offered only when dates are shown and the calendar style was
            // loaded from the configuration.
            if((datesVisible)&&(AppInfo.addCalendarButton!=null)) {
                buttonCalendar.setVisibility(View.VISIBLE);
                buttonCalendar.setBackgroundColor(AppInfo.webButton.getBgcolor());
                buttonCalendar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(GMSApplication.tracker!=null) {
                            GMSApplication.tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory(getString(R.string.detalleEventos))
                                    .setAction(getString(R.string.addCalendar))
                                    .setLabel(EventDetailFragment.this.e.getName())
                                    .build());
                        }
                        // Parses both timestamps as yyyy-MM-dd'T'HH:mm:ssZ, so a zone written like
                        // +0200 is required. On a ParseException the stack trace is printed and no
                        // calendar app opens.
                        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                        try {
                            Date startDate = dateFormat.parse(EventDetailFragment.this.e.getStarts());
                            Date endDate = dateFormat.parse(EventDetailFragment.this.e.getEnds());

                            // ACTION_EDIT on the calendar event item type opens a new-event form
                            // prefilled with begin and end times in epoch milliseconds and the
                            // event name as title.
                            Intent intent = new Intent(Intent.ACTION_EDIT);
                            intent.setType("vnd.android.cursor.item/event");
                            intent.putExtra("beginTime", startDate.getTime());
                            intent.putExtra("endTime", endDate.getTime());
                            intent.putExtra("title", EventDetailFragment.this.e.getName());
                            startActivity(intent);
                        } catch (ParseException ex) {
                            ex.printStackTrace();
                        } catch (ActivityNotFoundException ex) {
                            crearDialogoAlerta(act.getResources().getString(R.string.noExisteAplicacion)).show();
                        }

                    }
                });
                textAddCalendar.setText(AppInfo.addCalendarButton.getTitle());
                textAddCalendar.setTextColor(AppInfo.addCalendarButton.getTextcolor());
                if (AppInfo.addCalendarButton.getIcon() != 0)
                    iconCalendar.setImageDrawable(act.getResources().getDrawable(AppInfo.addCalendarButton.getIcon()));


                iconCalendar.setColorFilter(AppInfo.addCalendarButton.getTextcolor());
            }else
                buttonCalendar.setVisibility(View.GONE);

            // Besides wiring the button, this branch derives the cache file name and checks
            // whether the file is already downloaded.
            if (this.e.getProgram() == null)
                buttonProgram.setVisibility(View.GONE);
            else if (this.e.getProgram().equals("") || this.e.getProgram().equals("null")) {
                buttonProgram.setVisibility(View.GONE);
            } else {
                // the cached file name is built from the last path segment and its query string
                String url = "";
                // Keeps the last "/" segment of the program URL. For example, a URL ending in
                // "/docs/agenda.pdf?42" leaves "agenda.pdf?42".
                StringTokenizer st = new StringTokenizer(this.e.getProgram(), "/");

                while (st.hasMoreTokens()) {
                    url = st.nextToken();
                }
                // Splits that segment at "?". In the example fileToken becomes "agenda.pdf" and
                // fileTokenNumber becomes "42". Without a "?", fileTokenNumber keeps its previous
                // value, which is null at first and prints as "null" in the path.
                st = new StringTokenizer(url, "?");

                if (st.hasMoreTokens())
                    fileToken = st.nextToken();

                if (st.hasMoreTokens())
                    fileTokenNumber = st.nextToken();
                // Same path DownloadPDF writes, ".42_agenda.pdf" in the example, under the
                // imobile_events folder.
                File file = new File(act.getExternalFilesDir(null).getAbsolutePath() + "/imobile_events/" + "." + fileTokenNumber + "_" + fileToken);
                // Checked each time an event is shown, so switching events re-evaluates whether
                // its program is already cached.
                fileExists = file.exists();


                buttonProgram.setVisibility(View.VISIBLE);
                buttonProgram.setBackgroundColor(AppInfo.programButton.getBgcolor());
                buttonProgram.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(GMSApplication.tracker!=null) {
                            GMSApplication.tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory(getString(R.string.detalleEventos))
                                    .setAction(getString(R.string.descargarAction))
                                    .setLabel(EventDetailFragment.this.e.getName() + "-" + EventDetailFragment.this.e.getProgram())
                                    .build());
                        }
                        // A missing file starts a download, and DownloadPDF dismisses the dialog
                        // and opens the result. A cached file is opened directly with the same
                        // MIME and FileProvider handling.
                        if (!fileExists) {
                            pDialog = new ProgressDialog(act);
                            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            pDialog.setMessage(act.getString(R.string.procesando));
                            pDialog.setCancelable(true);
                            pDialog.show();
                            new DownloadPDF().execute();
                        } else {
                            String extension = file.getName();
                            String mimetype = MimeTypeMap.getSingleton()
                                    .getMimeTypeFromExtension(
                                            MimeTypeMap.getFileExtensionFromUrl(extension));
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                                Uri uri= FileProvider.getUriForFile(act, ""+act.getApplicationContext().getPackageName()+".com.nordavex.provider", file);
                                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                i.setDataAndType(uri, mimetype);
                            }else{
                                i.setDataAndType(Uri.fromFile(file), mimetype);
                            }
                            try {
                                startActivity(i);
                            } catch (ActivityNotFoundException e) {
                                crearDialogoAlerta(act.getResources().getString(R.string.cantHandlePDF)).show();
                            }
                        }
                    }
                });
                textProgram.setText(AppInfo.programButton.getTitle());
                textProgram.setTextColor(AppInfo.programButton.getTextcolor());
                if (AppInfo.programButton.getIcon() != 0)
                    iconProgram.setImageDrawable(act.getResources().getDrawable(AppInfo.programButton.getIcon()));


                iconProgram.setColorFilter(AppInfo.programButton.getTextcolor());
            }

            // Loads the header image asynchronously into the detail image view.
            imageLoader.DisplayImage(this.e.getHeader(), act, (ImageView) act.findViewById(R.id.detailImage));
            if(event_type!=null) {
                // Days-type events hide the full date, hour, registration, format and location
                // rows. They show the compact location, start hour (HH:mm) and creator fields
                // instead.
                if (event_type.equals(AppInfo.eventTypeDays)) {

                    eventStartFechaLabel.setVisibility(View.GONE);
                    eventStartFecha.setVisibility(View.GONE);
                    eventEndDateLabel.setVisibility(View.GONE);
                    eventEndDate.setVisibility(View.GONE);
                    eventStartHourLabel.setVisibility(View.GONE);
                    eventStartHour.setVisibility(View.GONE);
                    eventEndHourLabel.setVisibility(View.GONE);
                    eventEndHour.setVisibility(View.GONE);
                    eventRegistro.setVisibility(View.GONE);
                    eventFormat.setVisibility(View.GONE);
                    eventLocalization.setVisibility(View.GONE);
                    eventLocalizationLabel.setVisibility(View.GONE);
                    needsRegistration.setVisibility(View.GONE);
                    formatoLabel.setVisibility(View.GONE);

                    eventUbication.setText(this.e.getLocation());

                    eventUbication.setTextColor(AppInfo.background_textcolor);
                    eventHourStartCamfic.setText(CalendarUtils.changeFormat(this.e.getStarts(), "yyyy-MM-dd'T'HH:mm:ssZ", "HH:mm"));

                    eventHourStartCamfic.setTextColor(AppInfo.background_textcolor);

                    eventCreator.setText(this.e.getCreator());
                    eventCreator.setTextColor(AppInfo.background_textcolor);
                }
            }
        } else {// no view to show
            // With no event, only the empty placeholder layout is visible.
            detailContentLayout.setVisibility(View.GONE);
            detailEmptyLayout.setVisibility(View.VISIBLE);

        }
    }


    /**
     * Hides the detail layout with INVISIBLE, which keeps its space, and does nothing when the
     * activity or the view is not there.
     */
    public void clearDetail() {

        if (act != null && act.findViewById(R.id.detailEventLayout) != null)
            ((LinearLayout) act.findViewById(R.id.detailEventLayout)).setVisibility(View.INVISIBLE);

    }

    /**
     * Returns the event last stored by setEvent or showDetail, which may be null.
     */
    public Event getEvent() {
        return e;
    }

    /**
     * Only stores the event without redrawing. It must be called before setup so the first
     * showDetail has something to render, or followed by showDetail afterwards.
     */
    public void setEvent(Event e) {
        this.e = e;
    }


    /**
     * Only stores the type. It affects the next showDetail call.
     */
    public void setEventType(String et) {
        event_type=et;
    }

}
