/*
 * Loads publications for one parent id and category from the local "DBpublications" SQLite
 * database and shows them in a grid that slides into view. onActivityCreated sizes the grid, tiles
 * a background, picks the animation offsets and starts GetGridData. The task fills the
 * publications list in the background; onPostExecute then binds it through mAdapter, sends item
 * clicks to the content listener and runs the slide. setParentId has to be called before the task
 * runs, because the query reads parent_id and category. When no row matches, the layout is hidden
 * and the listener's emptyFragmentPublications is called.
 */
package com.nordavex.Library;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.nordavex.Menus.GridFragment;
import com.nordavex.Menus.ParentFragment;
import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Database;
import com.nordavex.data.Publication;
import com.nordavex.data.State;
import com.nordavex.images.ImageLoader;
import com.nordavex.utils.ExpandableHeightGridView;
import com.nordavex.utils.Utils;

import java.util.ArrayList;

public class PublicationsGridFragment extends ParentFragment{
	
	protected int parent_id;
	protected int category;
	
	protected PublicationAdapter mAdapter;
	
	protected int total;
	protected String state;
	protected ArrayList<Publication> publications; 
	protected String DBname;
	
	protected int gridHeight;
	protected int gridWidth;
	

	
	String bannerUrl;
	
	ImageLoader imageLoader;
	
	
	// --------------------------------------------------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View mainView = inflater.inflate( R.layout.publications_fragment, container, false);
				
		return mainView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// IDs
		module = State.PUBLICATION_GRID;
		layoutId = R.id.menu_publications_layout;

		// On screens whose smallest width is at least 600dp, the grid is 10dp narrower than the
		// width; otherwise it spans the full width.
		if(GridFragment.config.smallestScreenWidthDp >= 600)
			gridWidth = (int) (width - Utils.convertDpToPixel(10,act));
		else
			gridWidth = width;
		
		
		//Load background
		Bitmap image = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("comm_bg_publications", "drawable", act.getPackageName()));
        
        // REPEAT on both axes tiles the bitmap across the layout instead of stretching it.
        BitmapDrawable bd=new BitmapDrawable(image);
		bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		((LinearLayout) act.findViewById(layoutId)).setBackgroundDrawable(bd);
		
		DBname = "DBpublications";
		
		// The grid height is the inherited gridS value minus 50dp converted to pixels.
		gridHeight = (int) (gridS - Utils.convertDpToPixel(50,act));
		
		//Animation data
		
		if(GridFragment.config.smallestScreenWidthDp >= 600)
		{
			// Large screens slide the layout up from gridHeight below its place; smaller screens
			// slide it in from the right by gridWidth.
			fromX = 0;
			toX = 0;
			fromY = gridHeight;
			toY = 0;
		}
		else
		{
			fromX = gridWidth;
			toX = 0;
			fromY = 0;
			toY = 0;
		}
			
		// Execute AsyncTask
		publications = new ArrayList<Publication>(); 

		// The adapter is created over the still-empty list. onPostExecute attaches it to the grid
		// and calls notifyDataSetChanged after the rows are loaded.
		mAdapter = new PublicationAdapter(act, publications);
		

		new GetGridData().execute();
		
	}
//	----------------------------------------------------------------------
	
	// AsyncTask to load the publications from the local database.
	protected class GetGridData extends AsyncTask<String, Integer, Boolean > {
		
		@Override
		protected Boolean doInBackground(String...arg0) {
	
			
			// result stays true unless the cursor has no rows.
			boolean result = true;
			
			Database db_menu = new Database(act,DBname, null, AppInfo.database_version);
		    SQLiteDatabase db;
		         
		    db = db_menu.getReadableDatabase();
		    
		    // total is reset to 0 before it is set to the row count.
		    total = 0;
		        	
		 	        	
		    if(db!= null){
		    	
		    	Cursor c = SQLconsult(db);
		    	total = c.getCount();

		    	try{
			        if (c.moveToFirst()) {
		     
			            do {
		    				
			                Publication pub = new Publication();
			                pub.loadPublication(c);
			                // On large screens each cell is a third of the grid's width and
			                // height, less 2dp. A 900-pixel-wide grid gives cells 300 pixels minus
			                // 2dp wide. Smaller screens use full-width cells 170dp tall.
			                if(GridFragment.config.smallestScreenWidthDp >= 600)
							{
			                	pub.setCellWidth((int) ((gridWidth/3) - Utils.convertDpToPixel(2,act)));
			                	pub.setCellHeight((int) ((gridHeight/3) - Utils.convertDpToPixel(2,act)));
			                }
							else
							{
								pub.setCellWidth(gridWidth);
								pub.setCellHeight((int)Utils.convertDpToPixel(170,act));
							}
			                // The list is filled on the background thread before onPostExecute
			                // binds it.
			                publications.add(pub);
			                
			            } while (c.moveToNext());
		
			        }else{
			        	// There isnt registers
			        	result = false;
			        }
		    	}finally{
		        	
		        	// The finally block closes the cursor even if loading a row throws.
		        	c.close();
		        	
		        } 
		      }
		    
		        // Both the SQLiteDatabase and the helper are closed once reading ends.
		        db.close();   
		        db_menu.close();
		        
				return result;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			
			// false here means the query returned no rows.
			if(result){

				ExpandableHeightGridView gview = (ExpandableHeightGridView) act.findViewById(R.id.menu_publications);				
				
				gview.setVisibility(View.VISIBLE);
				
				gview.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				
				gview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int pos, long id)  {
						
						// pos indexes the same publications list the adapter was built on, so a
						// tapped cell maps to its Publication.
						contentListener.goPublicationDetail(publications.get(pos));
						
					}
				});
				
				// The sizes computed in onActivityCreated override those from the layout file.
				gview.getLayoutParams().width = gridWidth;
				gview.getLayoutParams().height = gridHeight;
				
				if(act.doAnimations){	
					TranslateAnimation translateAnim = new TranslateAnimation(fromX, toX, fromY, toY);
					translateAnim.setDuration(AppInfo.animation_duration);
					// setFillAfter keeps the layout at the animation's end position after it
					// finishes.
					translateAnim.setFillAfter(true);
				
					// Attach the animation to the layout
					((LinearLayout) act.findViewById(layoutId)).startAnimation(translateAnim);
					
			        translateAnim.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation arg0) {
						}

						@Override
						public void onAnimationRepeat(Animation arg0) {
							
						}

						@Override
						public void onAnimationEnd(Animation arg0) {
							// The listener is told when the slide ends, passing module and true.
							contentListener.onHiddenFragments(module,true);
						}
			        });
				}
		    }else{

				// The layout is hidden only if it can still be found in the activity.
				if(act.findViewById(R.id.menu_publications_layout)!=null)
					act.findViewById(R.id.menu_publications_layout).setVisibility(View.GONE);
				
				
				contentListener.emptyFragmentPublications();
			}
		}
		
	}
		
	protected Cursor SQLconsult(SQLiteDatabase db){
		
		// The ? placeholders are bound to category and parent_id as decimal strings, and rows come
		// back in ascending pubdate order.
		return db.rawQuery("SELECT * FROM publications WHERE category = ? AND parent_id = ? ORDER BY pubdate", new String[] {Integer.toString(category), Integer.toString(parent_id)});
		
	}
	
	/**
	 * Both activities call this before adding the fragment, and again when re-finding it after
	 * recreation.
	 */
	public void setParentId(int parent_id, int category)
	{
		this.parent_id = parent_id;
		this.category = category;
	}
	
	public int getParent_id()
	{
		return parent_id;
	}
	
	public int getCategory()
	{
		return category;
	}
	
	
}
