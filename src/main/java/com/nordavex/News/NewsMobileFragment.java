/*
 * Shows the newest posts of one news channel as a vertical list of cards on a phone. setChannel_id
 * must be called before onActivityCreated, because the background query reads channel_id.
 * onActivityCreated sizes the news layout and starts BuildLayout. BuildLayout loads up to 50 posts
 * into the shared posts list off the UI thread, then on the UI thread builds one card per post
 * with title, source and date, thumbnail and summary. A tap opens the extended post through the
 * content listener or the post URL in a browser, depending on the extended and original flags, and
 * the list can slide in from the right.
 */
package com.nordavex.News;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordavex.Menus.ParentFragment;
import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Database;
import com.nordavex.data.Post;
import com.nordavex.data.State;
import com.nordavex.images.ImageLoader;
import com.nordavex.utils.CalendarUtils;
import com.nordavex.utils.Utils;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class NewsMobileFragment extends ParentFragment{
	
	int channel_id;				// channel id
	ImageLoader imageLoader;	// fetches images
	ArrayList<Post> posts;				// list of posts
	/**
	 * Nonzero lets a tap open the post URL in the browser when extended is zero, and is passed as
	 * true to openExtended otherwise.
	 */
	int original;				// show original url
	/**
	 * Nonzero sends taps to the extended post view; the click handler checks it before original.
	 */
	int extended;				// show extended post
	
	public NewsMobileFragment(){}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {       
        View rootView = inflater.inflate(R.layout.news_fragment, container, false);
        return rootView;
    }
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	
    	super.onActivityCreated(savedInstanceState);
    	
    	// Animation bounds for the parent: start one screen width to the right, end at zero, with
    	// no vertical travel.
    	layoutId = R.id.newsLayout;
    	fromX = width;
    	toX = 0;
		fromY = 0;
		toY = 0;
		module = State.CHANNEL;
		
    	// Created fresh on each activity creation so BuildLayout fills an empty list; the
    	// background step writes it and onPostExecute reads it.
    	posts = new ArrayList<Post>();
    	imageLoader = new ImageLoader(act.getApplicationContext());
    	
    	LinearLayout secondaryLayout = (LinearLayout) act.findViewById(R.id.newsLayout);
    	secondaryLayout.setVisibility(View.VISIBLE);
    	secondaryLayout.getLayoutParams().width = width;
    	// Height is gridS minus 50 dp in pixels; for example, with gridS at 1000 px and 50 dp at
    	// 150 px, the layout is 850 px tall.
    	secondaryLayout.getLayoutParams().height = (int)(gridS - Utils.convertDpToPixel(50, act));
    	
    	// Started after posts and imageLoader exist, since the task uses both.
    	BuildLayout bl = new BuildLayout();
    	bl.execute();
    }
    
    /**
     * Sets the channel_id to fetch the posts
     * @param int channel_id
     */
    public void setChannel_id (int channel_id, int extended, int original){ 
    	// Only stores the values, which take effect when BuildLayout queries and when a card is
    	// tapped; note extended comes before original in the parameters.
    	this.channel_id = channel_id;
    	this.original = original;
    	this.extended = extended;
    }
    
    /**
     * get channel_id
     * @return channel_id
     */
    public int getChannel_id(){ return channel_id; }
    
    /**
     * get show original url
     * @return get show original url
     */
    public int getOriginal(){ return original; }
    
    /**
     * get show extended post
     * @return get show extended post
     */
    public int getExtended(){ return extended; }
    
    /**
	 * Open the post url in default browser
	 * @param String url
	 */
	public void openUrl(String url){
		// A null URL does nothing; otherwise the system resolves an app for ACTION_VIEW on the
		// parsed URI.
		if(url!=null){
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			act.startActivity(i);
		}   
	}
    

    /**
     * Async task that reads the database and builds the
     * mobile channel layout
     *
     */
    protected class BuildLayout extends AsyncTask<String,Integer,Boolean>{
    	
    	/**
    	 * Fills posts from the local posts table and returns true whenever it returns, so
    	 * onPostExecute can only tell an empty result by the size of posts.
    	 */
    	protected Boolean doInBackground(String... strings) {
    		
    		Database dbConnection = new Database (act, 
					"DBposts", null, AppInfo.database_version);
			SQLiteDatabase db = dbConnection.getReadableDatabase();

			// check if db is not null
    		if (db != null) {
    			
    			// The channel id is a bound argument; DESC on published puts the newest first and
    			// LIMIT 50 caps the list.
    			Cursor c =  db.rawQuery("SELECT * FROM posts WHERE news_channel = ? ORDER BY published DESC LIMIT 50", 
    					new String[] {Integer.toString(channel_id)});
    			
    			try {
    				// If there is an information save in posts
    	    		if (c.moveToFirst()){
    	    			
    	    			do{
    	    				Post p = new Post();
    	    				// The Post reads its fields from the cursor's current row.
    	    				p.loadPost(c);
    	    				
    	    				posts.add(p);
    	    				
    	    			}while(c.moveToNext());
    	    		}
    	    		else{
    	    			// With no rows the listener is told the fragment is empty; onPostExecute
    	    			// still runs afterwards with an empty list and only hides the spinner.
    	    			contentListener.emptyFragment();
    	    		}
    			} finally {
    				//close cursor
    				c.close();
    			}
    		}
			
			// close db connection
			db.close();
			// The cursor is closed in finally before this, so an exception while reading rows
			// still releases it.
			dbConnection.close();
    		
			return true;
    		
    	}
    	
    	/**
    	 * Runs on the UI thread and appends cards in list order, so the newest post is on top.
    	 */
    	protected void onPostExecute(Boolean success ) {
    		LinearLayout newsLayoutContent = (LinearLayout) act.findViewById(R.id.newsLayoutContent); 
    		
    		
    			for(int position = 0; position< posts.size(); position++){
    				
    				
        			LinearLayout item_row = new  LinearLayout (act);
        			LinearLayout.LayoutParams pr =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        			
        			// The first card gets a 25 dp top margin instead of 10 dp so the list starts
        			// clear of the top; every card keeps 15 dp sides and a 10 dp bottom.
        			if(position == 0){
        				pr.setMargins( (int)Utils.convertDpToPixel(15, act), (int)Utils.convertDpToPixel(25, act), (int)Utils.convertDpToPixel(15, act), (int)Utils.convertDpToPixel(10, act));
        			}else{
        				pr.setMargins( (int)Utils.convertDpToPixel(15, act), (int)Utils.convertDpToPixel(10, act), (int)Utils.convertDpToPixel(15, act), (int)Utils.convertDpToPixel(10, act));
        			}
        			
        			
        			
        			item_row.setOrientation(LinearLayout.VERTICAL);
        			item_row.setBackgroundColor(Color.WHITE);
        			item_row.setPadding((int) Utils.convertDpToPixel(10,act), 
        					(int) Utils.convertDpToPixel(10,act), 
        					(int) Utils.convertDpToPixel(10,act), 
        					(int) Utils.convertDpToPixel(10,act));
        			
        			// Final so the click listener below can capture this card's post.
        			final Post post = posts.get(position);
        			
        			TextView title = new TextView(act);
        			TextView published = new TextView(act);
        			TextView abstract_content = new TextView(act);
        			TextView source_link = new TextView(act);
        			ImageView thumbnail = new ImageView(act);
        			View line = new View(act);
        			
        			title.setText(post.getHeader());
        			
        			// Only the text before the first 'T' is kept, which drops the time part of a
        			// timestamp; CalendarUtils then formats that date part.
        			StringTokenizer tokens = new StringTokenizer(post.getPublished(), "T");
        			String pub = tokens.nextToken();  
        			pub = CalendarUtils.getFormattedDate(pub, act);
        			String linksubtitle =  "";
        			// The prefix is added only for a non-null, non-empty source; for example,
        			// source "Wire" gives "Wire - " before the date.
        			if(post.getSource()!=null && !post.getSource().equals("")){
        				linksubtitle = post.getSource()+ " - ";
        			}
        				
        			pub = linksubtitle + pub;
        			abstract_content.setText(post.getSummary());
        			abstract_content.setMaxLines(10);
        			
        			final LinearLayout.LayoutParams abstract_content_style = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        			abstract_content_style.setMargins(0,0,0, (int) Utils.convertDpToPixel(10, act));
        			
        			
        			published.setText(pub, TextView.BufferType.SPANNABLE);
        			// The cast holds because the text was set with BufferType.SPANNABLE.
        			Spannable WordtoSpan = (Spannable)published.getText();
        			// The grey span starts at the prefix length, so only the date is grey; "Wire -
        			// " is 7 characters, so the span covers index 7 to the end, and with no source
        			// the whole line is grey.
        			WordtoSpan.setSpan(new ForegroundColorSpan(0xFF999999), linksubtitle.length(), pub.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        			

        			// Called even for an empty photo string; the view is hidden just below in that
        			// case.
        			imageLoader.DisplayImage(post.getPhoto(), act, thumbnail);
            		
            		final LinearLayout.LayoutParams thumbnail_style = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int) Utils.convertDpToPixel(120, act));
            		thumbnail_style.setMargins(0,0,0, (int) Utils.convertDpToPixel(10, act));
            		
            		thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            		
            		// GONE rather than INVISIBLE, so a card without a photo takes no thumbnail
            		// space.
            		if(post.getPhoto().equals("")){
                		thumbnail.setVisibility(View.GONE);
                	}
            		
            		LinearLayout.LayoutParams line_style =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
            		line_style.setMargins(0,30,0,30);
            		line.setBackgroundColor(Color.parseColor("#85969f"));
            		
            		title.setTypeface(null, Typeface.BOLD);
        			title.setTextSize((float) 17);
            		
            		title.setTextColor(AppInfo.background_textcolor);
            		published.setTextColor(AppInfo.background_textcolor);
            		source_link.setTextColor(AppInfo.background_textcolor);
            		abstract_content.setTextColor(AppInfo.background_textcolor);
            		
            		//adding views
        			item_row.addView(title);
        			// The published line carries the 10 dp bottom margin; the thumbnail has its
        			// own 120 dp height and margin, and the summary uses default params.
        			item_row.addView(published,abstract_content_style);
        			item_row.addView(thumbnail,thumbnail_style);
        			item_row.addView(abstract_content);
        		
        			item_row.setOnClickListener(new View.OnClickListener() {
            	        @Override
            	        public void onClick(View v) {
            	        	// Extended takes priority and original only becomes a flag for it;
            	        	// with extended zero and original nonzero the URL opens in the
            	        	// browser, and with both zero the tap does nothing.
            	        	if(extended != 0){
            	    			boolean original_bool = false;
            	    			if(original!=0)
            	    				original_bool=true;
            	        		contentListener.openExtended(post, original_bool, 1, 2);
            	        	}else{
            	        		if(original!=0){
            	        			// open url in browser
            	        			openUrl(post.getUrl());
            	        		}
            	        	}
            	        }
            		});
        			
        			// Replaces the white set earlier, so the card colour comes from AppInfo.
        			item_row.setBackgroundColor(AppInfo.background_bgcolor);
        			
        			//add item to list
        			newsLayoutContent.addView(item_row, pr);        			
        			
        		}
    		
    		
    		// hides the spinner
    		act.findViewById(R.id.spinningTextMobile).setVisibility(View.GONE);
    		
    		// if animations are enabled do a slide in animation
			if(act.doAnimations){
				
				// Slides from one screen width right to its place; setFillAfter keeps the end
				// position once it finishes.
				TranslateAnimation animation = new TranslateAnimation(width, 0, 0, 0);
		 		animation.setDuration(AppInfo.animation_duration);
		        animation.setFillAfter(true);
		        newsLayoutContent.startAnimation(animation);
		        
		        animation.setAnimationListener(new Animation.AnimationListener() {			
					public void onAnimationStart(Animation animation) {}		
					public void onAnimationRepeat(Animation animation) {}
					public void onAnimationEnd(Animation animation) {
						// The listener is told only after the slide ends; when animations are off
						// this call is never made here.
						contentListener.onHiddenFragments("Channel",true);	
					}
		        });
			}
	        
    	}
    	
    }
}
