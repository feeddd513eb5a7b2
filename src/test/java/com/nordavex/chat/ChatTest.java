/*
 * Builds a fresh chat application with a group dialog in which Bea has already posted. The test
 * then opens ChatActivity on that dialog as the signed-in user "Yo". It checks the title and the
 * first message row, then sends a message through the edit field and send button and checks the
 * new row and the emptied field.
 */
package com.nordavex.chat;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.chat.activities.ChatActivity;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.users.model.QBUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// A conversation's messages and sending one
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Fails with a cast error if the id does not name a TextView in the row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheMessagesAndSendsOne() {
        ChatTestData.newChatApp();
        QBUser me = ChatTestData.signedIn("1", "Yo");
        QBUser bea = ChatTestData.onlineUser("2", "Bea");
        QBDialog group = ChatTestData.dialog("Proyecto", QBDialogType.GROUP, bea);
        // Signing in as Bea first makes her the sender of the greeting, and switching back makes
        // the activity act as "Yo".
        ChatTestData.signInAs(bea);
        ChatTestData.send(group, "Hola a todos");
        ChatTestData.signInAs(me);

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("dialog", group)).setup().get();
        assertEquals("Proyecto", ((TextView) chat.getWindow().findViewById(R.id.title_topbar)).getText().toString());
        ListView list = chat.findViewById(R.id.chatMessagesList);
        // Waits until the adapter shows exactly one message and returns its row.
        View first = DialogsTest.row(list, 1, 0);
        assertEquals("Bea", text(first, R.id.chatMessageSender));
        assertEquals("Hola a todos", text(first, R.id.chatMessageBody));

        ((EditText) chat.findViewById(R.id.chatMessageEdit)).setText("Buenos días");
        chat.findViewById(R.id.chatSendButton).performClick();
        // Waits for the count to reach 2; the sent message follows the earlier one, at position 1.
        View sent = DialogsTest.row(list, 2, 1);
        assertEquals("Yo", text(sent, R.id.chatMessageSender));
        assertEquals("Buenos días", text(sent, R.id.chatMessageBody));
        // Sending must clear the edit field.
        assertEquals("", ((EditText) chat.findViewById(R.id.chatMessageEdit)).getText().toString());
    }
}
