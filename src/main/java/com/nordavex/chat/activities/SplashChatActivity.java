/*
 * Gets the chat ready and then opens DialogsActivity. Keys saved in the "user_info" preferences
 * configure QuickBlox, and the addressbook table fills the shared AppInfo.users_thumbnails map.
 * Next it logs in with a login made of the user id and a suffix, and a password hashed from the id
 * and the QB email. An "Unauthorized" login triggers a signup and a second login. Each successful
 * login goes through updateUser, which tags the user "online", saves chatonline and opens
 * DialogsActivity; every failure dismisses the progress dialog and shows the errorChat dialog. The
 * hasChat extra decides where Back leads and is forwarded to DialogsActivity.
 */
package com.nordavex.chat.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.nordavex.GMSApplication;
import com.nordavex.Menus.HomeGridActivity;
import com.nordavex.Menus.HomeGridTabletActivity;
import com.nordavex.Menus.MainTabletActivity;
import com.nordavex.R;
import com.nordavex.chat.core.ChatService;
import com.nordavex.chat.utils.SecurityUtils;
import com.nordavex.data.Addressbook;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Database;
import com.nordavex.data.User;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.QBSettings;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.HashMap;
import java.util.List;

public class SplashChatActivity extends MainTabletActivity {

    ProgressDialog d;
    /**
     * Read from the launching intent, false when absent; forwarded to DialogsActivity and used by
     * onBackPressed.
     */
    boolean hasChat = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_chat);
        Intent intent = getIntent();
        if(intent != null) {
            hasChat = intent.getBooleanExtra("hasChat", false);
        }

        // *** Cargamos las claves de Chat *** //
        SharedPreferences sPref = SplashChatActivity.this.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String APP_ID = sPref.getString("qbchat_app_id", "");
        String AUTH_KEY = sPref.getString("qbchat_auth_key", "");
        String AUTH_SECRET = sPref.getString("qbchat_auth_secret", "");
        String LOGIN_SUFFIX = sPref.getString("qbchat_login_suffix", "");

        // Must run before any QuickBlox call below, since login, signup and updateUser all use
        // this configuration.
        QBSettings.getInstance().fastConfigInit(APP_ID, AUTH_KEY, AUTH_SECRET);
        Log.i("new", APP_ID);
        // The layout's spinner stays hidden; the ProgressDialog below is the visible progress
        // indicator.
        findViewById(R.id.spinningCircleChat).setVisibility(View.GONE);

        pDialog = new ProgressDialog(act);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.setMessage(act.getString(R.string.procesando));
        pDialog.setCancelable(true);
        pDialog.show();

        // Query selecting thumbnails and updating generic AppInfo hashmap
        Database mydb= new Database(act, AppInfo.databaseName, null, AppInfo.database_version);
        SQLiteDatabase db = mydb.getReadableDatabase();
        // The map is shared through AppInfo and is only created if missing, so entries from
        // earlier runs stay and are overwritten by entity id.
        if(AppInfo.users_thumbnails == null) AppInfo.users_thumbnails = new HashMap<Integer, String>(); // Create users Thumbnails data
        if(db != null){
            // Selects thumbnail rows of category 0 ordered by entity_id; put replaces by key, so
            // for one entity_id the last row returned wins.
            Cursor cursor = db.rawQuery(
                    "SELECT * FROM addressbook WHERE category_id = ? AND parameter LIKE 'thumbnail' ORDER BY entity_id ASC",
                    new String[] {Integer.toString(0)});
            // Any exception while reading rows is swallowed, and the map keeps the rows added
            // before it.
            try{
                if (cursor.moveToFirst()) {
                    do{
                        Addressbook ad = new Addressbook();
                        ad.loadEntity(cursor);
                        Log.i("new2", ad.getEntity_id() + "-" + ad.getValue() +"!?=");
                        AppInfo.users_thumbnails.put(ad.getEntity_id(), ad.getValue());
                    }while(cursor.moveToNext());
                }
                cursor.close();
            }catch(Exception ex){}
        }
        db.close();
        mydb.close();

        //para el login usamos el id de usuario y el sufijo//
        final QBUser user = new QBUser();
        // The login is "<user_id>.<suffix>", the shape NewGroupActivity parses back into an id.
        user.setLogin(User.getUser_id(this) +"." + LOGIN_SUFFIX);
        // The password is the MD5 of the user id followed by the QB email; the same value is set
        // again before each signup and later login.
        user.setPassword(SecurityUtils.md5(User.getUser_id(this) + User.getQBEmail(this)));

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if (isConnected) {
            // A true result takes the login path; false skips login and opens DialogsActivity
            // directly.
            if (ChatService.initIfNeed(this)) {
                ChatService.getInstance().login(user, new QBEntityCallbackImpl() {
                    @Override
                    public void onSuccess() {
                        // The follow-up work (updateUser, then the dialog dismissal and navigation
                        // in its callback) is moved onto the UI thread.
                        SplashChatActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("new", "loginOK");
                                updateUser(user);
                            }
                        });
                    }

                    @Override
                    public void onError(List errors) {
                        Log.i("new", "!!!" + errors.toString());
                        // Only the first error string is checked: "Unauthorized" leads to a signup
                        // with full name "name surname", and any other error ends in the errorChat
                        // dialog.
                        if (errors.get(0).equals("Unauthorized")) {
                            user.setFullName(User.getName(SplashChatActivity.this) + " " + User.getSurname(SplashChatActivity.this));
                            user.setPassword(SecurityUtils.md5(User.getUser_id(SplashChatActivity.this) + User.getQBEmail(SplashChatActivity.this)));
                            ChatService.getInstance().signup(user, new QBEntityCallbackImpl() {
                                @Override
                                public void onSuccess() {

                                    user.setPassword(SecurityUtils.md5(User.getUser_id(SplashChatActivity.this) + User.getQBEmail(SplashChatActivity.this)));
                                    // After a successful signup the same user object logs in
                                    // again, and success goes through updateUser as in the first
                                    // login.
                                    ChatService.getInstance().login(user, new QBEntityCallbackImpl() {
                                        @Override
                                        public void onSuccess() {
                                            SplashChatActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    updateUser(user);
                                                }
                                            });
                                        }

                                        @Override
                                        public void onError(List errors) {
                                            Log.i("new", "!!!!!" + errors.toString());
                                            SplashChatActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    pDialog.dismiss();
                                                    crearDialogoClose(getResources().getString(R.string.errorChat)).show();
                                                }
                                            });
                                        }
                                    });
                                }

                                @Override
                                public void onError(List errors) {
                                    Log.i("new", "!!!!" + errors.toString());
                                    // If signup fails with "Password can't be blank", a login is
                                    // still attempted; any other signup error ends in the
                                    // errorChat dialog.
                                    if (errors.get(0).equals("Password can't be blank")) {
                                        user.setPassword(SecurityUtils.md5(User.getUser_id(SplashChatActivity.this) + User.getQBEmail(SplashChatActivity.this)));
                                        ChatService.getInstance().login(user, new QBEntityCallbackImpl() {
                                            @Override
                                            public void onSuccess() {
                                                SplashChatActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        updateUser(user);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onError(List errors) {
                                                Log.i("new", "!!!!!" + errors.toString());
                                                SplashChatActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        pDialog.dismiss();
                                                        crearDialogoClose(getResources().getString(R.string.errorChat)).show();
                                                    }
                                                });
                                            }
                                        });
                                    } else {
                                        SplashChatActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                pDialog.dismiss();
                                                crearDialogoClose(getResources().getString(R.string.errorChat)).show();
                                            }
                                        });
                                    }
                                }
                            });
                        }else {

                            Log.i("new", "!!!!!" + errors.toString());
                            SplashChatActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pDialog.dismiss();
                                    crearDialogoClose(getResources().getString(R.string.errorChat)).show();
                                }
                            });
                        }
                    }
                });
            } else {
                Log.i("new", "goCHat");
                pDialog.dismiss();

                //guardamos dato ChatOnline//
                SharedPreferences sPref2 = SplashChatActivity.this.getSharedPreferences("user_info", Context.MODE_PRIVATE);
                SharedPreferences.Editor sEdit2 = sPref2.edit();
                // The direct path records chatonline too, the same as the path through updateUser.
                sEdit2.putBoolean("chatonline", true);
                sEdit2.commit();

                Intent dialogsIntent = new Intent(SplashChatActivity.this, DialogsActivity.class);
                // hasChat is passed on so the next screen gets the same flag this one received.
                dialogsIntent.putExtra("hasChat", hasChat);
                startActivity(dialogsIntent);
                finish();
            }
        } else {
            pDialog.dismiss();
            crearDialogoClose(getResources().getString(R.string.noNetwork)).show();
        }

        /// ** Seguimiento en Analitycs ** ///
        if(GMSApplication.tracker != null){
            GMSApplication.tracker.send(new HitBuilders.EventBuilder().setCategory(getString(R.string.chat)).setAction(getString(R.string.pantallaAction)).setLabel("").build());
        }

    }

    /**
     * Sends a new QBUser with only the id and an "online" tag, so the update changes just the
     * tags; NewGroupActivity lists only users whose first tag is "online". Success saves
     * chatonline and opens DialogsActivity, and failure shows the errorChat dialog.
     */
    private void updateUser(QBUser user) {
        StringifyArrayList<String> tags = new StringifyArrayList<String>();
        tags.add("online");

        QBUser userUpdate = new QBUser();
        // The id is taken from the user object used for the login.
        userUpdate.setId(user.getId());
        userUpdate.setTags(tags);

        QBUsers.updateUser(userUpdate, new QBEntityCallbackImpl<QBUser>() {
            @Override
            public void onSuccess(QBUser user, Bundle args) {
                SplashChatActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("new", "updateUser");
                        pDialog.dismiss();

                        //Guardamos un dato ChatOnline//
                        SharedPreferences sPref2 = SplashChatActivity.this.getSharedPreferences("user_info", Context.MODE_PRIVATE);
                        SharedPreferences.Editor sEdit2 = sPref2.edit();
                        sEdit2.putBoolean("chatonline", true);
                        sEdit2.commit();

                        Intent intent = new Intent(SplashChatActivity.this, DialogsActivity.class);
                        intent.putExtra("hasChat", hasChat);
                        startActivity(intent);
                        finish();
                    }
                });
            }

            @Override
            public void onError(List<String> errors) {
                SplashChatActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pDialog.dismiss();
                        findViewById(R.id.spinningCircleChat).setVisibility(View.GONE);
                        crearDialogoClose(getResources().getString(R.string.errorChat)).show();
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed(){
        // Without hasChat, Back just closes this screen; with it, Back opens the home grid that
        // fits the device.
        if(!hasChat) {
            finish();
        } else {
            //Si es tablet, pasamos al HomeGridTablet//

            int smallestScreenMeasure = getResources().getConfiguration().smallestScreenWidthDp;
            // A smallest width of 600 dp or more counts as a tablet: 600 opens
            // HomeGridTabletActivity, 599 opens HomeGridActivity.
            if( smallestScreenMeasure >=600) { //es Tablet//
                // *** Lo mandamos al Home *** //

                Intent homeIntent = new Intent(this, HomeGridTabletActivity.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(homeIntent);
                // The intent flag and the zero transition together remove the animation in both
                // directions.
                overridePendingTransition(0,0);
                finish();
            } else {

                // *** Lo mandamos al Home *** //
                Intent homeIntent = new Intent(this, HomeGridActivity.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(homeIntent);
                overridePendingTransition(0,0);
                finish();
            }




        }
    }

}
