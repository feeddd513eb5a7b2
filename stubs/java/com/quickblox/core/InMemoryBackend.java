// Part of the QuickBlox stand-in (QuickBlox SDK, not served): the service's side. Users and their
// passwords, dialogs, messages and the signed-in user are kept in memory, separately for each
// application id set in QBSettings. Requests are answered on the main thread after the call
// returns, as a network library would; what is handed out are copies, as if sent over the wire.
package com.quickblox.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.request.QBRequestUpdateBuilder;
import com.quickblox.users.model.QBUser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class InMemoryBackend {

    // A refused request; its message is the error the callback gets.
    public static class Refused extends Exception {
        public Refused(String error) {
            super(error);
        }
    }

    public interface Request<T> {
        T run(App app) throws Refused;
    }

    // The data of one application.
    public static final class App {
        final Map<Integer, QBUser> users = new TreeMap<Integer, QBUser>();
        final Map<String, QBDialog> dialogs = new LinkedHashMap<String, QBDialog>();
        final Map<String, List<QBChatMessage>> messages = new HashMap<String, List<QBChatMessage>>();
        Integer session;
        int lastUserId;
        int lastDialogId;
    }

    /**
     * All data lives only in this static map and is lost when the process ends, unlike the
     * QuickBlox service, which keeps users, dialogs and messages on its servers.
     */
    private static final Map<String, App> apps = new HashMap<String, App>();

    private InMemoryBackend() {
    }

    // Runs the request against the current application's data and posts its answer to the callback.
    public static <T> void answer(final QBEntityCallback<T> callback, Request<T> request) {
        T result = null;
        String error = null;
        synchronized (apps) {
            try {
                result = copy(request.run(app()));
            } catch (Refused refused) {
                error = refused.getMessage();
            }
        }
        final T answer = result;
        final String failure = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failure != null) callback.onError(new ArrayList<String>(Collections.singletonList(failure)));
                else callback.onSuccess(answer, new Bundle());
            }
        });
    }

    // Answers at once what the SDK knows without asking (e.g. who is signed in).
    public static <T> T now(Request<T> request) {
        synchronized (apps) {
            try {
                return copy(request.run(app()));
            } catch (Refused refused) {
                throw new IllegalStateException(refused.getMessage());
            }
        }
    }

    private static App app() {
        String appId = QBSettings.getInstance().getApplicationId();
        App app = apps.get(appId);
        if (app == null) {
            app = new App();
            apps.put(appId, app);
        }
        return app;
    }

    // ---- users ----

    public static QBUser signUp(App app, QBUser user) throws Refused {
        if (user.getLogin() == null || user.getLogin().isEmpty()) throw new Refused("Login can't be blank");
        if (user.getPassword() == null || user.getPassword().isEmpty()) throw new Refused("Password can't be blank");
        if (findByLogin(app, user.getLogin()) != null) throw new Refused("Login has already been taken");
        QBUser stored = copy(user);
        stored.setId(++app.lastUserId);
        app.users.put(stored.getId(), stored);
        return withoutPassword(stored);
    }

    public static QBUser signIn(App app, QBUser user) throws Refused {
        QBUser stored = findByLogin(app, user.getLogin());
        if (stored == null || stored.getPassword() == null || !stored.getPassword().equals(user.getPassword())) {
            throw new Refused("Unauthorized");
        }
        app.session = stored.getId();
        return withoutPassword(stored);
    }

    public static Void signOut(App app) {
        app.session = null;
        return null;
    }

    public static QBUser sessionUser(App app) {
        return app.session == null ? null : withoutPassword(app.users.get(app.session));
    }

    // Only the signed-in user may change their own record; fields left null stay as they were.
    public static QBUser updateUser(App app, QBUser changes) throws Refused {
        if (app.session == null || !app.session.equals(changes.getId())) throw new Refused("Unauthorized");
        QBUser stored = app.users.get(changes.getId());
        if (changes.getFullName() != null) stored.setFullName(changes.getFullName());
        if (changes.getPassword() != null) stored.setPassword(changes.getPassword());
        if (changes.getTags() != null && !changes.getTags().isEmpty()) stored.setTags(changes.getTags());
        return withoutPassword(stored);
    }

    public static ArrayList<QBUser> users(App app, int page, int perPage) throws Refused {
        if (app.session == null) throw new Refused("Unauthorized");
        ArrayList<QBUser> all = new ArrayList<QBUser>(app.users.values());
        ArrayList<QBUser> result = new ArrayList<QBUser>();
        for (int i = (page - 1) * perPage; i < all.size() && i < page * perPage; i++) {
            result.add(withoutPassword(all.get(i)));
        }
        return result;
    }

    private static QBUser findByLogin(App app, String login) {
        for (QBUser user : app.users.values()) {
            if (user.getLogin().equals(login)) return user;
        }
        return null;
    }

    private static QBUser withoutPassword(QBUser user) {
        QBUser out = copy(user);
        out.setPassword(null);
        return out;
    }

    // ---- dialogs and messages ----

    // The creator becomes the dialog's owner and an occupant; a private dialog with the same
    // person is not made twice.
    public static QBDialog createDialog(App app, QBDialog dialog) throws Refused {
        if (app.session == null) throw new Refused("Unauthorized");
        QBDialog stored = copy(dialog);
        stored.setUserId(app.session);
        if (!stored.getOccupants().contains(app.session)) stored.getOccupants().add(app.session);
        if (stored.getType() == QBDialogType.PRIVATE) {
            for (QBDialog existing : app.dialogs.values()) {
                if (existing.getType() == QBDialogType.PRIVATE
                        && new HashSet<Integer>(existing.getOccupants()).equals(new HashSet<Integer>(stored.getOccupants()))) {
                    return existing;
                }
            }
        }
        stored.setDialogId(Integer.toHexString(++app.lastDialogId));
        app.dialogs.put(stored.getDialogId(), stored);
        app.messages.put(stored.getDialogId(), new ArrayList<QBChatMessage>());
        return stored;
    }

    // Renames the dialog and adds/removes the occupants the builder names in "occupants_ids".
    public static QBDialog updateDialog(App app, QBDialog dialog, QBRequestUpdateBuilder builder) throws Refused {
        QBDialog stored = member(app, dialog);
        if (dialog.getName() != null && !dialog.getName().isEmpty()) stored.setName(dialog.getName());
        if (builder != null) {
            stored.getOccupants().removeAll(builder.getPullAll("occupants_ids"));
            for (Object id : builder.getPushAll("occupants_ids")) {
                if (!stored.getOccupants().contains(id)) stored.getOccupants().add((Integer) id);
            }
        }
        return stored;
    }

    // The signed-in user's dialogs, the latest conversation first.
    public static ArrayList<QBDialog> dialogs(App app) throws Refused {
        if (app.session == null) throw new Refused("Unauthorized");
        ArrayList<QBDialog> result = new ArrayList<QBDialog>();
        for (QBDialog dialog : app.dialogs.values()) {
            if (dialog.getOccupants().contains(app.session)) result.add(dialog);
        }
        Collections.sort(result, new Comparator<QBDialog>() {
            @Override
            public int compare(QBDialog a, QBDialog b) {
                return Long.compare(b.getLastMessageDateSent(), a.getLastMessageDateSent());
            }
        });
        return result;
    }

    public static ArrayList<QBChatMessage> messages(App app, QBDialog dialog) throws Refused {
        return new ArrayList<QBChatMessage>(app.messages.get(member(app, dialog).getDialogId()));
    }

    public static QBChatMessage send(App app, QBDialog dialog, QBChatMessage message) throws Refused {
        QBDialog stored = member(app, dialog);
        QBChatMessage sent = copy(message);
        sent.setDialogId(stored.getDialogId());
        sent.setSenderId(app.session);
        sent.setDateSent(System.currentTimeMillis());
        app.messages.get(stored.getDialogId()).add(sent);
        stored.setLastMessage(sent.getBody());
        stored.setLastMessageDateSent(sent.getDateSent());
        return sent;
    }

    private static QBDialog member(App app, QBDialog dialog) throws Refused {
        if (app.session == null) throw new Refused("Unauthorized");
        QBDialog stored = app.dialogs.get(dialog.getDialogId());
        if (stored == null || !stored.getOccupants().contains(app.session)) throw new Refused("Not found");
        return stored;
    }

    @SuppressWarnings("unchecked")
    private static <T> T copy(T object) {
        if (!(object instanceof Serializable)) return object;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
