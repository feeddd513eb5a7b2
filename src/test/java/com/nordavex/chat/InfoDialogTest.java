/*
 * Tests InfoDialogActivity, the screen for a group's details. setUp creates a fresh chat
 * application with the signed-in admin "Yo" (user 1), the online users Bea, Carles and Dani (2 to
 * 4), and a group "Proyecto" with Bea and Carles. Tests switch the signed-in user with signInAs to
 * play other members on their own phones. After each action they check both the screen, through
 * the list rows and result codes, and the server's copy of the group through stored().
 */
package com.nordavex.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.nordavex.AppHost;
import com.nordavex.Addressbook.DirectorioTabletActivity;
import com.nordavex.R;
import com.nordavex.chat.activities.InfoDialogActivity;
import com.nordavex.chat.activities.UpdateDialogActivity;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.users.model.QBUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

// The group's information: rename, add a member, act on a member, leave or delete
@RunWith(RobolectricTestRunner.class)
public class InfoDialogTest {

    /**
     * These are recreated by setUp before each test; one test replaces group with a larger one.
     */
    private QBUser me, bea, carles, dani;
    private QBDialog group;

    @Before
    public void setUp() {
        ChatTestData.newChatApp();
        me = ChatTestData.signedIn("1", "Yo");
        bea = ChatTestData.onlineUser("2", "Bea");
        carles = ChatTestData.onlineUser("3", "Carles");
        dani = ChatTestData.onlineUser("4", "Dani");
        group = ChatTestData.dialog("Proyecto", QBDialogType.GROUP, bea, carles);
    }

    /**
     * It reads the group field at call time, so a test that reassigns group opens the new one.
     */
    private InfoDialogActivity startInfo() {
        Intent intent = new Intent().putExtra(InfoDialogActivity.EXTRA_DIALOG, group);
        return Robolectric.buildActivity(InfoDialogActivity.class, intent).setup().get();
    }

    // The group as the signed-in user's conversations have it (null when they are no longer in it)
    private QBDialog stored() {
        // await throws an AssertionError if the request is refused. A null result means the group
        // was not found, and a caller that then calls getName or getOccupants fails with a
        // NullPointerException.
        ArrayList<QBDialog> dialogs = ChatTestData.await(cb -> QBChatService.getInstance().getChatDialogs(cb));
        for (QBDialog d : dialogs)
            if (d.getDialogId().equals(group.getDialogId())) return d;
        return null;
    }

    @Test
    public void adminRenamesTheGroupAndAddsAMember() {
        InfoDialogActivity info = startInfo();
        ListView members = info.findViewById(R.id.usersListInfo);
        // Waits until both listed members, Bea and Carles, are loaded before the screen is used.
        DialogsTest.row(members, 2, 0);

        ((EditText) info.findViewById(R.id.titleGroupEdit)).setText("Proyecto final");
        info.findViewById(R.id.chatSaveName).performClick();
        // The condition is never true, so this runs the looper for the whole bound of 300 to let
        // the rename be saved; nothing is observable to wait for.
        AppHost.idle(300, () -> false);
        assertEquals("Proyecto final", stored().getName());

        // The add button sits in the window's top bar and must be visible to the admin.
        View add = info.getWindow().findViewById(R.id.chatIcon);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        // The request's intent is reused both to build the update screen and as the key when the
        // result is handed back.
        ShadowActivity.IntentForResult request = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(UpdateDialogActivity.class.getName(), request.intent.getComponent().getClassName());

        UpdateDialogActivity update = Robolectric.buildActivity(UpdateDialogActivity.class, request.intent).setup().get();
        // Dani is the only application user outside the group, so the list has one row and his
        // checkbox is ticked.
        DialogsTest.row(update.findViewById(R.id.usersList), 1, 0).findViewById(R.id.chatUserCheck).performClick();
        // meanwhile Carles leaves the group on his phone
        ChatTestData.signInAs(carles);
        InfoDialogActivity his = startInfo();
        his.findViewById(R.id.outButton).performClick();
        AppHost.idle(3000, his::isFinishing);
        ChatTestData.signInAs(me);
        update.findViewById(R.id.createChatButton).performClick();
        AppHost.idle(3000, update::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());

        // the members as the update returns them: Bea and Dani
        shadowOf(info).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(update).getResultIntent());
        // Two rows remain because Carles is gone, and Dani is second, at position 1.
        DialogsTest.row(members, 2, 1);
        assertEquals(dani.getId(), ((QBUser) members.getAdapter().getItem(1)).getId());
        assertTrue(stored().getOccupants().contains(dani.getId()));

        // back, with no view focused, closes the screen and returns the group
        assertNull(info.getCurrentFocus());
        // Called directly rather than through a key event.
        info.onBackPressed();
        AppHost.idle(3000, info::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
    }

    // A member past the first page (400) of the chat's users is listed too
    @Test
    public void memberPastTheFirstPageIsListed() {
        // Creates 400 users with ids "90" to "9399" before Eva, so Eva is the 401st user created;
        // "9"+0 gives "90" and "9"+399 gives "9399".
        for (int i = 0; i < 400; i++) ChatTestData.onlineUser("9" + i, "Socio " + i);
        QBUser eva = ChatTestData.onlineUser("5", "Eva");
        group = ChatTestData.dialog("Todos", QBDialogType.GROUP, bea, eva);
        ListView members = startInfo().findViewById(R.id.usersListInfo);
        // Waits for both members and checks Eva at position 1.
        DialogsTest.row(members, 2, 1);
        assertEquals(eva.getId(), ((QBUser) members.getAdapter().getItem(1)).getId());
    }

    // Each action of the member menu takes the member tapped: profile, private chat, removal by the admin
    @Test
    public void tappedMemberIsTheOneActedOn() {
        InfoDialogActivity info = startInfo();
        ListView members = info.findViewById(R.id.usersListInfo);
        // Tapping position 1 selects Carles. The menu items below carry only their id, so the
        // activity must take the member from this tap.
        members.performItemClick(DialogsTest.row(members, 2, 1), 1, 1);
        info.onContextItemSelected(new RoboMenuItem(R.id.goDetailUser));

        Intent profile = shadowOf(info).getNextStartedActivity();
        assertEquals(DirectorioTabletActivity.class.getName(), profile.getComponent().getClassName());
        // the second member is Carles, user 3 of the app
        assertEquals(3, profile.getIntExtra("userId", -1));

        info.onContextItemSelected(new RoboMenuItem(R.id.goChatUser));
        // The private chat is started with Carles as an occupant.
        QBDialog chat = (QBDialog) AppHost.next(info).getSerializableExtra("dialog");
        assertEquals(QBDialogType.PRIVATE, chat.getType());
        assertTrue(chat.getOccupants().contains(carles.getId()));

        info.onContextItemSelected(new RoboMenuItem(R.id.removeUser));
        // One row, Bea's, must remain once Carles is removed.
        DialogsTest.row(members, 1, 0);
        assertFalse(stored().getOccupants().contains(carles.getId()));
    }

    // A member leaves the group; the admin's same button deletes it: the screen closes with 9090 each time
    @Test
    public void memberLeavesAndAdminDeletesTheGroup() {
        // As Bea, who is not the admin, the same button leaves the group.
        ChatTestData.signInAs(bea);
        InfoDialogActivity leave = startInfo();
        leave.findViewById(R.id.outButton).performClick();
        AppHost.idle(3000, leave::isFinishing);
        assertEquals(9090, shadowOf(leave).getResultCode());
        // The group is gone from Bea's own conversations.
        assertNull(stored());

        ChatTestData.signInAs(me);
        // The admin's copy no longer lists Bea.
        assertFalse(stored().getOccupants().contains(bea.getId()));
        InfoDialogActivity delete = startInfo();
        // For the admin the button reads removeGroup.
        assertEquals(delete.getString(R.string.removeGroup), ((Button) delete.findViewById(R.id.outButton)).getText().toString());
        delete.findViewById(R.id.outButton).performClick();
        AppHost.idle(3000, delete::isFinishing);
        assertEquals(9090, shadowOf(delete).getResultCode());
        // After the delete, the admin no longer has the group either.
        assertNull(stored());
    }
}
