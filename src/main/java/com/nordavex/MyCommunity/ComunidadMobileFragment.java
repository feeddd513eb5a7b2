/*
 * Shows the networks listed under "community" in the app's JSON configuration asset as a
 * cover-flow carousel of image buttons, then slides its panel into view. onActivityCreated fills
 * links and the has* flags from the asset. With at most one entry it skips the carousel and asks
 * contentListener to open that network or an empty fragment. buildLayout animates using the
 * fromX/fromY/toX/toY and layoutId values assigned just before it is called.
 */
package com.nordavex.MyCommunity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nordavex.Menus.ParentFragment;
import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.State;
import com.nordavex.utils.LabeledImageButton;
import com.nordavex.utils.Utils;

import java.util.ArrayList;

import me.crosswall.lib.coverflow.CoverFlow;
import me.crosswall.lib.coverflow.core.PagerContainer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComunidadMobileFragment extends ParentFragment {
	int layout;
	boolean visible;
	public boolean hasTwitter;
	public boolean hasLinkedin;
	public boolean hasWeb = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.comunidad_fragment, container, false);
		return mainView;
	}

	/**
	 * One configuration object per carousel page, in asset order; the adapter's getCount reads its
	 * size, so the pager shows nothing until notifyDataSetChanged runs after it is filled.
	 */
	ArrayList<JSONObject> links;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		links = new ArrayList<JSONObject>();
		ViewPager pager = ((PagerContainer) act.findViewById(R.id.carousel)).getViewPager();
		pager.setAdapter(new MyPagerAdapter());
		// Lets side pages draw outside the pager's bounds, so the scaled and rotated neighbouring
		// covers stay visible.
		pager.setClipChildren(false);
		pager.setOffscreenPageLimit(15);
		new CoverFlow.Builder().with(pager).scale(0.3f).pagerMargin(0f).spaceSize(0f).rotationY(25f).build();
		// Starts empty so that if the configuration fails to parse, the length check below sees 0
		// entries.
		JSONArray community = new JSONArray();
		String resource = Utils.loadJSONFromAsset(getActivity(), AppInfo.configuration);
		try {
			JSONObject configuration = new JSONObject(resource);
			community = configuration.getJSONArray("community");
			// Only twitter, linkedin and web set a flag, but every entry, whatever its network, is
			// added to links.
			for (int j = 0; j < community.length(); j++) {

				if (community.getJSONObject(j).getString("network").equals("twitter")) {
					hasTwitter = true;

				} else if (community.getJSONObject(j).getString("network").equals("linkedin")) {
					hasLinkedin = true;

				} else if (community.getJSONObject(j).getString("network").equals("web")) {
					hasWeb = true;
				}
				links.add(community.getJSONObject(j));
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		pager.getAdapter().notifyDataSetChanged();
		// A lone twitter or linkedin entry opens that network directly. A single web entry matches
		// no branch and stays in the carousel. No entries, or a single entry of any other network,
		// leaves all flags false and gets the empty fragment.
		if (community.length() <= 1) {
			if (hasTwitter && !hasLinkedin && !hasWeb) {
				act.state = "OK";
				contentListener.goTwitter();
				contentListener.removeSingleElementGrid();
			} else if (!hasTwitter && hasLinkedin && !hasWeb) {
				act.state = "OK";
				contentListener.goLinkedin();
				contentListener.removeSingleElementGrid();
			} else if (!hasTwitter && !hasLinkedin && !hasWeb) {
				act.state = "OK";
				contentListener.emptyFragment();
			}
		}
		// Must be set before buildLayout: the panel starts gridS pixels below its place and moves
		// up to offset 0.
		module = State.COMMUNITY;
		fromX = 0;
		fromY = gridS;
		toX = 0;
		toY = 0;
		layoutId = R.id.comunidadLayout;
		buildLayout();
		visible = false;
	}

	public void buildLayout() {
		RelativeLayout layout = (RelativeLayout) getActivity().findViewById(layoutId);

		// Swallow clicks so they do not reach the views underneath.
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		layout.getLayoutParams().width = width;
		layout.getLayoutParams().height = (int) (gridS - (Utils.convertDpToPixel(50, getActivity())));
		layout.setBackgroundResource(getResources().getIdentifier("comm_bg_light", "drawable", act.getPackageName()));
		AnimationSet anim = new AnimationSet(true);
		TranslateAnimation mAnimation = new TranslateAnimation(fromX, toX, fromY, toY);
		mAnimation.setDuration(AppInfo.animation_duration);
		mAnimation.setFillAfter(true);
		anim.addAnimation(mAnimation);
		layout.startAnimation(anim);
		// Attached after startAnimation but still sees the end, since the animation runs on later
		// frames; the end is reported as the Community panel through onHiddenFragments.
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {

				contentListener.onHiddenFragments("Community", true);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

			}
		});
	}

	public void setLayout(int layout) {
		this.layout = layout;
	}

	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			JSONObject link = links.get(position);
			ImageView iv = new LabeledImageButton(act);
			iv.setContentDescription(link.optString("network"));
			// The configured image name has ".png" removed and is looked up as a drawable of the
			// app package; getIdentifier returns 0 when nothing matches.
			iv.setImageResource((getResources().getIdentifier(link.optString("image", "").replace(".png", ""), "drawable", act.getPackageName())));
			// Web entries carry their key as tag, which the click handler passes to goSocialWeb;
			// other entries carry their network name.
			if (link.optString("network").equals("web")) {
				iv.setTag(link.optString("key"));
			} else {
				iv.setTag(link.optString("network"));
			}
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String tag = (String) v.getTag();
					// Any other tag, including the network name of an unrecognised entry, goes to
					// goSocialWeb.
					if (tag.equals("twitter")) {
						contentListener.goTwitter();
					} else if (tag.equals("linkedin")) {
						contentListener.goLinkedin();
					} else {
						contentListener.goSocialWeb(tag);
					}
				}
			});
			container.addView(iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return links.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
