/*
 * Hosts a photo slider screen and a comments screen in the same container and switches between
 * them. On first creation it builds both fragments and passes the gallery fragment the category,
 * album and photo JSON from the launching intent. It adds both fragments and detaches the comments
 * one at once, so only the gallery shows. On recreation it finds both fragments by tag and
 * restores the photo JSON from the saved bundle. galleryState records which screen is showing:
 * GalleryFragment sets it to "comments" once comments arrive, and back press reads it to choose
 * between closing the comments and hiding the gallery.
 */
package com.nordavex.Gallery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.HitBuilders;
import com.nordavex.GMSApplication;
import com.nordavex.MainMobileActivity;
import com.nordavex.R;
import com.nordavex.data.State;
import com.nordavex.utils.IMMResult;

public class GalleryActivity extends MainMobileActivity {

    /**
     * Holds either "gallery" or "comments". GalleryFragment sets it to "comments" after a comment
     * download, and onBackPressed resets it to "gallery" when it closes the comments.
     */
    public String galleryState;
    GalleryFragment galleryFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_without_scroll);
        fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // This value is not written to the saved bundle, so a recreated activity always starts
        // with back treating the screen as the gallery.
        galleryState = "gallery";

        if (savedInstanceState == null) {
            galleryFragment = new GalleryFragment();
            commentsFragment = new CommentsFragment();

            Intent intent = getIntent();
            title = intent.getStringExtra("title");
            String result = intent.getStringExtra("result");
            // A missing "category" extra defaults to 0 and ends up in the comments request path.
            int category = intent.getIntExtra("category", 0);
            String album = intent.getStringExtra("album");

            galleryFragment.setData(category, album);
            galleryFragment.setContentListener(this);
            commentsFragment.setContentListener(this);
            // The photo JSON must be set before the fragment's onActivityCreated runs, because
            // buildLayout parses it there to build the slides.
            galleryFragment.setResult(result);

            ft.add(R.id.dropdownLayout, galleryFragment, "gallery");
            ft.add(R.id.dropdownLayout, commentsFragment, "comments");
            // Detaching right after adding keeps the comments fragment registered under the
            // "comments" tag, so the restore branch can find it while only the gallery is on
            // screen.
            ft.detach(commentsFragment);
        } else {
            title = savedInstanceState.getString("topBar_title");
            galleryFragment = (GalleryFragment) getSupportFragmentManager().findFragmentByTag("gallery");
            commentsFragment = (CommentsFragment) getSupportFragmentManager().findFragmentByTag("comments");
            galleryFragment.setContentListener(this);
            commentsFragment.setContentListener(this);
            // If the saved key is absent, the fragment keeps its current result value.
            galleryFragment.setResult(savedInstanceState.getString(State.GALLERY + "result", galleryFragment.getResult()));

            ft.attach(galleryFragment);


        }

        TextView tv = (TextView) getWindow().findViewById(R.id.title_topbar);
        tv.setText(Html.fromHtml(title));

        // This single commit applies whichever branch's add, detach or attach steps were queued on
        // ft above.
        ft.commit();

        if (GMSApplication.tracker != null) {
            GMSApplication.tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.galeria))
                    .setAction(getString(R.string.pantallaAction))
                    .setLabel(title)
                    .build());
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored unless state is "OK" and not blocked. Setting PROGRESS first makes extra
        // presses during the transition do nothing. The comments branch sets state back to "OK"
        // itself, while the gallery branch leaves it at PROGRESS.
        if (state.equals("OK") && !blockBack) {
            state = State.PROGRESS;
            if (galleryState.equals("comments")) {
                // The keyboard is hidden from whatever view has focus before the comments fragment
                // is detached.
                View view = this.getCurrentFocus();
                if (view != null) {
                    IMMResult result = new IMMResult();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(),
                            0,result);
                    result.getResult();
                }
                commentsFragment.hide(false);
                FragmentTransaction ft = fm.beginTransaction();
                ft.detach(commentsFragment);
                ft.commit();
                galleryState = "gallery";
                state = "OK";
            } else galleryFragment.hide(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the photo JSON lets onCreate's restore branch repopulate the slider.
        outState.putString(State.GALLERY + "result", galleryFragment.getResult());
    }

}
