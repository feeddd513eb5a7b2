/*
 * Binds stored notifications to list rows and lets the user download and open a row's attachment.
 * getView draws the icon, the HTML text with clickable links, and the sent date. When an
 * attachment URL is present, it maps that URL to a local file under the app's external files
 * directory and records whether the file exists. A tap either opens the local file in another app,
 * or shows a spinner and starts DownloadPDF, which saves the file and then opens it. The pressed
 * notification and the dialog are fields shared between the click handler and the download task.
 */
package com.nordavex.Notifications;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.android.gms.analytics.HitBuilders;
import com.nordavex.GMSApplication;
import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Notification;
import com.nordavex.images.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class NotificationAdapter extends BaseAdapter {

	protected Activity activity;
	/**
	 * Held by reference. The fragment refills this same ArrayList and calls notifyDataSetChanged,
	 * so replacing it here would detach the adapter from those updates.
	 */
	protected ArrayList<Notification> notifications;
	private ImageView imageView;
	public ImageLoader imageLoader;
	public ProgressDialog pDialog;
	/**
	 * The notification whose attachment is being downloaded. DownloadPDF marks it as present on
	 * success so the next tap opens the file directly.
	 */
	public Notification notificationPressed;
	/**
	 * Must be set before any attachment tap, since both the viewer failure and the download
	 * failure show their alert through it.
	 */
	NotificationsFragment fragmentListener;
	
	boolean type = false;
	
	public NotificationAdapter(Activity activity, ArrayList<Notification> notifications){		

		this.activity = activity;
		this.notifications = notifications;
		this.imageLoader=new ImageLoader(activity.getApplicationContext());
		
	}
	
	public int getCount() {
		return notifications.size();
	}

	/**
	 * Obtiene la notificacion en una posicion del listado
	 * @posicion de la notificacion 
	 */
	public Object getItem(int position) {
		return notifications.get(position);
	}

	/**
	 * Obtiene el id de la posicion de la notificacion 
	 * @posicion de la notificacion
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Obtiene la vista 
	 * @posicion de la vista
	 * @vista
	 * @con la informacion del parent
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View vi = convertView;
		
		// Recycled rows keep their old content, so every field below is set again on each call,
		// including hiding the attachment label.
		if(vi == null){
			LayoutInflater inflater =(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
			vi = inflater.inflate(R.layout.notification_item, null);
		}	
		imageView = (ImageView)vi.findViewById(R.id.imagenNotification);
		
		Notification notification = notifications.get(position);
		imageLoader.DisplayImage(notification.getIcon(),activity,imageView);
		((TextView)vi.findViewById(R.id.textoNotification)).setText(Html.fromHtml(notification.getRich_text()));
		((TextView)vi.findViewById(R.id.textoNotification)).setMovementMethod(LinkMovementMethod.getInstance());
		((TextView)vi.findViewById(R.id.tiempoNotification)).setTextColor(AppInfo.background_notification_date_color);
		((TextView)vi.findViewById(R.id.tiempoNotification)).setText(notification.getSent());
		
		TextView attach = (TextView)vi.findViewById(R.id.attachNotification);
		if(notification.getAttach()!=null){
			if(!notification.getAttach().equals("")){
				attach.setVisibility(View.VISIBLE);
				// Keeps only the last "/" segment, then splits it at "?". For
				// ".../docs/report.pdf?42", fileToken is "report.pdf" and fileTokenNumber is "42",
				// giving the hidden file ".42_report.pdf". Without a query part the name becomes
				// "._report.pdf". StringTokenizer skips empty tokens, so a trailing "/" yields the
				// segment before it.
				StringTokenizer st = new StringTokenizer(notification.getAttach(),"/");
				String newUrl = "";
				while(st.hasMoreTokens()){
					newUrl = st.nextToken();
				}
				StringTokenizer st2 = new StringTokenizer(newUrl,"?");
				String fileToken ="";
				String fileTokenNumber ="";
				if (st2.hasMoreTokens())  fileToken = st2.nextToken();
				if (st2.hasMoreTokens())  fileTokenNumber = st2.nextToken();
				// The click handler and DownloadPDF build the path with this same rule. Changing
				// it in only one place hides existing downloads or opens a different file.
				File archivo = new File(activity.getExternalFilesDir(null).getAbsolutePath() + "/imobile_nots/." + fileTokenNumber+ "_" +fileToken);
				// Existence is checked on every bind, so a file removed from disk sends the next
				// tap back to downloading.
				notification.setFileExists(archivo.exists());				
				
				// The notification travels on the view tag, and the listener reads it from the
				// view at click time.
				attach.setTag(notification);
				
				attach.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(final View v) {
						Notification  nAux = (Notification) v.getTag(); 
					
						if (GMSApplication.tracker!=null) {
							GMSApplication.tracker.send(new HitBuilders.EventBuilder().setCategory(activity.getString(R.string.notificaciones)).setAction(activity.getString(R.string.descargarAction))
									.setLabel(nAux.getPlain_text()).build());
						}
						
						// fileExists reflects the last bind or a finished download.
						if(!nAux.fileExists()){
							pDialog = new ProgressDialog(activity);
							pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							pDialog.setMessage(activity.getString(R.string.procesando));
							pDialog.setCancelable(true);
							// Cancelable, so the user can dismiss the spinner. The download keeps
							// running and still opens the file when it finishes.
							pDialog.show();
							
							notificationPressed = (Notification) v.getTag();
							new DownloadPDF().execute(nAux.getAttach());
						
							
						}else{

							MimeTypeMap map = MimeTypeMap.getSingleton();
							String url = nAux.getAttach();
							StringTokenizer st = new StringTokenizer(url,"/");
							String newUrl = "";
							while(st.hasMoreTokens()){
								newUrl = st.nextToken();
							}
							StringTokenizer st2 = new StringTokenizer(newUrl,"?");
							String fileToken ="";
							String fileTokenNumber ="";
							if (st2.hasMoreTokens())  fileToken = st2.nextToken();
							if (st2.hasMoreTokens())  fileTokenNumber = st2.nextToken();
							File archivo = new File(activity.getExternalFilesDir(null).getAbsolutePath() + "/imobile_nots/." + fileTokenNumber+ "_" +fileToken);
							
							// The extension is taken from the local file name, so the MIME type
							// follows the same naming rule used to save the file.
							String ext = MimeTypeMap.getFileExtensionFromUrl(archivo.getName());
							
							String type = map.getMimeTypeFromExtension(ext);
							Intent intent = new Intent(Intent.ACTION_VIEW);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								Uri fileUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".com.nordavex.provider", archivo);
								intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								intent.setDataAndType(fileUri, type);
							}else
								intent.setDataAndType(Uri.fromFile(archivo), type);

							try
							{
								activity.startActivity(intent);
							} catch (ActivityNotFoundException e) {
								
								// No installed app can view this file type, so the fragment shows
								// the alert instead.
								fragmentListener.createDialogoAlerta(activity.getResources().getString(R.string.cantHandlePDF));
							    
							}

							
						}
						
						
					}					
				});
				
			
			}else{
				attach.setVisibility(View.GONE);	
			}
		}else{
			attach.setVisibility(View.GONE);
			
		}
		
		vi.setBackgroundColor(AppInfo.background_bgcolor);
		((TextView)vi.findViewById(R.id.textoNotification)).setTextColor(AppInfo.background_textcolor);
		
		return vi;
	}
	
	/**
	 * Downloads an attachment URL on a background thread into the same hidden file the adapter
	 * checks. It returns "done" on success and "" on any failure.
	 */
	private class DownloadPDF extends AsyncTask<String, Integer, String>{
		/**
		 * url and the two name parts are kept as fields so onPostExecute can rebuild the same path
		 * after the background work.
		 */
		String url;
        String fileTokenNumber;
        String fileToken;
		protected String doInBackground(String... params) {
			url = params[0];
			StringTokenizer st = new StringTokenizer(url,"/");
			String newUrl = "";
			while(st.hasMoreTokens()){
				newUrl = st.nextToken();
			}
			StringTokenizer st2 = new StringTokenizer(newUrl,"?");
			fileToken ="";
			fileTokenNumber ="";
			if (st2.hasMoreTokens())  fileToken = st2.nextToken();
			if (st2.hasMoreTokens())  fileTokenNumber = st2.nextToken();
			try {
				File direct = null;
				File filename = null;
				direct = new File(activity.getExternalFilesDir(null).getAbsolutePath());
				File dir = new File(direct, "imobile_nots");

				// Creates only the final directory level; its parent is the app's external files
				// directory.
				if (!dir.exists()) {
					dir.mkdir();
				}
				
				filename = new File(dir,"." + fileTokenNumber+ "_" +fileToken);
				try {
					Log.i("new",filename.getAbsolutePath());
					// A createNewFile failure is only logged. FileOutputStream below creates or
					// truncates the file anyway, and its own failure goes to the outer catch.
					filename.createNewFile();
					Log.i("new","fileCreated");

				} catch (IOException e1) {
					Log.i("new","IO");
					e1.printStackTrace();
				}

				FileOutputStream fos = new FileOutputStream(filename);
				URL u = new URL(url);
				HttpURLConnection c = (HttpURLConnection) u
						.openConnection();
				c.setRequestMethod("GET");
				c.connect();

				InputStream in = c.getInputStream();
				byte[] buffer = new byte[1024];
				int length = 0;

				// read returns -1 at the end of the stream, which ends the loop. Data goes
				// straight to disk in 1024-byte chunks.
				while ((length = in.read(buffer)) > 0) {
					fos.write(buffer, 0, length);
				}
				fos.close();
				in.close();
				c.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
				// sin el fichero a medias, se vuelve a descargar en el siguiente toque
				new File(activity.getExternalFilesDir(null).getAbsolutePath() + "/imobile_nots/." + fileTokenNumber+ "_" +fileToken).delete();
				return "";
			}
			return "done";
		}
		
		@Override
        protected void onPostExecute(String result) {

			// The spinner is closed whatever the result.
			if(pDialog!=null) pDialog.cancel();
			// "" comes only from the catch block, so any connection, HTTP or write error ends here
			// with the error alert.
			if(result.equals("")){
				fragmentListener.createDialogoAlerta(activity.getResources().getString(R.string.errorDescarga));
				return;
			}

			File archivo = new File(activity.getExternalFilesDir(null).getAbsolutePath() + "/imobile_nots/." + fileTokenNumber+ "_" +fileToken);
			Log.i("new", archivo.getAbsolutePath());
			MimeTypeMap map = MimeTypeMap.getSingleton();
   			String ext = MimeTypeMap.getFileExtensionFromUrl(archivo.getName());
   			
   			String type = map.getMimeTypeFromExtension(ext);
   			Intent intent = new Intent(Intent.ACTION_VIEW);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				Uri fileUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".com.nordavex.provider", archivo);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.setDataAndType(fileUri, type);
			}else
				intent.setDataAndType(Uri.fromFile(archivo), type);
   			 
   			// This is the same object as the tapped row's notification, so the next tap on that
   			// row opens the file instead of downloading it again.
   			notificationPressed.setFileExists(true);
   			try
			{
				activity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
								
				fragmentListener.createDialogoAlerta(activity.getResources().getString(R.string.cantHandlePDF));
			    
			}
        }
		
	}
	
	/**
	 * Asigna el fragmento que muestra los dialogos de alerta
	 * @param listener 
	 */
	public void setFragmentListener(NotificationsFragment listener){
		this.fragmentListener = listener;
	}
	
	
	
}
