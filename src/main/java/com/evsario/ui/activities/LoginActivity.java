/*
 * Entry activity that either restores a stored session or collects credentials. onCreate checks
 * SharedPreferenceManager and FirebaseAuth, and only when both have a user does it skip the form.
 * Otherwise the login fragment fills the container. The login and sign-up fragments swap there
 * through replace transactions. A successful login and an auto-login both end in openHome.
 */
package com.evsario.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evsario.EvsaRioApplication;
import com.evsario.R;
import com.evsario.firebase.FirebaseHandler;
import com.evsario.models.User;
import com.evsario.services.beaconservice.BeaconService;
import com.evsario.services.core.AuthenticationService;
import com.evsario.services.geofence.GeoService;
import com.evsario.services.listeners.ServiceError;
import com.evsario.services.listeners.ServiceListener;
import com.evsario.ui.signup.SignUpFragment;
import com.evsario.utils.SharedPreferenceManager;
import com.evsario.utils.Util;
import com.google.firebase.auth.FirebaseAuth;

/**
 * The launcher. With a stored session and a signed-in Firebase user it goes straight to the home
 * screen; otherwise it shows the login form (PlaceholderFragment) in R.id.container, where the
 * sign-up form (SignUpFragment) also opens.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Set to the newest instance at the start of onCreate.
     */
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // Auto-login, as GeoService.checkLogin restores a session.
        User user = SharedPreferenceManager.getInstance().retrieve();
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        // Both a stored user and a Firebase session are required; with only one of them the login
        // form is shown.
        if (user != null && firebaseAuth.getCurrentUser() != null) {
            // Called before openHome so the Firebase references are ready when the services and
            // home screen start.
            FirebaseHandler.getInstance().skipAuthentication(firebaseAuth);
            openHome(this, user);
            // Returns before setContentView, so no layout is inflated for a launch that goes
            // straight home.
            return;
        }

        setContentView(R.layout.activity_login);
        // After recreation the fragment manager restores the showing fragment, so adding again
        // would stack a second form.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new PlaceholderFragment()).commit();
        }
    }

    /**
     * Back on the sign-up form returns to the login form.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().findFragmentById(R.id.container) instanceof SignUpFragment) {
            // replace rather than popping the back stack: the sign-up form is shown by a replace
            // with no addToBackStack, so there is nothing to pop.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new PlaceholderFragment()).commit();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sets the application user, starts the geofence and beacon services and the home screen.
     * The Firebase references must be initialised (authenticate or skipAuthentication) before.
     */
    static void openHome(Activity activity, User user) {
        EvsaRioApplication.setUser(user);
        activity.startService(new Intent(activity, GeoService.class));
        activity.startService(new Intent(activity, BeaconService.class));
        activity.startActivity(new Intent(activity, HomeActivity.class));
        // Finishing takes the login screen out of the task, so back from the home screen does not
        // return here.
        activity.finish();
    }

    /**
     * The login form: email, password, log in, forgot password and sign up.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * Bound in onCreateView; read by login and by the forgot-password dialog.
         */
        EditText editTextEmail, editTextPassword;
        ProgressDialog progressDialog;

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_login, container, false);
            editTextEmail = (EditText) view.findViewById(R.id.editText_loginEmail);
            editTextPassword = (EditText) view.findViewById(R.id.editText_loginPassword);

            view.findViewById(R.id.buttonLogin).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    login();
                }
            });
            view.findViewById(R.id.textView_signUp).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, new SignUpFragment()).commit();
                }
            });
            view.findViewById(R.id.textView_forgotPassword).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showForgotPasswordDialog();
                }
            });
            return view;
        }

        private void login() {
            GroupInfoActivity.hideKeyboard(getActivity());
            // Trimmed like the sign-up form trims what it sends.
            String email = editTextEmail.getText().toString().trim();
            String password = editTextPassword.getText().toString().trim();

            // Both empty fields get an error at once, not just the first one found.
            if (email.equals("") || password.equals("")) {
                Util.failureToast("Fields Should not be left Empty");
                if (password.equals("")) editTextPassword.setError("Enter Password");
                if (email.equals("")) editTextEmail.setError("Enter Email Address");
                return;
            }
            // Only the format is checked here; whether the account exists is decided by
            // AuthenticationService.
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                editTextEmail.setError("Enter Valid Email Address");
                return;
            }

            // Indeterminate and not cancelable, so the user cannot start another attempt until a
            // callback dismisses it.
            progressDialog = ProgressDialog.show(getActivity(), "Logging In", "Connecting...", true, false);
            AuthenticationService.login(email, password, new ServiceListener<User>() {
                @Override
                public void success(User user) {
                    progressDialog.dismiss();
                    // If the fragment was detached while the request ran, getActivity is null and
                    // the home screen is not opened, though the dialog is still dismissed.
                    if (getActivity() != null) openHome(getActivity(), user);
                }

                @Override
                public void error(ServiceError e) {
                    progressDialog.dismiss();
                    // The service's message is shown both on the password field and in a toast.
                    editTextPassword.setError(e.getMessage());
                    Util.failureToast(e.getMessage());
                }
            });
        }

        /**
         * Asks for the account's email and a new password and sets it through
         * AuthenticationService.forgotPassword. The dialog stays open while the input is invalid.
         */
        private void showForgotPasswordDialog() {
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_forgot_password, null);
            final EditText emailField = (EditText) dialogView.findViewById(R.id.editText_forgotEmail);
            final EditText newPasswordField = (EditText) dialogView.findViewById(R.id.editText_newPassword);
            // Prefilled from the login form, so an email already typed there need not be typed
            // again.
            emailField.setText(editTextEmail.getText());

            // The positive button gets a null listener here and a real one after show(); a
            // listener given to the builder would close the dialog on every click, even with
            // invalid input.
            final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle("Forgot password")
                    .setView(dialogView)
                    .setPositiveButton("Reset", null)
                    .setNegativeButton(R.string.cancel, null)
                    .show();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String email = emailField.getText().toString().trim();
                    String newPassword = newPasswordField.getText().toString().trim();
                    // On invalid input the method returns without dismissing, so the dialog stays
                    // up with the error shown.
                    if (email.length() == 0 || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                        emailField.setError("Enter Valid Email Address");
                        return;
                    }
                    // The same 6 to 40 characters the sign-up form asks for.
                    if (newPassword.length() < 6 || newPassword.length() > 40) {
                        // Lengths are counted after trimming: a password typed as five letters
                        // with spaces around them counts 5 and is refused.
                        newPasswordField.setError("Type 6 to 40 Characters!");
                        return;
                    }
                    // Reuses the fragment's progressDialog field, replacing any reference to an
                    // earlier dialog.
                    progressDialog = ProgressDialog.show(getActivity(), "Resetting Password", "Connecting...", true, false);
                    AuthenticationService.forgotPassword(email, newPassword, new ServiceListener<String>() {
                        @Override
                        public void success(String message) {
                            progressDialog.dismiss();
                            dialog.dismiss();
                            // The login form gets the reset email and an empty password, ready for
                            // the new one.
                            editTextEmail.setText(email);
                            editTextPassword.setText("");
                            Util.successToast(message);
                        }

                        @Override
                        public void error(ServiceError e) {
                            progressDialog.dismiss();
                            // The reset dialog stays open on error so the email can be corrected
                            // and the reset tried again.
                            emailField.setError(e.getMessage());
                            Util.failureToast(e.getMessage());
                        }
                    });
                }
            });
        }
    }
}
