/*
 * Tablet version of the home screen. It stacks two fragments in the same dropdownLayout container:
 * the home grid, tagged "grid", and a UserFragment, tagged "user". Both get this activity as their
 * content listener. After recreation both are looked up by tag and attached again, so they stay
 * paired. The screen gets a white main background, sends one analytics event when a tracker
 * exists, and closes on back only while blockBack is false.
 */
package com.nordavex.Menus;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nordavex.Container.UserFragment;
import com.nordavex.GMSApplication;
import com.nordavex.R;

/**
 * Actividad que muestra el menú
 */
public class HomeGridTabletActivity extends MenuTabletActivity {

    HomeFragment gridFragment;

    /**
     * Creación del menú principal (activity)
     *
     * @param savedInstanceState estado anterior guardado
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        adModule="HOME";
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, unlike adModule, which has to be ready before it.
        origin = "home";
        fm = getSupportFragmentManager();

        //Fondo blanco
        ((RelativeLayout) findViewById(R.id.mainLayout)).setBackgroundColor(Color.WHITE);

        FragmentTransaction ft = fm.beginTransaction();

        // userFragment is an inherited field. Both fragments are created and tagged together, so
        // the lookups by tag below find both of them.
        if (savedInstanceState == null) {

            gridFragment = new HomeFragment();
            userFragment = new UserFragment();
            gridFragment.setContentListener(this);
            userFragment.setContentListener(this);
            ft.add(R.id.dropdownLayout, gridFragment, "grid");
            // Added after the grid into the same container, so it sits above the grid in drawing
            // order.
            ft.add(R.id.dropdownLayout, userFragment, "user");


        } else {
            gridFragment = (HomeFragment)getSupportFragmentManager().findFragmentByTag("grid");
            userFragment = (UserFragment)getSupportFragmentManager().findFragmentByTag("user");
            gridFragment.setContentListener(this);
            userFragment.setContentListener(this);
            ft.attach(gridFragment);
            ft.attach(userFragment);

        }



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
}
