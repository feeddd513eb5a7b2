/*
 * Variant of UserFragment that inflates a scrolling layout and, when a title bar is used,
 * stretches the view found by layoutId to the full parent height.
 */
package com.nordavex.Container;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nordavex.R;

public class UserScrollFragment extends UserFragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.user_fragment_scroll, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The lookup runs after the parent's onActivityCreated.
		View main = act.findViewById(layoutId);
		if(withTitleBar){
			main.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
		}
	}

}
