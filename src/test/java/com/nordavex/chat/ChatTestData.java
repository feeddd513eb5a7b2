package com.nordavex.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.nordavex.AppHost;
import com.nordavex.chat.core.ChatService;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Database;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.QBSettings;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

// Chat test data: a new chat application on the QuickBlox stand-in (its keys stored as the status feed
// stores them), online users in it, the app's logged-in user and requests awaited on the main looper.
public class ChatTestData {

    public static final String SUFFIX = "imobile";

    public static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    // A new, empty chat application: nobody signed in, no users, no dialogs
    public static void newChatApp() {
        // A fresh id on every call keeps users and dialogs from earlier tests out of this one.
        String appId = "app" + System.nanoTime();
        // commit() writes synchronously, so the chat code reads these keys at once.
        ctx().getSharedPreferences("user_info", 0).edit().putString("qbchat_app_id", appId)
                .putString("qbchat_auth_key", "key").putString("qbchat_auth_secret", "secret")
                .putString("qbchat_login_suffix", SUFFIX).commit();
        // The same id, key and secret also configure the QuickBlox client directly.
        QBSettings.getInstance().fastConfigInit(appId, "key", "secret");
        AppHost.bindSpiceService();
    }

    // The app's logged-in user (the user table the login fills)
    public static void appUser(String userId, String name, String qbemail) {
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("auth_token", "token");
        values.put("email", qbemail);
        values.put("name", name);
        values.put("surname", "Test");
        values.put("qbemail", qbemail);
        Database database = new Database(ctx(), AppInfo.databaseName, null, AppInfo.database_version);
        SQLiteDatabase db = database.getWritableDatabase();
        // The where clause "1" matches every row, so only the inserted user is left.
        db.delete("user", "1", null);
        db.insert("user", null, values);
        db.close();
        database.close();
    }

    // The answer of a request to the stand-in, run on the main looper
    @SuppressWarnings("unchecked")
    public static <T> T await(Consumer<QBEntityCallback<T>> request) {
        // Slot 0 holds the result and slot 1 holds "ok" or the error text. While slot 1 is null,
        // no answer has arrived.
        Object[] answer = new Object[2];
        request.accept(new QBEntityCallbackImpl<T>() {
            @Override
            public void onSuccess(T result, Bundle params) {
                answer[0] = result;
                answer[1] = "ok";
            }

            @Override
            public void onError(List<String> errors) {
                answer[1] = errors.toString();
            }
        });
        AppHost.idle(3000, () -> answer[1] != null);
        // A request that never answers within the wait also fails here, as "refused: null".
        if (!"ok".equals(answer[1])) throw new AssertionError("refused: " + answer[1]);
        return (T) answer[0];
    }

    // An online chat user, as the chat sign-in leaves them
    public static QBUser onlineUser(String userId, String fullName) {
        QBUser user = new QBUser();
        // Logins are the user id plus the stored suffix; for example, user "7" becomes
        // "7.imobile".
        user.setLogin(userId + "." + SUFFIX);
        user.setPassword("pw" + userId);
        user.setFullName(fullName);
        StringifyArrayList<String> tags = new StringifyArrayList<String>();
        tags.add("online");
        user.setTags(tags);
        QBUser created = await(cb -> QBUsers.signUp(user, cb));
        // The password is copied back onto the returned user so that signedIn and signInAs can
        // later sign in with it.
        created.setPassword(user.getPassword());
        return created;
    }

    // An online user signed in through the app's ChatService
    public static QBUser signedIn(String userId, String fullName) {
        QBUser me = onlineUser(userId, fullName);
        ChatService.initIfNeed(ctx());
        boolean[] done = new boolean[1];
        // There is no onError override, so a failed login only ends the wait once it times out.
        // This method returns without checking done.
        ChatService.getInstance().login(me, new QBEntityCallbackImpl() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }
        });
        AppHost.idle(3000, () -> done[0]);
        return me;
    }

    // A dialog the signed-in user makes with the others
    public static QBDialog dialog(String name, QBDialogType type, QBUser... others) {
        QBDialog dialog = new QBDialog();
        dialog.setName(name);
        dialog.setType(type);
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (QBUser u : others) ids.add(u.getId());
        dialog.setOccupantsIds(ids);
        ChatService.getInstance().addDialogsUsers(Arrays.asList(others));
        // The dialog is created by whoever is signed in. In the tests that is the user from
        // signedIn, who is therefore the admin.
        return await(cb -> QBChatService.getInstance().getGroupChatManager().createDialog(dialog, cb));
    }

    // A message the signed-in user sends to the dialog
    public static QBChatMessage send(QBDialog dialog, String body) {
        QBChatMessage message = new QBChatMessage();
        message.setBody(body);
        return await(cb -> QBChatService.getInstance().sendMessage(dialog, message, cb));
    }

    // Signs in as another user of the same chat application (as if on their phone)
    public static void signInAs(QBUser user) {
        // The explicit type argument fixes T as QBUser, which the callback that signIn takes
        // needs. The result is discarded.
        ChatTestData.<QBUser>await(cb -> QBUsers.signIn(user, cb));
    }
}
