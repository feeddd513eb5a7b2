/*
 * Loads a link page into a WebView from one of two sources. Online, it reads the URL by key from
 * the local links database. Offline, it reads an HTML file from the app's external files
 * directory. The host must call setKey, setNavControls, setOnline and setFile before
 * onActivityCreated. onActivityCreated configures the view and installs clients that switch
 * between a loading panel and the page, show or hide the nav bar, send phone, message, map and PDF
 * links to other apps, ask for HTTP credentials, and send window-opening taps to a browser.
 * buildLayout sizes the layout and slides it in. For online content it runs at once; offline, it
 * waits until the first page finishes.
 */
package com.nordavex.Webviewer;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.HttpAuthHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nordavex.Menus.ParentFragment;
import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Database;
import com.nordavex.data.Link;
import com.nordavex.data.State;
import com.nordavex.utils.Utils;

import java.net.URL;

public class WebViewerFragment extends ParentFragment {
    /**
     * Request code that onActivityResult matches before it hands a file result to mUploadMessage.
     */
    private final static int FILECHOOSER_RESULTCODE = 1;
    private ValueCallback<Uri> mUploadMessage;

    /**
     * Online, key selects the row in the links table; offline, it names the folder under
     * imobile_data. navcontrols must be exactly "show" for the nav bar to appear.
     */
    String key, navcontrols, fileName;
    WebView wv;
    /**
     * firstLoad stays true until the first offline page finishes. It decides whether onPageStarted
     * shows the spinner dialog or the loading panel.
     */
    boolean firstLoad, online;
    /**
     * Static, so every instance shares it. onPageFinished flips it to allow a single extra reload
     * of a URL that contains '#'.
     */
    public static boolean anchorReloaded = false;
    ImageButton backB, forwardB;
    /**
     * Created only when the first offline page starts, and dismissed when that page finishes.
     */
    protected ProgressDialog pDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.webviewer_fragment, container,
                false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reset on every activity creation, so a recreated fragment treats its next page as a
        // first load again.
        firstLoad = true;
        // These fields drive buildLayout's animation: no horizontal movement, and a vertical slide
        // from gridS to 0.
        module = State.WEB_VIEWER;
        layoutId = R.id.webview_layout;
        fromX = 0;
        toX = 0;
        toY = 0;
        fromY = gridS;

        wv = (WebView) act.findViewById(R.id.webViewer);
        final RelativeLayout rl = (RelativeLayout) act.findViewById(R.id.webViewLoad);
        final LinearLayout navcontrolsLL = (LinearLayout) act.findViewById(R.id.navcontrols);
        backB = (ImageButton) act.findViewById(R.id.WebBackButton);
        forwardB = (ImageButton) act.findViewById(R.id.WebForwardButton);
        ImageButton refreshB = (ImageButton) act.findViewById(R.id.WebRefreshButton);

        backB.setBackgroundColor(AppInfo.navbar_bgcolor);
        refreshB.setBackgroundColor(AppInfo.navbar_bgcolor);
        forwardB.setBackgroundColor(AppInfo.navbar_bgcolor);
        // Drawables are looked up by name at run time; getIdentifier returns 0 when no drawable
        // has that name.
        backB.setImageResource(getResources().getIdentifier("ic_menu_back", "drawable", act.getPackageName()));
        forwardB.setImageResource(getResources().getIdentifier("ic_menu_forward", "drawable", act.getPackageName()));
        refreshB.setImageResource(getResources().getIdentifier("ic_menu_refresh", "drawable", act.getPackageName()));

        // These plain clients are replaced further down by the custom WebViewClient and
        // WebChromeClient; the last one set is the one used.
        wv.setWebViewClient(new WebViewClient());
        wv.setWebChromeClient(new WebChromeClient());
        wv.setFocusable(true);
        wv.setFocusableInTouchMode(true);
        wv.requestFocus(View.FOCUS_DOWN);

        // Together these lay the page out at its own viewport width and then zoom out so it fits
        // the screen.
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setUseWideViewPort(true);
        wv.getSettings().setBuiltInZoomControls(true);

        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wv.getSettings().setDomStorageEnabled(true);
        wv.getSettings().setPluginState(WebSettings.PluginState.ON);
        wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        wv.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                Log.i("new", url + "]");
                // Only the first offline page closes the spinner created in onPageStarted and
                // builds the layout. Online pages build it right after loadUrl instead.
                if (firstLoad && !online) {
                    pDialog.dismiss();
                    firstLoad = false;

                    buildLayout();
                }

                view.setVisibility(View.VISIBLE);
                rl.setVisibility(View.GONE);

                // Any value other than "show" hides the nav bar. When the bar is shown, the button
                // states are refreshed after every page.
                if (navcontrols.equals("show")) {
                    navcontrolsLL.setVisibility(View.VISIBLE);
                    enableDisableNavigationButtons(view);
                } else {
                    navcontrolsLL.setVisibility(View.GONE);
                }

                // A URL with '#' is loaded a second time, and the flag stops that second finish
                // from reloading again. For example, "page.html#s2" finishes, is reloaded and sets
                // the flag; on the next finish the flag is cleared and nothing reloads.
                if (url.contains("#") && !anchorReloaded) {
                    view.loadUrl(url);

                    anchorReloaded = true;
                } else {
                    anchorReloaded = false;
                }

                wv.setVisibility(View.VISIBLE);
                Log.i("new", "finish " + url + "]");
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.i("new", url + "=");
                try {
                    // Parsing the URL only serves as a check. If java.net.URL rejects it, the
                    // exception is caught and no visibility changes.
                    URL finalURL = new URL(url);
                    // After the first load, every page start shows the loading panel. On the first
                    // load, offline content gets a cancelable spinner dialog and online content
                    // gets the panel.
                    if (!firstLoad) {
                        rl.setVisibility(View.VISIBLE);
                        view.setVisibility(View.GONE);
                    }
                    else if (!online) {
                        pDialog = new ProgressDialog(act);
                        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        pDialog.setMessage(act.getString(R.string.procesando));
                        pDialog.setCancelable(true);
                        pDialog.show();
                    }
                    else {
                        rl.setVisibility(View.VISIBLE);
                        view.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Override url to enable internal links (mailto, tel, sms)
                Log.i("new", url + "%");
                // Only these scheme prefixes go to an external app, and map links must start
                // exactly with "geo:0,0?q=". Returning true keeps the WebView from loading them,
                // even when no app can handle them.
                if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("mailto:") || url.startsWith("geo:0,0?q=") || url.startsWith("maps:")) {
                    try{
                        Log.d("app", "loading in external app");
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }
                    catch (ActivityNotFoundException anfe) {
                        Log.e("webview", "Error opening external app " + url + ": " + anfe.toString());
                    }
                    return true;
                }
                // Use external viewer
                else{
                    try {
                        URL finalURL = new URL(url);
                        Log.i("new", url);
                        String path = finalURL.getPath();
                        if (path.endsWith(".pdf")) {
                            Log.i("new", url + "*");
                            Intent intentPDF = new Intent(Intent.ACTION_VIEW);
                            intentPDF.setData(Uri.parse(url));
                            startActivity(intentPDF);

                            return true;
                        } else {
                            Log.i("new", url + "!");
                            return false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return true;
                    }
                }
            }

            public void onReceivedHttpAuthRequest(WebView view,
                                                  final HttpAuthHandler handler, String host, String realm) {
                // The dialog cannot be dismissed by back or outside taps. Each of its two buttons
                // hides the keyboard and resolves the handler once, by proceeding with the typed
                // credentials or by cancelling.
                final Dialog dialog = new Dialog(act);
                dialog.setContentView(R.layout.login_dialog);
                dialog.setTitle("Login");
                dialog.setCancelable(false);

                final EditText editTextUserName = (EditText) dialog
                        .findViewById(R.id.editTextUserNameToLogin);
                final EditText editTextPassword = (EditText) dialog
                        .findViewById(R.id.editTextPasswordToLogin);
                Button buttonSignIn = (Button) dialog.findViewById(R.id.buttonSignIn);
                buttonSignIn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        String username = editTextUserName.getText().toString();
                        String password = editTextPassword.getText().toString();
                        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editTextUserName.getWindowToken(), 0);
                        dialog.cancel();
                        handler.proceed(username, password);
                    }
                });

                Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancelAuth);
                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editTextUserName.getWindowToken(), 0);
                        dialog.cancel();
                        handler.cancel();
                    }
                });

                dialog.show();
            }
        });

        // onCreateWindow below is called only while multiple-window support is on.
        wv.getSettings().setSupportMultipleWindows(true);
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // getExtra holds the URL of the link last touched. A window a script opens with no
                // link under the finger gets null and is refused. Otherwise the URL opens in
                // another app through ACTION_VIEW. Both paths return false, so no new WebView is
                // ever created.
                WebView.HitTestResult result = view.getHitTestResult();
                String data = result.getExtra();
                // A window the page's script opens has no link under the finger
                if (data == null) {
                    return false;
                }
                Context context = view.getContext();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
                context.startActivity(browserIntent);
                return false;
            }
        });

        /*Get link content*/

        if (online) {
            Database dbHelper = new Database(act,
                    "DBlinks", null, AppInfo.database_version);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db != null) {
                // The key is bound as a query argument, and only the first matching row is used.
                Cursor c = db.rawQuery("SELECT * FROM links"
                        + " WHERE key = ?", new String[]{key});

                Log.i("new", "KEY:" + key);
                try {
                    // With no matching row, the host is told to show its empty state and nothing
                    // loads.
                    if (c.moveToFirst()) {
                        // Recuperamos los datos
                        Link l = new Link(c);
                        Log.i("new", "URL" + l.getUrl());
                        wv.loadUrl(l.getUrl());
                        contentListener.changeTitle(l.getName());
                    } else {
                        // Link not found
                        contentListener.emptyFragment();
                    }

                } finally {
                    // The finally block closes the cursor even if building the Link throws.
                    c.close();
                }

                db.close();
            }
            dbHelper.close();
            buildLayout();
        } else {
            // For example, key "abc" with no file name loads ".../imobile_data/abc/index.html",
            // and file "faq" loads ".../imobile_data/abc/faq.html". A null or empty file name
            // picks index.html.
            String imobileDir = act.getExternalFilesDir(null).getAbsolutePath();

            if (fileName == null || fileName.equals(""))
                wv.loadUrl("file:///" + imobileDir + "/imobile_data/" + key + "/" + "index.html");
            else
                wv.loadUrl("file:///" + imobileDir + "/imobile_data/" + key + "/" + fileName + ".html");
        }

    }

    /**
     * Sets the layout to the available width and to gridS minus 50dp in pixels. For example, gridS
     * 1000 on a 2x-density screen gives 1000 - 100 = 900. It then slides the layout up from gridS.
     * setFillAfter keeps it at its end position. onHiddenFragments is called at once and again
     * when the animation ends.
     */
    private void buildLayout(){
        Log.i("new", layoutId+"===");
        View main_layout = act.findViewById(layoutId);
        RelativeLayout rl = (RelativeLayout) act
                .findViewById(R.id.webViewLoad);
        LinearLayout navcontrols = (LinearLayout) act
                .findViewById(R.id.navcontrols);

        main_layout.getLayoutParams().width = width;

        int height = (int) (gridS - Utils.convertDpToPixel(50, act));
        main_layout.getLayoutParams().height = height;


        TranslateAnimation anim = new TranslateAnimation(fromX, toX, fromY, toY);
        anim.setDuration(AppInfo.animation_duration);
        anim.setFillAfter(true);

        main_layout.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                act.onHiddenFragments(module, true);
            }
        });

        act.onHiddenFragments(module, true);
    }

    /**
     * The buttons follow the WebView's own history: enabled at full opacity, or disabled at half
     * opacity.
     */
    public void enableDisableNavigationButtons(WebView view){
        if(view.canGoBack()){
            backB.setEnabled(true);
            backB.setAlpha((float) 1);
        }
        else{
            backB.setEnabled(false);
            backB.setAlpha((float) 0.5);
        }
        if(view.canGoForward()){
            forwardB.setEnabled(true);
            forwardB.setAlpha((float) 1);
        }
        else{
            forwardB.setEnabled(false);
            forwardB.setAlpha((float) 0.5);
        }
    }

    /**
     * Returns false when there is no history, and the phone activity then hides the fragment.
     */
    public boolean WebViewBack(){
        if(wv.canGoBack()){
            wv.goBack();
            return true;
        }
        else
            return false;
    }

    public void WebViewForward(){
        wv.goForward();
    }

    public void WebViewRefresh(){
        // Reloads through a javascript: URL, which depends on the JavaScript setting turned on in
        // onActivityCreated.
        wv.loadUrl("javascript:window.location.reload( true )");
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setNavControls(String navcontrols) {
        this.navcontrols = navcontrols;
    }

    public String getNavControls() {
        return navcontrols;
    }

    public void setFile(String file) {
        this.fileName = file;
    }

    public String getFile() {
        return fileName;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isOnline() {
        return online;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Acts only when a callback is pending. It passes the result intent's data when resultCode
        // is 1 and an intent is present, and null otherwise. Then it clears the callback so it is
        // answered only once.
        if(requestCode==FILECHOOSER_RESULTCODE)
        {
            if (null==mUploadMessage) return;
            Uri result=intent==null || resultCode != 1 ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage=null;
        }
    }
}
