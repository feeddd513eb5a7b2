/*
 * Global static settings shared across the app. The appearance, endpoint and login fields are
 * written by AppConfiguration.parseConfig from the JSON configuration; the rest are fixed names,
 * database settings, button holders and numeric codes defined here.
 */
package com.nordavex.data;

import java.util.HashMap;

public class AppInfo {

    public static String apiendpoint;
    public static String apiendpointOnly;

    /**
     * Defaults in effect until parseConfig runs: the login is shown and registration is hidden.
     */
    public static boolean hide = false;
    public static boolean register = false;

    public static int navbar_bgcolor;
    public static int navbar_textcolor;
    public static int default_tilecolor;
    public static String shadow_tilecolor;
    public static int text_tilecolor;
    public static String text_tileshow;
    public static int text_tilesize;
    public static int text_addressbook;
    public static boolean center_textVertical;
    public static boolean center_textHorizontal;
    public static boolean addressbook_search_white;

    public static int background_bgcolor;
    public static int background_textcolor;
    public static int background_notification_date_color;


    public static int userbar_bgcolor;
    public static int userbar_textcolor;
    public static int eventlist_header_bgcolor;
    public static int eventlist_header_textcolor;
    public static int addressbook_list_image_h;
    public static int addressbook_list_image_w;
    /**
     * parseConfig only sets this to true, so it keeps this false default unless the configuration
     * turns it on.
     */
    public static boolean addressook_list_separator;

    public static String navbar_textstyle;
    /**
     * Name of the bundled asset that GetRemoteConfiguration loads and registers as the Remote
     * Config default.
     */
    public static String configuration = "imobile_configuration.json";
    public static int database_version = 13;
    public static String databaseName = "DBimobile";

    public static String bold_font;
    public static String italic_font;
    public static String normal_font;

    public static String notModified = "NOT_MODIFIED";

    public static String eventTypeDays = "days";

    public static EventDetailButton webButton;
    public static EventDetailButton emailButton;
    public static EventDetailButton programButton;

    public static EventDetailButton addCalendarButton;

    /**
     * Starts as ""; parseConfig overwrites it with optString, which also gives "" when the key is
     * missing.
     */
    public static String bannerSmartphone="";
    public static int msHBanner = 20000;
    public static int outHBanner = 60000;

    public static String notification_color;

    public static final int PERMISSION_STORAGE = 6;


    /**
     * This channel id differs from the "Notification chat" channel that GCMIntentService creates.
     */
    public static String NOTIFICATION_CHANNEL = "notifications";

    /**
     * These twelve section codes hold distinct values, so any one of them identifies a single
     * section.
     */
    public static int ChatCode = 7654;

    public static int OrgLocationsCode = 5678;
    public static int ComunidadCode = 1234;
    public static int NewsCode = 2345;
    public static int LibraryCode = 3456;
    public static int EventsCode = 4562;
    public static int GalleryCode = 9876;
    public static int WebViewerCode = 7891;
    public static int LinksCode = 8912;
    public static int NotificationsCode = 6789;
    public static int DirectoryCode = 8765;
    public static int WebOfflineCode = 9123;

    /**
     * Not initialized here, so it stays null until other code assigns a map.
     */
    public static HashMap<Integer, String> users_thumbnails;


    public static int animation_duration;

}
