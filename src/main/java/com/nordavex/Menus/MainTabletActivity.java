/*
 * Tablet base screen that styles a custom top bar, reloads colour and login settings from a
 * bundled JSON config on every resume, and turns callbacks from its fragments into either fragment
 * updates or launches of other tablet activities. A shared string `state` gates navigation: it is
 * "OK" after onResume, onHiddenFragments or closeCalendar, and most launch methods switch it to
 * State.PROGRESS before starting an activity so a second tap does nothing until this screen
 * resumes. The fragment fields are never created here; they must be assigned and registered with
 * `fm` before their callbacks arrive. Child screens started for a result all use request code
 * 1234.
 */
package com.nordavex.Menus;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.nordavex.Addressbook.DirectorioDetailFragment;
import com.nordavex.Addressbook.DirectorioListFragment;
import com.nordavex.Addressbook.DirectorioTabletActivity;
import com.nordavex.Container.UserFragment;
import com.nordavex.Events.CalendarFragment;
import com.nordavex.Events.EventAddressbookDetailFragment;
import com.nordavex.Events.EventDetailFragment;
import com.nordavex.Events.EventListFragment;
import com.nordavex.Events.EventsTabletActivity;
import com.nordavex.Events.SearchEventFragment;
import com.nordavex.Gallery.AlbumGridTabletActivity;
import com.nordavex.Gallery.CommentsFragment;
import com.nordavex.Gallery.GalleryTabletActivity;
import com.nordavex.GlobalActivity;
import com.nordavex.Library.PublicationDetailTabletActivity;
import com.nordavex.Library.PublicationGridTabletActivity;
import com.nordavex.Library.SecondLibraryTabletActivity;
import com.nordavex.News.NewDetailTabletActivity;
import com.nordavex.News.NewsChannelTabletActivity;
import com.nordavex.News.NewsDetailFragment;
import com.nordavex.R;
import com.nordavex.Webviewer.LinksTabletActivity;
import com.nordavex.Webviewer.WebViewerTabletActivity;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Comment;
import com.nordavex.data.Entity;
import com.nordavex.data.Event;
import com.nordavex.data.Link;
import com.nordavex.data.Post;
import com.nordavex.data.Publication;
import com.nordavex.data.State;
import com.nordavex.listeners.ActivityMethods;
import com.nordavex.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * Implements ActivityMethods so fragments can reach this host through one callback interface;
 * fields such as state, origin, title, fm, gridS and act come from GlobalActivity.
 */
public class MainTabletActivity extends GlobalActivity implements ActivityMethods
{



    /**
     * Attached by goCalendar and detached by closeCalendar; while attached, state is
     * State.CALENDAR_PICK.
     */
    protected CalendarFragment calendarFragment;
    /**
     * Fed by showComments through setData and then attached; it must already be added to `fm` in a
     * detached state for attach to show it.
     */
    protected CommentsFragment commentsFragment;

    /**
     * Updated by updateEvents, removeBeginDay, removeEndDay and updateList.
     */
    protected DirectorioListFragment directorioListFragment;
    protected EventListFragment eventListFragment;

    /**
     * Receives showDetail and setEntity for directory entries.
     */
    protected DirectorioDetailFragment directorioDetailFragment;
    protected EventDetailFragment eventDetailFragment;
    /**
     * Used instead of eventDetailFragment when an event carries an address-book entity id;
     * clearDetail clears both.
     */
    protected EventAddressbookDetailFragment eventAddressbookDetailFragment;
    /**
     * Gets begin and end dates from updateEvents but not from removeBeginDay or removeEndDay.
     */
    protected SearchEventFragment searchEventFragment;
    /**
     * Target of the Login, Register, EditProfile and Logout delegations.
     */
    protected UserFragment userFragment;

    protected NewsDetailFragment newsDetailFragment;

    /**
     * Builds the custom title bar and records where the screen was opened from; the top-bar
     * colours are read from AppInfo here, before onResume reloads the config file.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        //Quitar el título y el logo de la barra de acción

        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);

        // Replaces the default title area with topbar_fragment, so every later findViewById on the
        // window for topbar, title_topbar or backarrow depends on this layout.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.topbar_fragment);
        getWindow().findViewById(R.id.topbar).setBackgroundColor(AppInfo.navbar_bgcolor);
        ((TextView) getWindow().findViewById(R.id.title_topbar)).setTextColor(AppInfo.navbar_textcolor);


        // Maps the configured text style onto a Typeface: "bold", "italic" and "bold_italic" pick
        // their styles, and any other value, null or an empty string falls back to NORMAL.
        if (AppInfo.navbar_textstyle != null && !AppInfo.navbar_textstyle.equals("")){
            if (AppInfo.navbar_textstyle.equals("bold"))
                ((TextView) getWindow().findViewById(R.id.title_topbar)).setTypeface(null, Typeface.BOLD);
            else if (AppInfo.navbar_textstyle.equals("italic"))
                ((TextView) getWindow().findViewById(R.id.title_topbar)).setTypeface(null, Typeface.ITALIC);
            else if (AppInfo.navbar_textstyle.equals("bold_italic"))
                ((TextView) getWindow().findViewById(R.id.title_topbar)).setTypeface(null, Typeface.BOLD_ITALIC);
            else
                ((TextView) getWindow().findViewById(R.id.title_topbar)).setTypeface(null, Typeface.NORMAL);
        }else
            ((TextView) getWindow().findViewById(R.id.title_topbar)).setTypeface(null,Typeface.NORMAL);


                    // Looks up the back-arrow drawable by name at run time, so the icon can change
                    // without a code change; the 15-pixel padding on every side shrinks the image
                    // inside the button.
                    ImageButton btn = (ImageButton) getWindow().findViewById(R.id.backarrow);

        int imageUp = getResources().getIdentifier("ico_backarrow", "drawable", getPackageName());
        btn.setImageResource(imageUp);
        btn.setPadding(15,15,15,15);

        // Animation length in milliseconds, later read by animateTitle.
        AppInfo.animation_duration = 400;


        // Recuperamos la información pasada en el intent
        Intent intent = getIntent();

        /*
        Status igual a OK quiere decir que esta preparado para responder a eventos (onClick)
        para el resto de estados no es así.
        */
        state = State.PROGRESS;

        // Only an origin of "home" (with blockBack false) slides the top bar in; any other or
        // missing origin leaves the bar static.
        origin = intent.getStringExtra("origin");
        if(!blockBack && origin!=null && origin.equals("home"))
            animateTitle(true);

        mobile = false;

    }
    /**
     * Uses the same condition as onCreate, so the slide-out only happens on screens that played
     * the slide-in; this method does not call the superclass.
     */
    @Override
    public void onBackPressed() {
        if(!blockBack && origin!=null && origin.equals("home"))
            animateTitle(false);
    }

    /**
     * Moves the top bar vertically by a tenth of gridS: true slides it from above down to its
     * resting place, false slides it from its place upward. For example, with gridS at 800 the bar
     * travels between y = -80 and 0 over AppInfo.animation_duration (400 ms).
     */
    public void animateTitle(boolean direction){

        LinearLayout topBar = ((LinearLayout) getWindow().findViewById(R.id.topbar));
        TranslateAnimation ani;
        if(direction) {
           ani =  new TranslateAnimation(0,0,-gridS/10,0);

        }
        else
           ani =  new TranslateAnimation(0,0,0,-gridS/10);

        ani.setDuration(AppInfo.animation_duration);
        // Keeps the bar at the end position after the animation, so after a slide-out it stays
        // hidden instead of snapping back.
        ani.setFillAfter(true);
        topBar.startAnimation(ani);
    }

    /**
     * Called when a fragment is shown or hidden; it unlocks navigation, and when the fragment was
     * hidden it closes the keyboard and finishes this screen without a transition animation.
     */
    @Override
    public void onHiddenFragments(String tag, boolean showed) {
        state = "OK";

        if(!showed){
            Utils.closeKeyboard(this);
            finish();
            overridePendingTransition(0,0);
        }
    }

    /**
     * Opens a news channel only when navigation is unlocked; the PROGRESS state blocks repeated
     * taps until onResume unlocks it again.
     */
    @Override
    public void goChannel(String title, int identifier, int show_extended_post, int show_original_url) {

        if(state.equals("OK")) {
            Log.i("imobile", "newsChannel");
            state = State.PROGRESS;
            Intent intent = new Intent(this, NewsChannelTabletActivity.class);
            intent.putExtra("identifier", identifier);
            intent.putExtra("extended", show_extended_post);
            intent.putExtra("original", show_original_url);
            intent.putExtra("title", title);

            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(intent, 1234);
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void goEvents(String title, int identifier, int show_all, int section, String event_type, int isWeek) {

        if(state.equals("OK")) {
            state = State.PROGRESS;
            Intent intent = new Intent(this, EventsTabletActivity.class);
            intent.putExtra("identifier", identifier);
            intent.putExtra("show_all", show_all);
            intent.putExtra("section", section);
            intent.putExtra("title", title);
            intent.putExtra("event_type", event_type);
            intent.putExtra("isWeek", isWeek);

            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(intent, 1234);
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Unlike goChannel and goEvents there is no state check here, so repeated calls each start an
     * activity. The screen's own title goes in "title" and the passed title goes in "result".
     */
    @Override
    public void goAlbums(String title, int identifier, String bannerUrl) {
        Intent intent = new Intent(this, AlbumGridTabletActivity.class);
        intent.putExtra("category", identifier);
        intent.putExtra("title", this.title);
        intent.putExtra("bannerUrl", bannerUrl);
        intent.putExtra("result", title);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, 1234);
        overridePendingTransition(0,0);
    }

    @Override
    public void goPhotos(String title, int identifier, String album_id, String album_title) {
        Intent intent = new Intent(this, GalleryTabletActivity.class);
        intent.putExtra("category", identifier);
        intent.putExtra("title", album_title);
        intent.putExtra("result", title);
        intent.putExtra("album", album_id);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, 1234);
        overridePendingTransition(0,0);
    }

    @Override
    public void showComments(int type_gallery_id, String type_gallery, String type_gallery_title, ArrayList<Comment> comments) {
        commentsFragment.setData(type_gallery_id, type_gallery, type_gallery_title, comments);

        FragmentTransaction ft = fm.beginTransaction();
        ft.attach(commentsFragment);
        ft.commit();
    }

    @Override
    public void goAddressBook(String title, int identifier) {

        Intent intent = new Intent(this, DirectorioTabletActivity.class);
        intent.putExtra("category", identifier);
        intent.putExtra("title", title);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, 1234);
        overridePendingTransition(0, 0);
    }

    /**
     * Same extras pattern as goAlbums: this screen's title under "title", the caller's title under
     * "result", and no state check.
     */
    @Override
    public void goDirectorio(String title, int identifier, String bannerUrl) {
        Intent intent = new Intent(this, DirectorioTabletActivity.class);
        intent.putExtra("category", identifier);
        intent.putExtra("title", this.title);
        intent.putExtra("bannerUrl", bannerUrl);
        intent.putExtra("result", title);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, 1234);
        overridePendingTransition(0,0);
    }

    /**
     * Started with startActivity rather than for a result. Post must be Serializable or Parcelable
     * for this putExtra call to compile.
     */
    @Override
    public void openExtended(Post post, boolean originals, int number, int limit) {

        if(state.equals("OK")) {
            state = State.PROGRESS;
            Intent intent = new Intent(this, NewDetailTabletActivity.class);

            intent.putExtra("post", post);

            intent.putExtra("show_original", originals);
            intent.putExtra("number", number);
            intent.putExtra("limit", limit);
            intent.putExtra("title", title);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the current top-bar title under "topBar_title" so it can be restored after
        // recreation.
        outState.putString("topBar_title", title);
    }

    @Override
    public void goSecondaryLibrary(String title, String childrenBanner, int section, int identifier, String type,String module, String navcontrols) {

        if(state.equals("OK")) {
            state = State.PROGRESS;
            Intent intent = new Intent(this,SecondLibraryTabletActivity.class );
            intent.putExtra("banner", childrenBanner);
            intent.putExtra("section", section);
            intent.putExtra("identifier", identifier);
            intent.putExtra("title", title);
            intent.putExtra("type",type);
            // State has just been set to State.PROGRESS, so this extra always carries that value.
            intent.putExtra("state", state);
            intent.putExtra("module", module);
            intent.putExtra("navcontrols",navcontrols);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(intent,1234);
            overridePendingTransition(0,0);
        }
    }

    @Override
    public void goPublicationGrid(String title, int identifier, int categoryType) {

        if(state.equals("OK")) {
            state = State.PROGRESS;
            Intent intent = new Intent(this, PublicationGridTabletActivity.class);
            intent.putExtra("parent_id", identifier);
            intent.putExtra("category", categoryType);
            intent.putExtra("title", title);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(intent, 1234);
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void Login(View view) {
        userFragment.Login(view);
    }

    /**
     * Same View-parameter signature as Login; the whole action is left to userFragment.
     */
    public void Register(View view) {
        userFragment.Register(view);
    }

    public void EditProfile(View view) {
        userFragment.EditProfile(view);
    }

    @Override
    public void Logout(View view) {
        userFragment.Logout(view);
    }

    @Override
    public void seeDetail(Event event, String event_type) {

        // Events linked to an address-book entry get the entity resolved from the event and shown
        // in the address-book detail view; all other events use the plain detail view.
        if(event.hasAddressbook_entity_id()){
            Entity entity = Entity.getAddressbookEntityFromEvent(event, act);
            eventAddressbookDetailFragment.showDetail(event, entity);
        }else
            eventDetailFragment.showDetail(event);


    }

    @Override
    public void seeEntityDetail(Entity entity, JSONArray jsonArray) {
        // Only the entity is used; the JSON array argument is ignored.
        Log.i("new", entity.getTitle()+"?");
        directorioDetailFragment.showDetail(entity);
    }

    @Override
    public void setEntity(Entity entity) {
        directorioDetailFragment.setEntity(entity);
    }

    @Override
    public void updateEvents(String date, int flag) {

        // The flag selects the field: 0 sets the begin date and 1 the end date on both the list
        // and search fragments, 2 sets the list's theme (the string passes through the date
        // parameter), and any other value changes nothing.
        switch (flag){
            case 0:
                eventListFragment.setBeginDate(date);
                searchEventFragment.setBeginDate(date);
                break;
            case 1:
                eventListFragment.setEndDate(date);
                searchEventFragment.setEndDate(date);
                break;
            case 2:
                eventListFragment.setTheme(date);
        }
    }

    /**
     * Opens the calendar picker for the date field that was tapped. While the picker is open state
     * is State.CALENDAR_PICK, which blocks every "OK"-guarded launch until closeCalendar.
     */
    @Override
    public void goCalendar(View view, String date) {

        if(state.equals("OK")) {
            state = State.PROGRESS;


            //cerrar la pantalla del teclado ya sea abierto o cerrado y todas las keyboards
            Utils.closeKeyboard(this);


           // The tapped view's id picks a begin-date (true) or end-date (false) calendar; a view
           // with any other id leaves the calendar type as it was.
           if(view.getId()== R.id.editBeginDay)
               calendarFragment.setCalendarType(true, date);
            else if(view.getId()==R.id.editEndDay)
               calendarFragment.setCalendarType(false, date);

            FragmentTransaction ft = fm.beginTransaction();
            ft.attach(calendarFragment);
            ft.commit();
            state = State.CALENDAR_PICK;
        }
    }

    @Override
    public void closeCalendar(View view) {
        // Detaches the picker and unlocks navigation; no date is passed back here.
        FragmentTransaction ft = fm.beginTransaction();
        ft.detach(calendarFragment);
        ft.commit();
        state = "OK";
    }

    @Override
    public void closePublication(View view) {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void removeBeginDay() {
        // Clears only the list fragment's date; the search fragment keeps its begin date.
        eventListFragment.setBeginDate("");
    }

    @Override
    public void removeEndDay() {
        eventListFragment.setEndDate("");
    }

    @Override
    public void updateList(View view) {
        eventListFragment.update();
    }

    @Override
    public void clearDetail() {
        eventDetailFragment.clearDetail();
        eventAddressbookDetailFragment.clearDetail();
    }

    @Override
    public void removeSingleElementGrid() {
        finish();
    }

    @Override
    public void goPublicationDetail(Publication book) {
        // Checks the state but does not set PROGRESS, so this launch does not lock navigation.
        if(state.equals("OK")) {
            Intent intent = new Intent(this, PublicationDetailTabletActivity.class);

            intent.putExtra("publication", book);
            intent.putExtra("title", title);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void emptyFragment() {
        // Returns result code 9999 to whichever screen started this one, for example through its
        // onActivityResult for request code 1234.
        setResult(9999, new Intent());
        finish();
    }

    /**
     * Shows a "no publications" message that cannot be dismissed with back or by tapping outside,
     * so only the dialog's own controls close it; the events, links and directory variants below
     * behave the same way.
     */
    @Override
    public void emptyFragmentPublications() {
        Dialog dialog = crearDialogoClose(getResources().getString(R.string.noHayPublicaciones));
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    @Override
    public void emptyFragmentEvents() {
        Dialog dialog = crearDialogoClose(getResources().getString(R.string.noHayEventos));

        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    @Override
    public void emptyFragmentLinks() {
        Dialog dialog = crearDialogoClose(getResources().getString(R.string.noHayEnlaces));
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }


    public void emptyFragmentDirectory() {
        Dialog dialog = crearDialogoClose(getResources().getString(R.string.noHayDirectorio));
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    /**
     * Unlike the empty-list dialogs, this info dialog keeps the default cancel behaviour.
     */
    @Override
    public void showDialogEvents() {
        Dialog dialog = crearDialogoInfo(getResources().getString(R.string.criteriosBusquedaEventos));
        dialog.show();
    }

    /**
     * Unlocks navigation and rereads the JSON config from assets, so returning from a child screen
     * clears the PROGRESS lock set before it was launched.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        state = "OK";

        try {

            String config = Utils.loadJSONFromAsset(this, AppInfo.configuration);
            JSONObject jsonObj = new JSONObject(config);
            // The API path "/api/v1/" is appended to the configured endpoint.
            AppInfo.apiendpoint = jsonObj.getString("apiendpoint")+"/api/v1/";
            // Login stays visible unless user_login is exactly "hide", and registration stays off
            // unless user_register is exactly "show"; a missing key takes the defaults "show" and
            // "hide".
            if(jsonObj.optString("user_login", "show").equals("hide"))
                AppInfo.hide = true;
            else
                AppInfo.hide = false;
            if(jsonObj.optString("user_register", "hide").equals("show"))
                AppInfo.register = true;
            else
                AppInfo.register = false;
            // Colours in the config use a "0x" prefix that Color.parseColor does not accept, so it
            // is rewritten as "#": "0xFF336699" becomes "#FF336699".
            AppInfo.navbar_bgcolor = Color.parseColor(jsonObj.getString("navbar_bgcolor").replace("0x", "#"));
            AppInfo.default_tilecolor = Color.parseColor(jsonObj.getString("default_tilecolor").replace("0x", "#"));
            AppInfo.navbar_textcolor = Color.parseColor(jsonObj.getString("navbar_textcolor").replace("0x", "#"));
            AppInfo.text_tilecolor = Color.parseColor(jsonObj.getString("text_tilecolor").replace("0x", "#"));
            AppInfo.text_tileshow = jsonObj.optString("text_tileshow");
            // Kept as a string rather than parsed; optString gives an empty string when the key is
            // missing.
            AppInfo.shadow_tilecolor = jsonObj.optString("shadow_tilecolor").replace("0x","#");
            AppInfo.userbar_bgcolor = Color.parseColor(jsonObj.getString("userbar_bgcolor").replace("0x", "#"));
            // A missing required key throws JSONException, which skips every assignment after it;
            // values set before it stay in AppInfo.
            AppInfo.userbar_textcolor = Color.parseColor(jsonObj.getString("userbar_textcolor").replace("0x","#"));
        } catch (JSONException e) {
        }
    }

    /**
     * Opens a single link in the web viewer, identified by the link's key; there is no state
     * check.
     */
    @Override
    public void goLinkDetail(Link link, String navcontrols) {
        Intent intent = new Intent(this, WebViewerTabletActivity.class);
        intent.putExtra("navcontrols",navcontrols);
        intent.putExtra("key", link.getKey());
        intent.putExtra("title", title);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    public void goSocialWeb(String name){
        // Social pages always show the web viewer's navigation controls.
        Intent intent = new Intent(this, WebViewerTabletActivity.class);
        intent.putExtra("navcontrols", "show");
        intent.putExtra("key", name);
        intent.putExtra("title", title);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        overridePendingTransition(0,0);

    }
    @Override
    public void goTwitter() {

    }

    @Override
    public void goLinkedin() {

    }

    /**
     * Guarded like goChannel: it runs only when state is "OK" and sets PROGRESS before launching
     * the link grid.
     */
    @Override
    public void goLinkGrid(int identifier, String navcontrols) {
        if(state.equals("OK")){

            state = State.PROGRESS;
            Intent intent = new Intent(this, LinksTabletActivity.class);
            intent.putExtra("category", identifier);
            intent.putExtra("navcontrols", navcontrols);
            intent.putExtra("title", title);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(intent,1234);
            overridePendingTransition(0,0);

        }
    }


    /**
     * The title is parsed as HTML, so markup such as <b> is rendered rather than shown as text.
     */
    @Override
    public void changeTitle(String title){
        ((TextView) getWindow().findViewById(R.id.title_topbar)).setText(Html.fromHtml(title));
    }

}
