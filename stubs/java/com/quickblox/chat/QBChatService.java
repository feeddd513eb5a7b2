// Stand-in for QuickBlox's QBChatService (QuickBlox SDK, not served): the signed-in user's chat:
// their dialogs, a dialog's messages and sending one, signing out; dialogs are made through the group chat manager.
package com.quickblox.chat;

import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.InMemoryBackend;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;

public class QBChatService {

    private static QBChatService instance;
    private final QBGroupChatManager groupChatManager = new QBGroupChatManager();

    public static synchronized QBChatService getInstance() {
        if (instance == null) instance = new QBChatService();
        return instance;
    }

    public QBGroupChatManager getGroupChatManager() {
        return groupChatManager;
    }

    // The signed-in user, or null.
    public QBUser getUser() {
        return InMemoryBackend.now(app -> InMemoryBackend.sessionUser(app));
    }

    public boolean isLoggedIn() {
        return getUser() != null;
    }

    public void logout() {
        InMemoryBackend.now(app -> InMemoryBackend.signOut(app));
    }

    public void getChatDialogs(QBEntityCallback<ArrayList<QBDialog>> callback) {
        InMemoryBackend.answer(callback, app -> InMemoryBackend.dialogs(app));
    }

    public void getDialogMessages(final QBDialog dialog, QBEntityCallback<ArrayList<QBChatMessage>> callback) {
        InMemoryBackend.answer(callback, app -> InMemoryBackend.messages(app, dialog));
    }

    public void sendMessage(final QBDialog dialog, final QBChatMessage message, QBEntityCallback<QBChatMessage> callback) {
        InMemoryBackend.answer(callback, app -> InMemoryBackend.send(app, dialog, message));
    }
}
