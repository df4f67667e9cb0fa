/*
 * Drives the home screen's account login dialog under Robolectric and checks each outcome: empty
 * fields, a good account, an account with no expiry, a wrong password, an expired account and a
 * server that cannot be reached. setUp resets the static Constants fields that the login writes,
 * starts the servers through TestSupport and empties StubServer.REQUESTS, so each test's request
 * checks see only its own traffic. Tests either build HomeActivity and click inside the dialog
 * found by loginDialog, or go through TestSupport.loginThroughHome, then read toasts, Constants
 * and the SharedPreferences files named by HomeActivity.
 */
package com.daldelor.classictv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import stubs.StubServer;

/** The IPTV account login of the home screen (issue 4), against the stand-in panel. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Every test logs in against this address except the unreachable one, which swaps in port
        // 1 before logging in.
        Constants.ServerName = "http://127.0.0.1:8090/";
        Constants.ServerUserName = "";
        Constants.ServerPassword = "";
        Constants.baseM3uLink = "";
        Constants.timeZoneIs = "";
        TestSupport.startStubs();
        // Cleared after the servers start, so the contains checks cannot match a request made
        // during startup.
        StubServer.REQUESTS.clear();
    }

    /** The login dialog on screen, the latest one shown. */
    private static Dialog loginDialog() {
        // ShadowDialog keeps every dialog shown across activity builds, so the loop keeps the last
        // one still showing that holds the username field; null means none is on screen, which the
        // tests read as the dialog having closed.
        Dialog login = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.server_username) != null) login = d;
        }
        return login;
    }

    private SharedPreferences prefs(String name) {
        // Mode 0 is Context.MODE_PRIVATE.
        return app.getSharedPreferences(name, 0);
    }

    private static String day(long seconds) {
        // Multiplies epoch seconds by 1000 for Date and formats with the default locale and time
        // zone; for example, day(1700000000) formats new Date(1700000000000L), giving the same
        // text as the saved registration date.
        return new SimpleDateFormat("dd/MM/yyyy EEEE").format(new Date(seconds * 1000));
    }

    @Test
    public void emptyFieldsAreRefusedAndTheDialogStays() {
        Robolectric.buildActivity(HomeActivity.class).setup();
        Dialog login = loginDialog();
        ((EditText) login.findViewById(R.id.server_username)).setText("demo");
        // Only the username was filled in, so the empty password must stop the click before any
        // request goes out, which the REQUESTS check confirms.
        login.findViewById(R.id.auth_dialogue_ok_button).performClick();
        assertEquals("Fields Cannot Be Empty!", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isShowing());
        assertFalse(StubServer.REQUESTS.contains("POST /player_api.php"));
    }

    @Test
    public void goodAccountSetsPanelAddressAndSavesAccountAndDates() throws Exception {
        TestSupport.loginThroughHome("demo", "demo");
        assertEquals("User Successfully Added...", ShadowToast.getTextOfLatestToast());
        assertTrue(StubServer.REQUESTS.contains("POST /player_api.php"));
        assertNull(loginDialog());
        // The panel address keeps scheme, host and port but drops ServerName's trailing slash.
        assertEquals("http://127.0.0.1:" + StubServer.PORT, Constants.baseM3uLink);
        assertEquals("Europe/London", Constants.timeZoneIs);
        assertEquals("demo", prefs(HomeActivity.LOGIN_PREF).getString(HomeActivity.LOGIN_PREF_PASSWORD, null));
        // Expiry and registration days go to two separate preference files, both keyed by
        // ServerName.
        assertEquals(day(4102444800L), prefs(HomeActivity.M3U_Server_Player_Pref).getString(Constants.ServerName, null));
        assertEquals(day(1700000000L), prefs(HomeActivity.M3U_Server_Reg_Pref).getString(Constants.ServerName, null));

        // the next start asks again, with the saved account filled in
        Robolectric.buildActivity(HomeActivity.class).setup();
        // A fresh HomeActivity shows the dialog again rather than skipping it, with the saved
        // username filled in.
        assertEquals("demo", ((EditText) loginDialog().findViewById(R.id.server_username)).getText().toString());
    }

    @Test
    public void accountWithoutExpiryIsSavedAsUnlimited() throws Exception {
        TestSupport.loginThroughHome("unlimited", "unlimited");
        // With no expiry, the literal text Unlimited is stored in place of a formatted day.
        assertEquals("Unlimited", prefs(HomeActivity.M3U_Server_Player_Pref).getString(Constants.ServerName, null));
    }

    @Test
    public void wrongPasswordAsksAgain() throws Exception {
        TestSupport.loginThroughHome("demo", "wrong");
        assertEquals("Incorrect Username Or Password...", ShadowToast.getTextOfLatestToast());
        assertNotNull(loginDialog());
        // The missing username key shows that the refused login saved nothing.
        assertFalse(prefs(HomeActivity.LOGIN_PREF).contains(HomeActivity.LOGIN_PREF_USERNAME));
    }

    @Test
    public void expiredAccountIsRefusedAndNotSaved() throws Exception {
        TestSupport.loginThroughHome("expired", "expired");
        assertEquals("User Account Is Expired...", ShadowToast.getTextOfLatestToast());
        assertNotNull(loginDialog());
        assertFalse(prefs(HomeActivity.LOGIN_PREF).contains(HomeActivity.LOGIN_PREF_USERNAME));
        assertFalse(prefs(HomeActivity.M3U_Server_Player_Pref).contains(Constants.ServerName));
    }

    @Test
    public void unreachablePanelShowsErrorAndAsksAgain() throws Exception {
        // Port 1 points the login at an address that the test expects to fail, so the generic
        // error toast appears and the dialog stays for another try.
        Constants.ServerName = "http://127.0.0.1:1/";
        TestSupport.loginThroughHome("demo", "demo");
        assertEquals("Error Occurred.", ShadowToast.getTextOfLatestToast());
        assertNotNull(loginDialog());
    }
}
