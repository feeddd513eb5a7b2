/*
 * Checks the new-group screen against the chat backend. The setup signs in one user, registers two
 * more through the test data helpers and signs up a fourth account whose tag list is empty. The
 * first test ticks the first two rows of the user list, names the group and taps create. It then
 * reads the dialog carried by the started intent and checks its name, type, creator and occupant
 * set. The other two tests tap create without a name, or before the activity has been resumed, and
 * expect the matching alert and no chat opened.
 */
package com.nordavex.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.nordavex.AppHost;
import com.nordavex.R;
import com.nordavex.chat.activities.ChatActivity;
import com.nordavex.chat.activities.NewGroupActivity;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashSet;

// A new group with online users
@RunWith(RobolectricTestRunner.class)
public class NewGroupTest {

    /**
     * Assigned anew in setUp before each test; their ids are what the first test expects to find
     * among the group's occupants.
     */
    private QBUser me, bea, carles;

    @Before
    public void setUp() {
        // Each test starts from a fresh chat app, and me is the account the first test expects as
        // the group's creator.
        ChatTestData.newChatApp();
        me = ChatTestData.signedIn("1", "Yo");
        bea = ChatTestData.onlineUser("2", "Bea");
        carles = ChatTestData.onlineUser("3", "Carles");
        // a user who never came online is not offered
        QBUser offline = new QBUser();
        // Uses the same login suffix as the other test accounts so it lives alongside them.
        offline.setLogin("4." + ChatTestData.SUFFIX);
        offline.setPassword("pw4");
        // The tag list is set empty, so this account carries no "online" tag like the one
        // SplashChatTest checks after sign-in.
        offline.setTags(new StringifyArrayList<String>());
        // signUp answers through a callback; passing it through await lets setUp go on only once
        // the account has been registered.
        ChatTestData.<QBUser>await(cb -> QBUsers.signUp(offline, cb));
    }

    @Test
    public void groupWithTwoOnlineUsersIsCreatedAndOpened() {
        // setup() runs create, start and resume, so the user list gets loaded, unlike the third
        // test, which only calls create().
        NewGroupActivity a = Robolectric.buildActivity(NewGroupActivity.class).setup().get();
        ListView list = a.findViewById(R.id.usersList);
        // Ticks the check box of the first two rows; the occupants asserted below are compared as
        // a set, so it does not matter in which order the list shows Bea and Carles.
        DialogsTest.row(list, 2, 0).findViewById(R.id.chatUserCheck).performClick();
        DialogsTest.row(list, 2, 1).findViewById(R.id.chatUserCheck).performClick();
        ((EditText) a.findViewById(R.id.titleGroupNew)).setText("Proyecto");
        a.findViewById(R.id.createChatButton).performClick();

        Intent chat = AppHost.next(a);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The created dialog reaches the test only through the intent's "dialog" extra, read back
        // as a serializable QBDialog.
        QBDialog group = (QBDialog) chat.getSerializableExtra("dialog");
        assertEquals("Proyecto", group.getName());
        assertEquals(QBDialogType.GROUP, group.getType());
        assertEquals(me.getId(), group.getUserId());
        // Compared as sets, so order is ignored and a repeated id would go unnoticed; the
        // creator's id must be there alongside the two ticked users.
        assertEquals(new HashSet<>(Arrays.asList(me.getId(), bea.getId(), carles.getId())), new HashSet<>(group.getOccupants()));
    }

    @Test
    public void groupWithoutNameIsNotCreated() {
        NewGroupActivity a = Robolectric.buildActivity(NewGroupActivity.class).setup().get();
        ListView list = a.findViewById(R.id.usersList);
        // Only one row is ticked and the title is left empty, so the missing name is what must
        // stop the creation.
        DialogsTest.row(list, 2, 0).findViewById(R.id.chatUserCheck).performClick();
        a.findViewById(R.id.createChatButton).performClick();
        AppHost.idle(300, () -> false);

        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertEquals(a.getString(R.string.emptyGroup), message);
        // Besides matching the resource, the message must mention "nombre", which ties this test
        // to the Spanish strings.
        assertTrue(message.contains("nombre"));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    // Create tapped before the users have come: the app asks to select users
    @Test
    public void createBeforeTheUsersComeAsksToSelectThem() {
        // Only create(): without start and resume the user list gets no adapter, which the last
        // assertion confirms.
        NewGroupActivity a = Robolectric.buildActivity(NewGroupActivity.class).create().get();
        ((EditText) a.findViewById(R.id.titleGroupNew)).setText("Proyecto");
        a.findViewById(R.id.createChatButton).performClick();
        // With no users loaded, the select-users alert is shown even though a title is set.
        assertEquals(a.getString(R.string.selectUsers), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(((ListView) a.findViewById(R.id.usersList)).getAdapter());
    }
}
