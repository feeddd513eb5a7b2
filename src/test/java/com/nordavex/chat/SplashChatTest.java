/*
 * Drives the chat splash screen from an app user set up by ChatTestData and checks which chat
 * account it signs in as. A first-time user must end on the dialogs list with "hasChat" forwarded,
 * a full name, an "online" tag and a password the test can reproduce. On a tablet layout, logging
 * out from the user panel and logging in as another member must switch the chat account and its
 * conversations, and switching back must restore the first user's dialog. A chat account that
 * already exists for the same id must end on the chat error alert.
 */
package com.nordavex.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.nordavex.AppHost;
import com.nordavex.Container.UserFragmentTest;
import com.nordavex.Menus.HomeGridTabletActivity;
import com.nordavex.News.SplashPart;
import com.nordavex.R;
import com.nordavex.chat.activities.DialogsActivity;
import com.nordavex.chat.activities.SplashChatActivity;
import com.nordavex.chat.core.ChatService;
import com.nordavex.chat.utils.SecurityUtils;
import com.nordavex.data.User;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

// Chat sign-in from the stored keys and the logged-in user
@RunWith(RobolectricTestRunner.class)
public class SplashChatTest {

    @Before
    public void setUp() {
        // A fresh chat app for every test, then the app user whose id 42 and email the chat login
        // "42." + SUFFIX and the md5 password are built from.
        ChatTestData.newChatApp();
        ChatTestData.appUser("42", "Ana", "ana@chat.test");
    }

    private SplashChatActivity startSplash() {
        // The "hasChat" extra goes in here, and the first test expects it forwarded to
        // DialogsActivity; setup() runs the full start so the sign-in begins.
        return Robolectric.buildActivity(SplashChatActivity.class, new Intent().putExtra("hasChat", true)).setup().get();
    }

    @Test
    public void newChatUserIsSignedUpTaggedOnlineAndSeesTheConversations() {
        SplashChatActivity splash = startSplash();
        Intent[] next = new Intent[1];
        // A lambda cannot assign a local variable, so the intent it finds is kept in a one-slot
        // array for the assertions below.
        AppHost.idle(5000, () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);

        assertEquals(DialogsActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(next[0].getBooleanExtra("hasChat", false));
        QBUser me = ChatService.getInstance().getCurrentUser();
        assertEquals("42." + ChatTestData.SUFFIX, me.getLogin());
        assertEquals("Ana Test", me.getFullName());
        // The first tag must be "online" once the splash has finished.
        assertEquals("online", me.getTags().get(0));
        // signed up with the md5 of user id + qbemail
        QBUser again = new QBUser();
        again.setLogin("42." + ChatTestData.SUFFIX);
        again.setPassword(SecurityUtils.md5("42ana@chat.test"));
        // No assertion follows: this sign-in with the rebuilt credentials is itself the check on
        // the password the splash chose.
        ChatTestData.<QBUser>await(cb -> QBUsers.signIn(again, cb));
    }

    /**
     * Starts a new splash, waits until it launches its next activity and returns the login of the
     * chat user current at that point; the tablet test calls it once per app user.
     */
    private String chatLoginAfterSplash() {
        SplashChatActivity splash = startSplash();
        AppHost.idle(5000, () -> shadowOf(splash).getNextStartedActivity() != null);
        return ChatService.getInstance().getCurrentUser().getLogin();
    }

    /**
     * Asks for dialogs under whatever session is current, so the result depends on who
     * chatLoginAfterSplash last left signed in.
     */
    private static ArrayList<QBDialog> chatDialogs() {
        return ChatTestData.await(cb -> QBChatService.getInstance().getChatDialogs(cb));
    }

    // The user panel's logout ends the chat session: the next member's chat signs in as them, with their conversations
    @Test
    @Config(qualifiers = "sw600dp")
    public void afterLogoutAndLoginTheChatSignsInAsTheNewUser() throws Exception {
        SplashPart.start(AppHost.sampleContent());
        assertEquals("42." + ChatTestData.SUFFIX, chatLoginAfterSplash());
        // Created while Ana's chat session is current; it must not show up for the next member and
        // must come back as Ana's first dialog at the end.
        QBDialog anas = ChatTestData.dialog("De Ana", QBDialogType.GROUP, ChatTestData.onlineUser("43", "Bea"));
        Activity home = Robolectric.buildActivity(HomeGridTabletActivity.class).setup().get();
        // The logout control is taken by position, as the fifth child of the profile layout, so
        // reordering that layout breaks this test.
        View logout = ((ViewGroup) home.findViewById(R.id.userProfileLayout)).getChildAt(4);
        logout.performClick();
        UserFragmentTest.login(home, "laura@example.org", "demo1234");
        // The login completes asynchronously; waiting for a stored email keeps the next splash
        // from starting before the new member is in place.
        AppHost.waitFor(5000, () -> User.getEmail(home) != null);

        // The new member gets the chat login "1." + SUFFIX and no dialogs, so Ana's group did not
        // carry over.
        assertEquals("1." + ChatTestData.SUFFIX, chatLoginAfterSplash());
        assertTrue(chatDialogs().isEmpty());

        // The same logout view is clicked again, then Ana is set back as the app user directly
        // rather than through the login screen.
        logout.performClick();
        ChatTestData.appUser("42", "Ana", "ana@chat.test");
        assertEquals("42." + ChatTestData.SUFFIX, chatLoginAfterSplash());
        // Ana's group comes back once her chat session is restored.
        assertEquals(anas.getDialogId(), chatDialogs().get(0).getDialogId());
    }

    @Test
    public void chatUserWithAnotherPasswordGetsTheChatError() {
        // The chat account for id 42 exists before the splash runs, and the test expects the chat
        // error instead of a sign-up.
        ChatTestData.onlineUser("42", "Ana");
        SplashChatActivity splash = startSplash();
        String error = splash.getString(R.string.errorChat);
        // Polls for an alert whose text is errorChat, not merely for any alert.
        AppHost.idle(5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && error.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(error, shadowOf(dialog).getMessage().toString());
        // No activity was started, so the splash stays on the error.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
