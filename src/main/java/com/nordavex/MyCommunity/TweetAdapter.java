/*
 * Turns a list of Tweet objects into list rows. Each row reuses or inflates the tweet_item layout,
 * loads the profile picture through ImageLoader, shows the name followed by a tinted @handle,
 * tints the URI and mention ranges in the tweet text, and shows the tweeted_at text. The adapter
 * reads the list it was given, so changes to that list show up after notifyDataSetChanged.
 */
package com.nordavex.MyCommunity;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.nordavex.R;
import com.nordavex.data.Tweet;
import com.nordavex.data.TweetUri;
import com.nordavex.data.TweetUserMentions;
import com.nordavex.images.ImageLoader;

import java.util.ArrayList;

public class TweetAdapter extends BaseAdapter {
	protected Activity activity;
	protected ArrayList<Tweet> tweets; 
	/**
	 * Shared by all rows and overwritten on every getView call, so it only points to the image
	 * view of the last row bound.
	 */
	private ImageView imageView;
	public ImageLoader imageLoader; 
	boolean type=false;
	
	public TweetAdapter(Activity activity, ArrayList<Tweet> tweets) { 
		this.activity = activity;
		this.tweets   = tweets; 
		//Para descargar imagenes de internet
		imageLoader=new ImageLoader(activity.getApplicationContext());
	}

	@Override
	public int getCount() {
		return tweets.size(); 
	}

	@Override
	public Object getItem(int position) {
		return tweets.get(position); 
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids change whenever the list contents shift.
		return position; 
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView; 
		
		// A new row is inflated only when there is no recycled view to reuse.
		if(convertView == null) { 
			LayoutInflater inf = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			vi = inf.inflate(R.layout.tweet_item, null); 
		}
		
		//Para la imagen del usuario
		imageView=(ImageView)vi.findViewById(R.id.imagenPerfil);
		
		Tweet tuit = tweets.get(position); 
			
		 //Descarga de las imagenes
			if(!tuit.getUser_profileImage().equals(""))
				 imageLoader.DisplayImage(tuit.getUser_profileImage(), activity, imageView);
		 
		 //nombre_arroba
		 TextView nombre=(TextView)vi.findViewById(R.id.nombre);
		 String n1=tuit.getUser_name()+" ";
		 String n2="@"+tuit.getUser_screen_name();
		 nombre.setText(n1+n2, BufferType.SPANNABLE);
		  
		 // The cast holds because the text was set with BufferType.SPANNABLE. For name "Ana" and
		 // handle "ana", n1 is "Ana " (length 4) and n2 is "@ana" (length 4), so the span covers
		 // offsets 4 to 8, the handle only.
		 Spannable acento_n2 = (Spannable)nombre.getText();
		 acento_n2.setSpan(new ForegroundColorSpan(0xFF9999BB), n1.length(), n1.length()+n2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		 
		 //texto_tuit
		 TextView texto=(TextView)vi.findViewById(R.id.texto);
		 texto.setText(tuit.getText(), BufferType.SPANNABLE);
		 Spannable acento = (Spannable)texto.getText();
		 
		 //acentuados los hipervinculos
		 ArrayList<TweetUri> uris=tuit.getUris();
		 for(int i=0;i<uris.size();i++){
			 TweetUri uri=uris.get(i);
			 // Begin and end are character offsets into the tweet text and must lie within its
			 // length for setSpan to accept them.
			 acento.setSpan(new ForegroundColorSpan(0xFF9999BB)	 , uri.getBegin(), uri.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		 }
		 
		 //acentuados los usuarios mencionados
		 ArrayList<TweetUserMentions> user_mentions=tuit.getUser_mentions();
		 for(int i=0;i<user_mentions.size();i++){
			 TweetUserMentions user=user_mentions.get(i);
			 acento.setSpan(new ForegroundColorSpan(0xFF9999BB), user.getBegin(), user.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		 }
			 
		 //Para el tiempo transcurrido
		 TextView tiempo=(TextView)vi.findViewById(R.id.tiempo);
		 tiempo.setText(tuit.getTweeted_at());
		 
		return vi; 
	}

}
