/*
 * Drives the login screen against a seeded user. A wrong password keeps the form open with an
 * error, and a right one reaches home, which registers the device token and the user's presence. A
 * stored session that holds a token skips the form, while one without a token does not. The
 * forgot-password dialog changes the password so that the new one logs in.
 */
package com.evsario.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.evsario.AppTestBase;
import com.evsario.R;
import com.evsario.models.User;
import com.evsario.ui.activities.HomeActivity;
import com.evsario.ui.activities.LoginActivity;
import com.evsario.utils.SharedPreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class LoginTest extends AppTestBase {

    /**
     * Builds the activity through its full lifecycle, then idles so work posted during setup, such
     * as the stored-session check that may finish it, has run before the caller looks at it.
     */
    private static LoginActivity openLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        return login;
    }

    /**
     * The name is awaited because the drawer header fills in asynchronously; the email is then
     * read without waiting, so it must be set no later than the name.
     */
    private static void assertDrawerHeader(final HomeActivity home, String name, String email) {
        waitFor(() -> name.equals(((TextView) home.findViewById(R.id.owner_name)).getText().toString()));
        assertEquals(email, ((TextView) home.findViewById(R.id.owner_email)).getText().toString());
    }

    @Test
    public void wrongPasswordStaysWithErrorRightPasswordReachesHome() {
        signUpUser("alice", "alice@example.com", "secret1", "Alice", "Smith");
        final LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.editText_loginEmail)).setText("alice@example.com");
        final EditText password = login.findViewById(R.id.editText_loginPassword);
        password.setText("wrong-one");
        login.findViewById(R.id.buttonLogin).performClick();

        // The error is set only after the asynchronous sign-in fails, so the test polls for it
        // instead of asserting right after the click.
        waitFor(() -> password.getError() != null);
        assertEquals("Invalid email or password.", password.getError().toString());
        assertEquals("Invalid email or password.", ShadowToast.getTextOfLatestToast());
        // The latest dialog raised during the attempt has been dismissed again, and the activity
        // is not finishing, so a failed attempt leaves the user on the form.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());

        HomeActivity home = logIn("alice@example.com", "secret1");
        assertDrawerHeader(home, "Alice Smith", "alice@example.com");
        // Home registers the device (token under its device id) and the user's presence.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), valueAt("users/alice/fcmTokens/" + DEVICE_ID + "/token"));
        // Only the first connection entry is read, so a single login is expected to leave one; its
        // type must be 3.
        Map<?, ?> connections = (Map<?, ?>) valueAt("users-presence/alice/connections");
        assertEquals(3L, ((Map<?, ?>) connections.values().iterator().next()).get("type"));
    }

    @Test
    public void storedSessionGoesStraightToHomeOneWithoutTokenDoesNot() {
        signUpUser("alice", "alice@example.com", "secret1", "Alice", "Smith");
        // Finishing home leaves the saved session in SharedPreferenceManager for the next login
        // screen to find.
        logIn("alice@example.com", "secret1").finish();

        LoginActivity again = openLogin();
        // With a stored user that has a token, the login screen finishes at once and starts home,
        // which startHome picks up.
        assertTrue(again.isFinishing());
        assertDrawerHeader(startHome(again), "Alice Smith", "alice@example.com");

        // Only the saved user's token is cleared and written back; that alone must keep the next
        // login screen open.
        User stored = SharedPreferenceManager.getInstance().retrieve();
        stored.setToken(null);
        SharedPreferenceManager.getInstance().save(stored);
        assertFalse(openLogin().isFinishing());
    }

    @Test
    public void forgotPasswordSetsANewPassword() {
        signUpUser("alice", "alice@example.com", "secret1", "Alice", "Smith");
        LoginActivity login = openLogin();
        // The forgot-password link opens an AlertDialog with email and new-password fields; after
        // idling it is the latest dialog.
        login.findViewById(R.id.textView_forgotPassword).performClick();
        idle();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText_forgotEmail)).setText("alice@example.com");
        ((EditText) dialog.findViewById(R.id.editText_newPassword)).setText("newsecret");
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog closes only once the change has gone through, so its dismissal is the signal
        // to check the toast.
        waitFor(() -> !dialog.isShowing());
        assertEquals("Password changed.", ShadowToast.getTextOfLatestToast());

        // Logging in with the new password proves that the change reached the account.
        assertDrawerHeader(logIn("alice@example.com", "newsecret"), "Alice Smith", "alice@example.com");
    }
}
