package com.nordavex.chat.core;

import android.content.Context;
import android.os.Bundle;

import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sesión de chat de la aplicación sobre QuickBlox: entrada y alta del usuario, el usuario actual
 * y los usuarios de los diálogos (para mostrar sus nombres).
 */
public class ChatService {

    private static ChatService instance;

    // usuarios de los diálogos por id
    private Map<Integer, QBUser> dialogsUsers = new HashMap<Integer, QBUser>();

    /**
     * Lazily created; synchronized so two callers can't create two instances and two caches.
     */
    public static synchronized ChatService getInstance() {
        if (instance == null) {
            instance = new ChatService();
        }
        return instance;
    }

    /**
     * Prepara el servicio; devuelve true si hace falta iniciar sesión (aún no hay usuario en el chat)
     */
    public static boolean initIfNeed(Context ctx) {
        // Only makes sure the singleton exists; the answer comes from QBChatService's logged-in
        // state.
        getInstance();
        return !QBChatService.getInstance().isLoggedIn();
    }

    /**
     * Entra en el chat con el login y la contraseña del usuario; al acabar el usuario tiene su id
     */
    public void login(final QBUser user, final QBEntityCallback callback) {
        QBUsers.signIn(user, new QBEntityCallbackImpl<QBUser>() {
            @Override
            public void onSuccess(QBUser qbUser, Bundle args) {
                // The id from the server is copied into the caller's user object. The signed-in
                // user is also cached for name lookups.
                user.setId(qbUser.getId());
                dialogsUsers.put(qbUser.getId(), qbUser);
                callback.onSuccess();
            }

            @Override
            public void onError(List<String> errors) {
                callback.onError(errors);
            }
        });
    }

    /**
     * Da de alta al usuario en el chat
     */
    public void signup(final QBUser user, final QBEntityCallback callback) {
        QBUsers.signUp(user, new QBEntityCallbackImpl<QBUser>() {
            @Override
            public void onSuccess(QBUser qbUser, Bundle args) {
                // The caller gets no user back, and nothing is cached on sign-up.
                callback.onSuccess();
            }

            @Override
            public void onError(List<String> errors) {
                callback.onError(errors);
            }
        });
    }

    public void addDialogsUsers(List<QBUser> users) {
        for (QBUser user : users) {
            // A later entry with the same id replaces the earlier one.
            dialogsUsers.put(user.getId(), user);
        }
    }

    public Map<Integer, QBUser> getDialogsUsers() {
        // Returns the live map, not a copy, so changes by a caller affect every screen.
        return dialogsUsers;
    }

    // nombre que se muestra de un usuario: su nombre completo o, si no tiene, su login
    public static String getName(QBUser user) {
        if (user == null) return "";
        // An empty full name counts as missing and falls back to the login.
        if (user.getFullName() != null && !user.getFullName().equals("")) return user.getFullName();
        return user.getLogin();
    }

    // nombre de un diálogo: el del grupo o, en uno privado, el del otro usuario
    public String getDialogName(QBDialog dialog) {
        if (dialog.getType() == QBDialogType.PRIVATE) {
            for (Integer id : dialog.getOccupants()) {
                // The first cached occupant other than the current user wins. If none is cached,
                // the dialog's own name is used. getCurrentUser must not return null here.
                if (dialogsUsers.containsKey(id) && !id.equals(getCurrentUser().getId())) {
                    return getName(dialogsUsers.get(id));
                }
            }
        }
        return dialog.getName();
    }

    public QBUser getCurrentUser() {
        return QBChatService.getInstance().getUser();
    }
}
