/*
 * Loads push notifications for the current user and keeps the list in sync with a local SQLite
 * table. On activity creation it sizes and slides in its layout, shows whatever is already stored,
 * and asks JSONRequest for the server list. The reply arrives through OnNotificationsDownloaded,
 * replaces the table, and triggers another reload. Actualizar performs each reload: it reads all
 * rows newest first in the background and swaps them into the ArrayList shared with the adapter.
 */
package com.nordavex.Notifications;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

import com.nordavex.Menus.GridFragment;
import com.nordavex.Menus.ParentFragment;
import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Database;
import com.nordavex.data.Notification;
import com.nordavex.data.State;
import com.nordavex.data.User;
import com.nordavex.request.JSONRequest;
import com.nordavex.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsFragment extends ParentFragment implements JSONRequest.OnNotificationsDownloaded{

	ListView lv;
	NotificationAdapter mAdapter;
	ArrayList<Notification> notifications;

	
	/**
	 * Overriding de onCreateView
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.notifications_fragment, container, false);
		return v;
	}
	
	/**
	 * Overriding de onActivityCreated
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
		module = State.NOTIFICACIONES;
		layoutId = R.id.layoutNotificaciones;
		
		act.getSharedPreferences("etags", Context.MODE_PRIVATE);
		
		// Tablets (smallest width 600dp or more) slide in from the left and phones from the right;
		// only the x offset differs.
		if (GridFragment.config.smallestScreenWidthDp>=600){
			
			fromX = -width;
			toX = 0;
			toY = 0;
			fromY = 0;
		}
		else{
			fromX = width;
			toX = 0;
			toY = 0;		
			fromY = 0;
		}
		
		buildLayout();

		notifications = new ArrayList<Notification>();	
		

		act.findViewById(layoutId).setBackgroundResource(act.getResources().getIdentifier("comm_bg", "drawable", act.getPackageName()));
		String url;
		// With both a user id and an auth token, the user's own notifications are requested.
		// Otherwise the request goes to user 0 without a token.
		if(User.getUser_id(act)!=null && User.getAuth_token(act)!=null){
			url = AppInfo.apiendpoint + "users/"+ User.getUser_id(act) +"/pushnotifications/?auth_token=" + User.getAuth_token(act);
		
		}else{
			url = AppInfo.apiendpoint + "users/0/pushnotifications";
		}
		
		JSONRequest.getSharedInstance().setSpiceManager(act.getSpiceManager());
		// The response comes back later through OnNotificationsDownloaded or one of the failure
		// callbacks below.
		JSONRequest.getSharedInstance().notificationsRequest(act.getApplicationContext(), this,url);
		
		lv = (ListView) act.findViewById(R.id.listNotification);
		// The adapter and this fragment share one ArrayList, which Actualizar refills in place.
		mAdapter = new NotificationAdapter(act,notifications);
		mAdapter.setFragmentListener(this);
		lv.setAdapter(mAdapter);

		lv.setItemsCanFocus(true);

		
		String valor[] = { "no_exit" };
		// Shows the stored notifications right away, before the server reply arrives.
		new Actualizar().execute(valor);		
	}

	
	/**
	 * Ajusta el tamaño del layout y lanza la animacion de entrada
	 */
	private void buildLayout(){
		View layout = act.findViewById(layoutId);

		if(config.smallestScreenWidthDp>=600){		
			layout.getLayoutParams().width = width;
			// On tablets the height is the grid size minus 50dp converted to pixels.
			layout.getLayoutParams().height = (int) (gridS - Utils.convertDpToPixel(50,act)); 		
		}
		else{		
			layout.getLayoutParams().width = width;		
		}		
		// Without animations the end listener is never attached, so onHiddenFragments is not
		// called from here.
		if(act.doAnimations){ 
			TranslateAnimation animacion = new TranslateAnimation(fromX,toX,fromY,toY);
			animacion.setDuration(AppInfo.animation_duration);
			// fillAfter keeps the layout at its final position after the slide instead of jumping
			// back to the start offset.
			animacion.setFillAfter(true);
			layout.startAnimation(animacion); 
			
			animacion.setAnimationListener(new Animation.AnimationListener(){

				@Override
				public void onAnimationEnd(Animation animation) {					
					contentListener.onHiddenFragments(module,true);					
				}

				@Override
				public void onAnimationRepeat(Animation animation) {				
				}

				@Override
				public void onAnimationStart(Animation animation) {				
				}
			});
		}		
	}
	
	/**
	 * Guarda en la base de datos las notificaciones recibidas y recarga el listado
	 */
	public void setResult(String result){
		
		// A null result changes nothing, and the list keeps the rows already shown.
		if(result!=null){
			
			// A not-modified reply keeps the stored rows and only reloads the list.
			if(!result.equals(AppInfo.notModified)){

				Database db = new Database(act, "DBnotifications", null,AppInfo.database_version);
					
				SQLiteDatabase sqldb = db.getWritableDatabase();
				// The "1" clause matches every row. The delete runs before the transaction begins,
				// so the old rows are gone before parsing starts.
				sqldb.delete("notifications", "1", null);
				sqldb.beginTransaction();
				try{				
					JSONArray notificationsJSON = new JSONArray(result);				
					JSONObject notificationJSON;
					for(int i=0; i<notificationsJSON.length();i++){						
						notificationJSON = notificationsJSON.getJSONObject(i);
						Notification savedNotification = new Notification(notificationJSON);
						savedNotification.saveNotification(sqldb);					
					}
				}catch(JSONException e){					
				}		
				// A JSONException ends the loop, but the transaction is still marked successful,
				// so rows saved before the bad entry are kept.
				sqldb.setTransactionSuccessful();
				sqldb.endTransaction();
				sqldb.close();				
				db.close();
			}		
			String valor[] = { "exit" };
			// Reloads after every non-null reply, whether or not the table changed.
			new Actualizar().execute(valor);
		}
	}

	/**
	 * Clase que obtiene de la base de datos todas las notificaciones que existen despues de una nueva actualizacion
	 * 
	 *
	 */
	protected class Actualizar extends AsyncTask<String, Integer, Boolean>{
		
		String exit;
		// las notificaciones leidas, que pasan al listado en el hilo de la interfaz
		ArrayList<Notification> leidas;
		
		
		@Override
		protected void onPreExecute() {		
			// Created on the UI thread before the background read starts, and handed to the list
			// only in onPostExecute.
			leidas = new ArrayList<Notification>();			
		}
		
		@Override
		protected Boolean doInBackground(String... params) {

				
				Database db = new Database(act, "DBnotifications", null,AppInfo.database_version);
				SQLiteDatabase sqldb = db.getReadableDatabase();	
				exit = params[0];
				if(sqldb!=null){				
					// Newest first, ordered by the sent column.
					final Cursor c = sqldb.rawQuery("SELECT * FROM notifications ORDER BY sent DESC", new String[]{});
					try {	
						if (c.moveToFirst()) {   
				            do{                   
				            	Notification loadedNotification = new Notification();
								loadedNotification.loadNotification(c);				
								leidas.add(loadedNotification);	
				            }while(c.moveToNext());
				        }
					} finally {
						c.close();    
					}
				} 
				sqldb.close();
				db.close();				
				return true;	
			}	
		
		@Override
	    protected void onPostExecute(Boolean result) {
			// Cleared and refilled in place rather than replaced, because the adapter holds this
			// same list object.
			notifications.clear();
			notifications.addAll(leidas);
			mAdapter.notifyDataSetChanged();
			
		}
	}

	/**
	 * Recibe la info del la request del servicio 
	 */
	@Override
	public void OnNotificationsDownloaded(String result) {
		setResult(result);
		
	}


	/**
	 * A failed request or a missing network leaves the table and list as they are, still showing
	 * the stored rows.
	 */
	@Override
	public void OnNotificationsFailed() {
		
	}


	@Override
	public void OnNoNetwork() {
		
	}
	/**
	 * Refresca el notificationadapter
	 */
	public void refresh() {
		mAdapter.notifyDataSetChanged();
		
	}

	/**
	 * Used by NotificationAdapter to report download errors and files that no app can open.
	 */
	public void createDialogoAlerta(String msg) {
		crearDialogoAlerta(msg).show();
		
		
	}
	
}
