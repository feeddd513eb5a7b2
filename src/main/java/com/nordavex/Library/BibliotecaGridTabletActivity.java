/*
 * Tablet form of the library grid screen: besides the grid fragment it adds a UserFragment with a
 * title bar to the same dropdown layout. A first launch builds both fragments from the intent
 * extras. Recreation finds them by the "bibliotecaGrid" and "user" tags and restores section and
 * banner from the saved bundle. The title goes to the top bar as HTML, and a screen-view event is
 * sent if a tracker is present.
 */
package com.nordavex.Library;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nordavex.Container.UserFragment;
import com.nordavex.GMSApplication;
import com.nordavex.Menus.MainTabletActivity;
import com.nordavex.R;
import com.nordavex.data.State;

public class BibliotecaGridTabletActivity extends MainTabletActivity {

    BibliotecaGridFragment bibliotecaGridFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        if (savedInstanceState == null) {

            Intent i = getIntent();
            title = i.getStringExtra("title");
            // Section defaults to 0; the banner name is "banner_" + module + "_" + section, e.g.
            // "banner_x_3" for module "x" and section 3.
            int section = i.getIntExtra("section",0);
            String module = i.getStringExtra("module");

            bibliotecaGridFragment = new BibliotecaGridFragment();
            userFragment = new UserFragment();

            bibliotecaGridFragment.setContentListener(this);
            userFragment.setWithTitleBar(true);
            bibliotecaGridFragment.setSection(section);
            bibliotecaGridFragment. setBanner("banner_"+module+"_"+section);

            ft.add(R.id.dropdownLayout, bibliotecaGridFragment, "bibliotecaGrid");
            // Both fragments share one container; the grid is added first, then the user fragment.
            ft.add(R.id.dropdownLayout, userFragment, "user");
        } else {
            title = savedInstanceState.getString("topBar_title");
            bibliotecaGridFragment = (BibliotecaGridFragment) getSupportFragmentManager().findFragmentByTag("bibliotecaGrid");
            userFragment = (UserFragment) getSupportFragmentManager().findFragmentByTag("user");

            bibliotecaGridFragment.setContentListener(this);
            // setWithTitleBar(true) is applied in both branches, so the user fragment gets it
            // again after recreation.
            userFragment.setWithTitleBar(true);
            bibliotecaGridFragment.setSection(savedInstanceState.getInt(State.BIBLIOTECA+"section"));
            bibliotecaGridFragment. setBanner(savedInstanceState.getString(State.BIBLIOTECA+"banner"));

            ft.attach(bibliotecaGridFragment);
            ft.attach(userFragment);
        }
        TextView topBar = getWindow().findViewById(R.id.title_topbar);
        topBar.setText(Html.fromHtml(title));
        ft.commit();

        // Obtenemos el objeto Tracker asociado a la aplicación y lo usamos para enviar los hit
        Tracker t = GMSApplication.tracker;
        if(t != null) {
            t.send(new HitBuilders.EventBuilder()
                .setCategory(getString(R.string.menu))
                .setAction(getString(R.string.pantallaAction))
                .setLabel(title)
                .build());

        }
    }

    @Override
    public void onBackPressed() {
        // Only acts while state is "OK" and blockBack is off; state becomes PROGRESS before the
        // grid hides. Unlike the phone activity, super.onBackPressed() runs afterwards, so default
        // back handling follows.
        if (state.equals("OK") && !blockBack) {
            state = State.PROGRESS;
            bibliotecaGridFragment.hide(true);
            super.onBackPressed();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same keys the restore branch of onCreate reads.
        outState.putInt(State.BIBLIOTECA+"section",bibliotecaGridFragment.getSection());
        outState.putString(State.BIBLIOTECA+"banner",bibliotecaGridFragment.getBannerDrawable());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The opened section reported that it has no publications
        if (resultCode == 9999 && requestCode == 1234) {
            crearDialogoInfo(getResources().getString(R.string.noHayPublicaciones)).show();
        }
    }
}
