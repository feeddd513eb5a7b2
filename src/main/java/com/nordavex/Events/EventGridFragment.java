/*
 * Configures the generic secondary grid for calendar categories. It fills in the module, database
 * name, view ids, root parent id and slide offsets before handing control to
 * SecondaryGridFragment, then tints the menu background. Screens at least 600dp wide at their
 * smallest slide up from gridS; narrower screens slide in horizontally from width.
 */
package com.nordavex.Events;

import android.os.Bundle;
import android.view.View;

import com.nordavex.GlobalActivity;
import com.nordavex.Menus.GridFragment;
import com.nordavex.Menus.SecondaryGridFragment;
import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.State;

import java.util.EventListener;

public class EventGridFragment extends SecondaryGridFragment {
	
	EventListener listener;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Keeps a type set earlier through setType, such as "eventsweek"; otherwise it uses
		// "agenda".
		if(type == null) {
			type = "agenda";
		}		
    	module = State.CALENDAR;
    	DBname = "DBcategories";
    	layoutId = R.id.secondary_layout;
    	menuId = R.id.secondary_menu;
    	imageId = R.id.secondary_image;
    	parent_id = 0;
		if(GridFragment.config.smallestScreenWidthDp >= 600){
			toX = 0;
			fromX = 0;
	        fromY = ((GlobalActivity)getActivity()).gridS;
	        toY = 0;
	    } else{
	    	toX = 0;
	        fromX = ((GlobalActivity)getActivity()).width;
	        fromY = 0;
	        toY = 0;
	    }
	    // Called only after every field above is assigned.
	    super.onActivityCreated(savedInstanceState);

		View main = act.findViewById(R.id.secondary_menu);
		main.setBackgroundColor(AppInfo.background_bgcolor);
	}
	
	public void setEventListener(EventListener listener) {
    	this.listener = listener;
    }
	
}
