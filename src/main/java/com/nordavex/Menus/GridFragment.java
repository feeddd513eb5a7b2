/*
 * Builds a tile menu from a JSON configuration asset. On activity creation it loads the
 * configuration and parses the object named by jsonName on a background AsyncTask into PhotoMenu
 * tiles, sized for phones (two square columns) or tablets (smallest width of at least 600dp, cells
 * a quarter of the width wide). It then pads the list with empty tiles to complete rows, and on
 * the UI thread shows banners, sizes the grid and routes taps to act.goModule. setJSONName must be
 * called before onActivityCreated, because the task reads jsonName. On phones a sponsor WebView is
 * also prepared; it stays hidden until an ad request carries a positive bannerid.
 */
package com.nordavex.Menus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.PhotoMenu;
import com.nordavex.utils.CustomWebView;
import com.nordavex.utils.DynamicImageView;
import com.nordavex.utils.ExpandableHeightGridView;
import com.nordavex.utils.Utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GridFragment extends ParentFragment{

  /**
   * Resource id used to find the ExpandableHeightGridView once parsing has finished.
   */
  protected int gridId;

	protected GridAdapter mAdapter;
	/**
	 * Backing list of mAdapter. ParseConfig fills it in the background, and onPostExecute may
	 * append phone filler rows before notifying the adapter.
	 */
	ArrayList<PhotoMenu> images;
    JavaScriptInterface JSInterface;
	/**
	 * Height budget used with width. Tablet rows take a third of it, and phone filler rows and
	 * banner sizing are measured against it.
	 */
	protected int GridHeight;
	CustomWebView wvSponsor,wv;
	/**
	 * Key of the menu object inside the configuration JSON.
	 */
	protected String jsonName;
	TranslateAnimation slide;

	/**
	 * The list and adapter are created before the task starts, so doInBackground has a list to add
	 * into. The configuration text is read from the asset on the UI thread, and ad setup runs at
	 * once without waiting for the parse.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		images =new ArrayList<PhotoMenu>();
		mAdapter = new GridAdapter(act, images);

		String jsonData = Utils.loadJSONFromAsset(getActivity(), AppInfo.configuration);
		ParseConfig parseConfig = new ParseConfig();
		parseConfig.execute(jsonData);
		SetupAdMobile();
    }

    /**
     * A View can have only one parent, so wv is detached here, which lets it be added to another
     * container.
     */
    public void onResume(){
        super.onResume();
        if(wv!=null) {
            ViewGroup parent = (ViewGroup) wv.getParent();
            if (parent != null) {
                parent.removeView(wv);
            }
        }
    }

    /**
     * Runs only on phones. The sponsor URL comes from the "user_info" preferences under
     * "smartphone_sponsor", with an empty default. The view is loaded but hidden until the request
     * interceptor finds a served banner.
     */
    private void SetupAdMobile(){
        SharedPreferences check  = act.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        if(getResources().getConfiguration().smallestScreenWidthDp < 600 && check!=null){
            wvSponsor = (CustomWebView)act.findViewById(R.id.publicidadViewerMobile);
            wvSponsor.loadUrl(check.getString("smartphone_sponsor", ""));
            wvSponsor.setVisibility(View.GONE);
            wvSponsor.getSettings().setJavaScriptEnabled(true);
            JSInterface= new JavaScriptInterface(act);
            wvSponsor.addJavascriptInterface(JSInterface, "JSInterface");
            wvSponsor.setWebViewClient(new WebViewClient(){
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url)
                {
                    // WebView calls this method off the UI thread, so showing the view is posted
                    // through runOnUiThread. For example, ".../lg.php?bannerid=12" shows the
                    // sponsor, while bannerid=0 leaves it hidden. A missing bannerid makes
                    // parseInt throw NumberFormatException, which is caught. Returning null lets
                    // the WebView load every request itself.
                    try {
                        URL parsedURL = new URL(url);
                        if(parsedURL.getPath().contains("lg.php")){

                            Uri uri = Uri.parse(url);
                            String banner = uri.getQueryParameter("bannerid");

                            int bannerid = Integer.parseInt(banner);
                            if(bannerid > 0){
                                act.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        wvSponsor.setVisibility(View.VISIBLE);
                                        wvSponsor.requestFocus();
                                    }
                                });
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
                    // http and https links open in an external handler through ACTION_VIEW, and
                    // returning true stops the WebView from navigating. Any other scheme returns
                    // false and loads inside the WebView.
                    if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                        view.getContext().startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    } else {
                        return false;
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url)
                {
                    super.onPageFinished(view, url);

                }
            });
            //Enable Javascript
            wvSponsor.getSettings().setJavaScriptEnabled(true);
            // Lets page scripts open windows without a user gesture.
            wvSponsor.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        }
    }

	public void setJSONName(String name){

		this.jsonName = name;

	}

	public String getJSONName(){

		return this.jsonName;

	}

	public void onPause(){
		super.onPause();

	}

	/**
	 * The task returns true only when the configuration parses. banner, bottomBanner and
	 * bannerSmartPhone are set in the background and read in onPostExecute. total counts tiles
	 * including the tablet and odd-count padding.
	 */
	private class ParseConfig extends  AsyncTask<String, Integer, Boolean>{

		ImageView im, imageViewBottomBanner;
		int total = 0;
		String banner, bottomBanner,bannerSmartPhone;

		@Override
		protected Boolean doInBackground(String... jsonData) {

			try{

				String configJson = jsonData[0];
				// getJSONObject and getJSONArray("tiles") throw JSONException when the key is
				// absent, which makes the task return false.
				JSONObject previousMenu    = (new JSONObject(configJson)).getJSONObject(jsonName);
				// optString yields "" for absent keys, so the later equals("") checks mean "no
				// such banner".
				banner = previousMenu.optString("banner");
                bottomBanner = previousMenu.optString("bottom_banner");
                bannerSmartPhone = previousMenu.optString("banner_smartphone");
                JSONArray menuPictures = previousMenu.getJSONArray("tiles");
                PhotoMenu tile;
				for(int i = 0; i < menuPictures.length(); i++)
				{
					JSONObject menuElement = menuPictures.getJSONObject(i);
					// Extensions are stripped to get a drawable resource name, e.g. "news.png"
					// becomes "news". getIdentifier returns 0 when no such drawable exists.
					String picture		= menuElement.optString("picto").replace(".png", "");
					String picture2		= menuElement.optString("bgimage").replace(".png", "");
                    picture = picture.replace(".jpg", "");
                    picture2 = picture2.replace(".jpg", "");
					int resID=0;
					int resID2=0;
					resID = act.getResources().getIdentifier(picture, "drawable", act.getPackageName());
					// bgimage is optional, and resID2 stays 0 when it is empty.
					if(!picture2.equals(""))
						resID2 = act.getResources().getIdentifier(picture2, "drawable", act.getPackageName());


                    // The module decides what goes into the key slot: the sidebar_image name for
                    // notifications, channel for news, and key for the rest. events and eventsweek
                    // pass "type" where the others pass "navcontrols", and weboffline also passes
                    // "file".
                    if(menuElement.optString("module").equals("notifications")){
                        String sidebarImage = menuElement.optString("sidebar_image").replace(".jpg","").replace(".png","");
                        tile=new PhotoMenu( menuElement.optString("title"), menuElement.optString("subtitle"),
                                resID, resID2, menuElement.optString("bgcolor"), menuElement.optString("module"), "main", menuElement.optInt("section"), sidebarImage, menuElement.optString("access"),
                                menuElement.optString("navcontrols"), menuElement.optBoolean("centerText",false));
                    }else if(menuElement.optString("module").equals("news")){
                        tile=new PhotoMenu( menuElement.optString("title"), menuElement.optString("subtitle"),
								resID, resID2, menuElement.optString("bgcolor"), menuElement.optString("module"), "main", menuElement.optInt("section"), menuElement.optString("channel"),
								menuElement.optString("access"), menuElement.optString("navcontrols"), menuElement.optBoolean("centerText",false));
                        }else if (menuElement.optString("module").equals("events")){
                        tile=new PhotoMenu( menuElement.optString("title"), menuElement.optString("subtitle"),
								resID, resID2, menuElement.optString("bgcolor"), menuElement.optString("module"), "main", menuElement.optInt("section"), menuElement.optString("key"),
								menuElement.optString("access"), menuElement.optString("type"), menuElement.optBoolean("centerText",false));
                    }else if(menuElement.optString("module").equals("eventsweek")){
                        tile = new PhotoMenu(  menuElement.optString("title"), menuElement.optString("subtitle"), resID, resID2,
                                menuElement.optString("bgcolor"), menuElement.optString("module"),"main",menuElement.optInt("section"), menuElement.optString("key")
                                ,menuElement.optString("access"), menuElement.optString("type"),menuElement.optBoolean("centerText",false));
                    }else if(menuElement.optString("module").equals("weboffline")){
                        tile = new PhotoMenu(  menuElement.optString("title"), menuElement.optString("subtitle"), resID, resID2,
                                menuElement.optString("bgcolor"), menuElement.optString("module"),"main",menuElement.optInt("section"), menuElement.optString("key")
                                ,menuElement.optString("access"),menuElement.optString("navcontrols"),menuElement.optString("file"),menuElement.optBoolean("centerText",false));
                    }
					else {
						tile = new PhotoMenu(  menuElement.optString("title"), menuElement.optString("subtitle"), resID, resID2,
								menuElement.optString("bgcolor"), menuElement.optString("module"), "main", menuElement.optInt("section"), menuElement.optString("key")
								,menuElement.optString("access"),menuElement.optString("navcontrols"),menuElement.optBoolean("centerText",false));

					}
                    // Phone cells are square at half the width minus 2, e.g. width 1080 gives 538.
                    // Tablet cells are width/4-2 wide. Their height is GridHeight/3-20 when there
                    // are more than 9 tiles, or more than 6 with a top banner, and GridHeight/3-2
                    // otherwise; for example, GridHeight 900 gives 280 or 298.
                    if(config.smallestScreenWidthDp < 600){
                        tile.setHeightCell( (width/2)-2);
                        tile.setWidthCell((width/2)-2 );
                    }else {
                        if (menuPictures.length() > 9 || (!banner.equals("") && menuPictures.length() > 6)){
                        tile.setHeightCell(GridHeight/3-20);
                    } else {
                        tile.setHeightCell(GridHeight/3-2);
                    }
                		tile.setWidthCell(width/4-2);
                	}
					images.add(tile);
					total++;
				}
            	// Tablets with fewer than 9 tiles are padded to 9, or to 3 or 6 when a top banner
            	// exists. For example, 4 tiles with a banner gain 2 empty tiles, and 4 without a
            	// banner gain 5. Above 9 tiles, the count is padded to a multiple of 3, so 10
            	// becomes 12. Exactly 9 is left unchanged.
            	if(config.smallestScreenWidthDp >= 600) {
				int multiple = 9;
				if (total < 9) {
					if (!banner.equals("") && total <=3) {
						multiple = 3;
					} else if (!banner.equals("") && total <=6) {
						multiple = 6;
					}
					for (int i = total; i < multiple; i++) {
						tile = new PhotoMenu("", "", 0, "", "", "",-1,0,false);
                        // Filler tiles follow the same height rule as real tiles, so every row has
                        // one height.
                        if(menuPictures.length()>9 || (!banner.equals("") && menuPictures.length()>6))
                            tile.setHeightCell(GridHeight / 3 - 20 );
                        else
                            tile.setHeightCell(GridHeight / 3 - 2 );
						tile.setWidthCell(width / 4 - 2);
						images.add(tile);
					}
					total = multiple;
				} else if (total > 9) {
					if (total % 3 != 0) {
						for (int i = total; i < (total + (3 - (total % 3))); i++) {
							tile = new PhotoMenu("", "", 0, "", "", "",-1,0,false);
							tile.setHeightCell(GridHeight / 3 - 20);
							tile.setWidthCell(width / 4 - 2);
							images.add(tile);
						}
						total = total + (3 - (total % 3));
					}
				}
            }else{
                 // On phones an odd count gets exactly one empty tile to complete the last row of
                 // two, e.g. 5 becomes 6.
                 if(total % 2 != 0){
                     for (int i = total; i < (total + 1); i++) {
                         tile = new PhotoMenu("", "", 0, "", "", "",-1,0,false);
                         tile.setHeightCell(width / 2 - 2);
                         tile.setWidthCell(width / 2 - 2);
                         images.add(tile);
                     }
                     total++;
                }
            }
				return true;

			}catch(JSONException e){
				// On failure the task returns false, and onPostExecute then skips all view setup.
				Log.i("new", "JSON"+e.toString());
				e.printStackTrace();
				return  false;
			}

		}

		/**
		 * Runs on the UI thread after doInBackground, so it may touch views and read the fields
		 * the task filled.
		 */
		protected void onPostExecute(Boolean result){

			if( result){
                // The phone banner uses the banner_smartphone value as a drawable name as is,
                // without the extension stripping applied to tiles. The view is hidden when the
                // value is empty.
                if(getResources().getConfiguration().smallestScreenWidthDp < 600) {
                    DynamicImageView dynamicImageView = (DynamicImageView) act.findViewById(R.id.dynamicBanner);
                    if (!bannerSmartPhone.equals("")) {
                        int bitmapid = act.getResources().getIdentifier(bannerSmartPhone, "drawable", act.getPackageName());
                        Drawable smartphoneBanner = act.getResources().getDrawable(bitmapid);
                        dynamicImageView.setImageDrawable(smartphoneBanner);
                        dynamicImageView.setVisibility(View.VISIBLE);
                        dynamicImageView.requestFocus();
                    } else {
                        dynamicImageView.setVisibility(View.GONE);
                    }
                }
                // im is set only when a top banner is named. When it is null, the image and sizing
                // steps below are skipped; the bottom banner follows the same pattern.
                if (!banner.equals("")) {
                    act.findViewById(R.id.menu_banner).setVisibility(View.VISIBLE);
                    im = (ImageView) getActivity().findViewById(layoutId).findViewById(R.id.menu_banner);
                } else {
                    act.findViewById(R.id.menu_banner).setVisibility(View.GONE);
                    im = null;
                }
                if (!bottomBanner.equals("")) {
                    act.findViewById(R.id.menu_bottom_banner).setVisibility(View.VISIBLE);
                    imageViewBottomBanner = (ImageView) getActivity().findViewById(layoutId).findViewById(R.id.menu_bottom_banner);
                } else {
                    act.findViewById(R.id.menu_bottom_banner).setVisibility(View.GONE);
                    imageViewBottomBanner = null;
                }

                final View layout = getActivity().findViewById(layoutId);
                //Prepare GridView Adapter
                ExpandableHeightGridView gridview = (ExpandableHeightGridView) getActivity().findViewById(gridId);
                gridview.setVisibility(View.VISIBLE);
                gridview.setFocusable(false);
                // On tablets the grid and its layout take three quarters of the width, and the
                // layout height is fixed to GridHeight. On phones both use the full width and the
                // grid is expanded.
                if(ParentFragment.config.smallestScreenWidthDp >= 600) {
                    gridview.getLayoutParams().width = (width - (width/4));
                    layout.getLayoutParams().width = (width - (width/4));
                    layout.getLayoutParams().height = GridHeight;
                }else {
                    gridview.getLayoutParams().width = width;
                    gridview.setExpanded(true);
                    layout.getLayoutParams().width = width;
                }
                gridview.setAdapter(mAdapter);
                // Taps on tiles whose module is null do nothing. A non-empty subtitle is appended
                // as HTML, e.g. "News / <i>Local</i>".
                gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        //Talk to parent:
                        String module = images.get(position).getModule();
                        if (module != null) {
                            int section = images.get(position).getSection();
                            String key = images.get(position).getKey();
                            String title = images.get(position).getTitle();
                            if (images.get(position).getSubtitle() != null && !images.get(position).getSubtitle().equals(""))
                                title += " / <i>" + images.get(position).getSubtitle() + "</i>";
                            String access = images.get(position).getAccess();
                            String navControl = images.get(position).getNavControl();
                            String file = images.get(position).getFile();
                            act.goModule(module, section, key, title, access, navControl,file);
                        }
                    }
                });
                Log.i("new2", act.getResources().getIdentifier(banner, "drawable", act.getPackageName()) + "!");
                Log.i("new2", banner);
                Log.i("new2", act.getPackageName());

                if (im != null) {
                    Log.i("new2", act.getResources().getIdentifier(banner, "drawable", act.getPackageName()) + "!");
                    Log.i("new2", banner);
                    Log.i("new2", act.getPackageName());
                    im.setImageDrawable(act.getResources().getDrawable(act.getResources().getIdentifier(banner, "drawable", act.getPackageName())));
                    im.requestFocus();
                }
                if(imageViewBottomBanner!=null){
                    imageViewBottomBanner.setImageDrawable(act.getResources().getDrawable(act.getResources().getIdentifier(bottomBanner, "drawable", act.getPackageName())));
                    imageViewBottomBanner.requestFocus();
                }

                  // Slides the layout between the inherited from and to coordinates. Fill-after
                  // keeps the end position, and when the slide ends the parent is told to hide
                  // fragments unless module is "Initial".
                  if (act.doAnimations) {
                	   TranslateAnimation slide = new TranslateAnimation(fromX, toX, fromY, toY);
			             slide.setDuration(AppInfo.animation_duration);
			             slide.setFillAfter(true);
			             slide.setAnimationListener(new Animation.AnimationListener() {

		    				@Override
		    				public void onAnimationEnd(Animation arg0) {
		    					if(!module.equals("Initial")){
		    						act.onHiddenFragments(module, true);
		    					}
		    				}

		    				@Override
		    				public void onAnimationRepeat(Animation arg0) {

		    				}

		    				@Override
		    				public void onAnimationStart(Animation arg0) {

		    				}

		    		});
			             layout.startAnimation(slide);
                  }
        		    // With neither banner, phones add rows of two empty tiles until the rows cover
        		    // GridHeight. For example, width 1080, GridHeight 1800 and total 4 start at
        		    // row 2: the fill adds at row 2 (720 left) and row 3 (180 left), then stops at
        		    // row 4, adding 4 tiles.
        		    if (banner.equals("") && bottomBanner.equals("")){
                        if( config.smallestScreenWidthDp < 600) {
				int row = total/2;
				// Fill the remaining screen height with empty rows
				 while((GridHeight-(((width/2))*row))>0){
					for (int i = 0; i < 2; i++) {
						PhotoMenu emptyTile = new PhotoMenu("","" ,0,"","","",-1,0,false);
                            emptyTile.setHeightCell((width / 2) - 2);
                            emptyTile.setWidthCell((width / 2) - 2);
						images.add(emptyTile);
					}
					row +=1;
				}
			}
            }else{
                // On tablets the top banner is three quarters of the width wide. Its height is two
                // thirds of GridHeight when all tiles fit in one row of three, and one third
                // otherwise.
                if(config.smallestScreenWidthDp >= 600){
                    if(im!=null){
                        im.getLayoutParams().width = (width - (width / 4));
                        if (total <= 3)
                            im.getLayoutParams().height = ((GridHeight * 2) / 3);
                        else
                            im.getLayoutParams().height = GridHeight / 3;
                    }
                }else{
                    // The phone banner height is GridHeight minus the tile rows plus a small dp
                    // margin. With width 1080 and GridHeight 1800, total 2 gives 1260 px plus 2dp,
                    // total 3 or 4 gives 720 px plus 4dp, and more gives 720 px minus 30dp. The
                    // result is then floored at 180dp.
                    if(im!=null){
                        im.getLayoutParams().width = width;
                        if(total<=2){
                            int realSizeinPX = (int)(GridHeight-((width/2))+Utils.convertDpToPixel(2, act));
                            Log.i("new2","banner height (<=2): "+realSizeinPX);
                            im.getLayoutParams().height = realSizeinPX;
                        }else if(total<=4){
                            int realSizeinPXFour = (int)(GridHeight-(((width/2)*2))+Utils.convertDpToPixel(4, act));
                            Log.i("new2","banner height (<=4): "+realSizeinPXFour);
                            im.getLayoutParams().height = realSizeinPXFour;
                        }else{
                            int realSizeinPXMore = (int)(GridHeight-(((width/2)*2))-Utils.convertDpToPixel(30, act));
                            Log.i("new2","banner height (else): "+realSizeinPXMore);
                            im.getLayoutParams().height = realSizeinPXMore;
                        }
                        if(im.getLayoutParams().height < Utils.convertDpToPixel(180, act)){
                            int minSize = (int)Utils.convertDpToPixel(180, act);
                            Log.i("new2","banner height (utils): "+minSize);
                            im.getLayoutParams().height = minSize;
                        }
                    }

                }

            }
			// The adapter is notified only after all tiles, including the phone filler rows, are
			// in the list.
			mAdapter.notifyDataSetChanged();
			}
		}
	}

    /**
     * Exposed to the sponsor page as "JSInterface". resize takes a height in CSS pixels and scales
     * it by display density, e.g. 50 at density 3 gives 150 px. Calls from JavaScript arrive off
     * the UI thread, so the layout change is posted, and the sponsor view is set to the full
     * screen width.
     */
    public class JavaScriptInterface {
        Context mContext;
        JavaScriptInterface(Context c) {
            mContext = c;
        }
        @JavascriptInterface
        public void resize(final float height) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    wvSponsor.setLayoutParams(new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, (int) (height*getResources().getDisplayMetrics().density) ));
                }
            });
        }
    }
}
