/*
 * Tests the conversation list and the screens that lead from it to a chat. setUp makes a fresh
 * chat application with the signed-in user 7 and an online user 8, Bea. Each screen is built with
 * the intent the previous one started, read through AppHost.next, so the flow runs list, type
 * choice, user choice, chat. The row helper is also used by ChatTest and InfoDialogTest to wait
 * for a list to load.
 */
package com.nordavex.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nordavex.AppHost;
import com.nordavex.R;
import com.nordavex.chat.activities.ChatActivity;
import com.nordavex.chat.activities.DialogsActivity;
import com.nordavex.chat.activities.NewDialogActivity;
import com.nordavex.chat.activities.SelectTypeActivity;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.users.model.QBUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The conversations, opening one and starting a new (private) chat
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private QBUser me, bea;

    @Before
    public void setUp() {
        ChatTestData.newChatApp();
        me = ChatTestData.signedIn("7", "Yo Mismo");
        bea = ChatTestData.onlineUser("8", "Bea");
    }

    /**
     * Waits, bounded by 3000, until the adapter exists and holds exactly count rows, then asserts
     * the count so a timeout fails here. A larger count also keeps waiting. It inflates the row at
     * position with a null convertView; row(list, 1, 0) waits for one row and returns the first.
     */
    static View row(ListView list, int count, int position) {
        AppHost.idle(3000, () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        assertEquals(count, list.getAdapter().getCount());
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void listsTheConversationsAndOpensOne() {
        // The dialog and its message exist before the activity opens, so its first load has to
        // show them.
        QBDialog group = ChatTestData.dialog("Equipo", QBDialogType.GROUP, bea);
        ChatTestData.send(group, "Hola equipo");

        DialogsActivity a = Robolectric.buildActivity(DialogsActivity.class).setup().get();
        ListView list = a.findViewById(R.id.chatDialogsList);
        View row = row(list, 1, 0);
        assertEquals("Equipo", ((TextView) row.findViewById(R.id.chatDialogName)).getText().toString());
        assertEquals("Hola equipo", ((TextView) row.findViewById(R.id.chatDialogLastMessage)).getText().toString());

        list.performItemClick(row, 0, 0);
        Intent chat = AppHost.next(a);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The dialogs are compared by id, not by object.
        assertEquals(group.getDialogId(), ((QBDialog) chat.getSerializableExtra("dialog")).getDialogId());
    }

    @Test
    public void newPrivateChatWithAnOnlineUserOpensIt() {
        DialogsActivity a = Robolectric.buildActivity(DialogsActivity.class).setup().get();
        a.findViewById(R.id.chatNewButton).performClick();
        Intent select = AppHost.next(a);
        assertEquals(SelectTypeActivity.class.getName(), select.getComponent().getClassName());

        Activity type = Robolectric.buildActivity(SelectTypeActivity.class, select).setup().get();
        type.findViewById(R.id.individual).performClick();
        Intent individual = AppHost.next(type);
        assertEquals(NewDialogActivity.class.getName(), individual.getComponent().getClassName());

        Activity newDialog = Robolectric.buildActivity(NewDialogActivity.class, individual).setup().get();
        ListView users = newDialog.findViewById(R.id.usersList);
        // Exactly one row must be listed although the application has two users, 7 and 8; tapping
        // it picks Bea.
        users.performItemClick(row(users, 1, 0), 0, 0);
        Intent chat = AppHost.next(newDialog);
        QBDialog dialog = (QBDialog) chat.getSerializableExtra("dialog");
        assertEquals(QBDialogType.PRIVATE, dialog.getType());
        // The new private dialog must hold both Bea and the signed-in user.
        assertTrue(dialog.getOccupants().contains(bea.getId()) && dialog.getOccupants().contains(me.getId()));

        // a private chat is titled with the other user's name
        ChatActivity chatActivity = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        assertEquals("Bea", ((TextView) chatActivity.getWindow().findViewById(R.id.title_topbar)).getText().toString());
    }
}
