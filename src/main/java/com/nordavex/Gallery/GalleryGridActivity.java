/*
 * Phone screen hosting a GalleryGridFragment that lists the gallery categories of one menu
 * section. On first creation the intent extras "section" and "module" are turned into a banner
 * name and section number for the fragment. On recreation the fragment is found by its
 * "galleryGrid" tag, and the banner and section are read back from keys saved in
 * onSaveInstanceState. Back starts the fragment's hide transition, and onActivityResult shows an
 * info dialog for one specific request and result code pair.
 */
package com.nordavex.Gallery;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.HitBuilders;
import com.nordavex.GMSApplication;
import com.nordavex.MainMobileActivity;
import com.nordavex.R;
import com.nordavex.data.State;
import com.nordavex.listeners.ActivityMethods;

public class GalleryGridActivity extends MainMobileActivity implements ActivityMethods {

    /**
     * Assigned in both onCreate branches; onBackPressed and onSaveInstanceState dereference it.
     */
    GalleryGridFragment galleryGridFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        if (savedInstanceState == null) {
            Log.i("new","letsCreateGallery");
            Intent intent = getIntent();
            title = intent.getStringExtra("title");

            galleryGridFragment = new GalleryGridFragment();

            galleryGridFragment.setContentListener(this);
            // A missing "section" extra defaults to 0.
            int section = intent.getIntExtra("section", 0);
            String module = intent.getStringExtra("module");
            // For example, module "news" and section 2 give the banner name "banner_news_2".
            galleryGridFragment.setBanner("banner_" + module + "_" + section);
            galleryGridFragment.setSection(section);

            // The "galleryGrid" tag is what the restore branch uses to find this fragment again.
            ft.add(R.id.dropdownLayout, galleryGridFragment, "galleryGrid");
        } else {
            title = savedInstanceState.getString("topBar_title");
            galleryGridFragment = (GalleryGridFragment) getSupportFragmentManager().findFragmentByTag("galleryGrid");
            galleryGridFragment.setContentListener(this);

            // These keys are written in onSaveInstanceState below. If the section key is absent,
            // getInt returns 0.
            galleryGridFragment.setBanner(savedInstanceState.getString(
                    State.GALLERY_GRID + "banner"));
            galleryGridFragment.setSection(savedInstanceState.getInt(
                    State.GALLERY_GRID + "section"));

            // The restore branch only re-attaches the fragment found by tag; nothing new is added.
            ft.attach(galleryGridFragment);
        }

        TextView tv = (TextView) getWindow().findViewById(R.id.title_topbar);
        tv.setText(Html.fromHtml(title));

        ft.commit();

        if (GMSApplication.tracker != null) {
            GMSApplication.tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.menu))
                    .setAction(getString(R.string.pantallaAction))
                    .setLabel(title)
                    .build());
        }

    }

    @Override
    public void onBackPressed() {
        // Moving state to PROGRESS makes further back presses do nothing until state returns to
        // "OK".
        if (state.equals("OK") && !blockBack) {
            state = State.PROGRESS;
            galleryGridFragment.hide(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The value from getBannerDrawable is stored under the banner key and passed back into
        // setBanner on restore.
        outState.putString(State.GALLERY_GRID + "banner", galleryGridFragment.getBannerDrawable());
        outState.putInt(State.GALLERY_GRID + "section", galleryGridFragment.getSection());

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the album screen reports that the category has no albums
        if (resultCode == 9999 && requestCode == 1234) {
            Log.i("new","noHayAlbums");
            crearDialogoInfo(getResources().getString(R.string.noHayAlbums)).show();
        }
    }

}
