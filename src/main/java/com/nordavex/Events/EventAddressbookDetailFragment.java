/*
 * Shows one event and one directory entity together in a sliding detail panel, then wires the
 * panel's action buttons. onActivityCreated loads the detail-button styles from the bundled JSON
 * configuration and sets the slide coordinates. buildLayout then sizes the scroll panel and calls
 * showDetail with the event, entity and event type stored beforehand, so setEvent, setEntity and
 * setEventType must come first. showDetail fills fixed layout views from the event and rebuilds a
 * list of views from the entity's typed fields. The program file is downloaded once by DownloadPDF
 * into app storage under a name taken from its URL and then opened in a viewer; fileToken,
 * fileTokenNumber and fileExists carry that state between showDetail's click handler and the task.
 */
package com.nordavex.Events;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.android.gms.analytics.HitBuilders;
import com.nordavex.GMSApplication;
import com.nordavex.Menus.GridFragment;
import com.nordavex.Menus.ParentFragment;
import com.nordavex.R;
import com.nordavex.data.Addressbook;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Entity;
import com.nordavex.data.Event;
import com.nordavex.data.EventDetailButton;
import com.nordavex.images.ImageLoader;
import com.nordavex.utils.CalendarUtils;
import com.nordavex.utils.LabeledImageButton;
import com.nordavex.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventAddressbookDetailFragment  extends ParentFragment{
	
	/**
	 * Loads the entity banner and the imagetext icons. It is created only in onActivityCreated, so
	 * showDetail must not run before that when the entity has a banner or imagetext field.
	 */
	ImageLoader imageLoader;
	/**
	 * Event shown in the upper half. buildLayout passes this field to showDetail, and every
	 * showDetail call overwrites it with its own argument.
	 */
	Event event;
	/**
	 * Entity whose fields fill the lower list. showWebSite, goMaps and goTelephone read its title
	 * for analytics labels whenever a tracker exists, so it must be set by then.
	 */
	Entity entity;
	JSONArray schema;

	SharedPreferences settings;
	/**
	 * When it equals AppInfo.eventTypeDays, showDetail hides the date, hour, registration, format
	 * and location rows and fills the ubication, start-hour and creator views instead. Null keeps
	 * the regular layout.
	 */
	String event_type;
	
	/**
	 * File-name part of the program URL's last path segment, before any '?'. With fileTokenNumber,
	 * the part after '?', it names the cached copy "." + fileTokenNumber + "_" + fileToken.
	 * DownloadPDF reads both fields when it runs and does not copy them, so they must still
	 * describe the tapped event until the task ends.
	 */
	String fileToken;
	String fileTokenNumber;
		
	/**
	 * Spinner shown while DownloadPDF runs. It is cancelable, so the user can dismiss it while the
	 * download goes on; onPostExecute cancels it either way.
	 */
	ProgressDialog pDialog;
	/**
	 * True when the cached program file existed at the last showDetail call, or after
	 * onPostExecute finishes a download. The program button downloads only while this is false.
	 */
	boolean fileExists;
	boolean firstAnimation;
	
	
	/**
	 * Passes false so the view is not attached here; the fragment manager adds the returned view
	 * to container itself.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		return inflater.inflate(R.layout.event_addressbook_detail_fragment, container, false);
	}
	
	/**
	 * Setup runs here because every lookup goes through act.findViewById, which needs the inflated
	 * layout in the activity. The order matters: the image loader and button styles must exist
	 * before buildLayout calls showDetail.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		imageLoader = new ImageLoader(act.getApplicationContext());
		
		layoutId = R.id.eventaddressbookdetail;
        // On screens whose smallest width is at least 600dp the panel fills the right two-thirds,
        // so the slide starts one panel width to the right. For example, width 1200 px gives fromX
        // 800. Otherwise it starts a full screen width away. Both Y values stay 0, so the slide is
        // only horizontal.
        if(GridFragment.config.smallestScreenWidthDp>=600){
    		fromX = width - (width/3);
    		toX=0;
    		toY=0;
    		fromY=0;
        }else{
        	fromX = width;
    		toX=0;
    		toY=0;
    		fromY=0;
        }
		
        module = "";
    	// Must run before buildLayout, because showDetail reads AppInfo.emailButton, webButton,
    	// programButton and addCalendarButton, which this call replaces.
    	parseConfig(Utils.loadJSONFromAsset(getActivity(), AppInfo.configuration));
		firstAnimation = true;

		buildLayout();
	}
	
    /**
     * Parses str and builds the email, web, program and addCalendar styles from its
     * eventdetail_buttons object into static AppInfo fields, which outlive this fragment. A
     * JSONException is only printed: buttons built before the failing entry keep their new values,
     * and the rest keep whatever they held before.
     */
    private void parseConfig(String str){
    	try {
			JSONObject jso_config = new JSONObject(str);
			
	        JSONObject buttons = jso_config.getJSONObject("eventdetail_buttons");
	        
	        AppInfo.emailButton = new EventDetailButton(buttons.getJSONObject("email"),getActivity());
	        AppInfo.webButton = new EventDetailButton(buttons.getJSONObject("web"),getActivity());
	        AppInfo.programButton = new EventDetailButton(buttons.getJSONObject("program"),getActivity());
			AppInfo.addCalendarButton = new EventDetailButton(buttons.getJSONObject("addCalendar"),getActivity());
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
	/**
	 * Sizes the scroll panel, fills it through showDetail using the stored event and entity, and
	 * slides it in only when act.doAnimations is set.
	 */
	private void buildLayout(){
		ScrollView fl = (ScrollView) act.findViewById(R.id.eventaddressbookdetail);
		if(GridFragment.config.smallestScreenWidthDp>=600){
			// Wide layout: the panel is two-thirds of the width, and its height is gridS minus
			// 50dp. The left margin of width/3 below pushes it against the right edge; for
			// example, width 1200 gives a panel 800 wide with a 400 margin.
			fl.getLayoutParams().width = width - (width/3);
			fl.getLayoutParams().height=(int)(gridS - Utils.convertDpToPixel(50, getActivity()));
			((RelativeLayout.LayoutParams) fl.getLayoutParams()).setMargins(width/3,0,0,0);
			showDetail(event, entity);
		}else{
			fl.getLayoutParams().width = width;
			showDetail(event, entity);
		}

		if(act.doAnimations){
			// The offsets are relative to the view's laid-out position. setFillAfter keeps the
			// final frame after the animation ends, so the panel does not jump back to fromX.
			TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
			animation.setDuration(AppInfo.animation_duration);
			animation.setFillAfter(true);
			fl.startAnimation(animation); 
			
			animation.setAnimationListener(new Animation.AnimationListener(){
				public void onAnimationEnd(Animation animation) {
				}
	
				public void onAnimationRepeat(Animation animation) {
				}
	
				public void onAnimationStart(Animation animation) {
				}
			});
		}		
	}
	
	/**
	 * Opens data with ACTION_VIEW, so any app that handles the URI's scheme can take it. Uri.parse
	 * does not validate the string. It first sends a directory-category hit labelled with the
	 * entity title. With no matching app, the user sees the noExisteAplicacion alert. The web
	 * button and the file and image field buttons use it.
	 */
	private void showWebSite(String data){
		try {
			if(GMSApplication.tracker!=null){
				GMSApplication.tracker.send(new HitBuilders.EventBuilder()
	            .setCategory(getString(R.string.detalleDirectorio))
	            .setAction(getString(R.string.goWebAction))
	            .setLabel(entity.getTitle() + "-" + data)
	            .build());
			}
			
    		Intent browserIntent = new Intent(Intent.ACTION_VIEW);
    		browserIntent.setData(Uri.parse(data));
    		startActivity(browserIntent);				
    	}catch(ActivityNotFoundException e)
    	{
    		crearDialogoAlerta(this.act.getResources().getString(R.string.noExisteAplicacion)).show();
    	}
	}
	
	/**
	 * Fills two independent halves. The event drives the header, the dates and the action buttons;
	 * the entity drives the title block and the field list. Each half hides itself when its
	 * argument is null. The method can be called again to switch content: the field list is
	 * cleared each time, but branches that leave a fixed view untouched keep the state set by
	 * earlier calls.
	 */
	public void showDetail(Event ev, Entity entity) 
	{
		event = ev;
		LinearLayout eventLayout = (LinearLayout) act.findViewById(R.id.detailDirectoryLayout);		
		LinearLayout detailHeader = (LinearLayout) act.findViewById(R.id.detailEventAddressbookLayout);
		LinearLayout contentLayout = (LinearLayout) act.findViewById(R.id.detailDirectoryContentLayout);
		LinearLayout emptyLayout = (LinearLayout) act.findViewById(R.id.detailDirectoryEmptyLayout);
		
		eventLayout.setBackgroundColor(AppInfo.background_bgcolor);
		
		// The content layout is shown here, but a null entity hides it again further down, so the
		// content needs both arguments non-null.
		if(event!=null){
			detailHeader.setBackgroundColor(AppInfo.background_bgcolor);
			contentLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);

			TextView eventContent = (TextView) act.findViewById(R.id.detailEventAddressContent);
			TextView eventPrice = (TextView) act.findViewById(R.id.eventEventAddressPrecio);
			TextView eventNeeds = (TextView) act.findViewById(R.id.eventEventAddressRegistro);
			TextView eventNeedsLabel = (TextView) act.findViewById(R.id.needsRegistrationEventAddressLabel);
			TextView eventFormat = (TextView) act.findViewById(R.id.eventEventAddressFormato);
			TextView eventFormatLabel = (TextView) act.findViewById(R.id.formatEventAddressLabel);
			TextView eventLocalizacionLabel = (TextView) act.findViewById(R.id.localizationEventAddressLabel);
			TextView eventLocalizacion = (TextView) act.findViewById(R.id.eventEventAddressLocalizacion);
			TextView eventHoraInicio = (TextView) act.findViewById(R.id.eventHoraEventAddressInicio);
			TextView eventFechaInicio = (TextView) act.findViewById(R.id.eventEventAddressFechaInicio);
			TextView eventHoraFin = (TextView) act.findViewById(R.id.eventEventAddressHoraFin);
			TextView eventFechaFin = (TextView) act.findViewById(R.id.eventEventAddressFechaFin);
			TextView precioLabel = (TextView) act.findViewById(R.id.priceEventAddressLabel);
			TextView localizationEventAddressLabel = (TextView) act.findViewById(R.id.localizationEventAddressLabel);
			TextView fechaInicioEventLabel = (TextView) act.findViewById(R.id.fechaInicioEventAddressLabel);
			TextView horaInicioEventLabel = (TextView) act.findViewById(R.id.horaInicioEventAddressLabel);
			TextView fechaFinEventLabel = (TextView) act.findViewById(R.id.fechaFinEventAddressLabel);
			TextView horaFinEventLabel = (TextView) act.findViewById(R.id.horaFinEventAddressLabel);
			TextView horaInicioCamfic = (TextView) act.findViewById(R.id.eventHoraInicioCamfic);
			TextView eventUbication = (TextView) act.findViewById(R.id.eventUbication);
			TextView eventCreator = (TextView) act.findViewById(R.id.eventCreator);
		
			
			TextView emailDetailTitle = (TextView) act.findViewById(R.id.textEventAddressbookEmail);
			TextView webDetailTitle = (TextView) act.findViewById(R.id.textEventAddressWeb);
			TextView programDetailTitle = (TextView) act.findViewById(R.id.textEventAddressProgram);
			TextView addCalendarDetailTitle = (TextView) act.findViewById(R.id.textEventAddressbookAddCalendar);
		
			LinearLayout emailDetail = (LinearLayout) act.findViewById(R.id.buttonEventAddressbookEmail);
	        LinearLayout webDetail = (LinearLayout) act.findViewById(R.id.buttonEventAddressbookWeb);
	        LinearLayout programDetail = (LinearLayout) act.findViewById(R.id.buttonEventAddressProgram);
	        LinearLayout addCalendarDetail = (LinearLayout) act.findViewById(R.id.buttonEventAddressbookAddCalendar);
	        
	        ImageView imgEmailDetail = (ImageView) act.findViewById(R.id.iconEventAddressbookEmail);
	        ImageView imgWebDetail = (ImageView) act.findViewById(R.id.iconEventAddressWeb);
	        ImageView imgProgramDetail = (ImageView) act.findViewById(R.id.iconEventAddressProgram);
	        ImageView imgAddCalendarDetail = (ImageView) act.findViewById(R.id.iconEventAddressbookAddCalendar);
	        
		
			detailHeader.setVisibility(View.VISIBLE);
			boolean mostrarEventos = false;
			
			Log.i("new", event.getName());
			
			// The description is rendered as HTML. Null or empty hides the view, and the movement
			// method below makes its links clickable.
			if(event.getDescription() != null && !event.getDescription().equals(""))
			{
				eventContent.setText(Html.fromHtml(event.getDescription()));
				eventContent.setTextColor(AppInfo.background_textcolor);
				eventContent.setVisibility(View.VISIBLE);
			}
			else
			{
				eventContent.setVisibility(View.GONE);
			}
			// Enable hyperlinks to be clickable in the details description
			eventContent.setMovementMethod(LinkMovementMethod.getInstance());

			settings = PreferenceManager.getDefaultSharedPreferences(act);
			// Dates count as present only when both strings are non-null and neither is the
			// literal text "null". When either is Java null, neither branch runs, and the date
			// views keep whatever visibility they had.
			if(event.getStarts() != null && event.getEnds() != null)
			{
				if(!event.getStarts().equals("null") && !event.getEnds().equals("null"))
				{
					mostrarEventos = true;
				}
				else
				{
					Log.i("new", event.getStarts() + "!");
					mostrarEventos = false;
					eventFechaInicio.setVisibility(View.GONE);
					eventFechaFin.setVisibility(View.GONE);
					eventHoraInicio.setVisibility(View.GONE);
					eventHoraFin.setVisibility(View.GONE);
					fechaInicioEventLabel.setVisibility(View.GONE);
					fechaFinEventLabel.setVisibility(View.GONE);
					horaInicioEventLabel.setVisibility(View.GONE);
					horaFinEventLabel.setVisibility(View.GONE);
				}
			}
			
			// Shows and colours all eight date and hour views first; the branches below then hide
			// or fill them by event type and hour state.
			if(mostrarEventos)
			{
				Log.i("new", "HERE!!");
				fechaInicioEventLabel.setVisibility(View.VISIBLE);
				fechaInicioEventLabel.setTextColor(AppInfo.background_textcolor);
				eventFechaInicio.setVisibility(View.VISIBLE);
				eventFechaInicio.setTextColor(AppInfo.background_textcolor);
				fechaFinEventLabel.setVisibility(View.VISIBLE);
				fechaFinEventLabel.setTextColor(AppInfo.background_textcolor);
				eventFechaFin.setVisibility(View.VISIBLE);
				eventFechaFin.setTextColor(AppInfo.background_textcolor);
				horaInicioEventLabel.setVisibility(View.VISIBLE);
				horaInicioEventLabel.setTextColor(AppInfo.background_textcolor);
				eventHoraInicio.setVisibility(View.VISIBLE);
				eventHoraInicio.setTextColor(AppInfo.background_textcolor);
				horaFinEventLabel.setVisibility(View.VISIBLE);
				horaFinEventLabel.setTextColor(AppInfo.background_textcolor);
				eventHoraFin.setVisibility(View.VISIBLE);
				eventHoraFin.setTextColor(AppInfo.background_textcolor);
				
				boolean isADays = false;
				// For the days event type no date or hour text is set here. The days block near
				// the end of the event half hides every one of these rows.
				if(event_type != null){
					if(event_type.equals(AppInfo.eventTypeDays)){
						isADays = true;
						StringTokenizer prevDate = new StringTokenizer(event.getStarts(), "T");
						StringTokenizer nextDate = new StringTokenizer(event.getEnds(), "T");
						String prevDateF = prevDate.nextToken();
						String nextDateF = nextDate.nextToken();
					}
				}
				
				if(!isADays){
					// Takes the date part before the 'T' in the ISO-like timestamp and rewrites it
					// as day/month/year.
					eventFechaInicio.setText(CalendarUtils.changeFormat(event.getStarts(), "yyyy-MM-dd'T'hh:mm:ssZ", "dd/MM/yyyy"));
					eventFechaFin.setText(CalendarUtils.changeFormat(event.getEnds(), "yyyy-MM-dd'T'hh:mm:ssZ", "dd/MM/yyyy"));
				
					// A value of 1 means the hours are not fixed. The start-hour row is hidden,
					// and the end-hour row is reused as a "horario" label with an unconfirmed
					// value.
					if(event.getDisabledHours()==1)
					{
						horaInicioEventLabel.setVisibility(View.GONE);
						eventHoraInicio.setVisibility(View.GONE);
						horaFinEventLabel.setText(act.getResources().getString(R.string.horario));
						eventHoraFin.setText(act.getResources().getString(R.string.sinConfirmar));
						if(event_type != null){
							if(event_type.equals(AppInfo.eventTypeDays)){
								horaFinEventLabel.setVisibility(View.GONE);
								eventHoraFin.setVisibility(View.GONE);
								mostrarEventos = false;
							}
						}
					}
					else 
					{
						horaInicioEventLabel.setVisibility(View.VISIBLE);
						eventHoraInicio.setVisibility(View.VISIBLE);
						horaFinEventLabel.setText(act.getResources().getString(R.string.horaFin));
						// HH is the 24-hour field, so the hours come out as 24-hour time such as
						// 18:30.
						eventHoraInicio.setText(CalendarUtils.changeFormat(event.getStarts(), "yyyy-MM-dd'T'HH:mm:ssZ", "HH:mm"));
						eventHoraFin.setText(CalendarUtils.changeFormat(event.getEnds(), "yyyy-MM-dd'T'HH:mm:ssZ", "HH:mm"));
					}
				}
			}
			
			
			// A null price leaves both views as they were; only the empty string hides them.
			if(event.getPrice() != null)
			{
				if(event.getPrice().equals(""))
				{
					eventPrice.setVisibility(View.GONE);
					precioLabel.setVisibility(View.GONE);
				}
				else
				{
					eventPrice.setVisibility(View.VISIBLE);
					eventPrice.setText(event.getPrice());
					eventPrice.setTextColor(AppInfo.background_textcolor);
					precioLabel.setTextColor(AppInfo.background_textcolor);
					precioLabel.setVisibility(View.VISIBLE);
				}
			}
			
			// Same rule as the price: null leaves the views untouched, and empty hides both.
			if(event.getLocation() != null)
			{
				if(event.getLocation().equals(""))
				{
					eventLocalizacion.setVisibility(View.GONE);
					eventLocalizacionLabel.setVisibility(View.GONE);
				}
				else
				{
					eventLocalizacion.setVisibility(View.VISIBLE);
					eventLocalizacion.setText(event.getLocation());
					eventLocalizacion.setTextColor(AppInfo.background_textcolor);
					eventLocalizacionLabel.setTextColor(AppInfo.background_textcolor);
					eventLocalizacionLabel.setVisibility(View.VISIBLE);
				}
			}

			// Only the exact text "1" counts as needing registration; any other value, null
			// included, hides the row.
			if(event.getNeeds_registration() != null && event.getNeeds_registration().equals("1"))
			{
				eventNeeds.setText(getString(R.string.si));
				eventNeeds.setTextColor(AppInfo.background_textcolor);
				eventNeedsLabel.setTextColor(AppInfo.background_textcolor);
			}
			else 
			{
				eventNeeds.setVisibility(View.GONE);
				eventNeedsLabel.setVisibility(View.GONE);
			}
			
			eventFormat.setTextColor(AppInfo.background_textcolor);
			// Format codes: 1 is online, 2 is mixed, and any other value, including 0, shows
			// in-person.
			if(event.getFormat()==1)
			{
				eventFormat.setText(getString(R.string.online));
			}
			else if(event.getFormat()==2)
			{
				eventFormat.setText(getString(R.string.mixta));
			}
			else
			{
				eventFormat.setText(getString(R.string.presencial));
			}
			
			eventFormatLabel.setTextColor(AppInfo.background_textcolor);
			
			// Null, empty or the literal text "null" hides the email button. The web and program
			// buttons below use the same three checks.
			if(event.getEmail() == null)
			{
				emailDetail.setVisibility(View.GONE);
			}
			else if(event.getEmail().equals("") || event.getEmail().equals("null"))
			{		
				emailDetail.setVisibility(View.GONE);
			}
			else
			{
				emailDetail.setVisibility(View.VISIBLE);
				emailDetail.setBackgroundColor(AppInfo.emailButton.getBgcolor());
				
				emailDetail.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try{
							// Create a Tracker Event when a user clicks on an email
							if(GMSApplication.tracker!=null){
								GMSApplication.tracker.send(new HitBuilders.EventBuilder()
					            .setCategory(getString(R.string.detalleEventos))
					            .setAction(getString(R.string.emailAction))
					            .setLabel(event.getName() + "-" + event.getEmail())
					            .build());
							}
							
							// EXTRA_EMAIL must be a String array. The message/rfc822 type limits
							// the matching apps to ones that accept email-style content. With no
							// match, the user sees the noExisteAplicacion alert.
							Intent localIntent = new Intent(android.content.Intent.ACTION_SEND);
							localIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {
									event.getEmail()
							});
							localIntent.setType("message/rfc822");
							startActivity(localIntent);
						}catch(ActivityNotFoundException e)
				    	{
				    		crearDialogoAlerta(EventAddressbookDetailFragment.this.act.getResources().getString(R.string.noExisteAplicacion)).show();
				    	}
					}
				});

				// An icon id of 0 keeps the drawable from the layout. The colour filter always
				// tints the icon with the button's text colour.
				emailDetailTitle.setText(AppInfo.emailButton.getTitle());
				emailDetailTitle.setTextColor(AppInfo.emailButton.getTextcolor());
				if(AppInfo.emailButton.getIcon()!=0){
					imgEmailDetail.setImageDrawable(act.getResources().getDrawable(AppInfo.emailButton.getIcon()));
				}
	            imgEmailDetail.setColorFilter(AppInfo.emailButton.getTextcolor());
			}
			
			if(event.getWeb() == null)
			{
				webDetail.setVisibility(View.GONE);
			}
			else if(event.getWeb().equals("") || event.getWeb().equals("null"))
			{		
				webDetail.setVisibility(View.GONE);
			}
			else
			{
				webDetail.setVisibility(View.VISIBLE);
				webDetail.setBackgroundColor(AppInfo.webButton.getBgcolor());
				
				// One tap records two hits: this events-category hit, then the directory-category
				// hit sent inside showWebSite.
				webDetail.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Create a Tracker Event when a user opens an events in the web button
						
						if(GMSApplication.tracker!=null){
							GMSApplication.tracker.send(new HitBuilders.EventBuilder()
				            .setCategory(getString(R.string.detalleEventos))
				            .setAction(getString(R.string.goWebAction))
				            .setLabel(event.getName() + "-" + event.getWeb())
				            .build());
						}
						showWebSite(event.getWeb());
					}
				});

				webDetailTitle.setText(AppInfo.webButton.getTitle());
				webDetailTitle.setTextColor(AppInfo.webButton.getTextcolor());
                if(AppInfo.webButton.getIcon()!=0) {
					imgWebDetail.setImageDrawable(act.getResources().getDrawable(AppInfo.webButton.getIcon()));
				}
                imgWebDetail.setColorFilter(AppInfo.webButton.getTextcolor());
			}

            // Shown only when dates are present and the addCalendar style was configured. It takes
            // its background colour from the web button style.
            if(mostrarEventos && AppInfo.addCalendarButton != null) {
                addCalendarDetail.setVisibility(View.VISIBLE);
                addCalendarDetail.setBackgroundColor(AppInfo.webButton.getBgcolor());

                addCalendarDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
						if(GMSApplication.tracker!=null){
							GMSApplication.tracker.send(new HitBuilders.EventBuilder()
				            .setCategory(getString(R.string.detalleEventos))
				            .setAction(getString(R.string.addCalendar))
				            .setLabel(event.getName())
				            .build());
						}
						
						// Z in SimpleDateFormat matches offsets written like +0100. A string with
						// its offset in any other form throws ParseException, which is only
						// printed, so the tap does nothing visible.
						SimpleDateFormat inicio = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
						try {
							Date start = inicio.parse(event.getStarts());
							Date end = inicio.parse(event.getEnds());
							
		                    // ACTION_EDIT with the event item type opens a calendar app's
		                    // new-event editor. beginTime and endTime are milliseconds since the
		                    // epoch, and the title is prefilled.
		                    Intent intent = new Intent(Intent.ACTION_EDIT);
		                    intent.setType("vnd.android.cursor.item/event");
		                    intent.putExtra("beginTime", start.getTime());
		                    intent.putExtra("endTime", end.getTime());
		                    intent.putExtra("title", event.getName());
		                    startActivity(intent);
						} catch (ParseException e) {
							e.printStackTrace();
						} catch (ActivityNotFoundException e) {
							crearDialogoAlerta(act.getResources().getString(R.string.noExisteAplicacion)).show();
						}
                    }
                });

                addCalendarDetailTitle.setText(AppInfo.addCalendarButton.getTitle());
                addCalendarDetailTitle.setTextColor(AppInfo.addCalendarButton.getTextcolor());
                if(AppInfo.addCalendarButton.getIcon()!=0) {
                    imgAddCalendarDetail.setImageDrawable(act.getResources().getDrawable(AppInfo.addCalendarButton.getIcon()));
                }
                imgAddCalendarDetail.setColorFilter(AppInfo.addCalendarButton.getTextcolor());

            } else {
                addCalendarDetail.setVisibility(View.GONE);
            }
			
			
			if(event.getProgram() == null)
			{
				programDetail.setVisibility(View.GONE);
			}
			else if(event.getProgram().equals("") || event.getProgram().equals("null"))
			{		
				programDetail.setVisibility(View.GONE);
			}
			else
			{
				// Keeps the last non-empty segment between '/' characters; StringTokenizer skips
				// empty tokens, so a trailing slash is ignored. Example: a program path ending in
				// files/agenda.pdf?123 gives fullName "agenda.pdf?123", fileToken "agenda.pdf" and
				// fileTokenNumber "123".
				StringTokenizer tokens = new StringTokenizer(event.getProgram(), "/");
				String fullName = "";
				while (tokens.hasMoreTokens())
				{
					fullName = tokens.nextToken(); 
				}

				StringTokenizer tokens2 = new StringTokenizer(fullName, "?");
				if(tokens2.hasMoreTokens())
				{
					fileToken = tokens2.nextToken();
				}
				// Without a '?', fileTokenNumber keeps its earlier value. On first use that value
				// is null, which concatenates as the text "null".
				if(tokens2.hasMoreTokens())
				{
					fileTokenNumber = tokens2.nextToken();
				}
				
		        // Continuing the example, the file is named ".123_agenda.pdf" inside
		        // imobile_events under the app-specific external files directory. The leading dot
		        // hides it from ordinary file listings.
		        final String path = act.getExternalFilesDir(null).getAbsolutePath() + "/imobile_events/."+fileTokenNumber+"_"+fileToken;
				final File file = new File(path);
				// Checked once here and not again on click. onPostExecute flips it to true after a
				// download, so later taps open the copy directly.
				fileExists = file.exists();
				
				programDetail.setVisibility(View.VISIBLE);
				programDetail.setBackgroundColor(AppInfo.programButton.getBgcolor());
				
				programDetail.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Create a Tracker Event when a user clicks on an event program
						
						if(GMSApplication.tracker!=null){
							GMSApplication.tracker.send(new HitBuilders.EventBuilder()
				            .setCategory(getString(R.string.detalleEventos))
				            .setAction(getString(R.string.descargarAction))
				            .setLabel(event.getName() + "-" + event.getProgram())
				            .build());
						}
						
						if(!fileExists)
						{
							pDialog = new ProgressDialog(act);
							pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					        pDialog.setMessage(act.getString(R.string.procesando));
					        pDialog.setCancelable(true);
					        pDialog.show();
					        
							new DownloadPDF().execute();
						}
						else 
						{
							 
							// The MIME type comes from the extension after the last dot. In the
							// example that is pdf, so viewers registered for that type can claim
							// the intent.
							MimeTypeMap mime = MimeTypeMap.getSingleton();
							String type = mime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));
						    
							Intent intent = new Intent(Intent.ACTION_VIEW);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
	                            Uri providerURI = FileProvider.getUriForFile(act, act.getApplicationContext().getPackageName() +
	                                    ".com.nordavex.provider", file);

	                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	                            intent.setDataAndType(providerURI, type);
	                        }  else {
	                            intent.setDataAndType(Uri.fromFile(file), type);
	                        }
					        
							try 
							{
								startActivity(intent);
							}
							catch(ActivityNotFoundException e)
							{
								crearDialogoAlerta(act.getResources().getString(R.string.cantHandlePDF)).show();
							}
						}
					}
				});

				programDetailTitle.setText(AppInfo.programButton.getTitle());
				programDetailTitle.setTextColor(AppInfo.programButton.getTextcolor());
				if(AppInfo.programButton.getIcon()!=0){
					imgProgramDetail.setImageDrawable(act.getResources().getDrawable(AppInfo.programButton.getIcon()));
				}
	            imgProgramDetail.setColorFilter(AppInfo.programButton.getTextcolor());
			}
			
			// Days layout: hides the regular date, hour, registration, format and location rows.
			// It shows the location in the ubication view, the start time in 24-hour form, and the
			// creator.
			if(event_type != null){
				if(event_type.equals(AppInfo.eventTypeDays)){
					fechaInicioEventLabel.setVisibility(View.GONE);
					eventFechaInicio.setVisibility(View.GONE);
					fechaFinEventLabel.setVisibility(View.GONE);
					eventFechaFin.setVisibility(View.GONE);
					horaInicioEventLabel.setVisibility(View.GONE);
					eventHoraInicio.setVisibility(View.GONE);
					horaFinEventLabel.setVisibility(View.GONE);
					eventHoraFin.setVisibility(View.GONE);
					
					eventNeedsLabel.setVisibility(View.GONE);
					eventFormat.setVisibility(View.GONE);
					eventLocalizacion.setVisibility(View.GONE);
					eventLocalizacionLabel.setVisibility(View.GONE);
					
					eventNeeds.setVisibility(View.GONE);
					eventFormatLabel.setVisibility(View.GONE);
					eventNeeds.setVisibility(View.GONE);
						
					eventUbication.setTextColor(AppInfo.background_textcolor);
					eventUbication.setText(event.getLocation());
					
					horaInicioCamfic.setText(CalendarUtils.changeFormat(event.getStarts(), "yyyy-MM-dd'T'HH:mm:ssZ", "HH:mm"));
					
					eventCreator.setTextColor(AppInfo.background_textcolor);
					eventCreator.setText(event.getCreator());
				}
			}
			
			
		}
		else
		{
			// With no event only the header is hidden; the entity half below still runs.
			detailHeader.setVisibility(View.GONE);
		}

		// Stored before use so the map, phone and web handlers can label their hits with this
		// entity's title.
		this.entity = entity;
		if (entity != null) {
			
			act.findViewById(R.id.detailEventAddressbookTitleLayout).setVisibility(View.VISIBLE);
			
			String banner = entity.getBanner();
			String tituloElemento = entity.getTitle();
			String subtitulo = entity.getSubtitle();
			
			ImageView iv = (ImageView) act.findViewById(R.id.detailImageDirectory);
			Log.i("new2", entity.getTitle() + "%%33");
			// An empty or null banner hides the image. Otherwise the image loader fills the
			// ImageView.
			if(banner!=null && !banner.equals(""))
			{
				act.findViewById(R.id.detailImageDirectory).setVisibility(View.VISIBLE);
				imageLoader.DisplayImage(banner, act, iv);
			}
			else
			{
				act.findViewById(R.id.detailImageDirectory).setVisibility(View.GONE);
			}
			
			TextView titulo = (TextView) act.findViewById(R.id.detailTitleDirectory);
			titulo.setText(tituloElemento);
			
			Log.i("new2", entity.getTitle() + "%%66");
			
			// A text_addressbook of 0 keeps the layout's size. Otherwise the title is that value
			// plus 10 on narrow screens, or plus 15 on screens at least 600dp wide.
			if(config.smallestScreenWidthDp<600){
				if(AppInfo.text_addressbook!=0){
					titulo.setTextSize(AppInfo.text_addressbook + 10);
				}
			}else{
				if(AppInfo.text_addressbook!=0){
					titulo.setTextSize(AppInfo.text_addressbook + 15);
				}
			}
			
			if(subtitulo!=null && !subtitulo.equals(""))
			{
				act.findViewById(R.id.detailSubTitleDirectory).setVisibility(View.VISIBLE);
				((TextView) act.findViewById(R.id.detailSubTitleDirectory)).setText(subtitulo);
			}
			else
			{
				act.findViewById(R.id.detailSubTitleDirectory).setVisibility(View.GONE);
			}
			
			LinearLayout ll = (LinearLayout) act.findViewById(R.id.detailDirectoryContent);
			// Cleared first so that repeated showDetail calls replace the field list instead of
			// appending to it.
			ll.removeAllViews();
			ll.setBackgroundColor(AppInfo.background_bgcolor);
			// Keeps the RGB of the text colour and adds alpha 0x80. For example, 0xFF336699
			// becomes "#80336699", the same colour at about half opacity behind the title.
			String hex = String.format("%06X", 0xFFFFFF & AppInfo.background_textcolor);
			act.findViewById(R.id.detailEventAddressbookTitleLayout).setBackgroundColor(Color.parseColor("#80"+hex));
			
			((TextView) act.findViewById(R.id.detailTitleDirectory)).setTextColor(AppInfo.background_textcolor);
			((TextView) act.findViewById(R.id.detailSubTitleDirectory)).setTextColor(AppInfo.background_textcolor);

			Log.i("new2", entity.getTitle() + "%%%");
			
			// One try surrounds the whole loop. A bad cast, a non-numeric checkbox value,
			// malformed imagetext JSON or a null field string stops the loop, and fields already
			// added stay visible.
			try {
				Log.i("new2", entity.getTitle() + "%");
				Log.i("new2", entity.getFields().size() + "SIZE");
				for (int i = 0; i < entity.getFields().size(); i++) {
					
					Addressbook f = (Addressbook) entity.getFields().get(i);
					
					String value = f.getValue();
					String fieldtype = f.getFieldtype();
					String parameter = f.getParameter();
					String literal = f.getLiteral();

					Log.i("new2", i+"-"+fieldtype+"-"+parameter);
					
					// Plain values are shown as bold label plus value. Empty, "null", title and
					// subtitle entries are skipped, and so is any geoaddress entry that follows a
					// skipped one.
					if (fieldtype.equals("text") || fieldtype.equals("select") || fieldtype.equals("integer"))
					{
						if(!value.equals("") && !value.equals("null") && !parameter.equals("title") && !parameter.equals("subtitle"))
						{
							TextView tv = new TextView(act);
							tv.setTextColor(AppInfo.background_textcolor);
							tv.setText(Html.fromHtml("<b>" + literal + ":</b>  " + value));
							LinearLayout.LayoutParams tvp = new LinearLayout.LayoutParams(
								    LayoutParams.WRAP_CONTENT, 
								    LayoutParams.WRAP_CONTENT);
							tvp.setMargins(0, (int)Utils.convertDpToPixel(10f,act), 0, 0);
							
							tv.setLayoutParams(tvp);
							
							// Looks one field ahead. A following geoaddress gets a map button
							// beside this text that opens its value in goMaps. The geoaddress
							// field itself matches no branch on its own pass, so nothing else is
							// drawn for it.
							if (entity.getFields().size() > i + 1){
								String nextType = ((Addressbook)entity.getFields().get(i+1)).getFieldtype();
								if(nextType.equals("geoaddress")){
									
									final Addressbook geo_address = (Addressbook)entity.getFields().get(i+1);
					            	
					            	ImageButton geo_image = new LabeledImageButton(act);
					            	geo_image.setContentDescription(act.getString(R.string.mapa));
					    			geo_image.setImageDrawable(act.getResources().getDrawable(R.drawable.ic_geo));
					    			geo_image.setBackgroundColor(AppInfo.emailButton.getBgcolor());
					    			geo_image.setOnClickListener(new View.OnClickListener() {
						    			@Override
						    			public void onClick(View v) {
						    				goMaps(geo_address.getValue());
						    			}
					    			});
					    			
					    			LinearLayout container = new LinearLayout(act);
					    			container.setOrientation(LinearLayout.HORIZONTAL);
					    			
					    			LinearLayout.LayoutParams icon_params = new LinearLayout.LayoutParams(
						    				(int)Utils.convertDpToPixel(40f,act), (int)Utils.convertDpToPixel(40f,act)
								        );
						    		
					    			LinearLayout.LayoutParams text_container_params = new LinearLayout.LayoutParams(
					    					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT
								        );
					    			
						    		icon_params.setMargins((int)Utils.convertDpToPixel(10f,act), (int)Utils.convertDpToPixel(10f,act), 0, 0);
						    		text_container_params.setMargins(0, (int)Utils.convertDpToPixel(10f,act), 0, 0);
					    			
						    		// Caps the text width at 500dp on wide screens and 245dp
						    		// otherwise, leaving room on the row for the 40dp map button.
						    		if(GridFragment.config.smallestScreenWidthDp>=600){
						    			tv.setMaxWidth((int)Utils.convertDpToPixel(500f,act));
						    		}else{
						    			tv.setMaxWidth((int)Utils.convertDpToPixel(245f,act));
						    		}
						    		
						    		RelativeLayout text_container = new RelativeLayout(act);
						    		text_container.setGravity(Gravity.CENTER_VERTICAL);
						    		text_container.setLayoutParams(text_container_params);
						    		text_container.addView(tv);
						    		
						    		geo_image.setLayoutParams(icon_params);
					    			geo_image.setPadding((int)Utils.convertDpToPixel(6f,act),(int)Utils.convertDpToPixel(6f,act),(int)Utils.convertDpToPixel(6f,act),(int)Utils.convertDpToPixel(6f,act));
						    		
					    			container.addView(text_container);
					    			container.addView(geo_image);
							    		
						    		ll.addView(container);
					    												
								}else{
									ll.addView(tv);
								}
							}
							else
							{
								ll.addView(tv);
							}
						}
						
					} 
					else if (fieldtype.equals("checkbox")) 
					{
						// Empty or "null" gives an empty TextView, which is still added with its
						// 10dp margin. "0" shows no, any other integer shows yes, and non-numeric
						// text throws, which ends the loop.
						TextView tv = new TextView(act);
						tv.setTextColor(AppInfo.background_textcolor);
						String option = "";
						if(value.equals("") || value.equals("null")){
							option = "";
						}else if(Integer.parseInt(value)==0){
							option = act.getString(R.string.no);
						}else{
							option = act.getString(R.string.si);
						}
						
						if(!option.equals("")){
							tv.setText(Html.fromHtml("<b>" + literal + ":</b>  " + option));
						}
							
						LinearLayout.LayoutParams tvp = new LinearLayout.LayoutParams(
							    LayoutParams.WRAP_CONTENT, 
							    LayoutParams.WRAP_CONTENT);
						tvp.setMargins(0, (int)Utils.convertDpToPixel(10,act), 0, 0);
						
						tv.setLayoutParams(tvp);
						
						ll.addView(tv);
					
					} 
					else if (fieldtype.equals("textarea")) 
					{
						// Shows the bold label and the HTML-rendered value as two stacked views,
						// 10dp and 5dp below the previous item.
						if(!value.equals("") && !value.equals("null")){
							
							TextView tv = new TextView(act);
							TextView ta = new TextView(act);
							ta.setTextColor(AppInfo.background_textcolor);
							tv.setTextColor(AppInfo.background_textcolor);
							ta.setText(Html.fromHtml("<b>" + literal + ":</b>"));
							tv.setText(Html.fromHtml(value));
							
							LinearLayout.LayoutParams tvp = new LinearLayout.LayoutParams(
								    LayoutParams.WRAP_CONTENT, 
								    LayoutParams.WRAP_CONTENT);
							tvp.setMargins(0, (int)Utils.convertDpToPixel(10,act), 0, 0);
							
							ta.setLayoutParams(tvp);
							
							LinearLayout.LayoutParams tvp2 = new LinearLayout.LayoutParams(
								    LayoutParams.WRAP_CONTENT, 
								    LayoutParams.WRAP_CONTENT);
							tvp2.setMargins(0, (int)Utils.convertDpToPixel(5,act), 0, 0);
							
							tv.setLayoutParams(tvp2);
							
							ll.addView(ta);
							ll.addView(tv);
						}							
					}
					else if (fieldtype.equals("richtext")) 
					{	
						// Only the empty string is skipped here. The value is wrapped in a font
						// tag in the text colour and rendered by a WebView on the page background
						// colour.
						if(!value.equals("")){
							
							TextView ta = new TextView(act);
							
						    String hexColor = "#"+String.format("%06X", (0xFFFFFF & AppInfo.background_textcolor));
						    
							WebView wv = new WebView(act);
							String html = "<font color='" + hexColor + "'>" + value + "</font>";
							LinearLayout container = new LinearLayout(act);
							container.setOrientation(LinearLayout.HORIZONTAL);
							
							// The empty base URL gives the HTML no page address for resolving
							// relative links or images.
							wv.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
						
							LinearLayout.LayoutParams tvp = new LinearLayout.LayoutParams(
								    LayoutParams.WRAP_CONTENT, 
								    LayoutParams.WRAP_CONTENT);
							tvp.setMargins(0, (int)Utils.convertDpToPixel(10,act), 0, 0);

						    LinearLayout.LayoutParams tvp2 = new LinearLayout.LayoutParams(
						    		LayoutParams.WRAP_CONTENT, 
								    LayoutParams.WRAP_CONTENT);
						    tvp2.setMargins(0, (int)Utils.convertDpToPixel(5,act), 0, 0);
							
						    RelativeLayout text_container = new RelativeLayout(act);
						    text_container.setGravity(Gravity.CENTER_VERTICAL);
						    text_container.setLayoutParams(tvp);
							
						    ta.setLayoutParams(tvp);
							wv.setLayoutParams(tvp2);
						    
							// The richedit_fullwidth parameter drops the label, so only the
							// WebView is shown on the row.
							if(!parameter.equals("richedit_fullwidth")){
								ta.setText(Html.fromHtml("<b>" + literal + ":</b>"));
						    	text_container.addView(ta);
						    }
						    wv.setBackgroundColor(AppInfo.background_bgcolor);
						    ta.setTextColor(AppInfo.background_textcolor);
							
							container.addView(text_container);
							container.addView(wv);
							
							ll.addView(container);
						}				
					} 
					else if (fieldtype.equals("selectmultiple")) 
					{
						// The raw value is shown after the label with no layout params, so this
						// row gets the default margins, not the 10dp top margin.
						TextView tv = new TextView(act);
						tv.setTextColor(AppInfo.background_textcolor);
						tv.setText(Html.fromHtml("<b>" + literal + ":</b>  " + value));

						ll.addView(tv);
					} 
					else if (fieldtype.equals("telephone")) 
					{
						// Shown underlined even when empty; tapping passes the raw value to
						// goTelephone.
						final String telephone = value;
						
						TextView tv = new TextView(act);
						tv.setText(Html.fromHtml("<b>" + literal + ":</b>  <u>" + value + "</u>"));
						
						LinearLayout.LayoutParams tvp = new LinearLayout.LayoutParams(
							    LayoutParams.WRAP_CONTENT, 
							    LayoutParams.WRAP_CONTENT);
						tvp.setMargins(0, (int)Utils.convertDpToPixel(10,act), 0, 0);
						
						tv.setTextColor(AppInfo.background_textcolor);
						
						tv.setLayoutParams(tvp);
						
						ll.addView(tv);
		
						tv.setOnClickListener(new View.OnClickListener() {
							 
				            @Override
				            public void onClick(View v) {
				            	goTelephone(telephone);
				            }
				 
				        });
					} 
					else if (fieldtype.equals("imagetext")) 
					{
						
						// The value must be a JSON array: element 0 is the text and element 1 is
						// the image URL passed to the image loader. Anything else throws and ends
						// the loop.
						JSONArray jarray = new JSONArray(value);
						TextView tv = new TextView(act);
						tv.setTextColor(AppInfo.background_textcolor);
						tv.setText(Html.fromHtml("<b>" + literal + ":</b>  " + jarray.getString(0)));
						
						LinearLayout.LayoutParams tvp = new LinearLayout.LayoutParams(
							    LayoutParams.WRAP_CONTENT, 
							    LayoutParams.WRAP_CONTENT);
						tvp.setMargins(0, (int)Utils.convertDpToPixel(10,act), 0, 0);
						
						ImageView icon = new ImageView(act);
						imageLoader.DisplayImage(jarray.getString(1), act, icon);
						
						LinearLayout container = new LinearLayout(act);
						container.setOrientation(LinearLayout.HORIZONTAL);
						
						LinearLayout.LayoutParams ivp = new LinearLayout.LayoutParams(
							    (int)Utils.convertDpToPixel(30f,act), (int)Utils.convertDpToPixel(30f,act)
					        );
							
	                   LinearLayout.LayoutParams tcp = new LinearLayout.LayoutParams(
							    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT
					        );
						
	                   ivp.setMargins(0, (int)Utils.convertDpToPixel(10,act), 0, 0);
					   tcp.setMargins(0, (int)Utils.convertDpToPixel(10,act), 0, 0);
						
	                   if(GridFragment.config.smallestScreenWidthDp>=600){
						   tv.setMaxWidth((int)Utils.convertDpToPixel(500f,act));
	                   }else{
						   tv.setMaxWidth((int)Utils.convertDpToPixel(245f,act));
						}
						   
						RelativeLayout text_container = new RelativeLayout(act);
						text_container.setGravity(Gravity.CENTER_VERTICAL);
						text_container.setLayoutParams(tcp);
						{
							text_container.setPadding((int)Utils.convertDpToPixel(6f,act), 0, 0, 0);
						}

			            tv.setLayoutParams(tvp);
					    text_container.addView(tv);
			    		
			            icon.setLayoutParams(ivp);
					   
					    {
					    	icon.setPadding((int)Utils.convertDpToPixel(6f,act), (int)Utils.convertDpToPixel(6f,act), (int)Utils.convertDpToPixel(6f,act), (int)Utils.convertDpToPixel(6f,act));
					    }
					   	// This later call overrides the 6dp padding set just above, so the 30dp
					   	// icon ends up with no padding.
					   	icon.setPadding(0, 0, 0, 0);
			            
			    		container.addView(icon);
					   container.addView(text_container);
						
						ll.addView(container);
					} 
					else if (fieldtype.equals("file") || fieldtype.equals("image")) 
					{				
						// Thumbnail and banner entries are not listed. Every other file or image
						// gets a full-width "Ver <literal>" button that opens its value in
						// showWebSite.
						if(!parameter.equals("thumbnail") && !parameter.equals("banner"))
						{
							Button b = new Button(act);
							b.setText(getString(R.string.Ver) + " " +literal);
							b.setBackgroundColor(AppInfo.emailButton.getBgcolor());
							b.setTextColor(AppInfo.emailButton.getTextcolor());
							
							LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(
									LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

							bp.setMargins(0, (int)Utils.convertDpToPixel(20,act), 0, 0);
							
							b.setLayoutParams(bp);

							b.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									showWebSite(value);
								}
							});
							
							ll.addView(b);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			Log.i("new2", "HERE");
		} else {
			contentLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Hides the detailEventLayout view if the activity still has it. INVISIBLE keeps the space it
	 * takes in the layout.
	 */
	public void clearDetail(){
		if(act!=null){
			if(act.findViewById(R.id.detailEventLayout)!=null){
				LinearLayout detailLayout = (LinearLayout) act.findViewById(R.id.detailEventLayout);
				detailLayout.setVisibility(LinearLayout.INVISIBLE);
			}
		}
	}
	
	/**
	 * @return the event
	 */
	public Event getEvent() {
		return event;
	}

	/**
	 * @param event
	 *            the event to set
	 */
	public void setEvent(Event event) {
		this.event = event;
	}
	
	/**
	 * Read only inside showDetail, so it must be set before onActivityCreated, or before any later
	 * showDetail call that should use it.
	 */
	public void setEventType(String type){
		this.event_type = type;
	}

	/*
	 * To handle clicking on a location button
	 */
	private void goMaps(String value)
	{
		// Any exception, not only a missing app, ends in the noExisteAplicacion alert.
		try{
			// Add tracker event when a user goes to maps
			
			if(GMSApplication.tracker!=null){
				GMSApplication.tracker.send(new HitBuilders.EventBuilder()
	            .setCategory(getString(R.string.detalleDirectorio))
	            .setAction(getString(R.string.goMapsAction))
	            .setLabel(entity.getTitle() + "-" + value)
	            .build());
			}
			
			// A geo URI with 0,0 coordinates and a q query asks the map app to search for the
			// query text, here the geoaddress value.
			Intent localIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + value));
			startActivity(localIntent);
		}catch(Exception e){
			crearDialogoAlerta(this.act.getResources().getString(R.string.noExisteAplicacion)).show();
		}
		
	}

	/*
	 * To handle clicking on a phone number
	 */
	private void goTelephone(String value)
	{
		// Any exception, including one from the tracker call, ends in the noExisteAplicacion
		// alert.
		try{
			// Add tracker event when a user goes to dial a phone number
			
			if(GMSApplication.tracker!=null){
				GMSApplication.tracker.send(new HitBuilders.EventBuilder()
	            .setCategory(getString(R.string.detalleDirectorio))
	            .setAction(getString(R.string.goTelefonoAction))
	            .setLabel(entity.getTitle() + "-" + value)
	            .build());
			}
			// ACTION_DIAL only opens the dialer with the number filled in. The user still places
			// the call, so no call permission is involved.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + value)));
		}catch(Exception e){
			crearDialogoAlerta(this.act.getResources().getString(R.string.noExisteAplicacion)).show();
		}
	
	}

	public Entity getEntity(){
		return entity;
	}
	
	public void setEntity(Entity entity){
		this.entity = entity;
	}

	public void setSchema(JSONArray schema) {
		this.schema=schema;
	}

	public JSONArray getSchema() {
		return schema;
	}
	
	/**
	 * Downloads the event's program URL in the background into the cached file, then opens it from
	 * the UI thread. It takes no input parameters and reads event, fileToken and fileTokenNumber
	 * from the fragment.
	 */
	private class DownloadPDF extends AsyncTask<String, Integer, String> {
		
		@Override
		protected String doInBackground(String... sUrl) {
        	String url = event.getProgram();
	        try {
	        	
	        	String path = act.getExternalFilesDir(null).getAbsolutePath();
	        	
	        	File dir = new File (path+"/imobile_events");
	            // Creates only this one directory; the result is ignored, since it is false when
	            // the directory already exists.
	            dir.mkdir();
	            
	        	File file = new File(dir, "."+fileTokenNumber+"_"+fileToken);
	        	try {
					file.createNewFile();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				
				FileOutputStream fileOutput = new FileOutputStream(file);				    
		    	URL url2 = new URL(url);
		    	// The cast requires an http or https URL. Any other scheme throws
		    	// ClassCastException, which the catch below handles like any other failure.
		    	HttpURLConnection urlConnection = (HttpURLConnection)url2.openConnection();
			    urlConnection.setRequestMethod("GET");
			    urlConnection.connect();

			    // For an error status (400 and above), getInputStream throws IOException. The
			    // catch then deletes the partly written file and reports the failure.
			    InputStream inputStream = urlConnection.getInputStream();
			    
			    byte[] buffer = new byte[1024];
			    int bufferLength = 0; 	    
			    
			    // read returns -1 at the end of the stream, which ends the loop. Each write copies
			    // only the bytes actually read into the 1024-byte buffer.
			    while ( (bufferLength = inputStream.read(buffer)) > 0 )
			    {
			        fileOutput.write(buffer, 0, bufferLength);    	
			    }
			    
			    fileOutput.close();
	        } 
	        catch (Exception e) {
	            e.printStackTrace();
	            // nothing usable was downloaded: the next tap downloads again
	            new File(act.getExternalFilesDir(null).getAbsolutePath() + "/imobile_events/."+fileTokenNumber+"_"+fileToken).delete();
	            // The empty string tells onPostExecute that the download failed; "done" below
	            // means success.
	            return "";
	        }
			return "done";
		}
		
	    /**
	     * Runs on the UI thread, so it can close the dialog, show alerts and start the viewer.
	     */
	    @Override
	    protected void onPostExecute(String result) {
	    	
	    	if(pDialog!=null)
	    		pDialog.cancel();
	    	// On failure the user sees the errorDescarga alert, and fileExists stays false.
	    	if(result.equals("")) {
	    		crearDialogoAlerta(act.getResources().getString(R.string.errorDescarga)).show();
	    		return;
	    	}
	    	
	        // Rebuilds the same path as the download, so the file opened here is the one just
	        // written.
	        final String path = act.getExternalFilesDir(null).getAbsolutePath();
			final File file = new File(path+ "/imobile_events/."+fileTokenNumber+"_"+fileToken);
			
		    MimeTypeMap mime = MimeTypeMap.getSingleton();
		    String type = mime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));
		    
		    Intent intent = new Intent(Intent.ACTION_VIEW);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri providerURI = FileProvider.getUriForFile(act, act.getApplicationContext().getPackageName() +
                        ".com.nordavex.provider", file);

                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(providerURI, type);
            }  else {
                intent.setDataAndType(Uri.fromFile(file), type);
            }
		    
		    // Set before the viewer starts, so even if no app can open the file, later taps skip
		    // the download and try the cached copy.
		    fileExists = true;
			try 
			{
				startActivity(intent);
			}
			catch(ActivityNotFoundException e)
			{
				crearDialogoAlerta(act.getResources().getString(R.string.cantHandlePDF)).show();
			}
	    }
	}
}
