/*
 * Process-wide holder of the app's JSON configuration, loaded first from a bundled asset and then
 * replaced by Firebase Remote Config when a fetch succeeds. GetRemoteConfiguration must run before
 * parseConfig or the getters, because it is what fills jsonConfig. parseConfig copies values from
 * jsonConfig into AppInfo's static fields. The remote fetch finishes asynchronously, so a
 * parseConfig call made right after GetRemoteConfiguration sees the bundled values, and only later
 * calls see the fetched ones. config and jsonConfig are shared state that the fetch callback
 * replaces.
 */
package com.nordavex.data;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.nordavex.utils.Utils;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppConfiguration {

    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private String config;
    private JSONObject jsonConfig;
    private static final String TAG                 = "AppConfiguration";
    /**
     * volatile makes a fully constructed instance visible to other threads in the double-checked
     * lock of getInstance.
     */
    private static volatile AppConfiguration sSoleInstance;
    /**
     * Set from the remote "revision" key after each successful fetch; Remote Config returns 0 for
     * a long key with no value.
     */
    private Long revision;

    public String getConfig() {
        return config;
    }

    /**
     * Throws if an instance already exists, so a second construction, for example through
     * reflection, fails.
     */
    private AppConfiguration(){

        if (sSoleInstance != null){
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }

    }

    /**
     * The outer null check skips the lock once the instance exists; the inner check stops two
     * threads that both passed the outer one from creating two instances.
     */
    public static AppConfiguration getInstance() {


        if (sSoleInstance == null){//if there is no instance available
            synchronized (AppConfiguration.class) {
                if (sSoleInstance == null) {
                    sSoleInstance = new AppConfiguration();
                }
            }
        }

        return sSoleInstance;
    }



    public void GetRemoteConfiguration(final Context screen){
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Fetches within an hour of the last successful one are served from the cache instead of
        // the network.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        // The bundled asset named by AppInfo.configuration is the starting configuration.
        config = Utils.loadJSONFromEmbeddedAsset(screen, AppInfo.configuration);
        try {
            // A parse failure is swallowed and leaves jsonConfig as it was, which is null on the
            // first call.
            jsonConfig = new JSONObject(config);
        } catch (JSONException e){}
        HashMap<String, Object> firebaseDefaults = new HashMap<>();
        // The bundled JSON becomes the default for "imobile_configuration", so that key returns it
        // when the server holds no value.
        firebaseDefaults.put("imobile_configuration", config);
        mFirebaseRemoteConfig.setDefaultsAsync(firebaseDefaults);





        // The listener runs on the main thread once fetch and activation finish, after this method
        // has returned.
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            // updated is true only when newly fetched values were activated; it is
                            // only logged.
                            boolean updated = task.getResult();
                            Log.d(TAG, "Config params updated: " + updated);

                            revision = mFirebaseRemoteConfig.getLong("revision");

                            // The Android-specific key is read first; an empty result falls back
                            // to the shared key, which in turn falls back to the bundled default.
                            String configJson = mFirebaseRemoteConfig.getString("imobile_configuration_android");

                            if (StringUtils.isEmpty(configJson)) {
                                configJson = mFirebaseRemoteConfig.getString("imobile_configuration");
                            }

                            // jsonConfig is parsed before config is assigned, so malformed remote
                            // text leaves both fields on their previous, matching values.
                            try {
                                jsonConfig = new JSONObject(configJson);
                                config = configJson;
                            } catch (JSONException e) {
                            }
                        } else {
                            Log.i(TAG,"Fetch configuration from firebase failed");
                        }
                    }
                });
    }



    /**
     * The try block covers every assignment, so a JSONException from the required userbar color
     * keys skips all fields set after it, leaving them at their previous values.
     */
    public void parseConfig(Context activity){
        try {

            // A value X gives AppInfo.apiendpoint "X/api/v1/" and AppInfo.apiendpointOnly X.
            AppInfo.apiendpoint = getString("apiendpoint") + "/api/v1/";
            AppInfo.apiendpointOnly = getString("apiendpoint");

            // Login is shown unless the value is exactly "hide", and registration is hidden unless
            // it is exactly "show"; missing keys take these defaults.
            if (jsonConfig.optString("user_login", "show").equals("hide")){
                AppInfo.hide = true;
            }else{
                AppInfo.hide = false;
            }

            if (jsonConfig.optString("user_register", "hide").equals("show")){
                AppInfo.register = true;
            }else{
                AppInfo.register = false;
            }

            AppInfo.navbar_bgcolor = getColor("navbar_bgcolor");
            AppInfo.navbar_textcolor = getColor("navbar_textcolor");
            AppInfo.navbar_textstyle = jsonConfig.optString("navbar_textstyle");
            AppInfo.default_tilecolor = getColor("default_tilecolor");
            // Unlike the int colors, the shadow color stays a string, with "0x" turned into "#",
            // so "0xFF0000" becomes "#FF0000".
            AppInfo.shadow_tilecolor = jsonConfig.optString("shadow_tilecolor").replace("0x","#");
            AppInfo.text_tilecolor = getColor("text_tilecolor");
            AppInfo.text_tileshow = getString("text_tileshow", null);
            AppInfo.text_tilesize = jsonConfig.optInt("text_tilesize");
            AppInfo.text_addressbook = jsonConfig.optInt("text_addressbook");
            AppInfo.center_textVertical = jsonConfig.optBoolean("center_textVertical", false);
            AppInfo.center_textHorizontal = jsonConfig.optBoolean("center_textHorizontal", false);
            AppInfo.userbar_bgcolor = Color.parseColor(jsonConfig.getString("userbar_bgcolor").replace("0x","#"));
            AppInfo.userbar_textcolor = Color.parseColor(jsonConfig.getString("userbar_textcolor").replace("0x","#"));
            AppInfo.bannerSmartphone = jsonConfig.optString("banner_mainmenu");

            PreferenceManager.getDefaultSharedPreferences(activity);

            // An empty or missing value falls back to white; the text and date colors below fall
            // back to black and #9999BB.
            if (!jsonConfig.optString("background_bgcolor").equals("")){
                AppInfo.background_bgcolor = Color.parseColor(jsonConfig.optString("background_bgcolor").replace("0x", "#"));
            }else{
                AppInfo.background_bgcolor = Color.parseColor("#FFFFFF");
            }

            if (!jsonConfig.optString("background_textcolor").equals("")){
                AppInfo.background_textcolor = Color.parseColor(jsonConfig.optString("background_textcolor").replace("0x","#"));
            }else{
                AppInfo.background_textcolor = Color.parseColor("#000000");
            }

            if (!jsonConfig.optString("background_notification_date_color").equals("")){
                AppInfo.background_notification_date_color = Color.parseColor(jsonConfig.optString("background_notification_date_color").replace("0x","#"));
            }else{
                AppInfo.background_notification_date_color = Color.parseColor("#9999BB");
            }

            AppInfo.addressbook_list_image_h = jsonConfig.optInt("addressbook_list_image_h");
            AppInfo.addressbook_list_image_w = jsonConfig.optInt("addressbook_list_image_w");

            if (jsonConfig.optString("addressbook_search_white").equals("true")){
                AppInfo.addressbook_search_white = true;
            }else{
                AppInfo.addressbook_search_white = false;
            }

            // This flag is only ever set to true here, so a missing or different value leaves
            // whatever AppInfo already held.
            if (jsonConfig.optString("addressook_list_separator").equals("show")){
                AppInfo.addressook_list_separator = true;
            }

            AppInfo.normal_font = jsonConfig.optString("normal_font");
            AppInfo.bold_font = jsonConfig.optString("bold_font");
            AppInfo.italic_font = jsonConfig.optString("italic_font");
            AppInfo.notification_color = jsonConfig.optString("notification_color").replace("0x","#");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns null when "offline" is missing or is not a JSON array.
     */
    public JSONArray getWebsOfflineArray(){

        return jsonConfig.optJSONArray("offline");

    }

    public String getString(String key){
        return getString(key, null);
    }
    /**
     * Returns def when the key is missing, whether or not def is null.
     */
    public String getString(String key, String def){
        try {
            return jsonConfig.getString(key);
        } catch (JSONException e) {
            if (def!=null){
                return def;
            }else{
                return null;
            }
        }
    }

    /**
     * A missing key yields opaque white, 0xffffffff; "0xFF336699" is read as "#FF336699", an ARGB
     * value, and a malformed color makes Color.parseColor throw IllegalArgumentException, which
     * this catch does not handle.
     */
    public int getColor(String key){
        int out = 0xffffffff;
        try {
            out = Color.parseColor(jsonConfig.getString(key).replace("0x","#"));
        } catch (JSONException e) {

        }
        return out;

    }
}
