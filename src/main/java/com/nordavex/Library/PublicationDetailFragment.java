/*
 * Shows one publication's detail screen: title, summary, authors, metadata and cover, plus an
 * action button and, for one hard-coded package name, a vote button. setPublication must be called
 * before onActivityCreated, which derives the local PDF file name from the publication's URL,
 * checks the database for child publications and loads the voted-id list from shared preferences.
 * The action button does one of three things: it opens the child grid, downloads the PDF with
 * DownloadPDF and then opens it, or opens an already downloaded copy through a viewer intent.
 * SendVotes posts an add or remove call and writes the updated vote list back to preferences.
 */
package com.nordavex.Library;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.android.gms.analytics.HitBuilders;
import com.nordavex.GMSApplication;
import com.nordavex.GlobalActivity;
import com.nordavex.Menus.GridFragment;
import com.nordavex.Menus.ParentFragment;
import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Database;
import com.nordavex.data.Publication;
import com.nordavex.data.State;
import com.nordavex.images.ImageLoader;
import com.nordavex.utils.CalendarUtils;
import com.nordavex.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;

public class PublicationDetailFragment extends ParentFragment {

	/**
	 * Set by setPublication before the view is built; every later step reads it.
	 */
	Publication publication;
	/**
	 * Shared spinner dialog, replaced on each download or vote click and cancelled by whichever
	 * task finishes.
	 */
	ProgressDialog pDialog;
	/**
	 * fileExists is true when a downloaded copy was found for a publication whose parent flag is
	 * 0, or when a download has just finished; hasChildren caches the result of hasChilds.
	 */
	boolean fileExists, hasChildren;
	/**
	 * Last path segment of the PDF URL, before any '?', used in the local file name.
	 */
	String fileToken = "";
	/**
	 * Text after the first '?' in that segment (up to any second '?'), or empty when there is no
	 * '?'; it prefixes the local file name.
	 */
	String fileTokenNumber = "";
	ImageLoader imageLoader;
	LinearLayout votarBorder;
	Button votar;
	/**
	 * Publication ids, as strings, that this device has voted for; loaded from and saved back to
	 * the votedPublications preference as a JSON array.
	 */
	ArrayList<String> votes;
	SharedPreferences settings;
	JSONArray jsonVoted;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.publication_detail_fragment,
				container, false);
	}
	
	/**
	 * Returns true when at least one row in publications has the same category and a parent_id
	 * equal to this publication's id. Only the first row is checked, so the ORDER BY does not
	 * affect the answer.
	 */
	protected boolean hasChilds()
	{
		Database dbHelper = new Database(act, "DBpublications",
				null, AppInfo.database_version);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		String[] args = new String[] { Integer.toString(publication.getCategory()),
				Integer.toString(publication.getId()) };
		boolean data = false;
		// Si hem pogut obrir la bbdd
		if (db != null) {

			Cursor c = db.rawQuery("SELECT * FROM publications" + " WHERE " +
							"category = ?" + " AND " +
							"parent_id = ?" 
							+ " ORDER BY "  
							+ "Coalesce(pubdate, updated_at) DESC",  
							args);
			// The finally block closes the cursor even if moveToFirst throws.
			try
			{
				// Recuperem el primer element (si no n'hi ha cap, ens ho indicarà amb un false)
				data = c.moveToFirst();
			}
			finally
			{
				Log.i ("new", "close");
				c.close();
			}

			db.close();
			dbHelper.close();
		}
		else
		{
			dbHelper.close();
		}	
		
		return data;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		layoutId = R.id.publicationRoot;
		module = State.PUBLICATION_DETAIL;

		imageLoader = new ImageLoader(act.getApplicationContext());
		// Keeps the last '/'-separated segment of the PDF URL; for example, a/b/guide.pdf?v=3
		// gives guide.pdf?v=3.
		StringTokenizer st = new StringTokenizer(publication.getPdf(), "/");
		String pdfToken = "";
		while (st.hasMoreTokens()) {
			pdfToken = st.nextToken();
		}
		// Splits that segment on '?': guide.pdf?v=3 gives fileToken guide.pdf and fileTokenNumber
		// v=3, so the cached file is .v=3_guide.pdf. With no '?', the name becomes ._guide.pdf.
		st = new StringTokenizer(pdfToken, "?");
		if (st.hasMoreTokens()) {
			fileToken = st.nextToken();
		}
		if (st.hasMoreTokens()) {
			fileTokenNumber = st.nextToken();
		}

		File file = new File(act.getExternalFilesDir(null).getAbsolutePath() + "/imobile_pdf/" + "." + fileTokenNumber + "_" + fileToken);
		// A copy on disk only counts when the parent flag is 0; for any other value the button
		// starts out on the download path.
		if (publication.getParent_publication() == 0) {
            fileExists = file.exists();
        }
        else {
            fileExists = false;
        }

		hasChildren = hasChilds();

		settings = PreferenceManager.getDefaultSharedPreferences(act);
		// A missing preference defaults to an empty JSON array; a malformed value is logged and
		// leaves votes empty or partly filled.
		String votedPublications = settings.getString("votedPublications", "[]");
		votes = new ArrayList<>();
		try {
			final JSONArray jsonArray = new JSONArray(votedPublications);
			for (int i = 0; i < jsonArray.length(); i++) {
				votes.add(jsonArray.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final RelativeLayout layout = (RelativeLayout) act.findViewById(R.id.publicationRoot);
		// Sizes the root to the inherited width, and to gridS minus 50dp converted to pixels.
		layout.getLayoutParams().width = width;
		layout.getLayoutParams().height = (int) (gridS
				- Utils.convertDpToPixel(50, getActivity()));
		
		TextView tvTitle = (TextView) act.findViewById(R.id.publicationTitle);
		TextView tvDescription = (TextView) act
				.findViewById(R.id.publicationDescription);
		TextView tvAuthors = (TextView) act
				.findViewById(R.id.publicationAuthors);

		TextView tvPages = (TextView) act
				.findViewById(R.id.publicacionPaginas);
		TextView tvLanguage = (TextView) act
				.findViewById(R.id.publicacionIdioma);
		TextView tvPubdate = (TextView) act
				.findViewById(R.id.publicacionPublicado);
		TextView tvCreator = (TextView) act
				.findViewById(R.id.publicacionAutors);

		LinearLayout borderDownload = (LinearLayout) act
				.findViewById(R.id.descargarBorder);

		votarBorder = (LinearLayout) act.findViewById(R.id.votarBorder);

		borderDownload.setBackgroundColor(AppInfo.navbar_bgcolor);
		votarBorder.setBackgroundColor(AppInfo.navbar_bgcolor);
		final Button button = (Button) act.findViewById(R.id.descargar);
		votar = (Button) act.findViewById(R.id.votarPoster);

		button.setTextColor(AppInfo.navbar_bgcolor);
		votar.setTextColor(Color.WHITE);

		button.setBackgroundColor(Color.WHITE);
		votar.setBackgroundColor(AppInfo.navbar_bgcolor);

		votar.setText(getString(R.string.votarPoster));

		// The vote button appears only when the app's package name equals this hard-coded value;
		// its label shows whether this id is already in votes.
		if (act.getPackageName().equals("com.camfic")) {
			votar.setVisibility(View.VISIBLE);
			if (votes.contains(Integer.toString(publication.getId()))) {
				votar.setText(act.getString(R.string.noVotarPoster));
			} else {
				votar.setText(act.getString(R.string.votarPoster));
			}

			votar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Acts as a toggle: an id already voted for sends /remove, otherwise /add.
					// SendVotes.onPostExecute reads the suffix back from the URL to know which one
					// succeeded.
					String query = "/add";
					if (votes.contains(Integer.toString(publication.getId()))) {
						query = "/remove";
					}

					// The dialog is built but not shown here; SendVotes.onPreExecute links its
					// cancel to the task and then shows it.
					pDialog = new ProgressDialog(act);
					pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pDialog.setMessage(act.getString(R.string.procesando));
					pDialog.setCancelable(true);
					new SendVotes().execute(new String[] { AppInfo.apiendpoint + "votes/publication/" + Integer.toString(publication.getId()) + query });
				}
			});
		}
		else
		{
			votar.setVisibility(View.GONE);
		}

		// Label priority: the child-content label first, then the package-specific poster label,
		// then view or download depending on fileExists.
		if (hasChildren) {
			button.setText(act.getString(R.string.verContenido));
		}
		else {
			if (act.getPackageName().equals("com.camfic")) {
				button.setText(act.getString(R.string.veurePoster));
			}
			else {
				if (fileExists) {
					button.setText(act.getString(R.string.ver));
				}
				else {
					button.setText(act.getString(R.string.descargar));
				}
			}
		}

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a publication flagged as parent (1) that has children opens the child grid;
				// every other case goes to the download or view branch.
				if (publication.getParent_publication() == 1 && hasChildren) {
					if (hasChildren) {
						contentListener.goPublicationGrid(GlobalActivity.title,
								publication.getId(),
								publication.getCategory());
						contentListener.removeSingleElementGrid();
					} else {
						Dialog alerta = crearDialogoAlerta(act.getResources()
								.getString(R.string.noHayPublicaciones));
						alerta.show();
					}
				} else {
					if (GMSApplication.tracker != null) {
						GMSApplication.tracker.send(new HitBuilders.EventBuilder()
								.setCategory(
										getString(R.string.detallePublicacion))
								.setAction(
										getString(R.string.descargarAction))
								.setLabel(publication.getName()).build());
					}

					// With no local copy, show the spinner and download; DownloadPDF opens the
					// file when it finishes.
					if (!fileExists) {

						pDialog = new ProgressDialog(act);
						pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						pDialog.setMessage(act.getString(R.string.procesando));
						pDialog.setCancelable(true);
						pDialog.show();
						new DownloadPDF().execute();
					}

					else {
						MimeTypeMap myMime = MimeTypeMap.getSingleton();
						String mimeType = myMime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));
						Intent newIntent = new Intent(Intent.ACTION_VIEW);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							Uri fileUri = FileProvider.getUriForFile(
									act, act.getApplicationContext().getPackageName() + ".com.nordavex.provider", file);
							newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							newIntent.setDataAndType(fileUri, mimeType);
						}
						else {
							newIntent.setDataAndType(Uri.fromFile(file),
									mimeType);
						}

						// If no installed app handles this type, an alert is shown instead of
						// letting startActivity throw.
						try {
							startActivity(newIntent);
						} catch (ActivityNotFoundException e) {
							Dialog alerta = crearDialogoAlerta(act.getResources()
									.getString(R.string.cantHandlePDF));
							alerta.show();
						}
					}
				}
			}
		});

		tvTitle.setText(publication.getName());
		// An empty summary hides the label, divider and text rather than leaving a blank section.
		if(!publication.getSummary().equals(""))
		{
			tvDescription.setText(publication.getSummary());
		}
		else
		{
			act.findViewById(R.id.descriptionLabel).setVisibility(View.GONE);
			act.findViewById(R.id.lineDescription).setVisibility(View.GONE);
			tvDescription.setVisibility(View.GONE);
		}
		tvAuthors.setText(publication.getAuthors());

		tvPages.setText(Integer.toString(publication.getPages()));
		tvLanguage.setText(publication.getLang());

		// A null publication date hides both the date and its label.
		if (publication.getPubdate() != null) {
			tvPubdate.setVisibility(View.VISIBLE);
			tvPubdate.setText(CalendarUtils.getFormattedDate(publication
					.getPubdate(), act));
			TextView etiqueta = (TextView) act
					.findViewById(R.id.publicadoLabel);
			etiqueta.setVisibility(View.VISIBLE);
		} else {
			tvPubdate.setVisibility(View.GONE);
			TextView etiqueta = (TextView) act
					.findViewById(R.id.publicadoLabel);
			etiqueta.setVisibility(View.GONE);
		}
		// The cover is only requested when a picture URL is set.
		if (!publication.getPicture().equals("")) {
			ImageView cover = (ImageView) act
					.findViewById(R.id.publicationImage);
			imageLoader.DisplayImage(publication.getPicture(), act, cover);
		}

		// On screens whose smallest width is under 600dp, the panel slides in horizontally from
		// its full width to 0. onHiddenFragments is only called when the animation ends, so it is
		// not called when animations are off.
		if (GridFragment.config.smallestScreenWidthDp < 600) {
			act.findViewById(R.id.publicationScroll).setBackgroundColor(
					AppInfo.background_bgcolor);

			fromX = width;
			toX = 0;
			fromY = toY = 0;
			if (act.doAnimations) {
				TranslateAnimation ta = new TranslateAnimation(fromX, toX,
						fromY, toY);
				ta.setDuration(AppInfo.animation_duration);
				ta.setFillAfter(true);
				layout.startAnimation(ta);
				ta.setAnimationListener(new TranslateAnimation.AnimationListener() {

					public void onAnimationEnd(Animation animation) {
						contentListener
								.onHiddenFragments(module, true);
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationStart(Animation animation) {
					}
				});
			}
		}

		// For the vote-enabled package, language, pages, date and creator fields and their labels
		// are hidden. Otherwise the vote area is hidden, and a publication with children hides
		// language, pages and date.
		if (act.getPackageName().equals("com.camfic"))
		{
			votarBorder.setVisibility(View.VISIBLE);
			tvLanguage.setVisibility(View.GONE);
			tvPages.setVisibility(View.GONE);
			tvPubdate.setVisibility(View.GONE);

			tvCreator.setVisibility(View.GONE);
			tvCreator.setText(publication.getCreator());

			act.findViewById(R.id.idiomaLabel).setVisibility(View.GONE);
			act.findViewById(R.id.paginasLabel).setVisibility(View.GONE);
			act.findViewById(R.id.publicadoLabel).setVisibility(View.GONE);
			act.findViewById(R.id.autoresLabel).setVisibility(View.GONE);
		}
		else
		{
			votarBorder.setVisibility(View.GONE);
			if (hasChildren)
			{
				tvLanguage.setVisibility(View.GONE);
				tvPages.setVisibility(View.GONE);
				tvPubdate.setVisibility(View.GONE);

				act.findViewById(R.id.idiomaLabel).setVisibility(View.GONE);
				act.findViewById(R.id.paginasLabel).setVisibility(View.GONE);
				act.findViewById(R.id.publicadoLabel).setVisibility(View.GONE);
			}
		}

		act.findViewById(R.id.publicationContent).setBackgroundColor(
				AppInfo.background_bgcolor);

		tvTitle.setTextColor(AppInfo.background_textcolor);
		tvDescription.setTextColor(AppInfo.background_textcolor);
		tvAuthors.setTextColor(AppInfo.background_textcolor);
		tvPages.setTextColor(AppInfo.background_textcolor);
		tvLanguage.setTextColor(AppInfo.background_textcolor);
		tvPubdate.setTextColor(AppInfo.background_textcolor);
		tvCreator.setTextColor(AppInfo.background_textcolor);

		((TextView) act.findViewById(R.id.descriptionLabel))
				.setTextColor(AppInfo.background_textcolor);
		((TextView) act.findViewById(R.id.autoresLabel))
				.setTextColor(AppInfo.background_textcolor);
		((TextView) act.findViewById(R.id.idiomaLabel))
				.setTextColor(AppInfo.background_textcolor);
		((TextView) act.findViewById(R.id.publicadoLabel))
				.setTextColor(AppInfo.background_textcolor);
		((TextView) act.findViewById(R.id.paginasLabel))
				.setTextColor(AppInfo.background_textcolor);
		// These colours override the white background and navbar-coloured text set earlier on the
		// same button, because they run last.
		act.findViewById(R.id.descargar).setBackgroundColor(
				AppInfo.background_bgcolor);
		((Button) act.findViewById(R.id.descargar))
				.setTextColor(AppInfo.background_textcolor);
	}

	/**
	 * Must be called before onActivityCreated, which reads the publication at once.
	 */
	public void setPublication(Publication publication) {
		this.publication = publication;
	}

	@Override
	protected Dialog crearDialogoAlerta(String texto) {
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setMessage(texto);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		return builder.create();
	}

	/**
	 * Downloads publication.getPdf() into the hidden file name computed in onActivityCreated. It
	 * returns "done" on success and an empty string on any failure; onPostExecute uses this to
	 * choose between an error alert and opening the file.
	 */
	private class DownloadPDF extends AsyncTask<String, Integer, String> {
	    @Override
        protected String doInBackground(String... aurl) {

			String url = publication.getPdf();
			try {
	            String dirPath = act.getExternalFilesDir(null).getAbsolutePath();
				File outputDir = new File(dirPath, "imobile_pdf");
				// The result of mkdir is ignored; an existing directory is fine, and a missing one
				// makes the FileOutputStream constructor throw into the catch below.
				outputDir.mkdir();
				File outputFile = new File(outputDir, "." + fileTokenNumber + "_" + fileToken);

				try {
					outputFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}

				FileOutputStream os = new FileOutputStream(outputFile);

				URL u = new URL(url);
				HttpURLConnection c = (HttpURLConnection) u.openConnection();
				c.setRequestMethod("GET");
				c.connect();
				InputStream in = c.getInputStream();

				// Copies in 1 KB chunks until read returns -1 at end of stream.
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = in.read(buffer)) > 0) {
					os.write(buffer, 0, len);
				}

				os.close();
				in.close();
				c.disconnect();

			} catch (Exception e) {
				// Any error lands here, including an HTTP error status, which HttpURLConnection
				// reports by throwing from getInputStream.
				e.printStackTrace();
				// Sin el fichero parcial: el próximo toque lo vuelve a descargar
				new File(act.getExternalFilesDir(null).getAbsolutePath()
						+ "/imobile_pdf/" + "." + fileTokenNumber + "_" + fileToken).delete();
				return "";
			}
			return "done";
		}

		@Override
        protected void onPostExecute(String result) {	
	        // Null-checked because the vote and download paths both assign this field.
	        if (pDialog != null) {
	            pDialog.cancel();
	        }
	        if (result.equals("")) {
	        	crearDialogoAlerta(getString(R.string.errorDescarga)).show();
	        	return;
	        }
	        
	        File file = new File(act.getExternalFilesDir(null).getAbsolutePath()
					+ "/imobile_pdf/" + "." + fileTokenNumber + "_" + fileToken);
			MimeTypeMap myMime = MimeTypeMap.getSingleton();

			String mimeType = myMime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));
			Intent newIntent = new Intent(Intent.ACTION_VIEW);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				Uri fileUri = FileProvider.getUriForFile(
						act, act.getApplicationContext().getPackageName() + ".com.nordavex.provider", file);
				newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				newIntent.setDataAndType(fileUri, mimeType);
			}
			else {
				newIntent.setDataAndType(Uri.fromFile(file),
						mimeType);
			}

			// Marks the copy as present so the next tap opens it directly instead of downloading
			// again.
			fileExists = true;

			if (!act.getPackageName().equals("com.camfic")) {
				Button boto = (Button) act
						.findViewById(R.id.descargar);
				boto.setText(act.getString(R.string.ver));
			}
			
			try {
				startActivity(newIntent);
			} catch (ActivityNotFoundException e) {
				Dialog alerta = crearDialogoAlerta(act.getResources()
						.getString(R.string.cantHandlePDF));
				alerta.show();
			}	
	    }
	}

	public Publication getPublication() {
		return publication;
	}

	/**
	 * Posts to the given vote URL with an empty parameter list through Utils.doHttpRequest, and
	 * keeps the URL so onPostExecute can tell add from remove. pDialog must be created before
	 * execute() is called.
	 */
	private class SendVotes extends AsyncTask<String, Integer, String> {

		String url = "";

		@Override
		protected String doInBackground(String... params) {

			url = params[0];
			return Utils.doHttpRequest(
					0, new ArrayList<>(),
					params[0], "POST", false
			);
		}

		@Override
		protected void onPreExecute() {
			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog cancels the task, so onPostExecute does not run and
					// the vote list is neither changed nor saved.
					cancel(true);
				}
			});

			// Establecemos el progreso del dialog
			pDialog.setProgress(0);
			pDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.cancel();

			// An empty result or the text 401 counts as failure, and 401 gets its own message; any
			// other response text is treated as success.
			if (!result.equals("") && !result.equals("401")) {
				if (url.endsWith("add")) {
					votes.add(Integer.toString(publication.getId()));
					votar.setText(act
							.getString(R.string.noVotarPoster));
					crearDialogoInfo(act.getString(R.string.votoEnviado)).show();
				} else if (url.endsWith("remove")) {
					votes.remove(Integer.toString(publication.getId()));
					votar.setText(act
							.getString(R.string.votarPoster));
					crearDialogoInfo(act.getString(R.string.votoBorrado)).show();
				}
			} else {
				if (result.equals("401")) {
					crearDialogoAlerta(act.getString(R.string.foraTermini)).show();
				} else {
					crearDialogoAlerta(act.getString(R.string.errorVoto)).show();
				}
			}

			// The list is written back after every completed request, so after a success the
			// stored array matches the button label.
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("votedPublications", new JSONArray(votes)
					.toString());
			editor.commit();
		}
	}

}
