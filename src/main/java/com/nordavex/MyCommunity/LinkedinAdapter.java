/*
 * Turns LinkedinPost objects into rows of the linkedin_item layout. getView reuses a recycled row
 * when given one, so each branch sets visibility, colour and layout params explicitly instead of
 * relying on inflated defaults. Comment posts get a grey, narrower style without headline, title,
 * time or group; other posts get a white full-width row. Tablets, judged by a smallest width of at
 * least 600dp, put name, time and group on one line, while phones move time and group to a second
 * text view.
 */
package com.nordavex.MyCommunity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.data.LinkedinPost;
import com.nordavex.images.ImageLoader;
import com.nordavex.images.ImageLoaderRounded;

import java.util.ArrayList;

public class LinkedinAdapter extends BaseAdapter {
	protected Activity activity;
	protected ArrayList<LinkedinPost> posts;
	public ImageLoaderRounded imageLoader;
	public ImageLoader imageLoader2;

	private ImageView imageView;

	boolean type = false;

	public LinkedinAdapter(Activity activity, ArrayList<LinkedinPost> posts) {
		this.activity = activity;
		this.posts = posts;

		imageLoader = new ImageLoaderRounded(activity.getApplicationContext());
		imageLoader2 = new ImageLoader(activity.getApplicationContext());

	}

	@Override
	public int getCount() {
		return posts.size();
	}

	@Override
	public Object getItem(int position) {
		return posts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final LinkedinPost post = posts.get(position);

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.linkedin_item, null);
		}
		this.imageView = ((ImageView) convertView.findViewById(R.id.imagenPerfilLinkedin));
		View profile_imageEmpty = convertView.findViewById(R.id.imagenVaciaLinkedin);
		ImageView groupImage = ((ImageView) convertView.findViewById(R.id.imagenGrupoLinkedin));
		// getPictureUrl must not return null, since equals is called on it; an empty URL hides the
		// photo with INVISIBLE, keeping its space, and shows the placeholder view.
		if (!post.getPictureUrl().equals("")) {
			this.imageView.setVisibility(View.VISIBLE);
			imageLoader.DisplayImage(post.getPictureUrl(), activity, this.imageView);
			profile_imageEmpty.setVisibility(View.GONE);
		} else {
			this.imageView.setVisibility(View.INVISIBLE);
			profile_imageEmpty.setVisibility(View.VISIBLE);
		}
		// A null or empty group image hides the group icon but keeps its space; a non-empty one
		// loads through the same rounded loader as the profile photo.
		if (post.getImageGroup() != null) {
			if (!post.getImageGroup().equals("")) {
				groupImage.setVisibility(View.VISIBLE);
				imageLoader.DisplayImage(post.getImageGroup(), activity, groupImage);
			} else {
				groupImage.setVisibility(View.INVISIBLE);

			}
		} else {
			groupImage.setVisibility(View.INVISIBLE);

		}

		TextView nombre = ((TextView) convertView.findViewById(R.id.nombreLinkedin));
		// Name parts and time carry a trailing space so they can be joined: first name "F", last
		// name "L", time "T" and group "G" give a bold "F L " followed by "T en G" on tablets.
		String firstName = post.getFirstName() + " ";
		String lastname = post.getLastName() + " ";
		String timestamp = post.getTiempo(post.getCreationTimestamp()) + " ";
		String group = "en " + post.getGroup();
		// Comments drop time and group, so tablets show only the bold name and phones end up with
		// an empty second line that is hidden below.
		if (post.isComment()) {
			nombre.setTextColor(Color.parseColor("#7ea0bf"));
			timestamp = "";
			group = "";
		} else {
			nombre.setTextColor(Color.parseColor("#000000"));
		}
		// If tablet.
		if (activity.getResources().getConfiguration().smallestScreenWidthDp >= 600) {
			nombre.setText(Html.fromHtml("<b>" + firstName + lastname + "</b>" + timestamp + group), TextView.BufferType.SPANNABLE);

		}
		// If phone.
		else {
			nombre.setText(Html.fromHtml("<b>" + firstName + lastname + "</b>"), TextView.BufferType.SPANNABLE);

			TextView tiempo = (TextView) convertView.findViewById(R.id.tiempoLinkedin);
			// Drops the first character of a timestamp longer than one character; a comment's
			// empty timestamp is left as is.
			if (!timestamp.equals("") && timestamp.length() > 1) {
				timestamp = timestamp.substring(1);
			}
			tiempo.setText(timestamp + group);
			tiempo.setVisibility(View.VISIBLE);

			// Only empty for comments, since a regular post always has the "en " group prefix.
			if (tiempo.getText().toString().equals("")) {
				tiempo.setVisibility(View.GONE);

			}
		}

		TextView headline = ((TextView) convertView.findViewById(R.id.headlineLinkedin));
		headline.setText(post.getHeadline(), TextView.BufferType.SPANNABLE);
		TextView title = ((TextView) convertView.findViewById(R.id.titleLinkedin));
		title.setText(post.getTitle(), TextView.BufferType.SPANNABLE);
		TextView texto = ((TextView) convertView.findViewById(R.id.textoLinkedin));
		texto.setText(post.getSummary(), TextView.BufferType.SPANNABLE);
		texto.setVisibility(View.VISIBLE);

		View fondoItem = convertView.findViewById(R.id.fondoitemLinkedin);
		View invisibleLayout = convertView.findViewById(R.id.invisibleLayout);
		View layoutPost = convertView.findViewById(R.id.layoutPost);
		View layoutImage = convertView.findViewById(R.id.layoutImage);
		View lineSeparator = convertView.findViewById(R.id.lineSeparator);

		if (post.isComment()) {
			headline.setVisibility(View.GONE);
			title.setVisibility(View.GONE);
			layoutPost.setBackgroundColor(Color.parseColor("#f0f0f0"));
			layoutImage.setBackgroundColor(Color.parseColor("#f0f0f0"));

			invisibleLayout.setVisibility(View.VISIBLE);

			// Zero width with weights splits the row by ratio: for comments the image gets 3 and
			// the post 9 of 12 parts, so the post takes 75% of the width, against 80% (12 of 15)
			// for regular posts. The margins are in pixels.
			LinearLayout.LayoutParams paramsPost = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams paramsImage = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);

			paramsPost.setMargins(0, 3, 10, 3);
			paramsImage.setMargins(0, 3, 0, 3);

			paramsImage.weight = 3;
			layoutImage.setLayoutParams(paramsImage);
			paramsPost.weight = 9;

			layoutPost.setLayoutParams(paramsPost);
			lineSeparator.setVisibility(View.GONE);
		} else {
			headline.setVisibility(View.VISIBLE);
			title.setVisibility(View.VISIBLE);
			layoutPost.setBackgroundColor(Color.parseColor("#ffffff"));
			layoutImage.setBackgroundColor(Color.parseColor("#ffffff"));
			// Padding is reset only on regular posts; comment rows keep whatever padding the row
			// already had.
			fondoItem.setPadding(0, 0, 0, 0);
			invisibleLayout.setVisibility(View.GONE);

			LinearLayout.LayoutParams paramsPost = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams paramsImage = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);

			paramsPost.setMargins(0, 0, 0, 0);
			paramsImage.setMargins(0, 0, 0, 0);

			paramsImage.weight = 3;
			layoutImage.setLayoutParams(paramsImage);
			paramsPost.weight = 12;

			layoutPost.setLayoutParams(paramsPost);
			lineSeparator.setVisibility(View.VISIBLE);
		}

		// Runs after the branch above, which sets headline and title to VISIBLE for regular posts,
		// so empty text still ends up hidden.
		if (headline.getText().toString().equals("")) {
			headline.setVisibility(View.GONE);
		}
		if (title.getText().toString().equals("")) {
			title.setVisibility(View.GONE);
		}
		if (texto.getText().toString().equals("")) {
			texto.setVisibility(View.GONE);
		}
		return convertView;
	}

}
