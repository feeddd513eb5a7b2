/*
 * Shows a quarter-width user column that either asks for email and password or, once a user row is
 * stored, shows that user's name, email and round picture with profile and logout actions. Login
 * sends the credentials from a background task, and its completion writes the reply through
 * saveUser into the user table before showUser redraws the panel. showUser chooses what to show
 * only from User.getEmail, so saveUser and Logout change the table before calling it. The progress
 * dialog field is shared between Login, which opens it, and the task's completion, which closes
 * it.
 */
package com.nordavex.Container;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordavex.Menus.ParentFragment;
import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Database;
import com.nordavex.data.User;
import com.nordavex.images.ImageLoaderRounded;
import com.nordavex.utils.Pair;
import com.nordavex.utils.Utils;
import com.quickblox.chat.QBChatService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Panel de usuario de la tableta (columna derecha): acceso con email y contraseña, o los datos
 * del usuario identificado con editar perfil y cerrar sesión. Los botones llaman (onClick del layout)
 * a Login/Register/EditProfile/Logout de MainTabletActivity, que los pasa a este fragmento.
 */
public class UserFragment extends ParentFragment {

    /**
     * Set through setWithTitleBar before onActivityCreated runs, because it is read only there to
     * shorten the panel height.
     */
    protected boolean withTitleBar = false;
    ProgressDialog pDialog;

    public UserFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Inherited panel settings: layoutId names the root view, fromX is one panel width (a
        // quarter of the screen wide), and the other offsets are zero.
        module = "User";
        layoutId = R.id.userRoot;
        fromX = width / 4;
        toX = 0;
        fromY = 0;
        toY = 0;

        View main = act.findViewById(layoutId);
        // With hide set, the panel is removed from the layout and nothing else runs, so no size,
        // colors or user data are applied.
        if (AppInfo.hide) {
            main.setVisibility(View.GONE);
            return;
        }
        //Columna derecha: una cuarta parte del ancho, bajo la barra de título si la hay
        main.getLayoutParams().width = width / 4;
        if (withTitleBar)
            main.getLayoutParams().height = (int) (gridS - Utils.convertDpToPixel(50, act));
        main.setBackgroundColor(AppInfo.userbar_bgcolor);
        int[] texts = {R.id.userTitle, R.id.userName, R.id.userMail};
        // Only these three labels take the bar text color.
        for (int id : texts)
            ((TextView) main.findViewById(id)).setTextColor(AppInfo.userbar_textcolor);
        showUser();
    }

    // Muestra el formulario de acceso o los datos del usuario según haya alguien identificado
    private void showUser() {
        View main = act.findViewById(layoutId);
        // A stored email is the only test for being logged in.
        boolean logged = User.getEmail(act) != null;
        main.findViewById(R.id.userLoginLayout).setVisibility(logged ? View.GONE : View.VISIBLE);
        main.findViewById(R.id.userProfileLayout).setVisibility(logged ? View.VISIBLE : View.GONE);
        // The register button follows AppInfo.register and is set whether or not someone is logged
        // in.
        main.findViewById(R.id.userRegister).setVisibility(AppInfo.register ? View.VISIBLE : View.GONE);
        if (logged) {
            String name = User.getName(act) == null ? "" : User.getName(act);
            // A missing name gives an empty start, and trim then drops the joining space: a null
            // name with surname S builds " S", which is shown as "S".
            if (User.getSurname(act) != null)
                name = name + " " + User.getSurname(act);
            ((TextView) main.findViewById(R.id.userName)).setText(name.trim());
            ((TextView) main.findViewById(R.id.userMail)).setText(User.getEmail(act));
            String picture = getProfilePic();
            // saveUser stores an empty string when the server sends no picture, so both null and
            // empty skip loading and leave the image view as it was.
            if (picture != null && !picture.equals(""))
                new ImageLoaderRounded(act.getApplicationContext()).DisplayImage(picture, act, (ImageView) main.findViewById(R.id.userPicture));
        }
    }

    /**
     * Reads profile_pic from the first row of the user table and returns null when the table is
     * empty. The cursor and both database handles are closed before returning.
     */
    private String getProfilePic() {
        String picture = null;
        Database database = new Database(act, AppInfo.databaseName, null, AppInfo.database_version);
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT profile_pic FROM user", null);
        if (c.moveToFirst())
            picture = c.getString(0);
        c.close();
        db.close();
        database.close();
        return picture;
    }

    public void Login(View view) {
        View main = act.findViewById(layoutId);
        String email = ((EditText) main.findViewById(R.id.userEmail)).getText().toString().trim();
        String password = ((EditText) main.findViewById(R.id.userPassword)).getText().toString();
        // The email is trimmed but the password is taken as typed, so a password of only spaces
        // passes this check.
        if (email.equals("") || password.equals("")) {
            crearDialogoInfo(getString(R.string.camposObligatorios)).show();
            return;
        }
        // The spinner cannot be cancelled, so the user cannot act until LoginTask finishes and
        // closes it.
        Utils.closeKeyboard(act);
        pDialog = new ProgressDialog(act);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.setMessage(getString(R.string.procesando));
        pDialog.setCancelable(false);
        pDialog.show();
        // The arguments reach doInBackground as params: [0] is the login URL, [1] the email and
        // [2] the password.
        new LoginTask().execute(AppInfo.apiendpoint + "users/login", email, password);
    }

    // Envía email y contraseña al servidor; la respuesta es el usuario con su auth_token
    private class LoginTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            ArrayList<Pair> data = new ArrayList<>();
            data.add(new Pair("email", params[1]));
            data.add(new Pair("password", params[2]));
            // The response body comes back as a string, which onPostExecute parses on the main
            // thread.
            return Utils.doHttpRequest(2, data, params[0], "POST", false);
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is closed first so that it disappears on both success and failure.
            pDialog.cancel();
            try {
                // If the body is not a JSON object, or lacks user_id, auth_token or email, a
                // JSONException shows the login error. Only success clears the password field and
                // redraws the panel.
                saveUser(new JSONObject(result));
                ((EditText) act.findViewById(R.id.userPassword)).setText("");
                showUser();
            } catch (JSONException e) {
                crearDialogoAlerta(getString(R.string.loginError)).show();
            }
        }
    }

    // Guarda el usuario en la tabla user (sólo hay uno identificado)
    private void saveUser(JSONObject user) throws JSONException {
        ContentValues values = new ContentValues();
        // These three keys are required, since getString throws when one is absent. The rest use
        // optString and become empty strings when missing.
        values.put("user_id", user.getString("user_id"));
        values.put("auth_token", user.getString("auth_token"));
        values.put("email", user.getString("email"));
        values.put("name", user.optString("name"));
        values.put("surname", user.optString("surname"));
        values.put("profile_pic", user.optString("profile_pic"));
        values.put("qbemail", user.optString("qbemail"));
        Database database = new Database(act, AppInfo.databaseName, null, AppInfo.database_version);
        SQLiteDatabase db = database.getWritableDatabase();
        // The where clause 1 matches every row, so the table is emptied before the insert and
        // holds only the newly logged-in user.
        db.delete("user", "1", null);
        db.insert("user", null, values);
        db.close();
        database.close();
    }

    public void Logout(View view) {
        Database database = new Database(act, AppInfo.databaseName, null, AppInfo.database_version);
        SQLiteDatabase db = database.getWritableDatabase();
        // Emptying the table is what logs the user out locally. The chat session is also closed
        // before showUser redraws the panel.
        db.delete("user", "1", null);
        db.close();
        database.close();
        QBChatService.getInstance().logout();
        showUser();
    }

    // Alta y edición del perfil: páginas del servidor en el navegador
    public void Register(View view) {
        // Removing api/v1/ from the API base gives the site root: a base of host/api/v1/ becomes
        // host/users/sign_up.
        openPage(AppInfo.apiendpoint.replace("api/v1/", "") + "users/sign_up");
    }

    public void EditProfile(View view) {
        // The stored user id goes into the path and the auth token into the query string, so the
        // page addresses the current user.
        openPage(AppInfo.apiendpoint.replace("api/v1/", "") + "users/" + User.getUser_id(act) + "/edit?auth_token=" + User.getAuth_token(act));
    }

    private void openPage(String url) {
        // ACTION_VIEW hands the URL to whichever installed app handles it, usually the browser.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * This has an effect only when called before onActivityCreated, which is where the height is
     * applied.
     */
    public void setWithTitleBar(boolean withTitleBar) {
        this.withTitleBar = withTitleBar;
    }
}
