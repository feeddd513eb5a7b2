package com.nordavex.MyCommunity;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nordavex.Menus.ParentFragment;
import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Database;
import com.nordavex.data.LinkedinGroup;
import com.nordavex.data.LinkedinPost;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * LinkedIn: el acceso (OAuth de LinkedIn en el WebView, con los datos que guarda el status: linkedin_api_key,
 * linkedin_redirect, linkedin_scope0..n), los grupos de la tabla linkedin_groups y las entradas de un grupo con
 * sus comentarios. Las entradas las sirve el servidor en linkedin_groups/<gid>/posts ({"values":[...]}, como LinkedIn)
 * y se guardan en la tabla linkedin_posts.
 * En el teléfono LinkedInActivity muestra el acceso y LinkedInListActivity (onlyList) la lista;
 * en la tableta la página de la comunidad hace las dos cosas.
 */
public class LinkedInFragment extends ParentFragment {

	static final String AUTHORIZATION_URL = "https://www.linkedin.com/oauth/v2/authorization";

	boolean onlyList = false;
	WebView webView;
	ListView groupsList, postsList;
	View cargando;
	ArrayList<LinkedinGroup> groups = new ArrayList<LinkedinGroup>();
	ArrayList<LinkedinPost> posts = new ArrayList<LinkedinPost>();
	LinkedinGroupsAdapter groupsAdapter;
	LinkedinAdapter postsAdapter;
	SharedPreferences settings;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.linkedin_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		module = "linkedin";
		layoutId = R.id.linkedinLayout;
		// The panel slides in from the right by the full screen width.
		fromX = width;
		toX = 0;
		fromY = 0;
		toY = 0;

		View root = getView();
		webView = (WebView) root.findViewById(R.id.linkedinWebView);
		groupsList = (ListView) root.findViewById(R.id.linkedinGroupsList);
		postsList = (ListView) root.findViewById(R.id.linkedinPostsList);
		cargando = root.findViewById(R.id.linkedinCargando);

		groupsAdapter = new LinkedinGroupsAdapter(act, groups);
		groupsList.setAdapter(groupsAdapter);
		groupsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				new GetPosts(groups.get(position)).execute();
			}
		});
		postsAdapter = new LinkedinAdapter(act, posts);
		postsList.setAdapter(postsAdapter);

		settings = act.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		buildLayout();

		// An empty token means no session. The phone's list screen hands back to the login
		// activity.
		if (settings.getString("linkedin_token", "").equals("")) {
			if (onlyList) {
				((LinkedInListActivity) act).goLinkedInActivity();
			} else {
				showLogin();
			}
		} else {
			signedIn();
		}
	}

	// Con sesión: el teléfono pasa a la lista; la tableta la muestra aquí mismo
	private void signedIn() {
		// On the phone's login screen the list opens in its own activity. The list activity and
		// the tablet show the groups here.
		if (!onlyList && act instanceof LinkedInActivity) {
			((LinkedInActivity) act).goLinkedInList();
		} else {
			showGroups();
		}
	}

	/**
	 * Página de acceso de LinkedIn; al volver a la dirección de redirección se guarda el código de acceso.
	 */
	private void showLogin() {
		show(webView);
		String scope = "";
		// Scopes are read from linkedin_scope0, linkedin_scope1 and so on until the first empty or
		// missing key. They are joined with spaces, for example "a b".
		for (int i = 0; !settings.getString("linkedin_scope" + i, "").equals(""); i++) {
			scope = scope + (i > 0 ? " " : "") + settings.getString("linkedin_scope" + i, "");
		}
		final String redirect = settings.getString("linkedin_redirect", "");
		String url = Uri.parse(AUTHORIZATION_URL).buildUpon()
				.appendQueryParameter("response_type", "code")
				.appendQueryParameter("client_id", settings.getString("linkedin_api_key", ""))
				.appendQueryParameter("redirect_uri", redirect)
				.appendQueryParameter("state", Long.toString(System.currentTimeMillis()))
				.appendQueryParameter("scope", scope)
				.build().toString();

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load the page itself. With no redirect
				// configured, every page loads normally.
				if (redirect.equals("") || !url.startsWith(redirect)) {
					return false;
				}
				String code = Uri.parse(url).getQueryParameter("code");
				if (code != null && !code.equals("")) {
					// The authorization code is stored under linkedin_token and later sent as
					// oauth2_access_token. commit writes it synchronously.
					settings.edit().putString("linkedin_token", code).commit();
					signedIn();
				}
				// True stops the WebView from loading the redirect address, even when it carries
				// no code.
				return true;
			}
		});
		webView.loadUrl(url);
	}

	// Grupos guardados por el splash en la tabla linkedin_groups
	private void showGroups() {
		groups.clear();
		Database mdb = new Database(act, "DBlinkedin_groups", null, AppInfo.database_version);
		SQLiteDatabase db = mdb.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT gid,name,description,url FROM linkedin_groups ORDER BY name", null);
		try {
			while (c.moveToNext()) {
				groups.add(new LinkedinGroup(c));
			}
		} finally {
			c.close();
		}
		db.close();
		mdb.close();
		groupsAdapter.notifyDataSetChanged();
		show(groupsList);
	}

	/**
	 * Exactly one of the four views is visible at a time.
	 */
	private void show(View v) {
		webView.setVisibility(v == webView ? View.VISIBLE : View.GONE);
		groupsList.setVisibility(v == groupsList ? View.VISIBLE : View.GONE);
		postsList.setVisibility(v == postsList ? View.VISIBLE : View.GONE);
		cargando.setVisibility(v == cargando ? View.VISIBLE : View.GONE);
	}

	/**
	 * Descarga las entradas del grupo y las guarda; sin red se muestran las guardadas.
	 * Si el servidor rechaza el acceso (401) hay que volver a entrar en LinkedIn.
	 */
	private class GetPosts extends AsyncTask<Void, Void, Integer> {
		LinkedinGroup group;
		ArrayList<LinkedinPost> list = new ArrayList<LinkedinPost>();

		GetPosts(LinkedinGroup group) {
			this.group = group;
		}

		@Override
		protected void onPreExecute() {
			show(cargando);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// 0 is returned when the request fails before a response code is read.
			int code = 0;
			try {
				String url = AppInfo.apiendpoint + "linkedin_groups/" + group.getGid() + "/posts?oauth2_access_token="
						+ Uri.encode(settings.getString("linkedin_token", ""));
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				code = connection.getResponseCode();
				if (code == 200) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
					StringBuilder sb = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) {
						sb.append(line).append('\n');
					}
					reader.close();
					// The saved posts are replaced only on a 200 response. Any other outcome
					// leaves the stored posts as they were.
					savePosts(new JSONObject(sb.toString()).optJSONArray("values"));
				}
				connection.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Saved posts are always loaded, so they appear without network too. The shared posts
			// list is changed only in onPostExecute, on the UI thread.
			loadPosts();
			return code;
		}

		private void savePosts(JSONArray values) throws JSONException {
			Database mdb = new Database(act, "DBlinkedin_posts", null, AppInfo.database_version);
			SQLiteDatabase db = mdb.getWritableDatabase();
			// The deletion and the inserts are committed together only if setTransactionSuccessful
			// is reached.
			db.beginTransaction();
			// Posts are keyed by group name, not by gid, so two groups with the same name share
			// stored posts.
			db.delete("linkedin_posts", "grupo = ?", new String[]{group.getName()});
			// A response without "values" just empties the stored posts of the group.
			for (int i = 0; values != null && i < values.length(); i++) {
				LinkedinPost post = new LinkedinPost(values.getJSONObject(i));
				post.setGroup(group.getName());
				post.setImageGroup(group.getLogoUrl());
				post.saveLinkedinPost(db);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
			mdb.close();
		}

		// Las entradas del grupo, la más reciente primero, cada una seguida de sus comentarios
		private void loadPosts() {
			Database mdb = new Database(act, "DBlinkedin_posts", null, AppInfo.database_version);
			SQLiteDatabase db = mdb.getReadableDatabase();
			// The cast makes timestamps sort as numbers. As text, "9" would come before "10" in
			// descending order.
			Cursor c = db.rawQuery("SELECT * FROM linkedin_posts WHERE grupo = ? ORDER BY CAST(creationTimestamp AS INTEGER) DESC",
					new String[]{group.getName()});
			try {
				while (c.moveToNext()) {
					LinkedinPost post = new LinkedinPost();
					post.loadLinkedinPost(c);
					list.add(post);
					// Comments follow their post in the same list.
					list.addAll(post.getComments());
				}
			} finally {
				c.close();
			}
			db.close();
			mdb.close();
		}

		@Override
		protected void onPostExecute(Integer code) {
			// A 401 drops the stored code and returns to login, leaving the post list as it was.
			if (code == 401) {
				settings.edit().remove("linkedin_token").commit();
				if (onlyList) {
					((LinkedInListActivity) act).goLinkedInActivity();
				} else {
					showLogin();
				}
				return;
			}
			posts.clear();
			posts.addAll(list);
			postsAdapter.notifyDataSetChanged();
			show(postsList);
		}
	}

	private void buildLayout() {
		View layout = getView().findViewById(layoutId);
		layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// evitamos que se pueda hacer click sobre lo que hay detras del panel
			}
		});
		// Animacion de entrada solo en el telefono
		if (act.getResources().getConfiguration().smallestScreenWidthDp < 600 && act.doAnimations) {
			TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
			animation.setDuration(AppInfo.animation_duration);
			animation.setFillAfter(true);
			layout.startAnimation(animation);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					// The end of the entry animation reports the panel as shown. The phone
					// activity then returns to the "OK" state.
					contentListener.onHiddenFragments(module, true);
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
		}
	}

	// Atras desde las entradas de un grupo vuelve a los grupos
	@Override
	public void hide(boolean callback) {
		// Back from the posts returns to the groups and re-enables taps without hiding the panel.
		if (postsList.getVisibility() == View.VISIBLE) {
			showGroups();
			act.state = "OK";
			return;
		}
		super.hide(callback);
	}

	public void setOnlyList(boolean onlyList) {
		this.onlyList = onlyList;
	}

	public WebView getWebView() {
		return webView;
	}
}
