/*
 * Shows a secondary menu screen made of a banner image above a grid of category cells, and sends a
 * tapped cell on to the next screen. onActivityCreated works out the grid size, binds a
 * GridAdapter to the shared images list and starts GetGridData. That task fills images either from
 * the JSON text in resultDownload (type "albums") or from the categories table, then pads the grid
 * with blank cells. Its onPostExecute sizes the banner and grid, shows the layout and opens the
 * only entry directly when there is just one. goContent picks the next screen from type, through
 * contentListener.
 */
package com.nordavex.Menus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Database;
import com.nordavex.data.PhotoMenu;
import com.nordavex.data.State;
import com.nordavex.images.ImageLoader;
import com.nordavex.listeners.ActivityMethods;
import com.nordavex.utils.CustomWebView;
import com.nordavex.utils.ExpandableHeightGridView;
import com.nordavex.utils.Utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecondaryGridFragment extends ParentFragment {
    /**
     * Parent category id; SQLconsult lists only rows whose parent_id matches it.
     */
    protected int parent_id;
    protected String DBname;
    /**
     * section holds the section number as a decimal string, because it is bound straight into the
     * query; getSection parses it back.
     */
    protected String section,type;
    protected GridAdapter mAdapter;
    /**
     * Grid items shared between the background task, the adapter and the click listener. Cells
     * added as padding have an empty title and id -1.
     */
    protected ArrayList<PhotoMenu> images;
    /**
     * total is the count of real items before padding. imageId and menuId are the view ids of the
     * banner image and the grid inside layoutId.
     */
    protected int total,imageId,menuId;
    protected float gridHeight; 
    /**
     * banner is a drawable resource id looked up from bannerDrawable. It stays 0 when there is no
     * name or the name is not found.
     */
    protected int gridWidth,banner;
    protected String bannerUrl;
    String bannerDrawable;
    ImageLoader imageLoader; 
    protected String navcontrols; 
    protected String event_type; 
    protected String resultDownload; //Used for albums
    /**
     * Set when the source gave no items, so that onPostExecute does not treat a lone item as an
     * auto-select case.
     */
    boolean empty=false;
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.secondgrid_fragment, container, false);
        return fragment;
    }
    @Override
    public void onActivityCreated(final Bundle bundle) {
        super.onActivityCreated(bundle);
        // On screens at least 600dp wide the grid takes three quarters of the width. For example,
        // width 1600 gives gridWidth 1200, which fits three cells of width/4 each. Narrower
        // screens use the full width.
        if(GridFragment.config.smallestScreenWidthDp>=600){
        	gridWidth = width-width/4;
			gridHeight = (gridS-Utils.convertDpToPixel(50, act));
        }else{
			gridWidth = width;
			gridHeight = (gridS-Utils.convertDpToPixel(50, act));
        }
        images = new ArrayList<PhotoMenu>();
        mAdapter = new GridAdapter(act, images);
        // Resolves the drawable name now; onPostExecute looks it up again before drawing the
        // banner.
        if(bannerDrawable!=null && !bannerDrawable.equals(""))
    		 banner = act.getResources().getIdentifier(bannerDrawable, "drawable", act.getPackageName());
        	
        imageLoader=new ImageLoader(act.getApplicationContext());
        // The task reads width, gridHeight, type and the source data, so all of them must be set
        // before this call.
        new GetGridData().execute();
        LinearLayout gridLayout = (LinearLayout)getActivity().findViewById(layoutId);
        // The grid stays hidden until onPostExecute has filled and sized it.
        gridLayout.setVisibility(View.GONE);
        //Incializar el anuncio
        SetupAdMobile();
    }
    /**
     * The sponsor web view is set up only on screens narrower than 600dp. It loads the URL stored
     * under "smartphone_sponsor" in the "user_info" preferences and stays hidden until a banner
     * impression is seen.
     */
    private void SetupAdMobile(){
    	SharedPreferences prefs =
                act.getSharedPreferences("user_info", Context.MODE_PRIVATE);
    	 final int smallestScreenWidthDp = getResources().getConfiguration().smallestScreenWidthDp;
    	 if(smallestScreenWidthDp<600){
    		 if(prefs!=null){
    			final CustomWebView wvSponsor =  (CustomWebView)act.findViewById(R.id.publicidadViewerMobileSecondary);
    			final String pubUrl = prefs.getString("smartphone_sponsor", ""); 
    			wvSponsor.loadUrl(pubUrl);
    			// Starts hidden; only the impression check below makes it visible.
    			wvSponsor.setVisibility(View.GONE);
    			wvSponsor.setInitialScale(1);
    			wvSponsor.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    			wvSponsor.setWebViewClient(new WebViewClient(){
    	   		    @Override
    	   		    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
    	   		    	try {
    	   		    		URL u = new URL(url);
    	   		    		// Show the sponsor only once a banner impression is logged
    	   		    		if(u.getPath().contains("lg.php")){
    	   		    			Uri uri = Uri.parse(url);
    	   		    			// A missing or non-numeric bannerid makes parseInt throw
    	   		    			// NumberFormatException, which is caught below, so the view stays
    	   		    			// hidden.
    	   		    			int bannerId  = Integer.parseInt(uri.getQueryParameter("bannerid"));
    	   		    			if(bannerId>0)
    	   		    				act.runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
			    	   		    			wvSponsor.setVisibility(View.VISIBLE);								
											
										}
									});
    	   		    		}
							} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
    					
    	   		         return null;
    	   		    } 
    	   		 @Override
    	   	     public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	   		 // http and https links open in an external app through ACTION_VIEW, and returning
    	   		 // true keeps them out of this view. Any other scheme is loaded by the web view
    	   		 // itself.
    	   		 if(url!=null && (url.startsWith("http://") || url.startsWith("https://"))){
    	   			view.getContext().startActivity(
					      new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    		         return true;
    		        } 
    		        else {
    		         return false;
    		           }
    		        }
    		 		
    		    }
    			); 
    			wvSponsor.getSettings().setJavaScriptEnabled(true);
    			wvSponsor.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    		 }	 
    	 }
    	
    }

	/**
	 * Lists the visible (hidden = 0) child categories of this fragment's section and parent,
	 * sorted by orden. The column order id, title, section, bgimage, bgcolor, show_all,
	 * children_banner, parent_id is what the cursor indexes in GetGridData depend on.
	 */
	protected Cursor SQLconsult(final SQLiteDatabase db){
    	return db.rawQuery("SELECT id,title,section,bgimage,bgcolor,show_all,children_banner,parent_id"   
				+ " FROM categories WHERE section = ? AND parent_id = ? AND hidden = 0 ORDER BY orden ASC", 
				new String[]{section,Integer.toString(parent_id)});
    	
    }      
    /**
     * Same query with explicit values; goContent uses it to test whether a tapped category has
     * children of its own.
     */
    protected Cursor SQLconsult(final SQLiteDatabase db,final int section,final int parentID){
    	return db.rawQuery("SELECT id,title,section,bgimage,bgcolor,show_all,children_banner,parent_id"   
				+ " FROM categories WHERE section = ? AND parent_id = ? AND hidden = 0 ORDER by orden ASC",
    			new String[]{Integer.toString(section),Integer.toString(parentID)});
    	
    }

    /**
     * Loads the grid items in doInBackground and builds the views in onPostExecute. Both work on
     * the outer fragment's fields.
     */
    protected class GetGridData extends AsyncTask<String,Integer,Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			final Database db = new Database(act, DBname, null, AppInfo.database_version);
			SQLiteDatabase dbAccess;
	    	Cursor c = null;
			Log.i("new",type);
		    if(type.equals("albums")){
		    	
		    	Log.i("new",resultDownload);
		    	try {
					// For albums each JSON object must have title, cover_photo_url and etag, or
					// getString throws. The JSONException is caught, which leaves the items read
					// so far in the list.
					JSONArray jsonArray = new JSONArray(resultDownload);
					total = jsonArray.length();
			    	for(int i=0; i<jsonArray.length();i++){
			    		JSONObject jsonObject=jsonArray.getJSONObject(i);			    		   
	    		    	PhotoMenu item = new PhotoMenu(jsonObject.getString("title"),"",jsonObject.getString("cover_photo_url"),type,jsonObject.optString("id"),jsonObject.getString("etag"),AppInfo.center_textVertical);
	    		    	
	    		    	// Tablet cells are a quarter of the width by a third of gridHeight, for
	    		    	// three columns. Phone cells are squares of half the width, for two
	    		    	// columns. Each side is trimmed by 2dp.
	    		    	if(GridFragment.config.smallestScreenWidthDp>=600){
		    		    	item.setHeightCell((int)(gridHeight/3-Utils.convertDpToPixel(2, act)));
		    		    	item.setWidthCell((int)(width/4-Utils.convertDpToPixel(2, act)));
	    		    	}else{
		    		    	item.setHeightCell((int)(width/2-Utils.convertDpToPixel(2, act)));
		    		    	item.setWidthCell((int)(width/2-Utils.convertDpToPixel(2, act)));
	    		    	} 
	    		    	
	    		    	images.add(item);
			    	}
			    	if(jsonArray.length()==0){
			    		empty=true;	    
			    		// Tells the listener there is nothing to show; the padding step still runs
			    		// afterwards.
			    		contentListener.emptyFragment();
			    	}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    }else{
		    	dbAccess =  db.getReadableDatabase();
				total = 0; 
				if (dbAccess != null) {
					c = SQLconsult(dbAccess);
		            //Contamos el total de los datos
		            total = c.getCount();
		            Log.i("new",total+"%*");
					try {
		            if(c.moveToFirst()) {
		                boolean finish=false;
		                do {
		                	PhotoMenu item;
		                		// Each type reads different columns through a different PhotoMenu
		                		// constructor. For example, "noticias" reads column 2 (section) as
		                		// a string, while "biblioteca" also passes children_banner (column
		                		// 6) and parent_id (column 7).
		                		if(type.equals("noticias"))
		                 			item = new PhotoMenu(c.getString(1), "", c.getString(2),c.getString(3), type,c.getInt(0),c.getInt(4),c.getInt(5),AppInfo.center_textVertical);
		                		else if(type.equals("biblioteca"))
			                		item = new PhotoMenu(c.getString(1), "", c.getInt(2),c.getString(3), c.getString(4), type,c.getInt(0),c.getString(6),c.getInt(7),AppInfo.center_textVertical);
			                	else{
			                		item = new PhotoMenu(c.getString(1), "", c.getInt(2),c.getString(3), c.getString(4), type,c.getInt(0),c.getInt(5),AppInfo.center_textVertical);
			                		item.setChildren_banner(c.getString(6));
			                	}
		                	
		                	if(GridFragment.config.smallestScreenWidthDp>=600){
		    		    	item.setHeightCell((int)(gridHeight/3-Utils.convertDpToPixel(2, act)));
		    		    	item.setWidthCell((int)(width/4-Utils.convertDpToPixel(2, act)));
		                	}else{
		    		    	item.setHeightCell((int)(width/2-Utils.convertDpToPixel(2, act)));
		    		    	item.setWidthCell((int)(width/2-Utils.convertDpToPixel(2, act)));
		                	}
		                   	
		                	  	
		                	images.add(item);
		                	finish = c.moveToNext();
		                } while (finish);
		            } else {
		            	empty=true;	    
		            	contentListener.emptyFragment();
		            }
					}
					finally{
						// The finally block closes the cursor even if reading a row throws.
						c.close();
					}
					
		            
				}
				dbAccess.close();
		    	db.close();
		    }
	    	// Rounds the item count up to a full grid. Tablet: 1 to 3 items give 3 and more than 3
	    	// give 6, so total 2 gains one blank cell and total 8 gains none. Phone: an odd count
	    	// rises by one, so 5 becomes 6.
	    	int end = total;
	    	if(GridFragment.config.smallestScreenWidthDp>=600){
		    	if(total>3)
		    		end = 6;
		    	else
		    		end = 3;
	    	}
	    	else if (total%2!=0) 
	    		end = total+1;
	    	    	
	    	Log.i("new",images.size()+")(");
	    	// Pad the grid with empty cells up to the computed end
	    	if(images.size()!=1)
		    	for(int i=total;i<end;i++){
		    		// Blank filler cell with an empty title and id -1; the click listener ignores
		    		// it because the title is empty.
		    		PhotoMenu item = new PhotoMenu("","", 0,"", "", type,-1,0,false);
		    		if(GridFragment.config.smallestScreenWidthDp>=600){
		    			item.setHeightCell((int)(gridHeight/3-Utils.convertDpToPixel(2, act)));
			    		item.setWidthCell((int)(width/4-Utils.convertDpToPixel(2, act)));
		    		}
		    		else{
			    		item.setHeightCell((int)(width/2-Utils.convertDpToPixel(2, act)));
			    		item.setWidthCell((int)(width/2-Utils.convertDpToPixel(2, act)));
		    		}
		    		    
		    		images.add(item);
				}
            return true;
		}
		protected void onPostExecute(Boolean result) {
			LinearLayout gridLayout = (LinearLayout) getActivity().findViewById(layoutId);
        	ImageView imageMenu = (ImageView) gridLayout.findViewById(imageId);
        	// The banner has the grid's width and gets the height the cells leave over.
        	imageMenu.getLayoutParams().width = gridWidth;//layout width is calculated
    		if(GridFragment.config.smallestScreenWidthDp>=600){
				// Tablet: with at most one row (3 or fewer items) the banner takes two thirds of
				// gridHeight, otherwise one third, leaving room for two rows.
				if (total <=3)
					imageMenu.getLayoutParams().height = (int)(gridHeight*2/3);//height is calculated
				else
					imageMenu.getLayoutParams().height = (int)gridHeight/3;//height is calculated
    		}
    		else{
    			// Phone: one row of half-width squares is taken off gridHeight, or two rows when
    			// there are 3 to 4 items, plus a small dp adjustment. For example, width 1080 and
    			// gridHeight 1800 with 2 items give 1800 - 540 + 2dp.
    			if(total<=2){
    				imageMenu.getLayoutParams().height = (int)(gridHeight-width/2+ Utils.convertDpToPixel(2,act));
    			}
    			else if(total<=4){
    				imageMenu.getLayoutParams().height = (int)(gridHeight-((width/2)*2)+Utils.convertDpToPixel(4,act));
    			}
    			else{
    				imageMenu.getLayoutParams().height = (int)(gridHeight-((width/2)*2)-Utils.convertDpToPixel(30,act));
    			}
    			// The phone banner is never shorter than 180dp, even if that pushes the grid below
    			// the screen.
    			if(imageMenu.getLayoutParams().height<Utils.convertDpToPixel(180, act))
    				imageMenu.getLayoutParams().height = (int)Utils.convertDpToPixel(180, act);
    		}
        	// Secondary library screens always load bannerUrl. Other screens prefer bannerUrl and
        	// fall back to the local drawable resource, leaving the image unchanged when neither
        	// is present.
        	if(!module.equals(State.SECONDARY_LIBRARY)){
        		Log.i("new",bannerUrl+"&%$$$");
        		if(bannerUrl!= null)
        			imageLoader.DisplayImage(bannerUrl,act, imageMenu);
        		else{
        			if(bannerDrawable!=null && !bannerDrawable.equals(""))
		        		banner = act.getResources().getIdentifier(bannerDrawable, "drawable", act.getPackageName());
		        	
		        	if(banner!=0){
		    			Drawable bannerImage = act.getResources().getDrawable(banner);
		    			if(bannerImage!=null){
			        		imageMenu.setImageDrawable(act.getResources().getDrawable(banner));
		    			}
		        	}
        		}
        	}else{
        		Log.i("new",bannerUrl+"&%$");
        		imageLoader.DisplayImage(bannerUrl,act, imageMenu);
        	}
        	final ExpandableHeightGridView gridMenu = (ExpandableHeightGridView) gridLayout.findViewById(menuId);
        	gridMenu.getLayoutParams().width = gridWidth;//layout width is calculated
        	// Tablet grids get a fixed height, the part of gridHeight the banner leaves. Phone
        	// grids are expanded so that all rows show.
        	if(GridFragment.config.smallestScreenWidthDp>=600){
				gridMenu.setExpanded(false);
				if (total <=3)
					gridMenu.getLayoutParams().height = (int)(gridHeight-gridHeight*2/3);//height is calculated
				else
					gridMenu.getLayoutParams().height = (int)(gridHeight-gridHeight/3);//height is calculated
        	}else{
				gridMenu.setExpanded(true);
        	}
        	
        	gridMenu.setAdapter(mAdapter);
        	gridMenu.setFocusable(false);
        	mAdapter.notifyDataSetChanged();
        	if(type.equals("albums"))
        		mAdapter.isAlbum();
        	gridMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        		@Override
        		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
       
        			// A non-empty subtitle is added to the title in italic HTML markup.
        			String title = images.get(position).getTitle();
        			if(images.get(position).getSubtitle()!=null && !images.get(position).getSubtitle().equals(""))
        				title = title+" / <i>"+images.get(position).getSubtitle()+"</i>";
        			
        			// Padding cells have empty titles, so taps on them do nothing.
        			if(!title.equals("")){
        				int menuId = images.get(position).getId();
        				int show_all = images.get(position).getShow_all();
        				int section =  images.get(position).getSection();
        				int show_original_url =  images.get(position).getShow_original_url();
        				int show_extended_post =  images.get(position).getShow_extended_post();
        				String idString = images.get(position).getIdString();
        				String children_banner = images.get(position).getChildren_banner();
        				// Albums are opened by their string id from the JSON; other types pass an
        				// empty string and use the numeric menuId.
        				if(type.equals("albums"))
        					goContent(title,children_banner,section,menuId,show_all,show_extended_post,show_original_url,false,idString);
        				else{
        					Log.i("new",children_banner+"/&%%");
        					goContent(title,children_banner,section,menuId,show_all,show_extended_post,show_original_url,false,"");	
        				}
        			}
			}
		});
        	// Sizes the outer layout the same way onActivityCreated sized the grid.
        	if(GridFragment.config.smallestScreenWidthDp>=600){
        		gridLayout.getLayoutParams().width = width-width/4;//layout width is calculated
            	gridLayout.getLayoutParams().height = (int) (gridS-Utils.convertDpToPixel(50, act));
        	}else{
        		gridLayout.getLayoutParams().width = width;//layout width is calculated
        	}
        	boolean execute=true;
        	Log.i("new",images.size()+")(");
        	//Only one element then not show
        	if(images.size()==1  && !empty){
        		Log.i("new",images.size()+")(EMPTY");
        		gridLayout.setVisibility(View.GONE);
            	act.state="OK";
            	Log.i("new",images.get(0).getChildren_banner()+" ONLY");
            	goContent(images.get(0).getTitle(), images.get(0).getChildren_banner(), images.get(0).getSection(), images.get(0).getId(),images.get(0).getShow_all(),images.get(0).getShow_extended_post(),images.get(0).getShow_original_url(),true,images.get(0).getIdString());
            	execute = false;
        	}
        	if(execute){
        		if(act.doAnimations==true){
        			// fromX, toX, fromY and toY come from the parent class. setFillAfter keeps the
        			// layout at the end position, and the listener is told that the module's
        			// fragments are hidden once the slide ends.
        			TranslateAnimation animation = new TranslateAnimation(fromX,toX,fromY,toY);

            		animation.setDuration(AppInfo.animation_duration);
            		animation.setFillAfter(true); 

            		gridLayout.startAnimation(animation);
                    gridLayout.setVisibility(View.VISIBLE);
                    animation.setAnimationListener(new Animation.AnimationListener(){

                		@Override
                		public void onAnimationEnd(Animation animation) {
                			contentListener.onHiddenFragments(module,true);

                		}

                		@Override
                		public void onAnimationRepeat(Animation animation) {

                		}

                		@Override
                		public void onAnimationStart(Animation animation) {
                			
                		}
                	});
        		}
        		else
                {
                    gridLayout.setVisibility(View.VISIBLE);
                }
    		}
	    }
    	
	}

    /**
     * Albums go straight to DownloadContent with the string id. For other types the tapped
     * category's children are queried first: if it has any, and the type is not "noticias",
     * another secondary level opens. Otherwise the type chooses the target screen. Any type not
     * listed falls through to goEvents with 0, while "eventsweek" passes 1.
     */
    protected void goContent(String title,final String childrenBanner, final int section,
			final int menuId,final int show_all,final int show_extended_post,final int show_original_url,final boolean autoselect,String idString){
        if(type.equals("albums")){
        	Log.i("new","typeAlbums");
        	DownloadContent(idString,autoselect,title);
        }else{
			final Database db = new Database(act, DBname, null, AppInfo.database_version);
	        SQLiteDatabase dbAccess;
	    	Cursor c = null;
	    	dbAccess = db.getReadableDatabase();
			if (dbAccess != null) {
				c = SQLconsult(dbAccess,section,menuId);
				try{
				if (c.moveToFirst() && !type.equals("noticias") && !type.equals("albums")) {
					contentListener.goSecondaryLibrary(title, childrenBanner, section, menuId, type,module,navcontrols);
				}
				else if(type.equals("biblioteca")){
					contentListener.goPublicationGrid(title,0,menuId);
				}else if(type.equals("noticias")){
					contentListener.goChannel(title,menuId,show_extended_post,show_original_url);
				}else if(type.equals("links")){
					contentListener.goLinkGrid(menuId,navcontrols);
				}else if(type.equals("gallery")){
					DownloadContent(menuId,autoselect,childrenBanner);
				}else if(type.equals("directorios")){
					Log.i("new2","directorios");
					contentListener.goAddressBook(title,menuId);
				}else if(type.equals("eventsweek")){
					contentListener.goEvents(title,menuId,show_all,section,event_type,1);
				}else{
					contentListener.goEvents(title,menuId,show_all,section,event_type,0);
				}
				}
				finally{
					c.close();
				}
				dbAccess.close();
			}
		db.close();
		// After an auto-selected single item the listener removes the one-element grid. Gallery
		// skips this step, and so do albums, which return earlier.
		if(!type.equals("gallery") && autoselect)
			contentListener.removeSingleElementGrid();
        }
    }
    protected void DownloadContent(int menuId,boolean autoselect,String title){
    	    	
    }

    protected void DownloadContent(String url,boolean autoselect,String title){
    	    	
    }
    public void setSection(int section){
    	this.section = Integer.toString(section);
    }
    
    public void setBanner(String banner){
    	this.bannerDrawable = banner;
    }

	public String getBannerDrawable(){
		return this.bannerDrawable;
	}
	public String getBannerUrl(){
    	return this.bannerUrl;
    }	
    public void setBannerUrl(String banner){
    	this.bannerUrl = banner;
    }
    
    /**
     * Integer.parseInt throws NumberFormatException if setSection was never called, because
     * section is then null.
     */
    public int getSection(){
    	return Integer.parseInt(this.section);
    }
    public int getParentID(){
    	return this.parent_id;
    }
    @Override
    public ActivityMethods getContentListener() {
		return contentListener;
	}

	@Override
	public void setContentListener(ActivityMethods contentListener) {
		this.contentListener = contentListener;
	}
	public void setType(String type){
    	this.type = type;
    }
	public String getType(){
    	return this.type;
    }
    public void setNavControls(String navcontrols){
    	this.navcontrols = navcontrols;
    }
    public String getNavControls(){
    	return this.navcontrols;
    }
    public void setEventType(String event_type){
    	this.event_type = event_type;
    }
    
}
