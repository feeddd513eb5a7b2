/*
 * Routes a menu selection to the matching module screen and handles what comes back from it.
 * goModule runs only while the inherited state field equals "OK" and sets it to State.PROGRESS as
 * a busy flag. It then either starts an activity, downloads and opens a PDF, or sends a
 * web-offline JSON request. Paths that open nothing put state back to "OK", and the PDF path does
 * so in openPDF or onPostExecute. onActivityResult turns result code 9999 from a child screen into
 * a "nothing to show" dialog chosen by request code. The shared pDialog spinner is shown before
 * each background step and cancelled by the PDF task.
 */
package com.nordavex.Menus;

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
import com.nordavex.Addressbook.DirectorioGridActivity;
import com.nordavex.Addressbook.ListDirectorioActivity;
import com.nordavex.Events.EventGridActivity;
import com.nordavex.Forms.FormActivity;
import com.nordavex.GMSApplication;
import com.nordavex.IMC.IMCActivity;
import com.nordavex.Gallery.GalleryGridActivity;
import com.nordavex.Library.BibliotecaGridActivity;
import com.nordavex.Locations.DatosSociedadActivity;
import com.nordavex.MainMobileActivity;
import com.nordavex.MyCommunity.ComunidadActivity;
import com.nordavex.News.NewsActivity;
import com.nordavex.News.NoticiasGridActivity;
import com.nordavex.Notifications.NotificacionesActivity;
import com.nordavex.R;
import com.nordavex.Webviewer.LinksGridActivity;
import com.nordavex.Webviewer.WebViewerActivity;
import com.nordavex.chat.activities.SplashChatActivity;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Database;
import com.nordavex.data.State;
import com.nordavex.data.User;
import com.nordavex.request.JSONRequest;
import com.nordavex.utils.CustomWebView;
import com.nordavex.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.StringTokenizer;

public class MenuActivity extends MainMobileActivity {

    CustomWebView wv;

    /**
     * Set by the pdfviewer branch to whether the cached copy was found on disk, and set to true by
     * openPDF once a file is handed to a viewer.
     */
    boolean fileExists = false;

    /**
     * A call made while state is not "OK" does nothing, so a second tap during an open or download
     * is ignored. Module names are compared with equals, so module, access and (for news and
     * pdfviewer) key must be non-null.
     */
    @Override
    public void goModule(final String module, int posicion, String key, String title, String access, String menucontrols, String weboffline) {
        /*
        **
            REDIRECCION AL MODULO CORRESPONDIENTE
        **
        */
        if (state.equals("OK")) {
            Utils.closeKeyboard(this);
            if (module != null) {
                state = State.PROGRESS;
                // Any access value other than "public" needs a stored user email. state is reset
                // before the dialog so the menu can still be used.
                if (!access.equals("public") && User.getEmail(this) == null) {
                    state = "OK";
                    crearDialogoInfo(getResources().getString(R.string.loginObligatorio)).show();
                } else {
                    Intent intent = null;
                    boolean rootModule = false;
                    // Modules that set no dedicated code, such as contactform, imc and
                    // secondarymenu, are started with 1111.
                    int RequestCode = 1111;

                    // These are separate ifs rather than an else-if chain. Because the module
                    // strings differ, at most one of them assigns the intent.
                    if (module.equals("events")) {

                        intent = new Intent(this, EventGridActivity.class);
                        RequestCode = AppInfo.EventsCode;
                        intent.putExtra("type", menucontrols);
                        intent.putExtra("isWeek", 0);
                    }
                    if (module.equals("eventsweek")) {

                        intent = new Intent(this, EventGridActivity.class);
                        RequestCode = AppInfo.EventsCode;
                        intent.putExtra("type", menucontrols);
                        intent.putExtra("isWeek", 1);
                    }
                    if (module.equals("links")) {

                        intent = new Intent(this, LinksGridActivity.class);
                        RequestCode = AppInfo.LinksCode;
                        intent.putExtra("navcontrols", menucontrols);
                    }
                    if (module.equals("contactform")) {

                        intent = new Intent(this, FormActivity.class);
                    }
                    if (module.equals("news")) {

                        // A non-empty key opens one channel directly. That key is later parsed as
                        // an int and used to look up the channel flags. An empty key opens the
                        // channel grid instead.
                        if (!key.equals("")) {
                            intent = new Intent(this, NewsActivity.class);
                        } else {
                            intent = new Intent(this, NoticiasGridActivity.class);
                        }
                        RequestCode = AppInfo.NewsCode;
                    }
                    if (module.equals("mycommunity")) {
                        // For this one package name no intent is built. intent stays null and the
                        // final branch resets state.
                        if (act.getPackageName().equals("com.secma")) {
                            crearDialogoInfo(getResources().getString(R.string.seccionProximamente)).show();
                        } else {
                            intent = new Intent(this, ComunidadActivity.class);
                            RequestCode = AppInfo.ComunidadCode;
                        }
                    }
                    if (module.equals("library")) {

                        intent = new Intent(this, BibliotecaGridActivity.class);
                        RequestCode = AppInfo.LibraryCode;
                    }
                    // This if/else decides rootModule for every module. It is false only for
                    // secondarymenu, and true for all other names, including pdfviewer, weboffline
                    // and unknown ones.
                    if (module.equals("secondarymenu")) {

                        intent = new Intent(this, SecondaryMenuActivity.class);
                        rootModule = false;
                    } else {
                        rootModule = true;
                    }
                    if (module.equals("myorglocations")) {

                        intent = new Intent(this, DatosSociedadActivity.class);
                        RequestCode = AppInfo.OrgLocationsCode;
                    }
                    if (module.equals("notifications")) {

                        intent = new Intent(this, NotificacionesActivity.class);
                        RequestCode = AppInfo.NotificationsCode;
                    }
                    if (module.equals("webviewer")) {

                        intent = new Intent(this, WebViewerActivity.class);
                        RequestCode = AppInfo.WebViewerCode;
                        intent.putExtra("navcontrols", menucontrols);
                    }
                    if (module.equals("gallery")) {
                    /* Grid */
                        Log.i("new", "GalleryGrid");
                        intent = new Intent(this, GalleryGridActivity.class);
                        RequestCode = AppInfo.GalleryCode;
                    }
                    if(module.equals("addressbook")){
                        intent = new Intent(this, DirectorioGridActivity.class);
                        RequestCode = AppInfo.DirectoryCode;
                    }
                    if(module.equals("chat")){
                        intent = new Intent(this, SplashChatActivity.class);
                        RequestCode = AppInfo.ChatCode;
                    }
                    if(module.equals("imc")){
                        intent = new Intent(this, IMCActivity.class);
                    }

                    // Zeroes hbanner_ms and stamps hbanner_out with the current epoch
                    // milliseconds. commit() writes synchronously before the new screen starts.
                    if (rootModule) {
                        SharedPreferences prefs = act.getSharedPreferences("user_info", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putLong("hbanner_ms", 0);
                        editor.putLong("hbanner_out", Calendar.getInstance().getTimeInMillis());
                        editor.commit();
                    }

                    // visualizar PDF
                    if (module.equals("pdfviewer")) {
                        // The analytics event is sent only when the application tracker exists,
                        // and its label is the item title.
                        if (GMSApplication.tracker != null) {
                            GMSApplication.tracker.send(new HitBuilders.EventBuilder().setCategory(getString(R.string.pdfviewer)).setAction(getString(R.string.pantallaAction)).setLabel(title).build());
                        }
                        Database dbconnector = new Database(act, "DBlinks", null, AppInfo.database_version);
                        SQLiteDatabase db = dbconnector.getReadableDatabase();
                        if (db != null) {
                            // Finds the document URL by menu key. Only the first matching row is
                            // used.
                            Cursor cursor = db.rawQuery("SELECT url FROM links WHERE key = ?", new String[]{key});
                            try {
                                if (cursor.moveToFirst()) {
                                    String url = cursor.getString(0);
                                    StringTokenizer st = new StringTokenizer(url, "/");
                                    String name = "";
                                    while (st.hasMoreTokens()) {
                                        name = st.nextToken();
                                    }

                                    // The cached copy is a dot-prefixed file in imobile_data under
                                    // the app's external files dir. DownloadPDF and openPDF build
                                    // the same path, so all three must change together.
                                    File file = new File(getExternalFilesDir(null).getAbsolutePath() + "/imobile_data/." + name);
                                    fileExists = file.exists();
                                    // On a cache miss the spinner is shown and the download runs
                                    // off the main thread. state stays PROGRESS until
                                    // onPostExecute.
                                    if (!fileExists) {
                                        /*
                                        **
                                            DESCARGAR PDF
                                        **
                                        */
                                        pDialog = new ProgressDialog(act);
                                        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                        pDialog.setMessage(act.getString(R.string.procesando));
                                        pDialog.setCancelable(true);
                                        pDialog.show();
                                        DownloadPDF task = new DownloadPDF();
                                        task.execute(url, name);
                                    } else {
                                        /*
                                        **
                                            LEER EL ARCHIVO LOCAL
                                        **
                                        */
                                        openPDF(name);
                                    }
                                } else {
                                    // If no link row exists for the key, nothing opens and the
                                    // menu is unlocked again.
                                    state = "OK";
                                }
                            } finally {
                                // Closing in finally releases the cursor even if opening or
                                // starting the download throws.
                                cursor.close();
                            }
                            db.close();
                        }
                        dbconnector.close();
                    } else if (module.equals("weboffline")) {
                        /*
                        **
                            WEB OFFLINE
                        **
                        */
                        this.keySelected = key;
                        this.navControlsSelected = menucontrols;
                        this.titleSelected = title;
                        this.fileSelected = weboffline;

                        pDialog = new ProgressDialog(act);
                        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        pDialog.setMessage(act.getString(R.string.procesando));
                        pDialog.setCancelable(true);
                        pDialog.show();

                        // For example, key "12" requests apiendpoint + "weboffline/12.json".
                        String url = AppInfo.apiendpoint + "weboffline/" + key + ".json";
                        JSONRequest req = JSONRequest.getSharedInstance();
                        // The shared request instance gets this activity's spice manager before
                        // each call.
                        req.setSpiceManager(getSpiceManager());
                        req.webOfflineRequest(getApplicationContext(), this, url);
                    } else if (module.equals("news") && !key.equals("")) {
                        /* Buscar en la Base de Datos las opciones del menu de este modulo */
                        Database dbconnector = new Database(act, "DBchannels", null, AppInfo.database_version);
                        SQLiteDatabase db = dbconnector.getReadableDatabase();

                        if (db != null) {
                            String[] queryParams = new String[]{key};
                            // Reads the two per-channel display flags, which are passed to the
                            // news screen as ints.
                            Cursor cursor = db.rawQuery("SELECT show_extended_post,show_original_url FROM channels WHERE id = ?", queryParams);
                            if (cursor.moveToFirst()) {

                                // Integer.parseInt throws NumberFormatException if the news key is
                                // not numeric.
                                intent.putExtra("identifier", Integer.parseInt(key));
                                intent.putExtra("extended", cursor.getInt(0));
                                intent.putExtra("original", cursor.getInt(1));
                                intent.putExtra("title", title);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                // The database resources are released before the news screen
                                // starts. If the channel is missing, state is reset and nothing
                                // opens.
                                cursor.close();
                                db.close();
                                dbconnector.close();
                                startActivityForResult(intent, RequestCode);
                                overridePendingTransition(0, 0);
                            } else {
                                state = "OK";
                            }
                            cursor.close();
                            db.close();
                        }
                        dbconnector.close();
                    } else {
                        /*
                        **
                         LISTA DEL DIRECTORIO
                        **
                        */
                        if (module.equals("users")) {
                            intent = new Intent(this, ListDirectorioActivity.class);
                            RequestCode = AppInfo.DirectoryCode;
                            intent.putExtra("title", title);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivityForResult(intent, RequestCode);
                            overridePendingTransition(0, 0);
                        } else {
                            /*
                            **
                             INTENT A LA ACTIVIDAD ESPECIFICA        */
                            if (intent != null) {

                                /* VALIDACION DE RED */
                                boolean networkCheck = true;
                                // Only webviewer checks connectivity. getActiveNetworkInfo returns
                                // null when there is no active network, so that counts as offline.
                                if (module.equals("webviewer")) {
                                    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                                    networkCheck = activeNetwork != null && activeNetwork.isConnected();
                                }
                                if (networkCheck) {
                                    // Every module screen started here gets the same four extras.
                                    // section is the menu position passed in.
                                    intent.putExtra("key", key);
                                    intent.putExtra("section", posicion);
                                    intent.putExtra("module", module);
                                    intent.putExtra("title", title);
                                    // The flag and overridePendingTransition(0, 0) together remove
                                    // the transition on both sides.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    startActivityForResult(intent, RequestCode);
                                    overridePendingTransition(0, 0);
                                } else {
                                    crearDialogoInfo(getResources().getString(R.string.noNetwork)).show();
                                    state = "OK";
                                }
                            } else {
                                state = "OK";
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only resultCode 9999 is handled; any other result is ignored. The request code picks which
     * "no content" message to show. WebViewerCode and WebOfflineCode share one message, and codes
     * with no branch show nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("new2", "menu" + resultCode + "-" + requestCode);

        if (resultCode == 9999) {
            if (requestCode == AppInfo.ComunidadCode) {
                crearDialogoInfo(getResources().getString(R.string.noHayComunidades)).show();
            } else if (requestCode == AppInfo.NewsCode) {
                crearDialogoInfo(getResources().getString(R.string.noHayNoticias)).show();
            } else if (requestCode == AppInfo.LibraryCode) {
                Log.i("new2", "noHayPublicaciones" + resultCode + requestCode);
                crearDialogoInfo(getResources().getString(R.string.noHayPublicaciones)).show();
            } else if (requestCode == AppInfo.EventsCode) {
                crearDialogoInfo(getResources().getString(R.string.noHayEventos)).show();
            } else if (requestCode == AppInfo.OrgLocationsCode) {
                crearDialogoInfo(getResources().getString(R.string.noHayInfo)).show();
            } else if (requestCode == AppInfo.NotificationsCode) {
                crearDialogoInfo(getResources().getString(R.string.noHayNotificaciones)).show();
            } else if (requestCode == AppInfo.WebViewerCode || requestCode == AppInfo.WebOfflineCode) {
                crearDialogoInfo(getResources().getString(R.string.noHayEnlace)).show();
            } else if (requestCode == AppInfo.LinksCode) {
                crearDialogoInfo(getResources().getString(R.string.noHayEnlaces)).show();
            } else if (requestCode == AppInfo.GalleryCode) {
                Log.i("new", "noHayAlbumsMenu");
                crearDialogoInfo(getResources().getString(R.string.noHayAlbums)).show();
            } else if (requestCode == AppInfo.DirectoryCode) {
                crearDialogoInfo(getResources().getString(R.string.noHayDirectorio)).show();
            }
        }
    }

    /*
    **

        PDFVIEWER

    **
    */
    private class DownloadPDF extends AsyncTask<String, Integer, String> {

        /**
         * Set in doInBackground so onPostExecute and the error cleanup can rebuild the cached file
         * path.
         */
        String name;

        /**
         * theParams[0] is the download URL and theParams[1] the cache file name. It returns "done"
         * on success, and "" when anything throws, including an HTTP error status surfacing from
         * getInputStream.
         */
        @Override
        protected String doInBackground(String... theParams) {
            try {
                String url = theParams[0];
                name = theParams[1];

                /* Crear el directorio imobile_data */
                String sdCard = getExternalFilesDir(null).getAbsolutePath();
                File directory = new File(sdCard, "imobile_data");
                // The mkdir result is ignored, so an existing directory is fine.
                directory.mkdir();

                /* Crear el archivo */
                File file = new File(directory, "." + name);
                try {
                    // A createNewFile failure is only logged. The FileOutputStream below still
                    // creates or truncates the file.
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                FileOutputStream fos = new FileOutputStream(file);
                URL reqUrl = new URL(url);

                HttpURLConnection urlConnection = (HttpURLConnection) reqUrl.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
                InputStream inputStream = urlConnection.getInputStream();
                int bufferSize = 1024;
                byte[] buffer = new byte[bufferSize];
                int bufferLength = 0;
                // Copies in 1024-byte chunks until read returns -1 at end of stream. With a
                // non-empty buffer, read never returns 0, so the > 0 test ends only at end of
                // stream.
                while ((bufferLength = inputStream.read(buffer)) > 0) {
                    fos.write(buffer, 0, bufferLength);
                }
                fos.close();
                inputStream.close();
                urlConnection.disconnect();
            } catch (final Exception e) {
                e.printStackTrace();
                /* Borrar el archivo parcial para que se vuelva a descargar */
                new File(getExternalFilesDir(null).getAbsolutePath() + "/imobile_data/." + name).delete();
                return "";
            }
            return "done";
        }

        @Override
        protected void onPostExecute(String result) {
            // The spinner is cancelled on both outcomes. On failure state is reset before the
            // alert so the menu works again.
            pDialog.cancel();
            if (result.equals("")) {
                state = "OK";
                crearDialogoAlerta(getString(R.string.errorDescarga)).show();
                return;
            }
            // On success the freshly written file opens through the same path as a cached hit.
            openPDF(name);
        }
    }

    /**
     * state is reset first so the menu unlocks even if no viewer app exists.
     */
    private void openPDF(String name) {
        state = "OK";

        File file = new File(getExternalFilesDir(null).getAbsolutePath() + "/imobile_data/." + name);
        // The MIME type comes from the file name's extension, so "manual.pdf" maps through "pdf".
        // type can be null when the extension is unknown.
        String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Intent target = new Intent(Intent.ACTION_VIEW);
        target.setDataAndType(Uri.fromFile(file), type);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".com.nordavex.provider", file);
            target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            target.setDataAndType(uri, type);
        }
        fileExists = true;

        // If no installed app handles the type, an alert is shown instead of a crash.
        try {
            startActivity(target);
        } catch (ActivityNotFoundException e) {
            crearDialogoAlerta(act.getResources().getString(R.string.cantHandlePDF)).show();
        }
    }
}
