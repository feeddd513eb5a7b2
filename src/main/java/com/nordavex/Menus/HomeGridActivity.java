/*
 * Hosts the home grid menu (a HomeFragment) in the dropdownLayout container. On a fresh start it
 * adds a new fragment tagged "grid". After recreation it looks that fragment up by tag and
 * attaches it again. Either way the activity registers itself as the fragment's content listener.
 * It hides the back arrow, sends one analytics event when a tracker exists, and only closes when
 * back is pressed while blockBack is false. onResume either shows the configured main-menu banner
 * or paints the top bar with AppInfo.navbar_bgcolor, which HomeFragment.parseConfig fills from the
 * configuration asset.
 */
package com.nordavex.Menus;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.util.Strings;
import com.nordavex.GMSApplication;
import com.nordavex.R;
import com.nordavex.data.AppConfiguration;
import com.nordavex.data.AppInfo;

/**
 * Actividad que muestra el menú
 */
public class HomeGridActivity extends MenuActivity {

    HomeFragment gridFragment;

    /**
     * Creación del menú principal (activity)
     *
     * @param savedInstanceState estado anterior guardado
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already in place while the inherited
        // onCreate runs.
        adModule = "HOME";

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_without_scroll);

        state = "OK";

        fm = getSupportFragmentManager();

        doAnimations = false;

        FragmentTransaction ft = fm.beginTransaction();

        // A null bundle means a first launch, so a new fragment is added. Otherwise the fragment
        // manager already holds the "grid" fragment, and the activity only sets itself as its
        // listener again and attaches it.
        if (savedInstanceState == null) {

            gridFragment = new HomeFragment();
            gridFragment.setContentListener(this);
            ft.add(R.id.dropdownLayout, gridFragment, "grid");

        } else {
            gridFragment = (HomeFragment)getSupportFragmentManager().findFragmentByTag("grid");
            gridFragment.setContentListener(this);
            ft.attach(gridFragment);

        }

        if(AppInfo.bannerSmartphone=="")
            ((TextView) getWindow().findViewById(R.id.title_topbar)).setText(getString(getResources().getIdentifier("app_name", "string", act.getPackageName())));

        ImageView backbutton = ((ImageView) getWindow().findViewById(R.id.backarrow));
        backbutton.setVisibility(View.GONE);

        // One commit covers whichever branch ran, either the add or the attach.
        ft.commit();
        if (GMSApplication.tracker!=null) {
            Tracker t = GMSApplication.tracker;

// Build and send an Event.
            t.send(new HitBuilders.EventBuilder().setCategory(getString(R.string.menu)).setAction(getString(R.string.pantallaAction)).setLabel(getString(R.string.home)).build());
        }

    }

    @Override
    public void onBackPressed() {
        if(!blockBack) {
           finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String bannerfilename=AppConfiguration.getInstance().getString("banner_mainmenu");
        // A blank or whitespace-only banner name falls through to colouring the plain top bar
        // instead of showing an image.
        if (!Strings.isEmptyOrWhitespace(bannerfilename))
        {
            ImageView ivTop = (ImageView) getWindow().findViewById(R.id.FrameTopBarBanner);
            ivTop.setVisibility(View.VISIBLE);
            ivTop.setBackgroundColor(AppConfiguration.getInstance().getColor("navbar_bannerbgcolor"));
            // The banner is looked up by name among the drawables of this package.
            ivTop.setImageResource(getResources().getIdentifier(bannerfilename, "drawable", getPackageName()));
        }else{
            getWindow().findViewById(R.id.topbar).setBackgroundColor(AppInfo.navbar_bgcolor);
        }

    }
}
