/*
 * Shows a horizontal ad banner in a WebView that loads AppInfo.apiendpoint + "ads/hbanner/" +
 * channel. The WebView stays hidden until a tracking request reports a positive banner id, and a
 * non-positive id asks the GlobalActivity listener to close the ad. setChannel must be called
 * before onActivityCreated, because the URL is built there. The inherited slide coordinates place
 * the banner in the lower sixth of gridS.
 */
package com.nordavex.Menus;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nordavex.GlobalActivity;
import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.utils.CustomWebView;

import java.net.MalformedURLException;
import java.net.URL;

public class HBannerFragment extends ParentFragment {

	View inflatedV;
	/**
	 * Appended to the ad URL; it is 0 when setChannel was never called.
	 */
	int channel;
	GlobalActivity listener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.hbanner, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		module = "HBANNER";
		layoutId = R.id.hbannerWV;
        final CustomWebView wv = (CustomWebView) act.findViewById(R.id.hbannerWV);
        fromX=0;
        toX=0;
        // Vertical slide from gridS to five sixths of it, e.g. gridS 1200 moves from 1200 to 1000.
        toY=gridS-(gridS/6);
        fromY= gridS;
        wv.loadUrl(AppInfo.apiendpoint+"ads/hbanner/"+channel);
        wv.setVisibility(View.GONE);
        wv.setWebViewClient(new WebViewClient(){
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url)
            {
                try {
                	
                	URL parsedURL = new URL(url);
                    if(parsedURL.getPath().contains("lg.php")){

                        Uri uri = Uri.parse(url);
                        String banner= uri.getQueryParameter("bannerid");
                    	
                        // For example, bannerid=7 shows the banner, while 0 or a negative id calls
                        // closeAd from the WebView's request thread. A missing or non-numeric id
                        // throws NumberFormatException, so neither branch runs.
                        int bannerid = Integer.parseInt(banner);
                        if(bannerid >0){
                            act.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    wv.setVisibility(View.VISIBLE);
                                }
                            });
                        }else{
                        	listener.closeAd();
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Web links open outside the app and are not loaded in the banner; other schemes
                // load inside it.
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } else {
                    return false;
                }
            }


        });
        //Enable Javascript
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

    }
	
	public void setListener(GlobalActivity listener){
		this.listener = listener;
	}
	
	public void setChannel(int channel){
		this.channel = channel;
	}

}
