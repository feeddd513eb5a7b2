package com.nordavex.MyCommunity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.nordavex.GlobalActivity;
import com.nordavex.Menus.GridFragment;
import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Database;
import com.nordavex.data.Tweet;
import com.nordavex.data.TweetUri;
import com.nordavex.images.ImageLoader;
import com.nordavex.listeners.ActivityMethods;
import com.nordavex.request.JSONRequest;
import com.nordavex.utils.Utils;
import com.markupartist.android.widget.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the stored tweets in a pull-to-refresh list, refreshes them from the API, and slides
 * itself in and out from the right edge.
 */
public class TwitterFragment extends Fragment implements JSONRequest.OnTweetsDownloaded, Serializable {

	PullToRefreshListView listView; 
  
	protected GlobalActivity act;
	ArrayList<Tweet> mListItems;
	TweetAdapter adapter;
	
	// Medidas de pantalla obtenidas del Activity
		int gridS;
		int width;
		int height;
	
	//para las imagenes que se descargan de internet
	ImageLoader imageLoader;
	
	int position_selected;

	//Se añaden estas funciones para activar el menú contextual
	 @Override
	 public void onCreateContextMenu(ContextMenu menu, View v,
	   ContextMenu.ContextMenuInfo menuInfo) {
	  super.onCreateContextMenu(menu, v, menuInfo);
	  
	  //Inflamos el menu contextual
	  act.getMenuInflater().inflate(R.menu.menu_twitter, menu);
	  
	  //añadimos a mano los enlaces de hipertexto de cada tweet
	  ArrayList<TweetUri> uris=mListItems.get(position_selected).getUris();
	  Resources res = getResources();
	  for(int i=0;i<uris.size();i++){
		  // Link items use ids and order 1..n, after the inflated items. onContextItemSelected
		  // subtracts 1 to get back the index into getUris(), so the second link has id 2 and
		  // index 1.
		  menu.add(0, i+1, i+1, res.getString(R.string.Ir)+uris.get(i).getExpanded_url());
	  }
	  
	 }
	 
	@Override
		 public boolean onContextItemSelected(MenuItem item) {
		  // Returning false when not visible leaves the selection for other fragments to handle.
		  if (getUserVisibleHint()) {
		   
		   if (item.getItemId()==R.id.goTwitter){
		    String url = mListItems.get(position_selected).getUrl();
		    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
		    browserIntent.setData(Uri.parse(url));
		    startActivity(browserIntent);
		   }else
		    if (item.getItemId()==R.id.linkedinGo){
		    
		   }else{
			 //abrimos en el navegador la url del tweet
			   String url = mListItems.get(position_selected).getUris().get(item.getItemId()-1).getExpanded_url();
			   Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			   browserIntent.setData(Uri.parse(url));
			   startActivity(browserIntent);
		   }  
		   
		   return true;
		  } else {
		   return false;
		  }
	}
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.twitter_fragment, container,
				false);

		return rootView;
	}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// The adapter is built later on this same list, so the list must exist before any
			// callback fills it.
			mListItems = new ArrayList<Tweet>();
			
			// Se recogen las medidas segun la rotacion del dispositivo 
			gridS = ((GlobalActivity) getActivity()).gridS;
			width = ((GlobalActivity) getActivity()).width;
			height = ((GlobalActivity) getActivity()).height;
			
			// Contexto para la base de datos
			act =  ((GlobalActivity) getActivity());
			
			//Se abren los sharedPreferences de etags
		      act.getSharedPreferences("etags", Context.MODE_PRIVATE);
			
			// buildLayout reads width, gridS and act, so all three are assigned before it runs.
			buildLayout();

			//para la cache de imagenes
			imageLoader=new ImageLoader(act.getApplicationContext());
			
			// Se obtiene la referencia al view
			listView = (PullToRefreshListView) act.findViewById(R.id.tweetsList);
			listView.setVisibility(View.GONE);
			act.findViewById(R.id.twitterCargando).setVisibility(View.VISIBLE);
			
			listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

				@Override
				public void onRefresh() {
					try{
					String url = AppInfo.apiendpoint + "tweets";
					JSONRequest.getSharedInstance().setSpiceManager(act.getSpiceManager());
					JSONRequest.getSharedInstance().tweetsRequest(
							act.getApplicationContext(), TwitterFragment.this,
							url);
					} catch (IndexOutOfBoundsException e) {
					}
				}

			});
			
			
			//Al pulsar un tweet se abre el menu contextual
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Positions from the list are one higher than the indexes into mListItems, so
					// one is subtracted before the menu reads position_selected.
					position_selected = position -1;
					act.openContextMenu(listView);
				}
			});
			
			//Al mantener pulsado se guarda la posicion y se cierra el menu abierto
			  listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				// Only records the row and closes any open menu. Not consuming the event leaves
				// the long press to open the registered context menu.
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					position_selected = position -1;
					act.closeContextMenu();
					return false; // no consumimos el evento
				}
			});
			registerForContextMenu(listView);
			// lo añadimos al listView
		    adapter = new TweetAdapter(act, mListItems); 
			listView.setAdapter(adapter);
			
			//En pantallas grandes se muestra la imagen de cabecera
				if(GridFragment.config.smallestScreenWidthDp<600)
					updateList();
				else{
				// Large screens also show a header image, looked up by name. Both branches then
				// load the list.
				ImageView img=(ImageView) act.findViewById(R.id.twitterHeader);
				img.setImageResource(getResources().getIdentifier("comm_twitter_header", "drawable",act.getPackageName()));
				updateList();
			   }
		}
	
		
		public void buildLayout() {
			//animamos la entrada del fragment
			RelativeLayout twitterL=(RelativeLayout) getActivity().findViewById(R.id.twitterLayout);
			twitterL.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					//evitamos que se pueda hacer click sobre las cosas que hay detras del panel
				}
			});
			
			//borde de color
			RelativeLayout bordeTwitter=(RelativeLayout) getActivity().findViewById(R.id.borderTwitter);
			bordeTwitter.setBackgroundColor(AppInfo.navbar_bgcolor);
			
			
			ViewGroup.LayoutParams p = twitterL.getLayoutParams();
			p.width = width;
			float topBarHeight = Utils.convertDpToPixel(50, act);
			// Panel height is the grid height minus a 50 dp top bar. For gridS 1000 px at density
			// 2, that is 1000 - 100 = 900 px.
			p.height = (int) (gridS - topBarHeight);
			
			//Animacion de entrada solo para telefonos
			if (GridFragment.config.smallestScreenWidthDp<600){
				if (act.doAnimations){ //pero solo cuando este activo el flag doAnimations
				// Starts one panel width to the right and slides in to its laid-out position. The
				// listener is told with true once it ends.
				TranslateAnimation animation = new TranslateAnimation(width, 0, 0, 0);
				animation.setDuration(AppInfo.animation_duration);
				animation.setFillAfter(true); // para que la posicion final se mantenga
				twitterL.startAnimation(animation);

				//al terminar la entrada se avisa al listener
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationEnd(Animation animation) {
						contentListener.onHiddenFragments("twitter", true);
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
		}
	
	/**
	 * Shows the stored tweets at once, then asks the API for new ones. OnTweetsDownloaded reloads
	 * the list when they arrive. Without act, no request is made.
	 */
	public void updateList() {
		//recargamos la lista desde la base de datos
		new Actualizar().execute();

		// Obtenemos los tweets
		String url =AppInfo.apiendpoint + "tweets";
		

		// Cargamos los tweets pidiendo al spicemanager que haga la peticion
		if (act != null) {
			JSONRequest.getSharedInstance().setSpiceManager(
					act.getSpiceManager());
			JSONRequest.getSharedInstance().tweetsRequest(
					act.getApplicationContext(), this, url);
		}
	}
	
	@Override
	public void OnTweetsDownloaded(String json) {
		// A not-modified reply keeps the stored rows. Either way the list is reloaded from the
		// database, which also ends the pull-to-refresh indicator.
		if (!json.equals(AppInfo.notModified)) {
			try {
				Log.i("new","tweets");
				
			JSONArray arr = new JSONArray(json);
			Database mdb=new Database(act, "DBtweets", null,
					AppInfo.database_version);
			SQLiteDatabase db_write = mdb.getWritableDatabase();
			// The where clause "1" matches every row, so the table is emptied before the new batch
			// is saved.
			db_write.delete("tweets", "1", null);

			// All inserts are committed together once the transaction is marked successful.
			db_write.beginTransaction();
			for (int i = 0; i < arr.length(); i++) {
				if (db_write != null) {
						JSONObject obj = arr.getJSONObject(i);
						Tweet tweet = new Tweet(obj);
						tweet.saveTweet(db_write);
				}
			}
			
			db_write.setTransactionSuccessful();
			db_write.endTransaction();
			db_write.close();
			mdb.close();
			Log.i("new","tweets");
		  } catch (JSONException e) {
				e.printStackTrace();
			}
		}
		new Actualizar().execute();
	}
	
	
	
	@Override
	public void OnTweetsFailed() {
		// On failure, only the refresh indicator stops. The list keeps what was loaded from the
		// database.
		try{
		// quitamos la animacion de pull down
		listView.onRefreshComplete();
		adapter.notifyDataSetChanged();
		}catch (IndexOutOfBoundsException e) {
		}
	}

	@Override
	public void OnNoNetwork() {
		try{
		// quitamos la animacion de pull down
		listView.onRefreshComplete();
		adapter.notifyDataSetChanged();
		}catch (IndexOutOfBoundsException e) {
		}
	}
	
//////////////////////////////////////////////
//////// Extracion de datos desde la BBDD/////
//////////////////////////////////////////////
	private class Actualizar extends AsyncTask<String, Integer, String>{
		/**
		 * Rows are read into this separate list on the background thread. mListItems is only
		 * changed on the UI thread.
		 */
		ArrayList<Tweet> tweets;

        @Override
        protected void onPreExecute(){
        	if(mListItems==null){
				mListItems = new  ArrayList<Tweet>();
			}else{
				//limpiamos la lista por si tenia algo
				mListItems.clear();
				// The adapter holds this same list, so it is notified right after the list is
				// cleared.
				adapter.notifyDataSetChanged();
			}
        }
        
		@Override
		protected String doInBackground(String... params) {

			tweets=new ArrayList<Tweet>();
			Database mdb = new Database(getActivity(), "DBtweets", null, AppInfo.database_version);
			SQLiteDatabase db_read = mdb.getReadableDatabase();

			if (db_read != null) {
			// Newest tweets first.
			Cursor cur = db_read.rawQuery("SELECT id,tweetid,json,tweeted_at"
					+ " FROM tweets ORDER BY tweeted_at DESC", null);
			try {
				if (cur.moveToFirst()) {
					do {
						Tweet m= new Tweet();
						m.loadTweet(cur);
						tweets.add(m);
						
					} while (cur.moveToNext());
				}
			} finally {
				cur.close();
			}
			}
			db_read.close();
			mdb.close();

			return "true";
		}
        
        @Override
        protected void onPostExecute(String result) {
        	try{
			// Skips the update when the loading view is no longer in the activity's layout.
			if (act.findViewById(R.id.twitterCargando) != null) {
				
				//añadimos todos los tuits a la lista principal
				mListItems.clear();
			    for(int i=0; i<tweets.size(); i++){
				    mListItems.add(tweets.get(i));
			    }
				
			    // carga la lista y la muestra
				listView.onRefreshComplete();
				adapter.notifyDataSetChanged();
				listView.setVisibility(View.VISIBLE);
				act.findViewById(R.id.twitterCargando).setVisibility(View.GONE);
			}
		} catch (IndexOutOfBoundsException e) {
		}
        }
	}	
	
	// ****************************************************************************
	// Comunicación con el Activity para cerrar el fragment
		ActivityMethods contentListener;

		public ActivityMethods getContentListener() {
			return contentListener;
		}

		public void setContentListener(ActivityMethods contentListener) {
			this.contentListener = contentListener;
		}
		
		// ****************************************************************************


		// **************************************************************************************
		// Animaciones para el fragment

		/**
		 * Funcion para esconder el fragment de twitter
		 * 
		 * @param callback
		 *            indica si se llama a la funcion onHiddenFragments del listener
		 */
		public void hide(final boolean callback) {

			View v = getActivity().findViewById(R.id.twitterLayout);
			// Slides from its current position to one panel width to the right, and fillAfter
			// keeps it off screen. The listener is told with false, and only when callback is
			// true.
			TranslateAnimation animation = new TranslateAnimation(0, width, 0, 0);
			animation.setDuration(AppInfo.animation_duration);
			animation.setFillAfter(true); // para que la posicion final se mantenga
			v.startAnimation(animation);

			// cierra el fragment hacia la derecha
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					if (callback) {
						// avisamos al listener de que el fragment se ha ocultado
						contentListener.onHiddenFragments("twitter", false);
					}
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
