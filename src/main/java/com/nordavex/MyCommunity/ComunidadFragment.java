/*
 * Builds the community screen: it reads the community array from the configuration JSON asset and
 * turns each entry into a ViewPager page, using the twitter and linkedin fragments given to
 * setFragments and a new ComunidadImageFragment for each web entry. The pager adapter is created
 * at once but installed on the pager in a later main-thread step through SetAdapterTask. The
 * container is sized, given a background and slid in with a translate animation whose end calls
 * onHiddenFragments("Community", true) on the listener.
 */
package com.nordavex.MyCommunity;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.nordavex.Menus.ParentFragment;
import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.State;
import com.nordavex.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComunidadFragment extends ParentFragment {
    public static final float BIG_SCALE = 1.0f;
    public static final float SMALL_SCALE = 1.0f;
    /**
     * Both scales are 1.0, so DIFF_SCALE is 0.
     */
    public static final float DIFF_SCALE = BIG_SCALE - SMALL_SCALE;
    /**
     * Static, so shared by all instances; set to the number of community entries, counting entries
     * whose network matches none of the three cases below.
     */
    public static int PAGES;
    public static final int LOOPS = 1;
    public static final int FIRST_PAGE = 0;
    /**
     * Static and shared across instances, so it holds whichever pager was looked up last.
     */
    public static ViewPager pager;
    MyPagerAdapter adapter;
    Fragment twitterFragment, linkedinFragment;
    ArrayList<Fragment> mListItems;
    boolean visible;
    public boolean hasTwitter;
    public boolean hasLinkedin;
    public boolean hasWeb;
    /**
     * Counts web entries so each image fragment gets its own index: 0 for the first web entry, 1
     * for the second, and so on.
     */
    int counter = 0;
    public ComunidadFragment() {
        hasWeb = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.comunidad_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        pager = (ViewPager) act.findViewById(R.id.myviewpager);
        mListItems = new ArrayList<Fragment>();
        //Lee el json y selecciona los websites
        String jsonStr= Utils.loadJSONFromAsset(getActivity(), AppInfo.configuration);
        try {
            JSONObject myJson= new JSONObject(jsonStr);
            JSONArray optionsArray = myJson.getJSONArray("community");
            ComunidadFragment.PAGES = optionsArray.length();
            for (int i=0; i<optionsArray.length(); i++) {
                // setFragments must be called before this runs; otherwise the twitter and linkedin
                // pages are null entries in the list.
                if (optionsArray.getJSONObject(i).getString("network").equals("twitter")) {
                    mListItems.add(twitterFragment);
                    hasTwitter = true;
                }else if (optionsArray.getJSONObject(i).getString("network").equals("linkedin")) {
                    mListItems.add(linkedinFragment);
                    hasLinkedin = true;
                } else if (optionsArray.getJSONObject(i).getString("network").equals("web")) {
                    ComunidadImageFragment imageF = new ComunidadImageFragment();
                    imageF.setContentListener(contentListener);
                    // Each web entry needs image and key fields; a missing one throws
                    // JSONException, which ends the loop and leaves the adapter below built from
                    // the pages added so far.
                    imageF.setImageFile(optionsArray.getJSONObject(i).getString("image"), counter, optionsArray.getJSONObject(i).getString("key"));
                    mListItems.add(imageF);
                    counter++;
                    hasWeb = true;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        adapter = new MyPagerAdapter(this, getChildFragmentManager(), mListItems);

        // Because doInBackground does nothing, the effect is that onPostExecute installs the
        // adapter on the main thread after onActivityCreated has finished.
        new SetAdapterTask().execute();

        //Parametros para la animacion
        module = State.COMMUNITY;
        fromX = 0;
        // The panel starts gridS pixels below its final place and slides up to 0.
        fromY = gridS;
        toX = 0;
        toY = 0;
        layoutId = R.id.comunidadLayout;

        // Called after layoutId and the offsets are assigned, since buildLayout reads them.
        buildLayout();
        visible = false;
    }
    /**
     * Con los datos preparados se procede a mostrar el contenido del layout
     */
    public void buildLayout(){
        RelativeLayout comunidadlayout = (RelativeLayout) getActivity().findViewById(layoutId);
        // The empty click listener makes the layout consume taps, so they do not reach views
        // beneath it.
        comunidadlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        comunidadlayout.getLayoutParams().width = width;
        // Height is gridS minus 50dp converted to pixels, the same sizing the image pages use.
        comunidadlayout.getLayoutParams().height = (int)(gridS - Utils.convertDpToPixel(50,getActivity()));
        Resources resources = act.getResources();
        // The background drawable is looked up by name at runtime rather than by a compiled id.
        int resourceId = resources.getIdentifier("comm_bg_light", "drawable",
                act.getPackageName());
        comunidadlayout.setBackgroundResource(resourceId);

        AnimationSet animationSet = new AnimationSet(true);

        TranslateAnimation animation = new TranslateAnimation(fromX,toX,fromY,toY);
        animation.setDuration(AppInfo.animation_duration);
        animation.setFillAfter(true);
        animationSet.addAnimation(animation);

        comunidadlayout.startAnimation(animationSet);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            // Called when the animation starts.
            public void onAnimationStart(Animation animation) {
            }
            // Called when the animation finishes.
            public void onAnimationEnd(Animation animation) {
                contentListener.onHiddenFragments("Community", true);
            }
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public void setFragments(Fragment twitterFragment, Fragment linkedinFragment) {
        this.twitterFragment = twitterFragment;
        this.linkedinFragment = linkedinFragment;
    }

    public Fragment getLinkedinFragment(){
        return linkedinFragment;
    }


    private class SetAdapterTask extends AsyncTask<Void, Void, Void>{

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The static pager may be null at this point, so it is looked up again from the
            // activity.
            if(pager==null)
                pager = (ViewPager) act.findViewById(R.id.myviewpager);
            if (adapter != null) {
                pager.setAdapter(adapter);
                pager.setOnPageChangeListener(adapter);
            }
            pager.setCurrentItem(FIRST_PAGE);
            // A negative margin of a third of the width makes neighbouring pages overlap; width
            // 900 px gives -300.
            pager.setPageMargin(-width / 3);
            adapter.notifyDataSetChanged();

        }

    }

}
