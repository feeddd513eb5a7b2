/*
 * Configures SecondaryGridFragment for the links categories. Type and module, the DBcategories
 * database, layout ids, parent_id 0 and the slide offsets are assigned before
 * super.onActivityCreated runs, so they are in place when it does. Afterwards the secondary menu
 * gets the app background color.
 */
package com.nordavex.Webviewer;

import android.os.Bundle;

import com.nordavex.GlobalActivity;
import com.nordavex.Menus.GridFragment;
import com.nordavex.Menus.SecondaryGridFragment;
import com.nordavex.R;
import com.nordavex.data.AppInfo;

import java.util.EventListener;

public class LinksGridFragment extends SecondaryGridFragment{
	
	EventListener listener;
    String navcontrols;

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		type = "links";
		module = "links";
		DBname = "DBcategories";
		layoutId = R.id.secondary_layout;
		menuId = R.id.secondary_menu;
		imageId = R.id.secondary_image;
		parent_id = 0;
		
		// Choose animation depending of grid size
		int screenSize = GridFragment.config.smallestScreenWidthDp;
		// Tablets slide up from gridS below; phones slide in from width to the right.
		if(screenSize>=600){
			fromX = 0;
			toX = 0;
			fromY = GlobalActivity.gridS;
			toY = 0;
		} else {
			fromX = GlobalActivity.width;
			toX = 0;
			fromY = 0;
			toY = 0;
		}
			
		super.onActivityCreated(savedInstanceState);	
		
		act.findViewById(R.id.secondary_menu).setBackgroundColor(AppInfo.background_bgcolor);
	}
	
	public void setEventListener(EventListener eventListener){
		listener = eventListener;
	}
}
