/*
 * List adapter that shows the text of each Comment in a comment_item row, reusing recycled rows
 * when the list view offers one.
 */
package com.nordavex.Gallery;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.data.Comment;
import com.nordavex.images.ImageLoader;

import java.util.ArrayList;

public class CommentsAdapter extends BaseAdapter {
	protected Activity activity;
	/**
	 * Read directly on every call, so changes the owner makes to the list show up after
	 * notifyDataSetChanged.
	 */
	protected ArrayList<Comment> items;
	public ImageLoader imageLoader;

	/**
	 * Leaves activity, items and imageLoader unset.
	 */
	public CommentsAdapter() {
	}

	public CommentsAdapter(Activity activity, ArrayList<Comment> items) {
		this.activity = activity;
		this.items = items;
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// The position itself serves as the id, so ids follow list order rather than the comments.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		// A row is inflated only when no recycled view is given; a reused row just has its text
		// replaced.
		if (vi == null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Inflated with no parent, so the row is not attached here; the list view adds it.
			vi = inflater.inflate(R.layout.comment_item, null);
		}
		Comment comment = items.get(position);

		TextView textComment = (TextView) vi.findViewById(R.id.textComment);
		textComment.setText(comment.getContent());

		return vi;
	}
}
