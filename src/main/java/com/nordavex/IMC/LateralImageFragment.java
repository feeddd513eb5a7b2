/*
 * A narrow side panel that fills the right quarter of the screen and shows a drawable named by
 * configuration. setType must run before the fragment is used: the "notifications" and "imc" types
 * use a fixed image name, and other types read "sidebar_image" from their entry in the
 * configuration JSON. mustShow reports whether a name was found, so hosts can choose between this
 * panel and another fragment. On creation the panel slides in from a quarter of the width, and its
 * image is resolved by resource name.
 */
package com.nordavex.IMC;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nordavex.Menus.ParentFragment;
import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.State;

import org.json.JSONObject;

/**
 * Fragment que muestra una imagen lateral.
 */
public class LateralImageFragment extends ParentFragment{
	int imageResource;
	String type, bgimage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup root,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.lateral_image_fragment, root, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.module = State.LATERAL_IMAGE;
		this.layoutId = R.id.layoutLateral;
		// Slides in from one quarter of the width to its resting position.
		this.fromX = width / 4;
		this.toX = 0;
		this.toY = 0;
		this.fromY = 0;

		buildLayout();
		// The layout params are assumed to be RelativeLayout ones; a left margin of width minus a
		// quarter puts the panel against the right edge, so a width of 1200 gives a 300-wide panel
		// with a margin of 900.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)act.findViewById(layoutId).getLayoutParams();
		params.setMargins(width - width / 4, 0, 0, 0);
		
		this.parseConfig();
	}
	
	/**
	 * Turns the configured image name into a drawable id and sets it on the lateral image view.
	 */
	private void parseConfig(){
		if(type != null && !this.bgimage.equals("")){
			// Strips the .jpg and .png extensions because resource names carry none; for example,
			// "side.png" becomes "side".
			this.bgimage = this.bgimage.replace(".jpg","");
			this.bgimage = this.bgimage.replace(".png","");
			int imageId = 0;
			if(!this.bgimage.equals(""))
				imageId =  act.getResources().getIdentifier(
								this.bgimage, "drawable", act.getPackageName());
			// getIdentifier returns 0 when no drawable has that name, and then the image view is
			// left unchanged.
			if(imageId != 0){
				ImageView lateralView = ((ImageView)act.findViewById(R.id.lateralImage));
				lateralView.setImageDrawable(act.getResources().getDrawable(imageId));
			}
		}
	}

	/**
	 * Construye el layout del fragment con o sin animación lateral.
	 */
	private void buildLayout(){
		final View v = act.findViewById(layoutId);
		v.getLayoutParams().width = width / 4;

		if(act.doAnimations){
			final TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
			animation.setDuration(AppInfo.animation_duration);
			animation.setFillAfter(true );
			v.startAnimation(animation);
			animation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(Animation animation) {}
				
				public void onAnimationRepeat(Animation animation) {}
				
				public void onAnimationStart(Animation animation) {}
			});
		}
	}
	
	public void setImageResource(int imageResource){
		this.imageResource = imageResource;
	}
	
	public void setType(String type, String configJSON){
		this.type = type;
		// type must not be null here, since equals is called on it.
		if(type.equals("notifications") || type.equals("imc")){
			this.bgimage = "sidebar_notificaciones";
		}else{
			try {
				JSONObject config = new JSONObject(configJSON);
				JSONObject item = config.getJSONObject(type);
				this.bgimage = item.optString("sidebar_image","");
			} catch (Exception e) {
				e.printStackTrace();
				this.bgimage = "";
			}
		}
	}
	
	public String getType(){
		return this.type;
	}
	
	/**
	 * True only when setType stored a non-empty name; setType must run first, since bgimage starts
	 * out null.
	 */
	public boolean mustShow(){
		return !this.bgimage.equals("");
	}
}
