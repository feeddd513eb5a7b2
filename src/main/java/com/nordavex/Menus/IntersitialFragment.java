/*
 * Shows an interstitial ad page in a WebView, loaded from AppInfo.apiendpoint plus
 * "ads/interstitial/" plus the channel number, with the stored cookie for that URL sent as a
 * header. The ad frame starts hidden. The WebViewClient watches sub-requests whose path contains
 * "lg.php": a bannerid above zero reveals the frame, and anything else asks the listener to close
 * the ad. Links starting with http or https open in an external viewer instead of the WebView.
 * setChannel and setListener need to be called before the fragment's activity is created, because
 * the URL is built there and the close paths use the listener.
 */
package com.nordavex.Menus;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.nordavex.GlobalActivity;
import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.utils.CustomWebView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class IntersitialFragment extends ParentFragment {


    GlobalActivity listener;
    int channel;
    CountDownTimer count;

    public IntersitialFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.interstitial, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        module = "INTERSTITIAL";

        layoutId = R.id.interstitialWV;

        CustomWebView webView = (CustomWebView) act.findViewById(R.id.interstitialWV);
        final FrameLayout interstitialLayout = (FrameLayout) act.findViewById(R.id.interstitialLayout);
        ImageButton close = (ImageButton) act.findViewById(R.id.closeAd);

        // A 20-second countdown ticking every second. onDestroy cancels it.
        count = new CountDownTimer(20000, 1000) {
            public void onTick(long millisUntilFinished) {

            }
            public void onFinish() {

            }

        };
        count.start();

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            listener.closeAd();

            }
        });




        fromX = 0;

        toX = 0;

        toY = 0;

        fromY = 0;

        // The outer frame takes the inherited width and gridS sizes.
        interstitialLayout.getLayoutParams().width = width;
        interstitialLayout.getLayoutParams().height = gridS;

        CookieManager cookieManager = CookieManager.getInstance();
        String cookie = cookieManager.getCookie(AppInfo.apiendpoint+"ads/interstitial/" + channel);
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Cookie", cookie);
        Log.i("new","COOKIE");
        Log.i("new",AppInfo.apiendpoint+"ads/interstitial/" + channel+"URLFORCOOKIE");
        webView.loadUrl(AppInfo.apiendpoint + "ads/interstitial/" + channel,extraHeaders);

       // Phones (smallest width under 600dp) get the WebView at 1/1.4 of the frame, and tablets at
       // 1/1.2. For example, a width of 1080 gives (int)(1080/1.4) = 771 on a phone and 900 on a
       // tablet.
       if(getResources().getConfiguration().smallestScreenWidthDp < 600) {

                webView.getLayoutParams().width = (int) (width / 1.4);
                webView.getLayoutParams().height = (int) (gridS / 1.4);


        }else{


                webView.getLayoutParams().width = (int)(width/1.2);
                webView.getLayoutParams().height = (int) (gridS/1.2);
            }

            // An initial scale of 1 percent, which WebView clamps up to its minimum zoom, plus
            // single-column layout, lets the ad page fit the reduced WebView.
            webView.setInitialScale(1);
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // Stays hidden until the interceptor below sees a served banner, so an empty ad never
        // flashes on screen.
        interstitialLayout.setVisibility(View.GONE);



        webView.setWebViewClient(new WebViewClient() {

            @Override
            @SuppressWarnings("deprecation")
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                try {
                    URL parsedURL = new URL(url);
                    String path = parsedURL.getPath();
                    if (path.contains("lg.php")) {

                        Uri uri = Uri.parse(url);
                        // Example: ".../lg.php?bannerid=7" shows the ad, and "bannerid=0" closes
                        // it. A missing or non-numeric bannerid makes parseInt throw
                        // NumberFormatException, which is caught and logged, so the frame stays
                        // hidden.
                        String bannerid = uri.getQueryParameter("bannerid");
                        // Only show the ad when the server actually served a banner
                        if (Integer.parseInt(bannerid) > 0) {
                            act.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    interstitialLayout.setVisibility(View.VISIBLE);


                                }
                            });

                        } else {
                            listener.closeAd();
                        }
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // Returning null lets the WebView fetch every request itself; the method only
                // observes requests.
                return null;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Handle click on any <a> tags with an href attribute beginning with http:// or https://
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    // Returning true stops the WebView from navigating, since the external
                    // activity handles the link. Other schemes return false and load inside the
                    // WebView.
                    return true;
                } else {
                    // Return false to let WebView handle url
                    return false;
                }
            }

            public void onPageFinished(WebView view, String url) {
                String CookieValue = null;

                CookieValue = CookieManager.getInstance().getCookie(url);
                Log.d("new", "Cookies updated - "+url);
                // Writes the cookies read for the finished page back through the CookieManager
                // captured above.
                cookieManager.setCookie(url, CookieValue);
            }
        });
        WebSettings webSettings = webView.getSettings();
        // JavaScript and script-opened windows are enabled so the ad page's scripts can run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);


    }

    /**
     * The close button and the "no banner" path both call closeAd on this listener.
     */
    public void setListener(GlobalActivity l) {
        listener = l;
    }

    @Override
    public void onDestroy() {
        // The null check covers a fragment destroyed before onActivityCreated created the timer.
        if (count!=null)
            count.cancel();
        super.onDestroy();
    }

    /**
     * Read only in onActivityCreated to build the ad URL, so a later call does not reload the
     * page. Without a call it stays at 0.
     */
    public void setChannel(int i) {
        channel = i;
    }


}
