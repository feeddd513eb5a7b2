/*
 * Sets up the shared secondary grid for news channels, using the DBchannels database, the
 * secondary layout ids, and a slide that depends on screen size. It also supplies the query that
 * lists the channels. All fields are assigned before the parent's onActivityCreated runs, and the
 * menu background is set afterwards.
 */
package com.nordavex.News;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.nordavex.GlobalActivity;
import com.nordavex.Menus.GridFragment;
import com.nordavex.Menus.SecondaryGridFragment;
import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.State;

public class NoticiasGridFragment extends SecondaryGridFragment {
	
	public void onActivityCreated(Bundle savedInstanceState) {
    	type = "noticias";
    	module = State.NEWS;
    	DBname = "DBchannels";
    	parent_id = 0;
    	
    	layoutId = R.id.secondary_layout;
    	menuId = R.id.secondary_menu;
    	imageId = R.id.secondary_image;

    	// its a tablet
    	if(GridFragment.config.smallestScreenWidthDp >= 600){
    		
    		toX = 0;
    		fromX = 0;
    		fromY = GlobalActivity.gridS;
    		toY = 0;
    		
    	}
    	// its a mobile
    	else{
    		toX = 0;
    		fromX = GlobalActivity.width;
    		fromY = 0;
    		toY = 0;
    	}
    	
    	super.onActivityCreated(savedInstanceState);
    	
    	// default banner
    	banner = act.getResources().getIdentifier("banner_news_0", "drawable",act.getPackageName()); 
    	
    	act.findViewById(R.id.secondary_menu).setBackgroundColor(AppInfo.background_bgcolor);
	}	
	
	@Override
	protected Cursor SQLconsult(SQLiteDatabase db) {
		// No WHERE clause, so every channel is listed with its id, name, images, colour and both
		// display flags.
		Cursor c = db.rawQuery("SELECT id,name,bgimage," +
				"bgcolor,show_extended_post," +
				"show_original_url" +
				" FROM channels", new String[] {});
		return c;
	}

}
