/*
 * Configures the secondary grid for the library module: type, module, database name, root parent
 * id and view ids, entry offsets chosen by screen size, then the base class runs and the menu
 * background is tinted.
 */
package com.nordavex.Library;

import android.os.Bundle;

import com.nordavex.GlobalActivity;
import com.nordavex.Menus.GridFragment;
import com.nordavex.Menus.SecondaryGridFragment;
import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.State;

public class BibliotecaGridFragment extends SecondaryGridFragment {

    public void onActivityCreated(Bundle savedInstanceState) {
        type = "biblioteca";
        module = State.BIBLIOTECA;
        DBname = "DBcategories";
        parent_id = 0;
        layoutId = R.id.secondary_layout;
        menuId = R.id.secondary_menu;
        imageId = R.id.secondary_image;

        // With a smallest width of at least 600dp the start offset is GlobalActivity.gridS on Y;
        // narrower screens start at GlobalActivity.width on X; both end at 0.
        if (GridFragment.config.smallestScreenWidthDp >= 600) {
            toX = 0;
            fromX = 0;
            fromY = GlobalActivity.gridS;
            toY = 0;
        } else {
            toX = 0;
            fromX = GlobalActivity.width;
            fromY = 0;
            toY = 0;
        }
        // All fields above are assigned before this call, so they are already in place while the
        // superclass code runs.
        super.onActivityCreated(savedInstanceState);
        act.findViewById(R.id.secondary_menu).setBackgroundColor(AppInfo.background_bgcolor);
    }
}
