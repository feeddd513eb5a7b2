package com.nordavex.chat.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.nordavex.Addressbook.DirectorioTabletActivity;
import com.nordavex.Menus.MainTabletActivity;
import com.nordavex.R;
import com.nordavex.chat.core.ChatService;
import com.nordavex.chat.utils.SecurityUtils;
import com.nordavex.data.User;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.QBSettings;
import com.quickblox.users.model.QBUser;

import java.util.List;

/**
 * Base de las pantallas del chat: la barra de título y los diálogos de la app (MainTabletActivity),
 * la sesión de chat y la ficha de un usuario en el directorio.
 */
public class BaseActivity extends MainTabletActivity {

    /**
     * true si hay sesión de chat. Si no la hay (p. ej. la app se ha reiniciado) se vuelve a entrar
     * con los datos guardados del usuario, como en SplashChatActivity, avisando al empezar y al acabar.
     */
    public boolean isSessionActive() {
        // initIfNeed returns true when no chat user is logged in, so here true means the session
        // already exists and the caller can load at once.
        if (!ChatService.initIfNeed(this)) {
            return true;
        }
        // On false the caller must wait for onFinishSessionRecreation. Subclasses override these
        // two hooks, which do nothing here.
        onStartSessionRecreation();
        SharedPreferences sPref = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        QBSettings.getInstance().fastConfigInit(sPref.getString("qbchat_app_id", ""),
                sPref.getString("qbchat_auth_key", ""), sPref.getString("qbchat_auth_secret", ""));
        QBUser user = new QBUser();
        // The login is the user id, a dot and the stored suffix. For example, id 42 with suffix
        // "x" gives "42.x". UsersAdapter reads the id back from the text before the first dot.
        user.setLogin(User.getUser_id(this) + "." + sPref.getString("qbchat_login_suffix", ""));
        // The password is the MD5 of the user id followed by the chat email. It must be derived
        // the same way as when the account was created.
        user.setPassword(SecurityUtils.md5(User.getUser_id(this) + User.getQBEmail(this)));
        ChatService.getInstance().login(user, new QBEntityCallbackImpl() {
            @Override
            public void onSuccess() {
                onFinishSessionRecreation(true);
            }

            @Override
            public void onError(List errors) {
                onFinishSessionRecreation(false);
            }
        });
        return false;
    }

    public void onStartSessionRecreation() {
    }

    public void onFinishSessionRecreation(boolean success) {
    }

    /**
     * Abre la ficha del usuario en el directorio de usuarios
     */
    public void goDetailUser(int idUser) {
        // No transition animation either way: the flag covers the start and
        // overridePendingTransition(0, 0) the system default.
        Intent intent = new Intent(this, DirectorioTabletActivity.class);
        intent.putExtra("title", getString(R.string.directorio));
        intent.putExtra("userId", idUser);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }
}
