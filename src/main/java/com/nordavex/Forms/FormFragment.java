/*
 * Builds a contact form screen from configuration JSON. onActivityCreated reads the saved status
 * JSON for the contact header, wires tap actions on the header lines and slides the panel in.
 * parseConfig then takes the asset config entry named by type, colours the header and adds one
 * framed input per entry in "fields". The send button walks those views into a flat list: URL, a
 * count, then name/value pairs. sendData checks that list for blanks and for a network before
 * enviarFormulario encodes it as multipart/form-data and queues it on Volley. Image fields share
 * one context menu; actualImageView and actualButton record which field opened it, so a picked or
 * taken photo lands in that field.
 */
package com.nordavex.Forms;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.nordavex.GMSApplication;
import com.nordavex.Menus.GridFragment;
import com.nordavex.Menus.ParentFragment;
import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.State;
import com.nordavex.utils.MultipartRequest;
import com.nordavex.utils.Pair;
import com.nordavex.utils.Utils;
import com.nordavex.utils.VolleySingleton;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormFragment extends ParentFragment{
	/**
	 * Key of this form's entry in the asset configuration; parseConfig looks the form up by it, so
	 * setType has to run before onActivityCreated.
	 */
	String type;
	/**
	 * The "contactforms" object from the saved status JSON; it stays null when nothing is saved or
	 * parsing fails, and then parseConfig shows no header.
	 */
	JSONObject contactforms;
	/**
	 * Contact values filled by parseConfig; the go* tap handlers reuse them for their intents and
	 * analytics labels.
	 */
	String name,
		telephone,
		address1,
		address2,
		email,
		geoaddress,
		telephone2,
		web;
	/**
	 * Relative submit path with "/api/v1/" removed; it is appended to AppInfo.apiendpoint when the
	 * form is sent.
	 */
	String submit_url;
	TextView tvAddress;
	TextView tvName;
	TextView tvMail;
	TextView tvWeb;
	TextView tvTelephone;
	TextView tvTelephone2;
	/**
	 * One spinner shared by the send button, sendData's early exits, the Volley callbacks and
	 * SendForm.
	 */
	ProgressDialog pDialog;
	/**
	 * Set by an image field's button on click or long press, just before the context menu opens;
	 * onActivityResult writes the chosen picture into it. Only the last pressed field is
	 * remembered.
	 */
	ImageView actualImageView;
	/**
	 * Its tag (the field name) names the camera output file in onContextItemSelected.
	 */
	Button actualButton;
	/**
	 * Set by createImageFile; onActivityResult falls back to it when the camera result carries no
	 * data URI.
	 */
	File fileCurrentPhoto;
    private final String twoHyphens = "--";
    private final String lineEnd = "\r\n";
    	/**
    	 * Fixed once per fragment instance; the part separators and the Content-Type header both
    	 * use it, so they always match.
    	 */
    	private final String boundary =  "apiclient-" + System.currentTimeMillis();
     private final String mimeType = "multipart/form-data;boundary=" + boundary;
    
    /**
     * Holds the body built by the latest enviarFormulario call; each send overwrites it.
     */
    private byte[] multipartBody;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.form_fragment, container, false);
	}
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        module = State.FORMULARIO;
		layoutId = R.id.scrollForm;
		// Screens at least 600dp wide slide the panel in from the left (fromX = -width), others
		// from the right; Y stays fixed. buildLayout feeds these values to its TranslateAnimation.
		if(GridFragment.config.smallestScreenWidthDp >= 600){
			fromX = (-width);
			toX = 0;
			toY = 0;
			fromY = 0;
		}else{
			fromX = (width);
			toX = 0;
			toY = 0;
			fromY = 0;
		}
		pDialog = new ProgressDialog(act);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setMessage(act.getString(R.string.procesando));
		// Lets back or an outside tap dismiss the spinner.
		pDialog.setCancelable(true);
		// An empty default skips parsing, leaving contactforms null and the header hidden.
		String statusCurrentJSON = act.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("statusJSON", "");
        
        if(!statusCurrentJSON.equals("")){
        	try {
				JSONObject configJSON = new JSONObject(statusCurrentJSON);
	        	contactforms =  configJSON.optJSONObject("contactforms");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
		// The header views and their listeners must exist before parseConfig, which fills their
		// text and visibility.
		tvName = (TextView) act
				.findViewById(R.id.nameContact);
		tvAddress = (TextView) act
				.findViewById(R.id.addressContact);
		tvAddress.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goMaps();
				
			}
		});
		tvMail= (TextView) act
				.findViewById(R.id.mailContact); 
		tvMail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goMail();
				
			}
		});
		tvTelephone= (TextView) act
				.findViewById(R.id.telephoneContact); 
		tvTelephone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goTelephone();
				
			}
		});
		tvTelephone2= (TextView) act
				.findViewById(R.id.telephone2Contact); 
		tvTelephone2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goTelephone2();
				
			}
		});
		tvWeb= (TextView) act
				.findViewById(R.id.webContact); 
		tvWeb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goWeb();
				
			}
		});
		// The container is sized and animated first; parseConfig then fills it with the header and
		// fields.
		buildLayout();
		parseConfig();
	}
	/**
	 * Counts the newlines before the selection start to give a zero-based line index, or -1 when
	 * there is no selection. For "ab\ncd" with the cursor at 4, the prefix "ab\nc" holds one
	 * newline, so the result is 1.
	 */
	private int getCurrentCursorLine(Editable editable) {
	    int selectionStart = Selection.getSelectionStart(editable);
	    if (selectionStart < 0) {
	        return -1;
	    }
	    return StringUtils.countMatches(editable.toString().substring(0, selectionStart), "\n");
	}

	/**
	 * Reads the form's config entry and builds the whole screen. Any JSONException stops the build
	 * at that point, so later fields and the send button are not added. Colour strings have "0x"
	 * replaced by "#", so "0xFF8800" becomes "#FF8800" for Color.parseColor.
	 */
	private void parseConfig(){
		
		String json = Utils.loadJSONFromAsset(getActivity(), AppInfo.configuration);

		try {
			JSONObject obj = new JSONObject(json);
			JSONObject json_form_inner = obj.getJSONObject(type);

			// Strips the extension so the value can be used as a resource name, for example
			// "bg_form.png" becomes "bg_form". getIdentifier returns 0 when no such drawable
			// exists, which selects the tiled fallback further down.
			String bgimage = json_form_inner.optString("bgimage").replace(".jpg", "").replace(".png", "");
			int id = 0;
			if(!bgimage.equals("")){
				id = act.getResources().getIdentifier(bgimage, "drawable",  act.getPackageName());
			} 
			String form_title = json_form_inner.getString("form_title");
			// Links this form to its entry in contactforms; optString gives "" when the key is
			// missing, and that finds no entry.
			String key = json_form_inner.optString("key");
			View line = act.findViewById(R.id.lineaSeparadora);
			// The separator and header appear only when the saved status has an entry for this
			// form. Each header line is shown only when its value is non-empty.
			if(contactforms != null){
				JSONObject json_contactforms_inner = contactforms.optJSONObject(key);
				if(json_contactforms_inner != null){
					line.setVisibility(View.VISIBLE);
					JSONObject json_contactforms_header = json_contactforms_inner.getJSONObject("header");
					name= json_contactforms_header.optString("name");
					if(!name.equals("")){
						// Wraps the name in <u> and renders it as HTML, so it appears underlined.
						tvName.setText(Html.fromHtml("<u>"+name+"</u>"));
						tvName.setVisibility(View.VISIBLE);
					}
					address1 = json_contactforms_header.optString("address");
					address2 = json_contactforms_header.optString("address2");
					if(!address1.equals("")){
						// address2 is always added on a second line, even when it is empty.
						tvAddress.setText(address1+ "\n" + address2);
						tvAddress.setVisibility(View.VISIBLE);
					}
					telephone = json_contactforms_header.optString("telephone");
					if(!telephone.equals("")){
						tvTelephone.setText(telephone);
						tvTelephone.setVisibility(View.VISIBLE);
					}
					telephone2 = json_contactforms_header.optString("telephone2");
					if(!telephone2.equals("")){
						tvTelephone2.setText(telephone2);
						tvTelephone2.setVisibility(View.VISIBLE);
					}
					email = json_contactforms_header.optString("email");
					if(!email.equals("")){
						tvMail.setText(email);
						tvMail.setVisibility(View.VISIBLE);
					}
					// geoaddress has no view of its own; only goMaps uses it, as the map query.
					geoaddress = json_contactforms_header.optString("geoaddress");
					web = json_contactforms_header.optString("web");
					if(!web.equals("")){
						tvWeb.setText(web);
						tvWeb.setVisibility(View.VISIBLE);
					}
				}
			}
			TextView	tvForm = (TextView) act
					.findViewById(R.id.textForm);
			tvForm.setText(form_title);
			String fg_bgcolor = json_form_inner.getString("fg_bgcolor").replace("0x", "#");
			String fg_lblcolor = json_form_inner.getString("fg_lblcolor").replace("0x", "#");
			String fg_txtcolor = json_form_inner.getString("fg_txtcolor").replace("0x", "#");
			// Each icon is tinted with MULTIPLY using the text colour, so the icons match the
			// header text.
			Drawable imgLoc = act.getResources().getDrawable(R.drawable.ic_geo);
			imgLoc.setColorFilter(Color.parseColor(fg_txtcolor), PorterDuff.Mode.MULTIPLY);
			Drawable imgTel = act.getResources().getDrawable(R.drawable.ic_call);
			imgTel.setColorFilter(Color.parseColor(fg_txtcolor), PorterDuff.Mode.MULTIPLY);
			Drawable imgWeb= act.getResources().getDrawable(R.drawable.ic_public);
			imgWeb.setColorFilter(Color.parseColor(fg_txtcolor), PorterDuff.Mode.MULTIPLY);
			Drawable imgE = act.getResources().getDrawable(R.drawable.ic_email);
			imgE.setColorFilter(Color.parseColor(fg_txtcolor), PorterDuff.Mode.MULTIPLY);

			tvForm.setTextColor(Color.parseColor(fg_txtcolor));
			tvName.setTextColor(Color.parseColor(fg_txtcolor));
			tvAddress.setTextColor(Color.parseColor(fg_txtcolor));
			tvAddress.setCompoundDrawablesWithIntrinsicBounds( imgLoc, null, null, null);
			tvMail.setTextColor(Color.parseColor(fg_txtcolor));
			tvMail.setCompoundDrawablesWithIntrinsicBounds( imgE, null, null, null);
			tvWeb.setTextColor(Color.parseColor(fg_txtcolor));
			tvWeb.setCompoundDrawablesWithIntrinsicBounds( imgWeb, null, null, null);
			tvTelephone.setTextColor(Color.parseColor(fg_txtcolor));
			tvTelephone2.setTextColor(Color.parseColor(fg_txtcolor));
			tvTelephone.setCompoundDrawablesWithIntrinsicBounds( imgTel, null, null, null);
			line.setBackgroundColor(Color.parseColor(fg_txtcolor));
			submit_url = json_form_inner.getString("submit_url");
			// For example "/api/v1/forms/send" becomes "forms/send", which enviarFormulario then
			// prefixes with the endpoint.
			submit_url = submit_url.replace("/api/v1/", "");
			final LinearLayout formLayout = (LinearLayout) act
					.findViewById(R.id.formularioLinear);
			View main = act.findViewById(layoutId);
			BitmapDrawable background;
			// A configured image is used without a tile mode. Otherwise the "comm_bg_publications"
			// drawable is repeated on both axes.
			if(id != 0){
				Bitmap bitmap = BitmapFactory.decodeResource(act.getResources(), id);
			    background = new BitmapDrawable(act.getResources(), bitmap);
			}else{
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("comm_bg_publications", "drawable", act.getPackageName()));
		        background = new BitmapDrawable(bitmap);
		        background.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		        
			}
			// setBackground needs API 16; older devices use setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
	            main.setBackground(background);
	        else
	            main.setBackgroundDrawable(background);
			// Each field becomes a FrameLayout with two stacked siblings: rel, a rounded
			// background, and rel2, the content, tagged "content". The send handler finds the
			// inputs through that tag.
			JSONArray arr = json_form_inner.getJSONArray("fields");
			for (int i = 0; i < arr.length(); i++) {
				JSONObject json_field = arr.getJSONObject(i);

				FrameLayout fr = new FrameLayout(act);
				LinearLayout.LayoutParams paramsOUTER = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				paramsOUTER.setMargins(0,(int) Utils.convertDpToPixel(10.0f, act), 0, (int) Utils.convertDpToPixel(10.0f, act));
				LinearLayout.LayoutParams paramsINNER = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				paramsINNER.setMargins((int) Utils.convertDpToPixel(10.0f, act),(int) Utils.convertDpToPixel(5.0f, act),(int) Utils.convertDpToPixel(10.0f, act), (int) Utils.convertDpToPixel(5.0f, act));

				LinearLayout rel = new LinearLayout(act);
				rel.setOrientation(LinearLayout.VERTICAL);
				
				rel.setBackgroundResource(R.drawable.rounded_corners);
	
				GradientDrawable drawable = (GradientDrawable) rel.getBackground();
				
				LinearLayout rel2 = new LinearLayout(act);
				rel2.setTag("content");
				rel2.setOrientation(LinearLayout.VERTICAL);
				
				// Non-image fields get the form background at half alpha and a bold label. The
				// alpha is set on rel only, so the inputs in rel2 stay opaque. Image fields get a
				// transparent background and no label, because their button carries the label.
				if (!json_field.getString("type").equals("image")) {
					drawable.setColor(Color.parseColor(fg_bgcolor));
					rel.setAlpha(0.5f);
					TextView formLabel = new TextView(act);
					formLabel.setTextColor(Color.parseColor(fg_lblcolor));
					formLabel.setText(json_field.getString("label"));
					formLabel.setTypeface(null, Typeface.BOLD);
					formLabel.setPadding((int)Utils.convertDpToPixel(15, act), (int)Utils.convertDpToPixel(10, act),(int)Utils.convertDpToPixel(10, act), (int)Utils.convertDpToPixel(5, act));
					rel2.addView(formLabel);
				}else{

					drawable.setColor(Color.TRANSPARENT);
					rel.setAlpha(1f);
				}
				LinearLayout.LayoutParams paramsText= new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				paramsText.setMargins((int) Utils.convertDpToPixel(10.0f, act),0, (int) Utils.convertDpToPixel(10.0f, act), (int) Utils.convertDpToPixel(10.0f, act));
				// Textarea: multi-line, at least 200dp tall, capped at 350 characters by the
				// LengthFilter. The tag holds the field name, which later becomes the part name.
				if (json_field.getString("type").equals("textarea")) {
					EditText edittext = new EditText(act);
					edittext.setInputType(InputType.TYPE_CLASS_TEXT);
					edittext.setSingleLine(false);
					edittext.setImeOptions(EditorInfo.IME_ACTION_NEXT);
					edittext.setTag(json_field.getString("name"));
					edittext.setGravity(Gravity.TOP);
					edittext.setEllipsize(TextUtils.TruncateAt.END);
					edittext.setMinimumHeight((int) Utils.convertDpToPixel(200.0f, act));
					InputFilter[] fArray = new InputFilter[1];
					fArray[0] = new InputFilter.LengthFilter(350);
					edittext.setFilters(fArray);
					edittext.setBackgroundResource(R.drawable.stroke_formfield);
					edittext.setTextColor(Color.parseColor(fg_txtcolor));
				   ((GradientDrawable)edittext.getBackground().mutate()).setStroke(2, Color.parseColor(fg_bgcolor));
				   edittext.invalidate();
					paramsText.height = LayoutParams.WRAP_CONTENT;
						rel2.addView(edittext, paramsText);

				} else if (json_field.getString("type").equals("text")) {
					EditText edittext = new EditText(act);
					edittext.setInputType(InputType.TYPE_CLASS_TEXT);
					edittext.setTag(json_field.getString("name"));
					edittext.setBackgroundResource(R.drawable.stroke_formfield);
					edittext.setTextColor(Color.parseColor(fg_txtcolor));
					((GradientDrawable)edittext.getBackground().mutate()).setStroke(2, Color.parseColor(fg_bgcolor));
					edittext.invalidate();
			
						rel2.addView(edittext,paramsText);
					

				} else if (json_field.getString("type").equals("email")) {
					EditText edittext = new EditText(act);
					edittext.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
							| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
					edittext.setTag(json_field.getString("name"));
					edittext.setBackgroundResource(R.drawable.stroke_formfield);
					edittext.setTextColor(Color.parseColor(fg_txtcolor));
					((GradientDrawable)edittext.getBackground().mutate()).setStroke(2, Color.parseColor(fg_bgcolor));
					edittext.invalidate();
					
					rel2.addView(edittext,paramsText);
				}else if (json_field.getString("type").equals("image")) {
					Button pictureButton = new Button(act);
					final ImageView imageView = new ImageView(act);
					final LinearLayout rels = new LinearLayout(act);
					rels.setOrientation(LinearLayout.HORIZONTAL);
					pictureButton.setTag(json_field.getString("name"));
					imageView.setMaxHeight((int) Utils.convertDpToPixel(100.0f, act));
			        imageView.setMaxWidth((int) Utils.convertDpToPixel(100.0f, act));
			        imageView.setVisibility(View.GONE);
			        final Button pictureButtonFinal = pictureButton;
			        pictureButton.setTextColor(Color.parseColor(fg_lblcolor));
			        pictureButton.setBackgroundColor((Color.parseColor(fg_bgcolor)));
					pictureButton.setText(json_field.getString("label"));
					pictureButton.setTypeface(null, Typeface.BOLD);
					// Registering makes a long press open the context menu. The long-click
					// listener returns false, so after it records the field the default handling
					// still opens the menu.
					registerForContextMenu(pictureButton);
					// a long press opens the same menu: it is for this field too
					pictureButton.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							actualImageView = imageView;
							actualButton = pictureButtonFinal;
							return false;
						}
					});
					pictureButton.setPadding((int)Utils.convertDpToPixel(10.0f, act), (int)Utils.convertDpToPixel(10.0f, act),(int)Utils.convertDpToPixel(10.0f, act), (int)Utils.convertDpToPixel(10.0f, act));
					// A normal click records the field the same way and then opens the menu
					// directly.
					pictureButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							actualImageView = imageView;
							actualButton = pictureButtonFinal;
							act.openContextMenu(v);
							
						}
					});
					LinearLayout.LayoutParams paramsBlock = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					// Wide screens place the button and a 160dp image side by side in the
					// horizontal layout. Narrow screens stack the button over a 100dp image
					// directly in rel2.
					if(GridFragment.config.smallestScreenWidthDp >= 600){
						LinearLayout.LayoutParams paramsImg= new LinearLayout.LayoutParams(
								(int) Utils.convertDpToPixel(160.0f, act), (int) Utils.convertDpToPixel(160.0f, act));
						 paramsImg.gravity = Gravity.CENTER_HORIZONTAL;
						 paramsImg.setMargins((int)Utils.convertDpToPixel(10.0f, act), 0, (int)Utils.convertDpToPixel(10.0f, act), 0);
						paramsBlock.gravity = Gravity.CENTER_VERTICAL;

						rels.addView(pictureButton, paramsBlock);
						rels.addView(imageView, paramsImg);
						rel2.addView(rels, paramsText);
					}else{
						LinearLayout.LayoutParams paramsImg= new LinearLayout.LayoutParams(
								(int) Utils.convertDpToPixel(100.0f, act), (int) Utils.convertDpToPixel(100.0f, act));
						 paramsImg.gravity = Gravity.CENTER_HORIZONTAL;
						 paramsImg.setMargins(0,(int)Utils.convertDpToPixel(10.0f, act), 0, (int)Utils.convertDpToPixel(10.0f, act));
						paramsBlock.gravity = Gravity.CENTER_HORIZONTAL;
						rel2.addView(pictureButton, paramsBlock);
						rel2.addView(imageView, paramsImg);

					}

				}
				fr.addView(rel);
				fr.addView(rel2,paramsINNER);
				formLayout.addView(fr,paramsOUTER);
			}
			// The send button sits right-aligned in a RelativeLayout appended after the fields. It
			// is not a FrameLayout, so the collecting loop skips it.
			RelativeLayout relComplete = new RelativeLayout(act);
			RelativeLayout.LayoutParams paramsComplete = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			paramsComplete.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			Button buttonSend = new Button(act);
			buttonSend.setBackgroundColor(Color.parseColor(fg_bgcolor));
			buttonSend.setText(getResources().getString(R.string.enviar));
			buttonSend.setTextSize(16.0f);
			buttonSend.setLayoutParams(paramsComplete);
			buttonSend.setPadding((int)Utils.convertDpToPixel(10.0f, act), (int)Utils.convertDpToPixel(10.0f, act),(int)Utils.convertDpToPixel(10.0f, act), (int)Utils.convertDpToPixel(10.0f, act));
			buttonSend.setTextColor(Color.parseColor(fg_lblcolor));
			buttonSend.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					pDialog.setProgress(0);
					pDialog.show();
					// url, field count, then alternating field name / value
					ArrayList<String> entitylist = new ArrayList<String>();
					entitylist.add(AppInfo.apiendpoint+submit_url);
					// Index 1 holds formLayout's child count minus two. enviarFormulario starts
					// reading at index 2 and does not use it.
					entitylist.add(Integer.toString(formLayout.getChildCount()-2));
					Log.i("new2", Integer.toString(formLayout.getChildCount()));
					for(int j = 0; j < formLayout.getChildCount(); j++){
						
						if(formLayout.getChildAt(j) instanceof FrameLayout){
							FrameLayout auxForm = (FrameLayout) formLayout.getChildAt(j);
							
							for(int h = 0; h < auxForm.getChildCount(); h++){
								
								// Only the "content" layer holds inputs; the background layer has
								// no tag.
								if(auxForm.getChildAt(h).getTag() != null && auxForm.getChildAt(h).getTag().equals("content")){
									LinearLayout rel2 = (LinearLayout) auxForm.getChildAt(h);
									for(int i = 0; i < rel2.getChildCount(); i++){
										Log.i("new2",rel2.getChildAt(i).getClass().getSimpleName());
										
										// Comparing simple class names matches EditText itself
										// only. The pair is its tag (field name) followed by its
										// current text.
										if(rel2.getChildAt(i).getClass().getSimpleName().equals("EditText")){
											if(rel2.getChildAt(i).getTag() != null){
												Log.i("new2",(String)rel2.getChildAt(i).getTag());
												
											}
											entitylist.add((String)rel2.getChildAt(i).getTag());
											entitylist.add(((EditText)rel2.getChildAt(i)).getText().toString());
										}
										// Stacked image layout: the name comes from the button
										// just before the image, and the value is the image tag.
										// That tag holds the saved picture's path, or null if none
										// was chosen.
										if(rel2.getChildAt(i).getClass().getSimpleName().equals("ImageView")){
											Log.i("new","INSIDE");
											Log.i("new2",(String)rel2.getChildAt(i-1).getTag());
											if(rel2.getChildAt(i).getTag() != null){
												Log.i("new2",(String)rel2.getChildAt(i).getTag());
												
											}
											entitylist.add((String)rel2.getChildAt(i-1).getTag());
											entitylist.add((String)rel2.getChildAt(i).getTag());
										}

										// Side-by-side image layout: child 0 is the button (name)
										// and child 1 the image (path). Labels are plain TextViews
										// and match none of these checks. A text field "msg"
										// holding "hi" plus an unpicked "attach1" gives [url, n,
										// "msg", "hi", "attach1", null].
										if(rel2.getChildAt(i).getClass().getSimpleName().equals("LinearLayout")){

											entitylist.add((String)((LinearLayout)rel2.getChildAt(i)).getChildAt(0).getTag());
											entitylist.add((String)((LinearLayout)rel2.getChildAt(i)).getChildAt(1).getTag());
										}
										Log.i("new2",entitylist.size() + "SIZE");
										
									}
								}
							}
						}
					}
					sendData(entitylist);
				}
			});
			relComplete.addView(buttonSend, paramsComplete);
			formLayout.addView(relComplete);
			
		} 
	
 catch (JSONException e) {
		e.printStackTrace();
	}
		
		
	}
	/**
	 * Every value sits at an odd index from 3 on, and a single null or empty value blocks sending
	 * with the required-fields alert. Then a connection is required, an analytics event is sent if
	 * a tracker exists, and enviarFormulario runs. For a six-item list, indexes 3 and 5 are
	 * checked.
	 */
	private void sendData(ArrayList<String> list){
		boolean completo = true;
			for(int i = 3;i < list.size();i = i+2 ){
				if(list.get(i) == null || list.get(i).equals(""))
					completo = false;
			}
			
			if(completo){
				
				ConnectivityManager conMgr = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
				// getActiveNetworkInfo returns null when no network is active, which leads to the
				// no-network alert.
				NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
				if (activeNetwork != null && activeNetwork.isConnected()) {
					if(GMSApplication.tracker != null ){
						GMSApplication.tracker.send(new HitBuilders.EventBuilder()
						.setCategory(getString(R.string.contacto))
						.setAction(getString(R.string.enviarFormularioAction))
						.setLabel(act.title)
						.build());
					}
					enviarFormulario(list.toArray(new String[list.size()]));
				}else{
					// Each early exit dismisses the spinner that the send click showed.
					pDialog.dismiss();

					Dialog dial = crearDialogoAlerta(getResources().getString(R.string.noNetwork));
					dial.setCanceledOnTouchOutside(true);
					dial.show();
				}
				
			}else{
				pDialog.dismiss();
				Dialog dial = crearDialogoAlerta(getResources().getString(R.string.camposObligatorios));
				dial.setCanceledOnTouchOutside(true);
				dial.show();
			}
			
		
		
	}
	/**
	 * Sizes the container and optionally slides it in. For example, a width of 1200 on a wide
	 * screen gives 1200 - 300 = 900; narrow screens use the full width.
	 */
	private void buildLayout(){
		View main = act.findViewById(layoutId);
		if(GridFragment.config.smallestScreenWidthDp >= 600){
			main.getLayoutParams().width =   width- width/4;
		}else{
			main.getLayoutParams().width =  width;
		}
		if(act.doAnimations){
			TranslateAnimation anim = new TranslateAnimation(fromX, toX, fromY, toY);
	        anim.setDuration(AppInfo.animation_duration);
	        
	        // fillAfter keeps the panel at its end position once the slide finishes.
	        anim.setFillAfter(true);
	        main.startAnimation(anim);
	        anim.setAnimationListener(new Animation.AnimationListener() {
				@Override public void onAnimationStart(Animation animation) {}
				@Override public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					// contentListener is told about the module only when the animation runs;
					// without animations this method never calls it.
					contentListener.onHiddenFragments(module, true);
				}
			});
		}
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	/**
	 * Opens a chooser for ACTION_SEND with the contact address and an empty subject and body. The
	 * analytics label is the activity title and the address.
	 */
	public void goMail() {
		if(GMSApplication.tracker != null ){
			GMSApplication.tracker.send(new HitBuilders.EventBuilder()
			.setCategory(getString(R.string.contacto))
			.setAction(getString(R.string.emailAction))
			.setLabel(act.title+"-"+email)
			.build());
		}
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("plain/text"); //$NON-NLS-1$
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { email }); 
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				"")
				;
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
				""); //$NON-NLS-1$
		act.startActivity(Intent.createChooser(emailIntent, act.getResources().getString(R.string.enviarCorreo)));
	}
/**
 * Opens a map app with a "geo:0,0?q=" search for geoaddress. Any exception, including no matching
 * app, shows the no-application alert.
 */
private void goMaps() {
	try{
		if(GMSApplication.tracker != null ){
			GMSApplication.tracker.send(new HitBuilders.EventBuilder()
			.setCategory(getString(R.string.contacto))
			.setAction(getString(R.string.goMapsAction))
			.setLabel(act.title+"-"+geoaddress)
			.build());
		}
		startActivity(
				new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse("geo:0,0?q="  + geoaddress)));
	}catch(Exception e){
		Dialog dial = crearDialogoAlerta(act.getResources().getString(R.string.noExisteAplicacion));
		dial.show();
	}
}
/**
 * ACTION_DIAL opens the dialer with the second number filled in, without placing the call.
 */
private void goTelephone2() {
	try{
		if(GMSApplication.tracker != null ){
			GMSApplication.tracker.send(new HitBuilders.EventBuilder()
			.setCategory(getString(R.string.contacto))
			.setAction(getString(R.string.goTelefonoAction))
			.setLabel(act.title+"-"+telephone2)
			.build());
		}
		startActivity(
				new Intent(android.content.Intent.ACTION_DIAL,
						Uri.parse("tel:" + telephone2)));
	}catch(Exception e){
		Dialog dial = crearDialogoAlerta(act.getResources().getString(R.string.noExisteAplicacion));
		dial.show();
	}
}
/**
 * Same as goTelephone2 but with the first number.
 */
private void goTelephone() {
	try{
		if(GMSApplication.tracker != null ){
			GMSApplication.tracker.send(new HitBuilders.EventBuilder()
			.setCategory(getString(R.string.contacto))
			.setAction(getString(R.string.goTelefonoAction))
			.setLabel(act.title+"-"+telephone)
			.build());
		}
		startActivity(
				new Intent(android.content.Intent.ACTION_DIAL,
						Uri.parse("tel:" + telephone)));
	}catch(Exception e){
		Dialog dial = crearDialogoAlerta(act.getResources().getString(R.string.noExisteAplicacion));
		dial.show();
	}
}
/**
 * Opens web in a viewer. Only ActivityNotFoundException is caught and turned into the alert.
 */
private void goWeb() {
	try{
		if(GMSApplication.tracker != null ){
			GMSApplication.tracker.send(new HitBuilders.EventBuilder()
			.setCategory(getString(R.string.contacto))
			.setAction(getString(R.string.goWebAction))
			.setLabel(act.title+"-"+web)
			.build());
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(web));
		startActivity(i);
	}catch(ActivityNotFoundException e){
		Dialog dial = crearDialogoAlerta(act.getResources().getString(R.string.noExisteAplicacion));
		dial.show();
	}
}
/**
 * Writes one file part: the boundary line, Content-Disposition with name and filename, a blank
 * line, the bytes in chunks of at most 1 MiB, then CRLF. For example, 2,621,440 bytes go out as
 * 1,048,576 + 1,048,576 + 524,288. Empty data writes an empty part.
 */
private void buildPart(DataOutputStream dataOutputStream, byte[] fileData,
        String fileName, String key) throws IOException {
    dataOutputStream.writeBytes(twoHyphens + boundary + lineEnd);
    dataOutputStream
            .writeBytes("Content-Disposition: form-data; name=\"" + key
                    + "\"; filename=\"" + fileName + "\"" + lineEnd);

    dataOutputStream.writeBytes(lineEnd);

    ByteArrayInputStream fileInputStream = new ByteArrayInputStream(fileData);
    int bytesAvailable = fileInputStream.available();

    int maxBufferSize = 1024 * 1024;
    int bufferSize = Math.min(bytesAvailable, maxBufferSize);
    byte[] buffer = new byte[bufferSize];

    int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
    while (bytesRead > 0) {
        dataOutputStream.write(buffer, 0, bufferSize);
        bytesAvailable = fileInputStream.available();
        bufferSize = Math.min(bytesAvailable, maxBufferSize);
        bytesRead = fileInputStream.read(buffer, 0, bufferSize);
    }

    dataOutputStream.writeBytes(lineEnd);
}
/**
 * Writes one text part. The header lines go through writeBytes, which keeps only the low byte of
 * each char, while the value is encoded as UTF-8.
 */
private void buildTextPart(DataOutputStream dataOutputStream,String key, String value)
        throws IOException {
		 dataOutputStream.writeBytes(twoHyphens + boundary + lineEnd);
		 dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + lineEnd);
		 dataOutputStream.writeBytes("Content-Type: text/plain; charset=UTF-8" + lineEnd);
		 dataOutputStream.writeBytes(lineEnd);
		 dataOutputStream.write((value + lineEnd).getBytes("UTF-8"));
}
/**
 * Encodes the name/value pairs from index 2 on as multipart parts, closes with "--boundary--", and
 * posts the body with a Volley MultipartRequest.
 */
private void enviarFormulario(String[] paramsUrl) {
	ByteArrayOutputStream bos = new ByteArrayOutputStream();
	DataOutputStream dos = new DataOutputStream(bos);
	try{
		int k = 2;
		
		while(k < paramsUrl.length){
			Log.i("new2",k+"!!");
			Log.i("new2",paramsUrl[k]+"TEXT");
			// Names starting with "attach" are read as file paths and sent whole from memory. A
			// path that does not exist gives a zero-length buffer, and so an empty file part.
			if(paramsUrl[k].startsWith("attach")){
				Log.i("new2",paramsUrl[k + 1]+"IMG");
				byte[] buffer = null;
				File fl = new File(paramsUrl[k + 1]);
				int size = (int) fl.length();
				buffer = new byte[size]; 
				if(fl.exists()){
					Log.i("new2","file Exists");
					FileInputStream inputStream = null;
					try{
						inputStream = new FileInputStream(fl); 
						inputStream.read(buffer); 
					}catch(Exception e){e.printStackTrace();}
				
				}
				// Uses the text after the last slash, for example ".../contacto_attach1.jpg" gives
				// "contacto_attach1.jpg".
				String fileName =paramsUrl[k + 1].substring(paramsUrl[k + 1].lastIndexOf("/")+1);
				Log.i("new2",fileName+"FILE");
				buildPart(dos, buffer, fileName,paramsUrl[k]);
			}else{
				buildTextPart(dos,paramsUrl[k],paramsUrl[k+1]);
			}
			k = k+2;
		}
		
        dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
        
         multipartBody = bos.toByteArray();
        
        String urlJSON = AppInfo.apiendpoint + submit_url;
        
        Map<String, String> headers = new HashMap<String, String>();


        // The same mimeType with this instance's boundary goes in the header and to the request,
        // matching the separators written above.
        headers.put("Content-Type",
                mimeType);
        headers.put("X-API-KEY","YOUR_API_KEY");

	    MultipartRequest multipartRequest = new MultipartRequest(urlJSON, headers, mimeType, multipartBody, new Response.Listener<NetworkResponse>() {
	        @Override
	        public void onResponse(NetworkResponse response) {
	           
	        	// On success: stop the spinner, hide the keyboard if a view has focus, and confirm
	        	// with an info dialog.
	        	pDialog.cancel();
				View v2 = act.getCurrentFocus();
				if (v2 != null) {
					InputMethodManager imm = (InputMethodManager) act
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v2.getWindowToken(),
							InputMethodManager.RESULT_UNCHANGED_SHOWN);
				}

				crearDialogoInfo(act.getString(R.string.formularioEnviado))
						.show();

	        }
	    }, new Response.ErrorListener() {
	        @Override
	        public void onErrorResponse(VolleyError error) {
	        	pDialog.cancel();
	          
	        	crearDialogoAlerta(act.getString(R.string.errorFormulario))
				.show();

	        }
	    });
	    // 60-second timeout, one retry, default backoff multiplier.
	    multipartRequest.setRetryPolicy(new DefaultRetryPolicy(
				60000,
				1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		VolleySingleton.getInstance().getRequestQueue().add(multipartRequest);
	}catch(IOException e){
		Log.i("new2",e.toString()+"PRINT");
	}
}
/**
 * Background-thread way of posting the list as pairs through Utils.doHttpRequest. Cancelling the
 * shared spinner cancels the task, and an empty response string shows the error alert.
 */
private class SendForm extends AsyncTask<String, Integer, String> {

	@Override
	protected String doInBackground(String... params) {
		
		ArrayList<Pair> postParameters = new ArrayList<Pair>();
		int j = 2;
		// Loops while j is below the number stored at index 1, taking two strings per step as a
		// name and value.
		while (j < Integer.parseInt(params[1])) {
			Log.i("new", params[j] + "-" + params[j + 1]);
			Pair par = new Pair(params[j], params[j + 1]);

			postParameters.add(par);
			j = j + 2;
		}

		String response = Utils
				.doHttpRequest(Integer.parseInt(params[1]),
						postParameters, params[0], "POST", false);
		return response;
	}

	@Override
	protected void onPostExecute(String result) {
		pDialog.cancel();
		if (!result.equals("")) {

			crearDialogoInfo(act.getString(R.string.formularioEnviado))
					.show();

		} else
			crearDialogoAlerta(act.getString(R.string.errorFormulario))
					.show();
	}

	@Override
	protected void onPreExecute() {
		pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				SendForm.this.cancel(true);

			}
		});
		pDialog.setProgress(0);
		pDialog.show();

	}
}
@Override
public void onCreateContextMenu(ContextMenu menu, View v,
        ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    // The same media menu is inflated for every view registered for a context menu; the fields
    // recorded on press tell the handlers which field it belongs to.
    act.getMenuInflater().inflate(R.menu.menu_media, menu);

}
@Override
public boolean onContextItemSelected(MenuItem item) {
	
    // Both choices use request code 1010. onActivityResult tells them apart by whether the result
    // carries a data URI. The method returns true for any item.
    int id = item.getItemId();
    if(id == R.id.escogerFoto){
    	Intent intent = new Intent();
        // Show only images, no videos or anything else
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Always show the chooser (if there are multiple options available)
        startActivityForResult(Intent.createChooser(intent, getString(R.string.selectPicture)),1010);
    }else if(id == R.id.hacerFoto){
    	Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    	 if (takePictureIntent.resolveActivity(act.getPackageManager()) != null) {
    		 // Create the File where the photo should go
	        File photoFile = null;
	        try {
	            // actualButton is set by the field's click or long press before the menu opens;
	            // its tag becomes part of the file name.
	            photoFile = createImageFile(actualButton.getTag().toString());
	            
	        } catch (IOException ex) {
	            // Error occurred while creating the File
	            ex.printStackTrace();
	        }
	        // Continue only if the File was successfully created
	        if (photoFile != null) {
	            // The camera writes into the prepared file. A camera result usually carries no
	            // data URI, which sends onActivityResult to the fileCurrentPhoto branch.
	            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
	                    Uri.fromFile(photoFile));
	            startActivityForResult(takePictureIntent, 1010);

	        }
    	 }
        
    }
    return true;
}
/**
 * Maps a content URI to its MediaStore DATA path. Returns null when the query returns no cursor or
 * the column is missing.
 */
public String getPath(Uri contentUri) {
    String[] proj = { MediaStore.Images.Media.DATA };
    Cursor cursor = act.getContentResolver().query(contentUri, proj, null, null, null);
    if (cursor == null) return null;
    int column_index =             cursor.getColumnIndex(MediaStore.Images.Media.DATA);
    cursor.moveToFirst();
    String s=column_index < 0 ? null : cursor.getString(column_index);
    cursor.close();
    return s;
}
@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Log.i("new2",requestCode+"-"+resultCode);
    Log.i("new2",Boolean.toString(data != null));
    // Gallery branch: resolve the path, decode, and scale to exactly 800x600. A 3000x4000 picture
    // therefore becomes 800x600 without keeping its ratio.
    if (requestCode == 1010 && resultCode == act.RESULT_OK) {
    	
    	
            if (data != null && data.getData() != null) {
                Uri selectedImageUri = data.getData();
                Log.i("new2",selectedImageUri.toString());
                String path = getPath(selectedImageUri);
                File file = path != null ? new File(path) : null;
                Log.i("new2",selectedImageUri.toString());
                if(file != null && file.exists()){
                	try {
						Bitmap bitmap = Utils.decodeFile(file);
						
						bitmap = Bitmap.createScaledBitmap(bitmap, 800, 600, false);
						// the scaled copy goes to the app's folder: the user's picture stays as it is
						file = new File(act.getExternalFilesDir(null), file.getName());
						// The copy keeps the source file's name, so picking a file with the same
						// name again overwrites the earlier copy.
						FileOutputStream out = new FileOutputStream(file);
						 bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
						 out.flush();
						 out.close();
						 if(actualImageView != null){
							 // The path stored in the tag is the value the send handler collects
							 // for this field.
							 actualImageView.setTag(file.getPath());
			                 actualImageView.setImageBitmap(bitmap);
			                 actualImageView.setVisibility(View.VISIBLE);
						 }
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
                }
            }else{
            	

                Log.i("new2","getData isnull");
            	// Camera branch: the file prepared by createImageFile is decoded, scaled to
            	// 800x600 and overwritten in place as a JPEG at quality 90.
            	if(fileCurrentPhoto != null){
            		Log.i("new2","fileCurrentPhotoISNOTNULL"+fileCurrentPhoto.getPath());
                	try {
    					Bitmap bitmap = Utils.decodeFile(fileCurrentPhoto);
    					
    					bitmap = Bitmap.createScaledBitmap(bitmap, 800, 600, false);
    					FileOutputStream out = new FileOutputStream(fileCurrentPhoto);
    					 bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
    					 out.flush();
    					 out.close();
    			 		
    					 if(actualImageView != null){
    						 actualImageView.setTag(fileCurrentPhoto.getPath());
    			                 actualImageView.setImageBitmap(bitmap);
    			                 actualImageView.setVisibility(View.VISIBLE);
    					 }
    				} catch (FileNotFoundException e) {
    					e.printStackTrace();
    				} catch (IOException e) {
    					e.printStackTrace();
    				}
                }
            }
        }
    }

/**
 * Builds "contacto_" + field name + ".jpg" in the app's external files folder, so field "attach1"
 * gives "contacto_attach1.jpg". It records the file in fileCurrentPhoto for the camera result.
 * createNewFile leaves an existing file as it is, so taking another photo for the same field
 * reuses that path.
 */
private File createImageFile(String name) throws IOException {
    // Create an image file name
	String imageFileName = "contacto_"+name;
	String storageDir = act.getExternalFilesDir(null).getAbsolutePath();
    
    File image = new File(storageDir, imageFileName+".jpg");
    fileCurrentPhoto = image;
    try {

	        image.createNewFile();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
    
    Log.i("new2","MAKEFILE"+imageFileName);
    return image;
}
}
