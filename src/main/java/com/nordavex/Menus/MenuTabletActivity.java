/*
 * Routes a tapped tablet menu entry to the screen or document that serves it, and reacts to what
 * those screens return. goModule works only while the inherited state is "OK". It switches state
 * to State.PROGRESS, maps the module string to an Intent and a request code, and then either
 * starts that activity or runs one of four special flows. These are: a PDF downloaded once into
 * app storage and handed to a viewer app, a web-offline JSON request, a news channel looked up in
 * the local channel table, and the user directory. The login-refused, no-network and unmatched
 * paths put state back to "OK", as do openPDF and DownloadPDF's error handling. onActivityResult
 * turns result code 9999 into a "nothing to show" dialog and re-opens the community screen on
 * 4321.
 */
package com.nordavex.Menus;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nordavex.Addressbook.DirectorioGridTabletActivity;
import com.nordavex.Addressbook.DirectorioTabletActivity;
import com.nordavex.Events.EventsGridTabletActivity;
import com.nordavex.Forms.FormTabletActivity;
import com.nordavex.GMSApplication;
import com.nordavex.IMC.IMCTabletActivity;
import com.nordavex.Gallery.GalleryGridTabletActivity;
import com.nordavex.Library.BibliotecaGridTabletActivity;
import com.nordavex.Locations.DatosSociedadTabletActivity;
import com.nordavex.MyCommunity.ComunidadTabletActivity;
import com.nordavex.News.NewsChannelTabletActivity;
import com.nordavex.News.NoticiasGridTabletActivity;
import com.nordavex.Notifications.NotificacionesTabletActivity;
import com.nordavex.R;
import com.nordavex.Webviewer.LinksGridTabletActivity;
import com.nordavex.Webviewer.WebViewerTabletActivity;
import com.nordavex.chat.activities.SplashChatActivity;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Database;
import com.nordavex.data.State;
import com.nordavex.data.User;
import com.nordavex.request.JSONRequest;
import com.nordavex.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.StringTokenizer;

public class MenuTabletActivity extends MainTabletActivity {
    /**
     * Set to whether the local PDF copy was found before a download, and set to true once openPDF
     * hands a file to a viewer.
     */
    boolean fileExists = false;

    /**
     * Entry point for a menu tap. module selects the branch; key is a row key for links, channels
     * or web-offline content. Any access value other than "public" needs a logged-in user
     * (User.getEmail non-null). navcontrols and file are passed on only by some branches. A tap
     * while state is not "OK" is ignored, so a second tap cannot start a second screen while the
     * first is still opening.
     */
    @Override
    public void goModule(String module, int section, String key, String title, String access, String navcontrols, String file){
        if (state.equals("OK")) {
            Intent i;
            // code is the request code given to startActivityForResult; it stays 1111 for modules
            // that set none (contactform, imc, secondarymenu). openAll is cleared only for
            // secondarymenu, which keeps the banner timers below from being reset when moving into
            // a submenu.
            int code = 1111, openAll = 1;
            Utils.closeKeyboard(MenuTabletActivity.this);
            if (module != null) {
                state = State.PROGRESS;
                // Non-public entries need a logged-in user. Without an e-mail the tap is refused
                // with a dialog, and state is restored at once so the menu stays usable.
                if (!access.equals("public") && User.getEmail(this) == null) {
                    state = "OK";
                    final Dialog d = crearDialogoInfo(getResources().getString(R.string.loginObligatorio));
                    d.show();
                } else {
                    i = null;
                    // The events check is not part of the else-if chain below, but no later branch
                    // matches "events", so i keeps this grid intent. eventsweek opens the same
                    // grid with isWeek 1 instead of 0.
                    if (module.equals("events")) {
                        i = new Intent(this, EventsGridTabletActivity.class);
                        code = AppInfo.EventsCode;
                        i.putExtra("type", navcontrols);
                        i.putExtra("isWeek", 0);
                    }
                    if (module.equals("eventsweek")) {
                        i = new Intent(this, EventsGridTabletActivity.class);
                        code = AppInfo.EventsCode;
                        i.putExtra("type", navcontrols);
                        i.putExtra("isWeek", 1);
                    } else if (module.equals("links")) {
                        i = new Intent(this, LinksGridTabletActivity.class);
                        code = AppInfo.LinksCode;
                        i.putExtra("navcontrols", navcontrols);
                    } else if (module.equals("contactform")) {
                        i = new Intent(this, FormTabletActivity.class);
                    } else if (module.equals("mycommunity")) {
                        // For this one package name the community module is replaced by a "coming
                        // soon" dialog; i stays null, so the final else restores state.
                        if (act.getPackageName().equals("com.secma")) {
                            final Dialog dialog = crearDialogoInfo(getResources().getString(R.string.seccionProximamente));
                            dialog.show();
                        } else {
                            i = new Intent(this, ComunidadTabletActivity.class);
                            code = AppInfo.ComunidadCode;
                        }
                    } else if (module.equals("news")) {
                        // A non-empty key names one channel and opens the channel screen, whose
                        // extras are filled from the channels table further down. An empty key
                        // opens the grid of all news through the generic branch.
                        if (!key.equals("")) {
                            i = new Intent(this, NewsChannelTabletActivity.class);
                        } else {
                            i = new Intent(this, NoticiasGridTabletActivity.class);
                        }
                        code = AppInfo.NewsCode;
                    } else if (module.equals("library")) {
                        i = new Intent(this, BibliotecaGridTabletActivity.class);
                        code = AppInfo.LibraryCode;
                    } else if (module.equals("secondarymenu")) {
                        i = new Intent(this, SecondaryMenuTabletActivity.class);
                        openAll = 0;
                    } else if (module.equals("myorglocations")) {
                        i = new Intent(this, DatosSociedadTabletActivity.class);
                        code = AppInfo.OrgLocationsCode;
                    } else if (module.equals("notifications")) {
                        i = new Intent(this, NotificacionesTabletActivity.class);
                        code = AppInfo.NotificationsCode;
                    } else if (module.equals("webviewer")) {
                        i = new Intent(this, WebViewerTabletActivity.class);
                        code = AppInfo.WebViewerCode;
                        i.putExtra("navcontrols", navcontrols);
                    } else if (module.equals("gallery")) {
                        i = new Intent(this, GalleryGridTabletActivity.class);
                        code = AppInfo.GalleryCode;
                    }  else if (module.equals("addressbook")) {
                        i = new Intent(this, DirectorioGridTabletActivity.class);
                        code = AppInfo.DirectoryCode;
                    } else if (module.equals("chat")) {
                        i = new Intent(this, SplashChatActivity.class);
                        code = AppInfo.ChatCode;
                    } else if (module.equals("imc")) {
                        i = new Intent(this, IMCTabletActivity.class);
                    }

                    // Reset the banner timers when leaving the menu for a module
                    if (openAll == 1) {
                        SharedPreferences.Editor editor = act.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit();
                        editor.putLong("hbanner_ms", 0L);
                        editor.putLong("hbanner_out", Calendar.getInstance().getTimeInMillis());
                        // commit writes synchronously, so the values are stored before the new
                        // activity starts; hbanner_out receives the current time in milliseconds.
                        // This runs for every branch below except secondarymenu, including
                        // pdfviewer, users and unmatched modules.
                        editor.commit();
                    }

                    // The special flows are tested first. News with a key matches here, before the
                    // generic branch, even though i was built for it above.
                    if (module.equals("pdfviewer")) {
                        // Reports the PDF open to the analytics tracker, labelled with the entry
                        // title, but only when a tracker exists.
                        Tracker t = GMSApplication.tracker;
                        if (t != null) {
                            String name = getString(R.string.pdfviewer);
                            t.send(new HitBuilders.EventBuilder().setCategory(name).setAction(getString(R.string.pantallaAction)).setLabel(title).build());
                        }

                        Database dbManager = new Database(act, "DBlinks", null, AppInfo.database_version);
                        SQLiteDatabase db = dbManager.getReadableDatabase();
                        if (db != null) {
                            String path = "" ;
                            // The link row's url gives both the download source and the local file
                            // name.
                            Cursor cursor = db.rawQuery("SELECT url FROM links WHERE key = ?", new String[] {key});
                            try {
                                if (cursor.moveToFirst()) {
                                    String url = cursor.getString(0);
                                    // The local file name is the last segment of the URL
                                    StringTokenizer strTok = new StringTokenizer(url, "/");
                                    while (strTok.hasMoreTokens()){
                                        path = strTok.nextToken();
                                    }

                                    // The local copy is stored with a leading dot in imobile_data
                                    // under the app's external files directory, e.g.
                                    // ".../imobile_data/.manual.pdf". DownloadPDF and openPDF
                                    // build the same path, so all three must change together.
                                    File pathFile = new File(getExternalFilesDir(null).getAbsolutePath() + "/imobile_data/." + path);
                                    fileExists = pathFile.exists();

                                    // Only a missing file is downloaded; the spinner stays until
                                    // DownloadPDF.onPostExecute cancels it. An existing file is
                                    // opened directly without contacting the server.
                                    if (!fileExists) {
                                        pDialog = new ProgressDialog(act);
                                        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                        pDialog.setMessage(act.getString(R.string.procesando));
                                        pDialog.setCancelable(true);
                                        pDialog.show();

                                        new DownloadPDF().execute(url, path);
                                    } else {
                                        openPDF(path);
                                    }
                                } else {
                                    // There is no link row for the key, so nothing opens and the
                                    // menu is released.
                                    state = "OK";
                                }
                            }
                            finally {
                                // Closing the cursor in finally keeps a failure in the file check
                                // or dialog setup from leaking it.
                                cursor.close();
                            }
                            db.close();
                            dbManager.close();
                        }
                    }
                    else if(module.equals("weboffline")){
                        // The selected key, nav controls, title and file are kept in inherited
                        // fields rather than passed along with the request below.
                        this.keySelected = key;
                        this.navControlsSelected = navcontrols;
                        this.titleSelected = title;
                        this.fileSelected = file;

                        pDialog = new ProgressDialog(act);
                        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        pDialog.setMessage(act.getString(R.string.procesando));
                        pDialog.setCancelable(true);
                        pDialog.show();

                        // Example: with key "42" the request goes to the API endpoint followed by
                        // "weboffline/42.json".
                        String url = AppInfo.apiendpoint+"weboffline/"+ keySelected + ".json";
                        // The shared JSONRequest instance receives this activity's spice manager
                        // before the request is issued.
                        JSONRequest.getSharedInstance().setSpiceManager(getSpiceManager());
                        JSONRequest.getSharedInstance().webOfflineRequest(getApplicationContext(), this, url);
                    }
                    else if (module.equals("news") && !key.equals("")) {
                        // Channel options come from the local channels table. key must be the
                        // numeric channel id, since Integer.parseInt throws NumberFormatException
                        // for any other text.
                        int identifier = 0;
                        int extended = 0;
                        int original = 0;
                        String[] queryParams = {key};

                        Database dbManager = new Database(act, "DBchannels", null, AppInfo.database_version);
                        SQLiteDatabase db = dbManager.getReadableDatabase();
                        if (db != null) {
                            Cursor cursor = db.rawQuery("SELECT show_extended_post,show_original_url FROM channels WHERE id = ?", queryParams);

                            if (cursor.moveToFirst()) {
                                extended = cursor.getInt(0);
                                original = cursor.getInt(1);
                                identifier = Integer.parseInt(key);

                                // Only identifier, extended, original and title are added here;
                                // unlike the generic branch, this intent carries no key, section,
                                // module or origin extras.
                                i.putExtra("identifier", identifier);
                                i.putExtra("extended", extended);
                                i.putExtra("original", original);
                                i.putExtra("title", title);
                                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                                cursor.close();
                                db.close();
                                dbManager.close();

                                // FLAG_ACTIVITY_NO_ANIMATION together with
                                // overridePendingTransition(0, 0) removes the transition into the
                                // new screen.
                                startActivityForResult(i, code);
                                overridePendingTransition(0, 0);
                            } else {
                                // The channel id is unknown, so nothing opens and the menu is
                                // released.
                                state = "OK";
                            }

                            cursor.close();
                            db.close();
                        }

                        dbManager.close();
                    } else if (module.equals("users")) {
                        // users is not in the intent chain above, so its intent is built here: the
                        // directory screen with userId -1 and the DirectoryCode request code.
                        Intent go = new Intent(this, DirectorioTabletActivity.class);
                        go.putExtra("title", title);
                        go.putExtra("userId", -1);
                        go.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivityForResult(go, AppInfo.DirectoryCode);
                        overridePendingTransition(0, 0);
                    } else if (i != null) {
                        // Only webviewer checks connectivity; every other module opens regardless
                        // of network state.
                        boolean networkCheck = true;

                        if (module.equals("webviewer")) {
                            ConnectivityManager conMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
                            networkCheck = (activeNetwork != null && activeNetwork.isConnected());
                        }

                        if (networkCheck) {
                            // Every generic screen receives the same five extras. origin is an
                            // inherited field, not a parameter.
                            i.putExtra("key", key);
                            i.putExtra("section", section);
                            i.putExtra("module", module);
                            i.putExtra("title", title);
                            i.putExtra("origin", origin);
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivityForResult(i, code);
                            overridePendingTransition(0, 0);
                        } else {
                            // Without an active, connected network the web viewer is not opened
                            // and the menu is released.
                            final Dialog dialog = crearDialogoInfo(getResources().getString(R.string.noNetwork));
                            dialog.show();
                            state = "OK";
                        }
                    } else {
                        // No branch produced an intent (an unknown module or the blocked community
                        // case), so state goes back to "OK".
                        state = "OK";
                    }
                }
            }
        }
    }

    /**
     * Handles the codes returned by modules opened from goModule. When the community screen
     * returns 4321, it is restarted with an empty key and section. A 9999 result means the module
     * had nothing to show, and the dialog text is picked by the request code it was opened with;
     * for example, NewsCode gives noHayNoticias. Request codes with no case here show nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == AppInfo.ComunidadCode && resultCode == 4321) {
            Intent i = new Intent(MenuTabletActivity.this, ComunidadTabletActivity.class);
            i.putExtra("key", "");
            i.putExtra("section", "");
            i.putExtra("module", "mycommunity");
            i.putExtra("title", title);
            i.putExtra("origin", origin);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // The relaunch uses the same request code, so the 4321 and 9999 handling also applies
            // to the new instance.
            startActivityForResult(i, AppInfo.ComunidadCode);
        }

        if (resultCode == 9999) {
            if (requestCode == AppInfo.ComunidadCode) {
                final Dialog dialog = crearDialogoInfo(getResources().getString(R.string.noHayComunidades));
                dialog.show();
            } else if (requestCode == AppInfo.NewsCode) {
                final Dialog dialog = crearDialogoInfo(getResources().getString(R.string.noHayNoticias));
                dialog.show();
            } else if (requestCode == AppInfo.LibraryCode) {
                final Dialog dialog = crearDialogoInfo(getResources().getString(R.string.noHayPublicaciones));
                dialog.show();
            } else if (requestCode == AppInfo.EventsCode) {
                final Dialog dialog = crearDialogoInfo(getResources().getString(R.string.noHayEventos));
                dialog.show();
            } else if (requestCode == AppInfo.OrgLocationsCode) {
                final Dialog dialog = crearDialogoInfo(getResources().getString(R.string.noHayInfo));
                dialog.show();
            } else if (requestCode == AppInfo.NotificationsCode) {
                final Dialog dialog = crearDialogoInfo(getResources().getString(R.string.noHayNotificaciones));
                dialog.show();
            } else if (requestCode == AppInfo.WebViewerCode || requestCode == AppInfo.WebOfflineCode ) {
                final Dialog dialog = crearDialogoInfo(getResources().getString(R.string.noHayEnlace));
                dialog.show();
            } else if (requestCode == AppInfo.LinksCode) {
                final Dialog dialog = crearDialogoInfo(getResources().getString(R.string.noHayEnlaces));
                dialog.show();
            } else if (requestCode == AppInfo.GalleryCode) {
                final Dialog dialog = crearDialogoInfo(getResources().getString(R.string.noHayAlbums));
                dialog.show();
            } else if (requestCode == AppInfo.DirectoryCode){
                Log.i("new", AppInfo.DirectoryCode+ "!");
                final Dialog dialog = crearDialogoInfo(getResources().getString(R.string.noHayDirectorio));
                dialog.show();
            }
        }
    }

    /**
     * Downloads one file on a background thread. The arguments are the URL and the local name. The
     * result is "done" on success and "" on any exception, which onPostExecute uses to choose
     * between opening the file and showing an error.
     */
    private class DownloadPDF extends AsyncTask<String, Integer, String> {
        String name;

        @Override
        protected String doInBackground(String... strings) {
            String url = strings[0];
            // name is kept in a field so that onPostExecute can open the same file.
            name = strings[1];

            try {
                String extStorageDirectory = getExternalFilesDir(null).getAbsolutePath();
                File folder = new File(extStorageDirectory, "imobile_data");
                // mkdir creates imobile_data when it is missing; its result is not checked, since
                // an existing folder is fine.
                folder.mkdir();

                // The leading dot matches the path that goModule checks and openPDF opens.
                String path = "." + name;
                File file = new File(folder, path);
                        // A failure here is only logged; the FileOutputStream below creates the
                        // file itself if needed, or throws into the outer catch.
                        try {
                            file.createNewFile();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }

                FileOutputStream os = new FileOutputStream(file);

                URL reqUrl = new URL(url);
                HttpURLConnection urlConnection = (HttpURLConnection) reqUrl.openConnection();
                urlConnection.setRequestMethod("GET");

                urlConnection.connect();

                InputStream is = urlConnection.getInputStream();
                // Copies in 1 KB chunks. read returns -1 at the end of the stream, which ends the
                // loop.
                byte[] buffer = new byte[1024];
                int readLen = 0;
                while ((readLen = is.read(buffer)) > 0) {
                    os.write(buffer, 0, readLen);
                }
                os.close();
                is.close();
                urlConnection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
                // Drop the partial file, so the next tap downloads it again
                new File(getExternalFilesDir(null).getAbsolutePath() + "/imobile_data/." + name).delete();
                // The empty string tells onPostExecute that the download failed.
                return "";
            }

            return "done";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread and cancels the spinner from goModule on both outcomes. On
            // failure the menu is released here, since openPDF is not reached.
            pDialog.cancel();
            if (result.equals("")) {
                state = "OK";
                crearDialogoAlerta(getString(R.string.errorDescarga)).show();
                return;
            }
            openPDF(name);
        }
    }

    /**
     * Hands the stored copy to an external viewer app. state is released first, so the menu
     * accepts taps again whether or not a viewer is found.
     */
    private void openPDF(String path){
        state = "OK";
        File pathFile = new File(getExternalFilesDir(null).getAbsolutePath() + "/imobile_data/." + path);
        Uri tempUri;
        String extension = MimeTypeMap.getFileExtensionFromUrl(pathFile.getName());
        // The MIME type comes from the file extension. When the platform knows none, e.g. for a
        // name without an extension, application/pdf is used.
        String mType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        if ( mType == null ) { mType = "application/pdf"; }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String provider = act.getApplicationContext().getPackageName() + ".com.nordavex.provider";
            tempUri = FileProvider.getUriForFile(act, provider, pathFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(tempUri, mType);
        } else {
            intent.setDataAndType(Uri.fromFile(pathFile), mType);
        }

        fileExists = true;
        try {
            startActivity(intent);
        }
        catch (ActivityNotFoundException e) {
            final Dialog dialog = crearDialogoAlerta(act.getResources().getString(R.string.cantHandlePDF));
            dialog.show();
        }
    }
}
