/*
 * Grid fragment for the secondary-module menu: before handing over to GridFragment it sets the
 * grid height, entrance-animation offsets chosen by screen size, the module and the layout and
 * grid ids, then paints the grid background with the configured colour.
 */
package com.nordavex.Menus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordavex.GlobalActivity;
import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.State;
import com.nordavex.utils.Utils;

/**
 * Encargada de mostrar el menu de módulos secundarios
 */
public class SecondaryMenuFragment extends GridFragment {
    String title;

    public SecondaryMenuFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.grid_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        // Grid height is gridS less 50dp in pixels; for example gridS 1000 px at density 2 gives
        // 1000 - 100 = 900.
        GridHeight = (int)(GlobalActivity.gridS - Utils.convertDpToPixel(50,getActivity()));
        // Screens whose smallest width is at least 600dp use gridS as the vertical start offset;
        // smaller screens use the screen width as the horizontal start offset.
        if(GridFragment.config.smallestScreenWidthDp>=600){
            //Tablet
            fromX = 0;
            fromY = GlobalActivity.gridS;
            toX = 0;
            toY = 0;
        }else{
            //Mobile
            fromX = 0;
            fromY = 0;
            fromX = GlobalActivity.width;
            toX = 0;
            toY = 0;
        }
        // Assigned before the super call so they are already in place when GridFragment's
        // onActivityCreated runs.
        module = State.SECONDARY_MENU;
        layoutId = R.id.homeRoot;
        gridId = R.id.menu_home;
        super.onActivityCreated(savedInstanceState);
        //Se establece un fondo al grid fragment
        View parent = act.findViewById(R.id.menu_home);
        parent.setBackgroundColor(AppInfo.background_bgcolor);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
