// Stand-in for QuickBlox's group chat manager (QuickBlox SDK, not served): creates dialogs
// (group or private) and updates them (name, occupants).
package com.quickblox.chat;

import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.InMemoryBackend;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.request.QBRequestUpdateBuilder;

public class QBGroupChatManager {

    QBGroupChatManager() {
    }

    public void createDialog(final QBDialog dialog, QBEntityCallback<QBDialog> callback) {
        InMemoryBackend.answer(callback, app -> InMemoryBackend.createDialog(app, dialog));
    }

    public void updateDialog(final QBDialog dialog, final QBRequestUpdateBuilder builder, QBEntityCallback<QBDialog> callback) {
        InMemoryBackend.answer(callback, app -> InMemoryBackend.updateDialog(app, dialog, builder));
    }
}
