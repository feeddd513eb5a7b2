/*
 * Tests the tablet user panel beside the home grid by driving its real login form. Each test seeds
 * sample content through SplashPart, then builds HomeGridTabletActivity under the sw600dp
 * qualifier so the tablet layout, with its user panel, is inflated. The static login helper fills
 * both fields and clicks the form's third child; being public and static, it can also be called
 * from outside this class. One test checks that a good login stores the user and swaps the form
 * for the profile, whose controls open the edit page and log out. The other checks that a wrong
 * password stores nobody.
 */
package com.nordavex.Container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.nordavex.AppHost;
import com.nordavex.Menus.HomeGridTabletActivity;
import com.nordavex.News.SplashPart;
import com.nordavex.R;
import com.nordavex.data.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

// The tablet's user panel beside the home grid
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp")
public class UserFragmentTest {

    /**
     * Built afresh for each test in setUp, and used as the context for every stored-user lookup.
     */
    Activity home;

    @Before
    public void setUp() throws Exception {
        // Runs before the activity is built, so the home screen starts with the sample content
        // already in place.
        SplashPart.start(AppHost.sampleContent());
        // setup() takes the activity through create, start and resume, so the panel's views exist
        // for findViewById.
        home = Robolectric.buildActivity(HomeGridTabletActivity.class).setup().get();
    }

    // Fills the login form and presses its button (the layout's onClick goes through MainTabletActivity.Login)
    public static void login(Activity home, String email, String password) {
        ((EditText) home.findViewById(R.id.userEmail)).setText(email);
        ((EditText) home.findViewById(R.id.userPassword)).setText(password);
        ((ViewGroup) home.findViewById(R.id.userLoginLayout)).getChildAt(2).performClick();
    }

    @Test
    public void loginAndLogoutChangeUser() {
        // The login answer comes back asynchronously, so the test waits up to 5000 ms for a stored
        // email instead of asserting right after the click.
        login(home, "laura@example.org", "demo1234");
        AppHost.waitFor(5000, () -> User.getEmail(home) != null);

        assertEquals("laura@example.org", User.getEmail(home));
        // The login response sets these: user id "1", first name "Laura" and an auth token whose
        // length must be 32, while its value is left free.
        assertEquals("1", User.getUser_id(home));
        assertEquals("Laura", User.getName(home));
        assertEquals(32, User.getAuth_token(home).length());
        // The panel shows the full name, which differs from the stored first name, so both are
        // checked.
        assertEquals("Laura Puig", ((TextView) home.findViewById(R.id.userName)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.userLoginLayout).getVisibility());

        // Edit profile: the server's page for this user
        ViewGroup profile = home.findViewById(R.id.userProfileLayout);
        // Indexes 3 and 4 depend on the child order of the profile layout: 3 is the edit control,
        // 4 the logout control.
        profile.getChildAt(3).performClick();
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // Only the end of the URL is checked, so the server's base address may vary; the path
        // carries user id 1 and the token just stored.
        assertTrue(page.getDataString().endsWith("/users/1/edit?auth_token=" + User.getAuth_token(home)));

        // Logout takes effect at once: the email is checked with no wait, and the login form is
        // visible again.
        profile.getChildAt(4).performClick();
        assertNull(User.getEmail(home));
        assertEquals(View.VISIBLE, home.findViewById(R.id.userLoginLayout).getVisibility());
    }

    @Test
    public void wrongPasswordShowsErrorAndNobodyLogsIn() {
        login(home, "laura@example.org", "wrong");
        // While the request runs, the latest dialog is a ProgressDialog; the wait ends when
        // another dialog replaces it, which must be the error alert.
        AppHost.waitFor(5000, () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

        assertEquals(home.getString(R.string.loginError),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(User.getEmail(home));
    }
}
