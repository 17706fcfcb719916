/*
 * Covers the sign-up form reached from the login screen's sign-up link, which swaps the fragment
 * in the container for SignUpFragment. A valid form writes the user record and password, then
 * returns to the login placeholder with a toast. An invalid form shows field errors, opens no
 * dialog and creates no account.
 */
package com.evsario.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.evsario.AppTestBase;
import com.evsario.R;
import com.evsario.ui.activities.LoginActivity;
import com.evsario.ui.signup.SignUpFragment;
import com.google.firebase.FirebaseStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class SignUpTest extends AppTestBase {

    /**
     * Idles after setup and again after the click so the fragment transaction has committed before
     * shown() is asked.
     */
    private LoginActivity openSignUp() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        login.findViewById(R.id.textView_signUp).performClick();
        idle();
        return login;
    }

    /**
     * Returns whichever fragment occupies the container, which is how the tests tell the sign-up
     * screen from the login one.
     */
    private static Fragment shown(LoginActivity login) {
        return login.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Fields are looked up by id through the activity, so the sign-up fragment must already be
     * showing.
     */
    private static void fill(LoginActivity a, String email, String userID, String first, String last, String password, String confirm) {
        ((EditText) a.findViewById(R.id.editText_email)).setText(email);
        ((EditText) a.findViewById(R.id.editText_userID)).setText(userID);
        ((EditText) a.findViewById(R.id.editText_fname)).setText(first);
        ((EditText) a.findViewById(R.id.editText_lastName)).setText(last);
        ((EditText) a.findViewById(R.id.editText_password)).setText(password);
        ((EditText) a.findViewById(R.id.editText_confirmPassword)).setText(confirm);
    }

    @Test
    public void goodFormCreatesTheUserAndReturnsToLogin() {
        final LoginActivity login = openSignUp();
        assertTrue(shown(login) instanceof SignUpFragment);
        fill(login, "bob@example.com", "bob", "Bob", "Jones", "secret1", "secret1");
        login.findViewById(R.id.buttonSignUp).performClick();

        // The placeholder comes back only after the account is created, so polling for it waits
        // out the asynchronous write.
        waitFor(() -> shown(login) instanceof LoginActivity.PlaceholderFragment);
        assertEquals("Account created. Please log in.", ShadowToast.getTextOfLatestToast());
        Map<?, ?> user = (Map<?, ?>) valueAt("users/bob");
        assertEquals("Bob", user.get("firstName"));
        assertEquals("bob@example.com", user.get("email"));
        // checkPassword confirms the password was stored for the id bob, not just the profile
        // fields.
        assertTrue(FirebaseStandIn.checkPassword("bob", "secret1"));
    }

    @Test
    public void badFieldsShowTheirErrorsAndCallNothing() {
        // Seeding alice first makes the id alice taken, so the availability check below fails.
        signUpUser("alice", "alice@example.com", "secret1", "Alice", "Smith");
        final LoginActivity login = openSignUp();
        fill(login, "carol@example.com", "alice", "Carol", "King", "secret1", "secret2");

        // Leaving the user-ID field asks checkavailability: the id is taken.
        final EditText userID = login.findViewById(R.id.editText_userID);
        // The listener is called directly with hasFocus false, just as when the user leaves the
        // field.
        userID.getOnFocusChangeListener().onFocusChange(userID, false);
        waitFor(() -> "userID already exists.".equals(String.valueOf(userID.getError())));

        login.findViewById(R.id.buttonSignUp).performClick();
        idle();
        // The passwords secret1 and secret2 differ, so the submit is refused with this error on
        // the confirm field.
        assertEquals("Passwords does not match", ((EditText) login.findViewById(R.id.editText_confirmPassword)).getError().toString());
        // No dialog, still on sign-up and no uid for carol's email: the refused form wrote
        // nothing.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(shown(login) instanceof SignUpFragment);
        assertNull(FirebaseStandIn.uidForEmail("carol@example.com"));
    }
}
