/*
 * Contract the hosting activity fulfils so that fragments can ask it to move to other sections,
 * open detail screens, and refresh or empty shared views. It declares calls only; all behaviour
 * lives in the implementing activity.
 */
package com.nordavex.listeners;

import android.view.View;

import com.nordavex.data.Comment;
import com.nordavex.data.Entity;
import com.nordavex.data.Event;
import com.nordavex.data.Link;
import com.nordavex.data.Post;
import com.nordavex.data.Publication;

import java.util.ArrayList;

import org.json.JSONArray;

// Métodos de la activity contenedora que usan los fragments (contentListener)
public interface ActivityMethods {
	public void onHiddenFragments(String tag, boolean showed);
	public void goChannel(String title, int identifier, int show_extended_post, int show_original_url);
	public void goEvents(String title, int identifier, int show_all, int section, String event_type, int isWeek);
	public void goAlbums(String title, int identifier, String bannerUrl);
	public void goPhotos(String title, int identifier, String album_id, String album_title);
	public void showComments(int type_gallery_id, String type_gallery, String type_gallery_title, ArrayList<Comment> comments);
	public void goAddressBook(String title, int identifier);
	public void goDirectorio(String title, int identifier, String bannerUrl);
	public void openExtended(Post post, boolean originals, int number, int limit);
	/**
	 * navcontrols travels as a plain String here and also in goLinkDetail and goLinkGrid.
	 */
	public void goSecondaryLibrary(String title, String childrenBanner, int section, int identifier, String type,String module, String navcontrols);
	public void goPublicationGrid(String title, int identifier, int categoryType);
	/**
	 * Login, Logout, closeCalendar, closePublication and updateList take only a View, the public
	 * void method(View) shape that an android:onClick layout attribute requires.
	 */
	public void Login(View view);
	public void Logout(View view);
	public void seeDetail(Event event, String event_type);
	/**
	 * Unlike seeDetail, which takes a ready Event, this method passes the entity along with a raw
	 * JSONArray.
	 */
	public void seeEntityDetail(Entity entity, JSONArray jsonArray);
	public void setEntity(Entity entity);
	public void updateEvents(String date, int flag);
	public void goCalendar(View view, String date);
	public void closeCalendar(View view);
	public void closePublication(View view);
	public void removeBeginDay();
	public void removeEndDay();
	public void updateList(View view);
	public void clearDetail();
	public void removeSingleElementGrid();
	public void goPublicationDetail(Publication book);
	/**
	 * Four empty variants exist: a generic one, and one each for publications, events and links.
	 */
	public void emptyFragment();
	public void emptyFragmentPublications();
	public void emptyFragmentEvents();
	public void emptyFragmentLinks();
	public void showDialogEvents();
	public void goLinkDetail(Link link, String navcontrols);
	public void goSocialWeb(String name);
	public void goTwitter();
	public void goLinkedin();
	public void goLinkGrid(int identifier, String navcontrols);
	public void changeTitle(String title);
}
