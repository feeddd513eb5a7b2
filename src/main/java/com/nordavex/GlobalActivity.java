/*
 * Abstract base activity that shows an ad fragment and opens downloaded offline web content for
 * its subclasses. onCreate works out an ad channel and whether it is a banner or an interstitial,
 * and if it finds a channel it posts SetupAds one second later; SetupAds attaches the fragment and
 * schedules closeAd, which onPause also calls. For offline content, a JSON response reaches
 * OnWebOfflineDownloaded, which compares versions in the offline table and then opens, replaces or
 * downloads the zip; DownloadFile and openFile carry it on to a web viewer activity. Callers must
 * set keySelected, pDialog and the other selection fields first.
 */
package com.nordavex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.nordavex.Menus.GridFragment;
import com.nordavex.Menus.HBannerFragment;
import com.nordavex.Menus.IntersitialFragment;
import com.nordavex.Webviewer.WebViewerActivity;
import com.nordavex.Webviewer.WebViewerTabletActivity;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Database;
import com.nordavex.request.BaseSampleSpiceActivity;
import com.nordavex.request.JSONRequest;
import com.nordavex.utils.UnzipUtility;
import com.nordavex.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Random;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GlobalActivity extends BaseSampleSpiceActivity implements JSONRequest.OnWebOfflineDownloaded {

    public static String title;
    /**
     * Usable screen height in pixels (display height minus status bar), set by getGridsize in each
     * onCreate; it is static, so all instances share the last value.
     */
    public static int gridS = 0;
    /**
     * Display size in pixels, written by getGridsize as a side effect.
     */
    public static int width = 0;
    public static int height = 0;
    public boolean searchVisible = false;
    /**
     * Used for every ad transaction but not assigned by onCreate, so it must be set before
     * SetupAds, showHBanner or closeAd run.
     */
    protected FragmentManager fm;
    /**
     * Set to "OK" when an offline open ends in an error dialog.
     */
    public String state;
    public boolean doAnimations;
    /**
     * Same object as this; used as the context for dialogs and the database, and for the
     * isFinishing checks in the runnables.
     */
    protected GlobalActivity act;
    /**
     * "HOME" makes onCreate choose the ad type at random from stored zones; the value is also
     * appended to the fragment tag. It must already hold its value when onCreate runs, for example
     * from a subclass field initializer.
     */
    protected String adModule = "";
    HBannerFragment hbannerFragment;
    IntersitialFragment interstitialFragment;
    /**
     * Whichever of the two fragments SetupAds last chose; closeAd relies on it being null before
     * any setup.
     */
    Fragment adFragment;
    /**
     * Ad zone id; 0 means no ad, and then no setup is scheduled.
     */
    protected int channel_id = 0;
    /**
     * true selects the interstitial, false the banner.
     */
    protected boolean fullAd;
    protected boolean blockBack = false;
    /**
     * Created only when a channel is found, which is why closeAd checks it for null.
     */
    private Handler myHandler;
    /**
     * Key of the offline content; it names the zip, the extraction folder and the row in the
     * offline table.
     */
    protected String keySelected;
    /**
     * Makes openFile launch WebViewerActivity when true and WebViewerTabletActivity when false.
     */
    protected boolean mobile;
    protected String navControlsSelected;
    protected String origin;
    protected ProgressDialog pDialog;
    protected String titleSelected;


    /**
     * Besides caching the screen size and creating both ad fragments, this resolves channel_id and
     * fullAd. In the HOME module the ad type is picked at random and the zone comes from
     * preferences; otherwise the item named in the intent extras is looked up. A nonzero channel
     * schedules SetupAds one second later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        doAnimations = true;
        act = this;
        gridS = getGridsize();
        keySelected = "";
        hbannerFragment = new HBannerFragment();
        interstitialFragment = new IntersitialFragment();
        interstitialFragment.setListener(this);
        hbannerFragment.setListener(this);
        if (adModule.equals("HOME")) {
            Random random = new Random();
            // nextInt(2) already yields 0 or 1, so the modulo leaves it unchanged and each ad type
            // is chosen about half the time.
            int condicio = random.nextInt(2) % 2;
            SharedPreferences settings = getSharedPreferences("user_info", Context.MODE_PRIVATE);
            String adsZones;
            if (condicio == 0) {
                // A smallestScreenWidthDp of 600 or more is treated as a tablet, the same test
                // used throughout this class.
                if (getResources().getConfiguration().smallestScreenWidthDp >= 600)
                    adsZones = settings.getString("tablet_hbanner", "");
                else
                    adsZones = settings.getString("smartphone_hbanner", "");
                fullAd = false;
            } else {
                if (getResources().getConfiguration().smallestScreenWidthDp >= 600)
                    adsZones = settings.getString("tablet_interstitial", "");
                else
                    adsZones = settings.getString("smartphone_interstitial", "");
                fullAd = true;
            }
            Log.i("new", adsZones);
            // Only the last '/'-separated segment is kept, so "zones/12/34" gives 34; an empty
            // preference leaves token empty and channel_id at 0.
            StringTokenizer st = new StringTokenizer(adsZones, "/");
            String token = "";
            while (st.hasMoreTokens()) {
                token = st.nextToken();
            }
            if (!token.equals("")) {
                // The last segment must be an integer; parseInt throws NumberFormatException
                // otherwise.
                channel_id = Integer.parseInt(token);
                Log.i("new", channel_id + "%");

            }
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                // Extras are tried in the order identifier, category, section, and the first
                // nonzero one is used. Only a section is looked up in preferences; the other two
                // go to the categories table.
                int identifier = intent.getIntExtra("identifier", 0);
                //encara no s'ha triat secció ni module
                boolean secciones = false;
                if (identifier == 0) {
                    //no es un mòdul
                    identifier = intent.getIntExtra("category", 0);
                    if (identifier == 0) {
                        //no es un seccion ni modul
                        secciones = true;
                        identifier = intent.getIntExtra("section", 0);
                    }
                }
                if (identifier != 0) {
                    //si hi ha seccion o mòdul seleccionat busco zoneid
                    Database connexionaux = null;
                    //comprobar antes si tenemos valores asociados
                    SQLiteDatabase db = null;
                    Cursor c = null;
                    String args[] = {Integer.toString(identifier)};

                    if (secciones) {
                        SharedPreferences settings = getSharedPreferences("user_info", Context.MODE_PRIVATE);
                        // Section settings are kept as a JSON string under "section" plus the id,
                        // for example "section7".
                        String json = settings.getString("section" + identifier, "");
                        Log.i("new", json + "!");
                        // A missing key throws JSONException, which is only logged; if only
                        // ads_fullad is missing, channel_id is already set and fullAd stays false.
                        try {
                            if (!json.equals("")) {
                                JSONObject itemObject = new JSONObject(json);
                                //tablet config?
                                if (GridFragment.config.smallestScreenWidthDp >= 600) {
                                    channel_id = itemObject.getInt("ads_zoneid_tablet");
                                } else {
                                    channel_id = itemObject.getInt("ads_zoneid_mobile");
                                }
                                fullAd = itemObject.getBoolean("ads_fullad");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        connexionaux = new Database(act, "DBcategories", null, AppInfo.database_version);
                        db = connexionaux.getReadableDatabase();
                        // c stays null on the section path, so the cursor block below only runs
                        // for database lookups.
                        c = db.rawQuery("SELECT ads_zoneid_tablet, ads_zoneid_mobile, ads_fullad FROM categories WHERE id= ?", args);
                    }

                    // Columns follow the SELECT order: tablet zone, mobile zone, then the full-ad
                    // flag stored as 1 for true.
                    if (c != null) {
                        if (c.moveToFirst()) {
                            //tablet config?
                            if (GridFragment.config.smallestScreenWidthDp >= 600) {
                                channel_id = c.getInt(0);
                            } else {
                                channel_id = c.getInt(1);
                            }
                            if (c.getInt(2) == 1)
                                fullAd = true;
                            else
                                fullAd = false;
                        }
                        //tanquem database
                        c.close();
                    }
                    // Each handle is null-checked because the section path opens none of them.
                    if (db != null)
                        db.close();
                    if (connexionaux != null)
                        connexionaux.close();

                    blockBack = false;
                }
            }
        }
        // The handler exists only when a channel was found; SetupAds runs only from this post, so
        // it always finds myHandler set.
        if (channel_id != 0) {
            myHandler = new Handler();
            myHandler.postDelayed(setupRunnable, 1000);
        }

    }


    /**
     * Replaces the default back handling: it only closes the keyboard and does not call super, so
     * back does not finish the activity here.
     */
    public void onBackPressed() {
        Utils.closeKeyboard(this);

    }


    /**
     * Returns the display height minus the status bar height and also stores width and height;
     * getSize is used from API 13 on, and the older getters before that.
     */
    private int getGridsize() {
        int statusBarHeight = Utils.getStatusBarHeight(this);
        Display display = getWindowManager().getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point dim = new Point();
            display.getSize(dim);
            width = dim.x;
            height = dim.y;
        } else {
            width = display.getWidth(); // deprecated
            height = display.getHeight(); // deprecated
        }
        return height - statusBarHeight;
    }

    public void goBack(View v) {
        onBackPressed();
    }

    /**
     * On every resume, applies the language saved under "lang" in default preferences when it
     * differs from the current locale; an empty value keeps the current language.
     */
    public void onResume() {
        super.onResume();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Configuration config = getBaseContext().getResources().getConfiguration();
        String lang = prefs.getString("lang", "");

        if (!"".equals(lang) && !config.locale.getLanguage().equals(lang)) {
            locale = new Locale(lang);
            Locale.setDefault(locale);
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        }

    }

    /**
     * Does nothing in this class; calls have no effect unless a subclass overrides it.
     */
    public void goModule(String module, int identifier, String title, String bg_img, String img_description, String route, String cmsid) {

    }

    public void onStart() {
        super.onStart();


    }


    /**
     * Builds but does not show an error dialog titled with R.string.Error, whose OK button only
     * cancels it; callers call show().
     */
    public Dialog crearDialogoAlerta(String message) {

        // crea el dialogo y asigna sus propiedades
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(getString(R.string.Error));
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        return builder.create(); // retorna el objeto

    }

    /**
     * **********************************************
     * Crea un dialogo con un mensaje y boton aceptar
     */
    protected Dialog crearDialogoInfo(String message) {
        // crea el dialogo y asigna sus propiedades
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        return builder.create(); // retorna el objeto
    }

    /**
     * **********************************************
     * Crea un dialogo con un mensaje y boton aceptar que al pulsarlo hace finish del activity actual
     */
    protected Dialog crearDialogoClose(String message) {

        // crea el dialogo y asigna sus propiedades
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Finishing with a 0,0 pending transition closes the activity without an exit
                // animation.
                finish();
                GlobalActivity.this.overridePendingTransition(0, 0);
            }
        });

        return builder.create(); // retorna el objeto

    }

    /*
     *********************************************************
     * Downloading manager
     ******************************************************
	 */


    @Override
    public void OnWebOfflineDownloaded(String response) {

        // Expects a JSON object with an integer version and a string path. Both the path and
        // AppInfo.apiendpoint lose their "/api/v1/" part before being joined, and the result is
        // the download URL.
        try {

            String path = "";
            int version = 0;
            String name = "";

            JSONObject obj = new JSONObject(response);

            version = obj.getInt("version");
            path = obj.getString("path").replace("/api/v1/", "");
            path = AppInfo.apiendpoint.replace("/api/v1/", "") + path;

            // The file name is the last '/' segment with any query cut off:
            // ".../data/guide.zip?v=3" gives "guide.zip".
            StringTokenizer st = new StringTokenizer(path, "/");
            String token = "";
            while (st.hasMoreTokens()) {
                token = st.nextToken();
            }
            name = token.split("\\?")[0];
            nameOffline = token.split("\\?")[0];

            Database connexion = new Database(this, "DBoffline", null, AppInfo.database_version);
            SQLiteDatabase db = connexion.getReadableDatabase();
            SQLiteDatabase offLineUpt = connexion.getWritableDatabase();

            String args[] = {keySelected};
            String order = "download";
            // Both the database row and this file decide the outcome: a row without its zip is
            // treated as a new download.
            File offLineFile = new File(this.getExternalFilesDir(null).getAbsolutePath() + "/imobile_data/" + keySelected + ".zip");
            //decidim si actualitzar si existeix un offline o fer un de nou-
            if (db != null) {
                // Three outcomes: row and zip with an older stored version means "update"; row and
                // zip with the same or newer version means "show"; anything else writes the row
                // and downloads.
                Cursor c = db.rawQuery("SELECT id,version FROM offline WHERE key = ?", args);
                if (c.moveToFirst() && offLineFile.exists()) {
                    ContentValues values = new ContentValues();

                    int oldversion = c.getInt(1);
                    String[] paramater = {Integer.toString(c.getInt(0))};

                    // For example, stored 2 and received 3 updates the row and later refetches
                    // through deleteZip; stored 3 and received 3 opens the cached copy.
                    if (oldversion < version) {
                        values.put("version", version);
                        values.put("path", path);
                        offLineUpt.update("offline", values, "id=?", paramater);
                        order = "update";

                    } else {
                        order = "show";
                    }

                } else {
                    ContentValues values = new ContentValues();
                    values.put("version", version);
                    values.put("path", path);
                    // A row whose zip is gone, such as after a failed download deleted it, is
                    // overwritten in place rather than duplicated.
                    if (!c.moveToFirst()) {

                        values.put("key", keySelected);
                        offLineUpt.insert("offline", null, values);
                    } else {
                        String[] paramater = {Integer.toString(c.getInt(0))};
                        offLineUpt.update("offline", values, "id=?", paramater);
                    }
                }
                c.close();
                db.close();
            }
            offLineUpt.close();
            connexion.close();

            if (order.equals("show")) {
                Log.i("new", "open" + keySelected);
                openFile(keySelected + ".zip");
            } else if (order.equals("update")) {
                deleteZip(keySelected + ".zip", path);
            } else {
                Log.i("new", "download" + keySelected);
                String params[] = {path, name};
                new DownloadFile().execute(params);

            }

        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed response is handled like a failed request, so an existing zip is still
            // opened.
            OnWebOfflineFailed();
        }


    }


    @Override
    public void OnWebOfflineFailed() {

        // Falls back to the zip already on disk so offline content still opens when the server
        // fails; pDialog must have been created before the request.
        pDialog.cancel();
        File offLineFile = new File(this.getExternalFilesDir(null).getAbsolutePath() + "/imobile_data/" + keySelected + ".zip");
        if (offLineFile.exists()) {
            openFile(keySelected + ".zip");
        } else {
            crearDialogoAlerta(getString(R.string.serverError)).show();
            state = "OK";
        }


    }


    @Override
    public void OnNoNetwork() {
        // Same fallback as OnWebOfflineFailed, but with the noNetwork message.
        pDialog.cancel();
        File offLineFile = new File(this.getExternalFilesDir(null).getAbsolutePath() + "/imobile_data/" + keySelected + ".zip");
        if (offLineFile.exists()) {
            openFile(keySelected + ".zip");
        } else {
            crearDialogoAlerta(getString(R.string.noNetwork)).show();
            state = "OK";
        }
    }


    protected void openFile(String name) {
        String folder_main = this.getExternalFilesDir(null).getAbsolutePath();
        // Extraction happens only when the keySelected folder is absent, so an earlier extraction
        // is reused; deleteZip removes that folder so an update extracts the new file.
        File f = new File(this.getExternalFilesDir(null).getAbsolutePath() + "/imobile_data/" + keySelected);
        if (!f.exists()) {
            UnzipUtility unzipper = new UnzipUtility();
            try {
                unzipper.unzip(folder_main + "/imobile_data/" + name, f.toString());

            } catch (Exception e) {
                // A failed unzip is logged and the folder deleted; the viewer is still launched
                // below.
                f.delete();
                Log.i("new", "unzipping error");
                e.printStackTrace();
            }
        }
        pDialog.cancel();
        Intent iw;
        // Phones get WebViewerActivity; tablets get WebViewerTabletActivity plus the origin extra.
        if (mobile) {
            iw = new Intent(this, WebViewerActivity.class);
        } else {
            iw = new Intent(this, WebViewerTabletActivity.class);
            iw.putExtra("origin", origin);
        }
        // The extras pass the selection fields set by the caller, with online set to false.
        iw.putExtra("online", false);
        iw.putExtra("key", keySelected);
        iw.putExtra("title", titleSelected);
        iw.putExtra("navcontrols", navControlsSelected);
        iw.putExtra("file", fileSelected);

        // Open the viewer without transition animation

        iw.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The result comes back under AppInfo.WebViewerCode.
        startActivityForResult(iw, AppInfo.WebViewerCode);
        overridePendingTransition(0, 0);

    }

    /**
     * Not assigned in this class; passed to the viewer as the "file" extra.
     */
    protected String fileSelected;


    /**
     * Removes both the extracted folder and the old zip before downloading, so the next openFile
     * extracts the fresh file instead of reusing the stale folder.
     */
    protected void deleteZip(String name, String path) {
        String folder_main = this.getExternalFilesDir(null).getAbsolutePath();
        File zip = new File(folder_main + "/imobile_data/", keySelected);
        Utils.DeleteRecursive(zip);
        zip = new File(folder_main + "/imobile_data/", name);
        Utils.DeleteRecursive(zip);
        String params[] = {path, name};
        new DownloadFile().execute(params);
    }


    /**
     * Downloads the URL off the main thread into imobile_data/<keySelected>.zip, then opens it or
     * reports an error on the main thread; the output file is named from keySelected, not from the
     * name parameter.
     */
    private class DownloadFile extends AsyncTask<String, Integer, String> {

        String name;

        protected String doInBackground(String... params) {

            String path = params[0];
            name = params[1];


            try {
                //SDCARD
                String folder_main = GlobalActivity.this.getExternalFilesDir(null).getAbsolutePath();
                File file = new File(folder_main, "imobile_data");
                if (!file.exists()) {
                    file.mkdir();
                }
                File outputFile = new File(file, keySelected + ".zip");

                try {
                    outputFile.createNewFile();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                // FileOutputStream truncates an existing file, so a re-download replaces the old
                // contents.
                FileOutputStream fos = new FileOutputStream(outputFile);

                URL u = new URL(path);
                HttpURLConnection c = (HttpURLConnection) u.openConnection();
                c.setRequestMethod("GET");
                c.connect();
                InputStream in = c.getInputStream();

                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                byte[] buffer = new byte[1024];
                int len1 = 0;
                while ((len1 = in.read(buffer)) > 0) {
                    fos.write(buffer, 0, len1);
                }
                fos.close();
                return "done";

            } catch (Exception e) {
                // Any exception here, including getInputStream throwing for an HTTP error status,
                // ends in "error".
                e.printStackTrace();
                // sin el zip a medias, el siguiente toque lo vuelve a descargar
                new File(GlobalActivity.this.getExternalFilesDir(null).getAbsolutePath() + "/imobile_data", keySelected + ".zip").delete();
                return "error";
            }


        }


        protected void onPostExecute(String result) {


            // Runs on the main thread: on success openFile cancels pDialog itself; on failure it
            // is cancelled here and errorDescargandoEnlace is shown.
            if (result.equals("done")) {
                openFile(keySelected + ".zip");
            } else {

                pDialog.cancel();
                crearDialogoInfo(act.getString(R.string.errorDescargandoEnlace)).show();
                state = "OK";

            }

        }

    }


    /**
     * Set by OnWebOfflineDownloaded to the same value as the download name.
     */
    String nameOffline;

    public void onStop() {
        super.onStop();


    }


    /**
     * fm and adFragment must already be set, which means SetupAds has run.
     */
    public void showHBanner() {

        FragmentTransaction ft = fm.beginTransaction();
        ft.show(adFragment);
        ft.commit();


    }

    /**
     * Removing the ad on every pause also cancels a pending setup, so an ad scheduled before
     * leaving does not appear afterwards.
     */
    public void onPause() {
        super.onPause();
        closeAd();
    }

    /**
     * Each runnable checks isFinishing so no fragment transaction starts on a closing activity.
     */
    private Runnable closeAdRunnable = new Runnable() {
        public void run() {
            if (!act.isFinishing()) closeAd();
        }
    };

    private Runnable setupRunnable = new Runnable() {
        public void run() {
            if (!act.isFinishing()) SetupAds();
        }
    };

    /**
     * Picks the fragment from fullAd and tags it adType plus adModule, for example
     * "INTERSTITIALHOME". It adds the fragment if no fragment has that tag, reattaches it if it is
     * detached, and does nothing if it is already attached. After attaching, closeAd is posted
     * AppInfo.msHBanner milliseconds later.
     */
    public void SetupAds() {
        Random r = new Random();
        boolean valid = true;
        String adType;
        if (!fullAd) {

            hbannerFragment.setChannel(channel_id);
            adFragment = hbannerFragment;
            adType = "HBANNER";
        } else {

            interstitialFragment.setChannel(channel_id);
            adFragment = interstitialFragment;
            adType = "INTERSTITIAL";
            blockBack = true;
        }
        boolean addFrag = true;
        Fragment adPTR = fm.findFragmentByTag(adType + adModule);
        if (adPTR == null) {
            addFrag = true;
            valid = true;
        } else if (adPTR.isDetached()) {
            valid = true;
            addFrag = false;
        } else {
            valid = false;
        }

        if (valid) {

            // Prepare fucking fragment
            FragmentTransaction ft = fm.beginTransaction();

            if (addFrag) {
                // Tablets host the ad in mainLayout, phones in frameLayout.
                if (GridFragment.config.smallestScreenWidthDp >= 600)
                    ft.add(R.id.mainLayout, adFragment, adType + adModule);

                else
                    ft.add(R.id.frameLayout, adFragment, adType + adModule);

            }

            // attach covers a fragment that was found detached above.
            ft.attach(adFragment);
            ft.commit();

            myHandler.postDelayed(closeAdRunnable, AppInfo.msHBanner);


        }
    }

    /**
     * Clears blockBack and both pending runnables, then detaches the ad only if one was set up and
     * is still attached, so calling it before any ad exists only clears blockBack.
     */
    public void closeAd() {
        blockBack = false;
        if (myHandler != null) myHandler.removeCallbacks(closeAdRunnable);
        if (myHandler != null) myHandler.removeCallbacks(setupRunnable);
        if (adFragment != null && !adFragment.isDetached()) {

            // Prepare fucking fragment
            FragmentTransaction ft = fm.beginTransaction();
            ft.detach(adFragment);

            ft.commit();
        }


    }

    public void onHiddenFragments(String fragName, boolean isVisible) {

    }

    /**
     * Locale last applied by onResume.
     */
    private Locale locale;


}
