/*
 * Configures SecondaryGridFragment for library categories read from "DBcategories". It renumbers
 * the layout, menu and image views with ids offset by parent_id, chooses slide-in offsets by
 * screen size, then runs the parent class's setup. setData supplies parent_id and the other values
 * before this runs.
 */
package com.nordavex.Library;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordavex.GlobalActivity;
import com.nordavex.Menus.GridFragment;
import com.nordavex.Menus.SecondaryGridFragment;
import com.nordavex.R;

public class SecondaryLibraryFragment extends SecondaryGridFragment {
	
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View mainView = inflater.inflate( R.layout.secondlibrary_fragment, container, false);
				
		return mainView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		DBname = "DBcategories";
		
		//Set the required IDs
		layoutId = R.id.secondlibrary_layout + 110 + parent_id;
		// Adding parent_id gives each instance distinct view ids; parent_id 5 makes menuId
		// secondlibrary_menu + 61.
		menuId = R.id.secondlibrary_menu + 56 + parent_id;
		imageId = R.id.secondlibrary_image + 23 + parent_id;
		
		// After renumbering, these views answer only to layoutId, menuId and imageId, not their
		// layout ids.
		getActivity().findViewById(R.id.secondlibrary_layout).setId(layoutId);
		getActivity().findViewById(R.id.secondlibrary_menu).setId(menuId);
		getActivity().findViewById(R.id.secondlibrary_image).setId(imageId);
		
		toX = 0;
		if(GridFragment.config.smallestScreenWidthDp >= 600)
		{
			// On large screens the slide starts three quarters of the width to the right, so width
			// 1200 gives 900; otherwise it starts a full width away.
			fromX = GlobalActivity.width - GlobalActivity.width/4;
		}
		else
		{
			fromX = GlobalActivity.width;
		}
		
		fromY = 0;
		toY = 0;
		
  		// Called only after DBname, the ids and the offsets are assigned, so the parent class's
  		// setup runs with them in place.
  		super.onActivityCreated(savedInstanceState);
		
	}
	

	public void setData(String banner,int parent_id, int section, String type, String module, String navcontrols){
		
		this.bannerUrl = banner;
		
		this.parent_id = parent_id;
		// section is kept as its decimal string, so 3 is stored as "3".
		this.section = Integer.toString(section);
		this.type = type;
		this.module = module;
		this.navcontrols = navcontrols;
		
	}
		
}
