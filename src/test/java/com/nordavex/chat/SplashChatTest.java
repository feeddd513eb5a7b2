package com.nordavex.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.nordavex.AppHost;
import com.nordavex.R;
import com.nordavex.chat.activities.DialogsActivity;
import com.nordavex.chat.activities.SplashChatActivity;
import com.nordavex.chat.core.ChatService;
import com.nordavex.chat.utils.SecurityUtils;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

// Job 1: chat sign-in from the stored keys and the logged-in user
@RunWith(RobolectricTestRunner.class)
public class SplashChatTest {

    @Before
    public void setUp() {
        ChatTestData.newChatApp();
        ChatTestData.appUser("42", "Ana", "ana@chat.test");
    }

    private SplashChatActivity startSplash() {
        return Robolectric.buildActivity(SplashChatActivity.class, new Intent().putExtra("hasChat", true)).setup().get();
    }

    @Test
    public void newChatUserIsSignedUpTaggedOnlineAndSeesTheConversations() {
        SplashChatActivity splash = startSplash();
        Intent[] next = new Intent[1];
        AppHost.idle(5000, () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);

        assertEquals(DialogsActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(next[0].getBooleanExtra("hasChat", false));
        QBUser me = ChatService.getInstance().getCurrentUser();
        assertEquals("42." + ChatTestData.SUFFIX, me.getLogin());
        assertEquals("Ana Test", me.getFullName());
        assertEquals("online", me.getTags().get(0));
        // signed up with the md5 of user id + qbemail
        QBUser again = new QBUser();
        again.setLogin("42." + ChatTestData.SUFFIX);
        again.setPassword(SecurityUtils.md5("42ana@chat.test"));
        ChatTestData.<QBUser>await(cb -> QBUsers.signIn(again, cb));
    }

    @Test
    public void chatUserWithAnotherPasswordGetsTheChatError() {
        ChatTestData.onlineUser("42", "Ana");
        SplashChatActivity splash = startSplash();
        String error = splash.getString(R.string.errorChat);
        AppHost.idle(5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && error.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(error, shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
