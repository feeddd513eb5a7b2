/*
 * Shows the comments of one photo and lets the user post a new one. setData must supply the
 * category, album and photo ids and the comment list before onActivityCreated runs, because the
 * adapter is built on that list and the post URL uses those ids. buildLayout styles the input
 * field, wires the publish button, sizes the panel and, when animations are on, slides it up and
 * notifies the listener once the slide ends. PostComment sends the text in the background, turns
 * the JSON reply into a Comment, appends it to the shared list and refreshes the view.
 */
package com.nordavex.Gallery;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.nordavex.Menus.GridFragment;
import com.nordavex.Menus.ParentFragment;
import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Comment;
import com.nordavex.data.State;
import com.nordavex.utils.Pair;
import com.nordavex.utils.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentsFragment extends ParentFragment {

	/**
	 * The same list object the adapter reads, so posting adds to what the caller passed in.
	 */
	public ArrayList<Comment> comments;
	CommentsAdapter mAdapter;
	ListView lv;
	EditText et;
	ProgressDialog pDialog;
	String album_id, photo_id;
	int category_id;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.comments_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		module = State.DIRECTORIO;
		layoutId = R.id.commentslist;
		// Both branches set identical offsets: the panel slides up from height to 0 on every
		// screen size.
		if (GridFragment.config.smallestScreenWidthDp >= 600) {
			fromX = 0;
			toX = 0;
			toY = 0;
			fromY = height;
		} else {
			fromX = 0;
			toX = 0;
			fromY = height;
			toY = 0;
		}

		buildLayout();

		// setData must have run first, because the adapter calls size() on this list.
		mAdapter = new CommentsAdapter(act, comments);
		lv = (ListView) act.findViewById(R.id.listaComments);

		lv.setAdapter(mAdapter);

		// One dialog is reused for every post; it is shown in onPreExecute and dismissed in
		// onPostExecute.
		pDialog = new ProgressDialog(act);
		mAdapter.notifyDataSetChanged();
	}

	private void buildLayout() {
		final View commentsLayout = act.findViewById(R.id.commentslist);

		ImageButton publish = (ImageButton) act
				.findViewById(R.id.publishComments);

		et = (EditText) act.findViewById(R.id.textComment);
		et.setBackgroundResource(R.drawable.stroke_formfield);
		((GradientDrawable) et.getBackground()).setStroke(2,
				AppInfo.navbar_bgcolor);
		et.setTextColor(AppInfo.userbar_textcolor);

		publish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String[] URL = new String[1];

				// For example, category 2, album "5" and photo "9" give apiendpoint +
				// "photos/2/albums/5/9/comments".
				URL[0] = AppInfo.apiendpoint + "photos/" + category_id
						+ "/albums/" + album_id + "/" + photo_id
						+ "/comments";
				// Empty input never starts a request; text made only of spaces still does.
				if (!et.getText().toString().equals("")) {
					new PostComment().execute(URL);
				}

			}
		});
		publish.setBackgroundColor(AppInfo.emailButton.getBgcolor());

		// On screens 600dp or wider the height is gridS minus 50dp converted to pixels; on smaller
		// ones only the width changes.
		if (GridFragment.config.smallestScreenWidthDp >= 600) {
			commentsLayout.getLayoutParams().width = width;
			commentsLayout.getLayoutParams().height = (int) (gridS - Utils
					.convertDpToPixel(50, getActivity()));
		} else {
			commentsLayout.getLayoutParams().width = width;
		}

		if (act.doAnimations) {
			final TranslateAnimation anim = new TranslateAnimation(fromX, toX,
					fromY, toY);

			anim.setDuration(AppInfo.animation_duration);
			// Keeps the panel at its end position after the animation instead of snapping back.
			anim.setFillAfter(true);
			commentsLayout.startAnimation(anim);

			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

					// The listener hears about the panel only when the slide finishes; with
					// animations off it is not called here.
					contentListener.onHiddenFragments("Comentarios", true);
				}
			});
		}
	}

	private class PostComment extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... sUrl) {

			ArrayList<Pair> parameters = new ArrayList<Pair>();

			// Reads the input field on the background thread and sends it as the form field
			// "comment[content]".
			parameters.add(new Pair("comment[content]", et.getText()
					.toString()));

			return Utils.doHttpRequest(
					1,
					parameters, sUrl[0], "POST", false);
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissed first, so the spinner closes whatever the reply holds.
			pDialog.dismiss();

			Comment newComment;

			try {
				// An empty reply adds nothing and leaves the typed text in place.
				if (!result.equals("")) {
					JSONObject resultObject = new JSONObject(result);
					newComment = new Comment(resultObject);

					comments.add(newComment);
					mAdapter.notifyDataSetChanged();
					// The input is cleared only after a comment has been parsed and added.
					et.setText("");
				}
			} catch (JSONException e) {
				// A reply that is not valid JSON shows a server error alert and keeps the typed
				// text.
				e.printStackTrace();
				crearDialogoAlerta(act.getResources().getString(R.string.serverError)).show();
			}

		}

		@Override
		protected void onPreExecute() {
			// Cancelling the dialog, for example with the back key, cancels the task, so
			// onPostExecute does not run for it.
			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					PostComment.this.cancel(true);
				}
			});

			pDialog.setProgress(0);
			pDialog.show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void hide(boolean anim) {

		super.hide(anim);
	}

	/**
	 * Stores the references as given; the list is later shared with the adapter and grows as
	 * comments are posted.
	 */
	public void setData(int category_id, String album_id, String photo_id,
			ArrayList<Comment> comments) {
		this.category_id = category_id;
		this.album_id = album_id;
		this.photo_id = photo_id;
		this.comments = comments;
	}
}
