/*
 * Logs in from the district screen with three kinds of account: a plain user without a route, one
 * with a route, and a super user. It then checks what Login keeps in the LoginData preferences and
 * which screen it starts. Failed service calls are forced with stopServiceAfter, and each must end
 * on its toast with no screen started. The last test flips the password field between masked and
 * plain text with the eye icon.
 */
package com.example.sm5.rpf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends PatrolTestCase {

    @Test
    public void userWithNoRouteIsSentToSetRouteWithTheReplyStored() {
        Activity login = logIn("asha", "asha@123");
        SharedPreferences loginData = login.getSharedPreferences("LoginData", 0);
        // These values come from the service's login reply, and the password itself is not kept.
        assertEquals("1", loginData.getString("UserId", ""));
        assertEquals("USER", loginData.getString("ROLE", ""));
        assertEquals("1", loginData.getString("PSID", ""));
        assertEquals("Andheri", loginData.getString("PSNAME", ""));
        assertEquals("Asha Patil", loginData.getString("OFFICERNAME", ""));
        assertFalse(loginData.contains("PASSWORD"));
        // Without a route, a plain user is sent on to SetRoute.
        next(login, SetRoute.class);
    }

    @Test
    public void userWithARouteGoesToDashboardWithItsRoute() {
        Activity login = logIn("ravi", "ravi@123");
        // A route on record has its id stored, and Dashboard opens.
        assertEquals("11", login.getSharedPreferences("LoginData", 0).getString("RouteId", ""));
        next(login, Dashboard.class);
    }

    @Test
    public void superUserWithNoRouteIsSentToSetRouteSuperUser() {
        Activity login = logIn("meera", "meera@123");
        SharedPreferences loginData = login.getSharedPreferences("LoginData", 0);
        assertEquals("SUPERUSER", loginData.getString("ROLE", ""));
        assertEquals("Meera Shah", loginData.getString("OFFICERNAME", ""));
        assertFalse(loginData.contains("PASSWORD"));
        next(login, SetRouteSuperUser.class);
    }

    @Test
    public void saysWhenTheLoginCallFails() {
        // One background task runs against the live service. The next one, the login call as the
        // toast shows, finds the service stopped.
        stopServiceAfter(1);
        Activity login = logIn("asha", "asha@123");
        assertEquals("Problems in Login", toast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void saysWhenTheRouteCheckFails() {
        // Two tasks succeed, so the login goes through and the route check after it is the call
        // that fails.
        stopServiceAfter(2);
        Activity login = logIn("asha", "asha@123");
        assertEquals("Problems in Checking Route", toast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void saysWhenTheSuperUsersRouteCheckFails() {
        stopServiceAfter(2);
        Activity login = logIn("meera", "meera@123");
        assertEquals("Problems in Checking Route", toast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void refusesAMissingOrWrongPassword() {
        Activity login = logIn("asha", "");
        // An empty password is stopped with this prompt, and the same Login screen is then reused
        // for a wrong password.
        assertEquals("Please enter username and password", toast());
        ((EditText) login.findViewById(R.id.edtPassword)).setText("wrong");
        click(login, R.id.btnLogin);
        assertEquals("Not a Valid User!!!", toast());
        // Neither attempt started a screen, since nothing earlier took a started intent from this
        // screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void eyeShowsAndHidesThePassword() {
        Login login = open(Login.class, new Intent());
        EditText edtPassword = login.findViewById(R.id.edtPassword);
        ImageView imgShow = login.findViewById(R.id.imgShow);
        // The open-eye picture goes with the masked state the screen starts in.
        assertEquals(R.drawable.open, shadowOf(imgShow.getDrawable()).getCreatedFromResId());

        imgShow.performClick();
        assertEquals(R.drawable.close, shadowOf(imgShow.getDrawable()).getCreatedFromResId());
        // One click shows the password as plain text and swaps the icon, and a second click
        // restores both.
        assertFalse(edtPassword.getTransformationMethod() instanceof PasswordTransformationMethod);

        imgShow.performClick();
        assertEquals(R.drawable.open, shadowOf(imgShow.getDrawable()).getCreatedFromResId());
        assertTrue(edtPassword.getTransformationMethod() instanceof PasswordTransformationMethod);
    }
}
