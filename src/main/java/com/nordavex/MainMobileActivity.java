/*
 * Base activity for phone screens: it installs the custom title bar styled from AppInfo and
 * implements the navigation callbacks by putting each target's data into Intent extras and
 * starting a separate child activity. A string state field gates navigation. onCreate and several
 * launches set it to PROGRESS, and goCalendar sets it to CALENDAR_PICK. onResume,
 * onActivityResult, onHiddenFragments and closeCalendar set it back to OK, so the methods that
 * check for OK ignore taps while a screen is opening. Children started for a result can answer
 * with code 9999 through emptyFragment, and the callbacks that belong only to the tablet are empty
 * here.
 */
package com.nordavex;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.nordavex.Addressbook.DirectorioDetailActivity;
import com.nordavex.Addressbook.DirectorioDetailFragment;
import com.nordavex.Addressbook.DirectorioListFragment;
import com.nordavex.Addressbook.ListDirectorioActivity;
import com.nordavex.Events.CalendarFragment;
import com.nordavex.Events.EventAddressbookDetailActivity;
import com.nordavex.Events.EventAddressbookDetailFragment;
import com.nordavex.Events.EventDetailActivity;
import com.nordavex.Events.EventDetailFragment;
import com.nordavex.Events.EventListFragment;
import com.nordavex.Events.ListEventsActivity;
import com.nordavex.Events.SearchEventFragment;
import com.nordavex.Gallery.AlbumGridActivity;
import com.nordavex.Gallery.CommentsFragment;
import com.nordavex.Gallery.GalleryActivity;
import com.nordavex.Library.PublicationDetailActivity;
import com.nordavex.Library.PublicationGridActivity;
import com.nordavex.Library.SecondLibraryActivity;
import com.nordavex.MyCommunity.LinkedInActivity;
import com.nordavex.MyCommunity.TwitterActivity;
import com.nordavex.News.NewDetailActivity;
import com.nordavex.News.NewsActivity;
import com.nordavex.News.NewsDetailFragment;
import com.nordavex.Webviewer.LinksActivity;
import com.nordavex.Webviewer.WebViewerActivity;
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

/**
 * Actividad base de las pantallas del móvil: barra de título propia y navegación a cada pantalla
 * (en el móvil cada contenido se abre en su propia actividad)
 */
public class MainMobileActivity extends GlobalActivity implements ActivityMethods {

    /**
     * These fragment references are used by the event, calendar, comments and directory callbacks.
     * None is assigned in this class, so a subclass must set each one its callbacks reach.
     */
    protected CalendarFragment calendarFragment;
    protected SearchEventFragment searchEventFragment;
    protected EventListFragment eventListFragment;
    protected EventDetailFragment eventDetailFragment;
    protected EventAddressbookDetailFragment eventAddressbookDetailFragment;
    protected DirectorioListFragment directorioListFragment;
    protected DirectorioDetailFragment directorioDetailFragment;
    protected CommentsFragment commentsFragment;
    protected NewsDetailFragment newsDetailFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //Barra de título propia
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // Window features must be requested before any content is added, which is why the
        // custom-title request comes before the superclass setup.
        super.onCreate(savedInstanceState);

        // The title layout is installed only after the feature was requested. The bar, its title
        // text and the back arrow are then found on the window, not in the activity content.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.topbar_fragment);
        getWindow().findViewById(R.id.topbar).setBackgroundColor(AppInfo.navbar_bgcolor);
        TextView titleBar = (TextView) getWindow().findViewById(R.id.title_topbar);
        titleBar.setTextColor(AppInfo.navbar_textcolor);
        // Each comparison calls equals on the literal, so an unknown or null text style falls
        // through to normal.
        if ("bold".equals(AppInfo.navbar_textstyle))
            titleBar.setTypeface(null, Typeface.BOLD);
        else if ("italic".equals(AppInfo.navbar_textstyle))
            titleBar.setTypeface(null, Typeface.ITALIC);
        else if ("bold_italic".equals(AppInfo.navbar_textstyle))
            titleBar.setTypeface(null, Typeface.BOLD_ITALIC);
        else
            titleBar.setTypeface(null, Typeface.NORMAL);

        ImageButton btn = (ImageButton) getWindow().findViewById(R.id.backarrow);
        // The back-arrow drawable is looked up by name at run time, so a drawable named
        // ico_backarrow must exist in the package; otherwise getIdentifier returns 0.
        btn.setImageResource(getResources().getIdentifier("ico_backarrow", "drawable", getPackageName()));
        btn.setPadding(15, 15, 15, 15);

        // Sets the shared static duration that fragment entry animations read, such as the panel
        // slide in LinkedInFragment, to 400 ms for the whole app.
        AppInfo.animation_duration = 400;

        //Hasta que la pantalla no esté lista no responde a eventos (onClick)
        state = State.PROGRESS;
        mobile = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume, including the return from a child screen, re-enables the callbacks that
        // check for OK.
        state = "OK";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current bar title under topBar_title along with the instance state.
        outState.putString("topBar_title", title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //De vuelta de la pantalla hija: otra vez lista para responder
        state = "OK";
    }

    @Override
    public void onHiddenFragments(String tag, boolean showed) {
        // Any show or hide notice re-enables navigation before deciding what to close.
        state = "OK";
        // Only a hide (showed false) acts. The search panel is detached and the activity stays;
        // when any other module hides, the whole screen closes without a transition, because on
        // the phone each module has its own activity.
        if (!showed && tag.equals("searchEvent")) {
            //El buscador de eventos se pliega sin cerrar la lista
            getSupportFragmentManager().beginTransaction().detach(searchEventFragment).commit();
        } else if (!showed) {
            Utils.closeKeyboard(this);
            finish();
            overridePendingTransition(0, 0);
        }
    }

    //Abre la pantalla hija sin animación; 1234: el hijo devuelve 9999 si no tiene contenido
    private void openScreen(Intent intent, boolean forResult) {
        // The flag and the zero transition together suppress both the opening animation and the
        // default window transition.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        if (forResult)
            startActivityForResult(intent, 1234);
        else
            startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    public void goChannel(String title, int identifier, int show_extended_post, int show_original_url) {
        // The call is dropped unless the state is exactly OK, so a double tap starts only one
        // NewsActivity. The state stays PROGRESS until onResume or onActivityResult resets it.
        if (state.equals("OK")) {
            state = State.PROGRESS;
            Intent intent = new Intent(this, NewsActivity.class);
            intent.putExtra("identifier", identifier);
            intent.putExtra("extended", show_extended_post);
            intent.putExtra("original", show_original_url);
            intent.putExtra("title", title);
            openScreen(intent, true);
        }
    }

    @Override
    public void goEvents(String title, int identifier, int show_all, int section, String event_type, int isWeek) {
        if (state.equals("OK")) {
            state = State.PROGRESS;
            // Every list parameter travels as an extra under its own name, so ListEventsActivity
            // has to read the same keys.
            Intent intent = new Intent(this, ListEventsActivity.class);
            intent.putExtra("identifier", identifier);
            intent.putExtra("show_all", show_all);
            intent.putExtra("section", section);
            intent.putExtra("title", title);
            intent.putExtra("event_type", event_type);
            intent.putExtra("isWeek", isWeek);
            openScreen(intent, true);
        }
    }

    @Override
    public void seeDetail(Event event, String event_type) {
        Intent intent;
        // An event linked to an address-book entry opens the combined detail with an entity built
        // from the event. Any other event opens the plain detail, and both receive the event and
        // its type.
        if (event.hasAddressbook_entity_id()) {
            intent = new Intent(this, EventAddressbookDetailActivity.class);
            intent.putExtra("entity", Entity.getAddressbookEntityFromEvent(event, act));
        } else
            intent = new Intent(this, EventDetailActivity.class);
        intent.putExtra("event", event);
        intent.putExtra("event_type", event_type);
        // The child receives the current bar title, not the event's own title.
        intent.putExtra("title", title);
        openScreen(intent, false);
    }

    @Override
    public void seeEntityDetail(Entity entity, JSONArray jsonArray) {
        Intent intent = new Intent(this, DirectorioDetailActivity.class);
        intent.putExtra("entity", entity);
        // The schema extra is left out when no array is given; otherwise the array travels as its
        // JSON text.
        if (jsonArray != null)
            intent.putExtra("schema", jsonArray.toString());
        intent.putExtra("title", title);
        openScreen(intent, false);
    }

    @Override
    public void setEntity(Entity entity) {
        //En el móvil el detalle se abre en su pantalla (seeEntityDetail)
    }

    @Override
    public void goAlbums(String title, int identifier, String bannerUrl) {
        Intent intent = new Intent(this, AlbumGridActivity.class);
        intent.putExtra("category", identifier);
        // Here the current bar title goes in title and the section title argument goes in result.
        // goPhotos fills title with the album title instead.
        intent.putExtra("title", this.title);
        intent.putExtra("bannerUrl", bannerUrl);
        intent.putExtra("result", title);
        openScreen(intent, true);
    }

    @Override
    public void goPhotos(String title, int identifier, String album_id, String album_title) {
        Intent intent = new Intent(this, GalleryActivity.class);
        intent.putExtra("category", identifier);
        intent.putExtra("title", album_title);
        intent.putExtra("result", title);
        intent.putExtra("album", album_id);
        openScreen(intent, true);
    }

    @Override
    public void showComments(int type_gallery_id, String type_gallery, String type_gallery_title, ArrayList<Comment> comments) {
        // The comment data is handed over before the fragment is attached.
        commentsFragment.setData(type_gallery_id, type_gallery, type_gallery_title, comments);
        FragmentTransaction ft = fm.beginTransaction();
        ft.attach(commentsFragment);
        ft.commit();
    }

    @Override
    public void goAddressBook(String title, int identifier) {
        Intent intent = new Intent(this, ListDirectorioActivity.class);
        intent.putExtra("category", identifier);
        intent.putExtra("title", title);
        openScreen(intent, true);
    }

    @Override
    public void goDirectorio(String title, int identifier, String bannerUrl) {
        // Same target as goAddressBook, but it also adds the banner and passes the current bar
        // title, with the section title as result.
        Intent intent = new Intent(this, ListDirectorioActivity.class);
        intent.putExtra("category", identifier);
        intent.putExtra("title", this.title);
        intent.putExtra("bannerUrl", bannerUrl);
        intent.putExtra("result", title);
        openScreen(intent, true);
    }

    @Override
    public void openExtended(Post post, boolean originals, int number, int limit) {
        // Guarded like goChannel, so a second tap is ignored until the state returns to OK.
        if (state.equals("OK")) {
            state = State.PROGRESS;
            Intent intent = new Intent(this, NewDetailActivity.class);
            intent.putExtra("post", post);
            intent.putExtra("show_original", originals);
            intent.putExtra("number", number);
            intent.putExtra("limit", limit);
            intent.putExtra("title", title);
            openScreen(intent, false);
        }
    }

    @Override
    public void goSecondaryLibrary(String title, String childrenBanner, int section, int identifier, String type, String module, String navcontrols) {
        if (state.equals("OK")) {
            state = State.PROGRESS;
            Intent intent = new Intent(this, SecondLibraryActivity.class);
            intent.putExtra("banner", childrenBanner);
            intent.putExtra("section", section);
            intent.putExtra("identifier", identifier);
            intent.putExtra("title", title);
            intent.putExtra("type", type);
            intent.putExtra("module", module);
            intent.putExtra("navcontrols", navcontrols);
            openScreen(intent, true);
        }
    }

    @Override
    public void goPublicationGrid(String title, int identifier, int categoryType) {
        if (state.equals("OK")) {
            state = State.PROGRESS;
            Intent intent = new Intent(this, PublicationGridActivity.class);
            intent.putExtra("parent_id", identifier);
            intent.putExtra("category", categoryType);
            intent.putExtra("title", title);
            openScreen(intent, true);
        }
    }

    @Override
    public void goPublicationDetail(Publication book) {
        // It checks for OK but does not change the state to PROGRESS.
        if (state.equals("OK")) {
            Intent intent = new Intent(this, PublicationDetailActivity.class);
            intent.putExtra("publication", book);
            intent.putExtra("title", title);
            openScreen(intent, false);
        }
    }

    @Override
    public void goLinkGrid(int identifier, String navcontrols) {
        if (state.equals("OK")) {
            state = State.PROGRESS;
            Intent intent = new Intent(this, LinksActivity.class);
            intent.putExtra("category", identifier);
            intent.putExtra("navcontrols", navcontrols);
            intent.putExtra("title", title);
            openScreen(intent, true);
        }
    }

    @Override
    public void goLinkDetail(Link link, String navcontrols) {
        Intent intent = new Intent(this, WebViewerActivity.class);
        intent.putExtra("navcontrols", navcontrols);
        // WebViewerActivity identifies the link only by its key, together with the navcontrols
        // setting.
        intent.putExtra("key", link.getKey());
        intent.putExtra("title", title);
        openScreen(intent, false);
    }

    @Override
    public void goSocialWeb(String name) {
        Intent intent = new Intent(this, WebViewerActivity.class);
        // Social pages always show navigation controls and pass the network name as the key.
        intent.putExtra("navcontrols", "show");
        intent.putExtra("key", name);
        intent.putExtra("title", title);
        openScreen(intent, false);
    }

    @Override
    public void goTwitter() {
        Intent intent = new Intent(this, TwitterActivity.class);
        intent.putExtra("title", title);
        // Started for a result, so the Twitter screen can answer 9999 when it has nothing to show.
        openScreen(intent, true);
    }

    @Override
    public void goLinkedin() {
        Intent intent = new Intent(this, LinkedInActivity.class);
        intent.putExtra("title", title);
        openScreen(intent, true);
    }

    @Override
    public void updateEvents(String date, int flag) {
        // flag selects the field: 0 sets the begin date on both the list and the search panel, 1
        // sets the end date on both, and 2 passes the value to the list as its theme only. Any
        // other flag is ignored.
        switch (flag) {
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

    @Override
    public void goCalendar(View view, String date) {
        if (state.equals("OK")) {
            Utils.closeKeyboard(this);
            // Passes true only when the tapped view is the begin-day field; any other view passes
            // false.
            calendarFragment.setCalendarType(view.getId() == R.id.editBeginDay, date);
            FragmentTransaction ft = fm.beginTransaction();
            ft.attach(calendarFragment);
            ft.commit();
            // CALENDAR_PICK is not OK, so the guarded methods, including this one, ignore taps
            // until closeCalendar resets the state.
            state = State.CALENDAR_PICK;
        }
    }

    @Override
    public void closeCalendar(View view) {
        FragmentTransaction ft = fm.beginTransaction();
        ft.detach(calendarFragment);
        ft.commit();
        state = "OK";
    }

    @Override
    public void removeBeginDay() {
        // The empty string clears the begin date on the list only; the search panel is not updated
        // here.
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
        //En el móvil no hay panel de detalle junto a la lista
    }

    @Override
    public void showDialogEvents() {
        crearDialogoInfo(getResources().getString(R.string.criteriosBusquedaEventos)).show();
    }

    @Override
    public void closePublication(View view) {
        // Closes with no transition, unlike removeSingleElementGrid, which finishes with the
        // default one.
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void removeSingleElementGrid() {
        finish();
    }

    //Sin contenido: la pantalla se cierra y la anterior muestra su aviso (resultado 9999)
    @Override
    public void emptyFragment() {
        // The result is set before finish so that it reaches the parent's onActivityResult under
        // request code 1234.
        setResult(9999, new Intent());
        finish();
    }

    @Override
    public void emptyFragmentPublications() {
        // Publications, events, links and directory lists all return the same empty-screen result.
        emptyFragment();
    }

    @Override
    public void emptyFragmentEvents() {
        emptyFragment();
    }

    @Override
    public void emptyFragmentLinks() {
        emptyFragment();
    }

    public void emptyFragmentDirectory() {
        emptyFragment();
    }

    @Override
    public void Login(View view) {
        //El panel de usuario sólo existe en la tableta
    }

    @Override
    public void Logout(View view) {
        //El panel de usuario sólo existe en la tableta
    }

    /**
     * Renders the title as HTML, so entities and simple tags appear formatted. Only the bar text
     * changes; the title field that later launches pass on stays the same.
     */
    @Override
    public void changeTitle(String title) {
        ((TextView) getWindow().findViewById(R.id.title_topbar)).setText(Html.fromHtml(title));
    }
}
