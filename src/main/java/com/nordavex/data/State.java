/*
 * Collects the string tags for named screens or navigation states as static fields in one place.
 * The values do not share one capitalisation: PROGRESS, LINKS and LINK_GRID start lower case. Any
 * case-sensitive comparison should therefore use these fields rather than retyped strings.
 */
package com.nordavex.data;

public class State {
	
	/**
	 * The fields are static but not final, so any code can reassign one, and every reader then
	 * sees the new value.
	 */
	public static String GALLERY = "Gallery";
	public static String CHANNEL = "Channel";
	public static String INITIAL = "Initial";
	public static String WEB_VIEWER = "WebViewer";
	public static String PDF_VIEWER = "PdfViewer";
	public static String NEWS = "News";
	public static String NEW_DETAIL = "NewDetail";	
	public static String NEW_DETAIL2 = "NewDetail2";
	public static String CALENDAR = "Calendar";
	public static String CALENDAR_PICK = "CalendarPick";
	public static String EVENTS = "Events";
	public static String DATOS_SOCIEDAD = "DatosSociedad";
	public static String ALBUM_GRID = "AlbumGrid";
	public static String ORGANIZATION = "Organization";
	public static String DIRECTORIO = "Directorio";
	public static String DIRECTORIO_GRID = "DirectorioGrid";
	public static String IMC = "IMC";
	public static String TRAINING = "Training";
	public static String NOTIFICACIONES = "Notificaciones";
	public static String PROGRESS = "progress";
	public static String LATERAL_IMAGE = "LateralImage";
	public static String FORMULARIO = "Formulario";
	public static String LINKS = "links";
	public static String BIBLIOTECA = "Biblioteca";
	public static String COMMUNITY = "Community";
	public static String LINK_GRID = "linkGrid";
	public static String GALLERY_GRID = "GalleryGrid";
	public static String SECONDARY_LIBRARY = "SecondaryLibrary";
	public static String SECONDARY_MENU = "SecondaryMenu";
	public static String PUBLICATION_DETAIL = "PublicationDetail";
	public static String PUBLICATION_GRID = "PublicationGrid";
	
}
