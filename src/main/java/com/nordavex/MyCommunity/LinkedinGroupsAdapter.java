/*
 * Turns LinkedinGroup objects into rows of linkedin_group_item, each showing a rounded logo or a
 * placeholder, the group name and its description, with the position used as row id.
 */
package com.nordavex.MyCommunity;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.data.LinkedinGroup;
import com.nordavex.images.ImageLoaderRounded;

import java.util.ArrayList;

public class LinkedinGroupsAdapter extends BaseAdapter {
	protected Activity activity;
	protected ArrayList<LinkedinGroup> groups;
	public ImageLoaderRounded imageLoader;

	public LinkedinGroupsAdapter(Activity activity, ArrayList<LinkedinGroup> groups) {
		this.activity = activity;
		this.groups = groups;

		imageLoader = new ImageLoaderRounded(activity.getApplicationContext());
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final LinkedinGroup group = groups.get(position);

		// A recycled row is reused as is, so both logo branches set both visibilities and name and
		// description are always overwritten.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.linkedin_group_item, null);
		}

		ImageView logo = (ImageView) convertView.findViewById(R.id.imagenGroupLinkedin);
		TextView name = (TextView) convertView.findViewById(R.id.nombreLinkedinGroup);
		TextView description = (TextView) convertView.findViewById(R.id.textoLinkedinGroup);
		View profile_imageEmpty = convertView.findViewById(R.id.imagenVaciaLinkedinGroup);
		// getLogoUrl must not be null; an empty URL keeps the logo's space with INVISIBLE and
		// shows the placeholder instead.
		if (!group.getLogoUrl().equals("")) {
			logo.setVisibility(View.VISIBLE);
			imageLoader.DisplayImage(group.getLogoUrl(), activity, logo);
			profile_imageEmpty.setVisibility(View.GONE);
		} else {
			logo.setVisibility(View.INVISIBLE);
			profile_imageEmpty.setVisibility(View.VISIBLE);
		}
		name.setText(group.getName());
		description.setText(group.getDescription());

		return convertView;
	}

}
