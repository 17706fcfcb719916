/*
 * Collects sign-up details from six text fields, checks them, and posts them as JSON to the
 * server's signup endpoint. onCreateView inflates the layout, then initView binds the fields,
 * attaches the submit handler and adds checks that run when a field loses focus. The submit
 * handler runs every check. Only when all pass does it show a blocking progress dialog and start
 * SignupTask with a User built from the trimmed input. SignupTask sends the request off the main
 * thread, then on the main thread dismisses the shared dialog, shows the server's status text and,
 * on status "1", swaps the container to the login screen.
 */
package com.evsario.ui.signup;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evsario.R;
import com.evsario.models.User;
import com.evsario.services.core.AuthenticationService;
import com.evsario.services.listeners.ServiceError;
import com.evsario.services.listeners.ServiceListener;
import com.evsario.ui.activities.GroupInfoActivity;
import com.evsario.ui.activities.LoginActivity;
import com.evsario.utils.ConfigConstants;
import com.evsario.utils.Util;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("FieldCanBeLocal")
public class SignUpFragment extends Fragment {
    EditText editTextEmail, editTextUserID;
    EditText editTextFirstName, editTextLastName;
    EditText editTextPassword, editTextConformPassword;
    Button btnSubmit;
    /**
     * Root of the inflated layout; initView looks up every child through it, so it must be set
     * before initView runs.
     */
    View view;
    /**
     * Shown by the submit handler just before SignupTask starts and dismissed in onPostExecute, so
     * the two reach it through this field.
     */
    ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_signup, container, false);
        initView();
        return view;
    }

    private void initView() {
        editTextEmail = view.findViewById(R.id.editText_email);
        editTextUserID = view.findViewById(R.id.editText_userID);
        editTextFirstName = view.findViewById(R.id.editText_fname);
        editTextLastName = view.findViewById(R.id.editText_lastName);
        editTextPassword = view.findViewById(R.id.editText_password);
        editTextConformPassword = view.findViewById(R.id.editText_confirmPassword);
        btnSubmit = view.findViewById(R.id.buttonSignUp);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupInfoActivity.hideKeyboard(getActivity());

                String email = editTextEmail.getText().toString().trim();
                String userID = editTextUserID.getText().toString().trim();
                String firstName = editTextFirstName.getText().toString().trim();
                String lastName = editTextLastName.getText().toString().trim();
                String password = editTextPassword.getText().toString().trim();
                String confirmPassword = editTextConformPassword.getText().toString().trim();
                // Every check below runs even after an earlier one fails, and each one sets this
                // flag, so the user sees all field errors at once instead of one per tap.
                boolean mHasError = false;

                // Each empty field except the user ID also fails its own check further down, so an
                // empty first name gets both this toast and an "Invalid Name" error on the field.
                if (firstName.equals("") || lastName.equals("") ||
                        userID.equals("") || confirmPassword.equals("") ||
                        email.equals("") || password.equals("")) {
                    Util.failureToast("Fields Should not be left Empty");
                    mHasError = true;
                }

                // Anchored to the start of the string, so find(0) is true only when the first
                // character is a digit: "7ana" is flagged, "ana7" passes, and an empty ID finds
                // nothing and passes this check.
                String pattern = "^[0-9]";
                Pattern patterns = Pattern.compile(pattern);

                // Match the pattern
                Matcher matcher = patterns.matcher(userID);
                boolean check = matcher.find(0);

                if (check) {
                    editTextUserID.setError("UserID must start with Alphabet");
                    mHasError = true;
                }

                // Patterns.EMAIL_ADDRESS has to match the whole trimmed text; an empty email
                // short-circuits before the matcher and gets the same message.
                if (email.length() == 0
                        || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    editTextEmail.setError("Enter Valid Email Address");
                    mHasError = true;
                }

                // matches requires the whole name to be letters or spaces, so "Mary Ann" passes
                // while "O'Neil" or "Anne2" fails; inner spaces survive because trim only strips
                // the ends.
                if (firstName.length() == 0 || !firstName.matches("[a-zA-Z ]+")) {
                    editTextFirstName.setError("Invalid Name");
                    mHasError = true;
                }

                if (lastName.length() == 0 || !lastName.matches("[a-zA-Z ]+")) {
                    editTextLastName.setError("Invalid Name");
                    mHasError = true;
                }

                // Together these accept 6 to 40 characters after trimming: "abc12" (5) is too
                // short, a 41-character entry too long, and the same limits are checked separately
                // on the confirmation field.
                if (password.length() < 6) {
                    editTextPassword.setError("Type atleast 6 Character!");
                    mHasError = true;
                }
                if (password.length() > 40) {
                    editTextPassword.setError("Password should less than 40 Character!");
                    mHasError = true;
                }
                if (confirmPassword.length() < 6) {
                    editTextConformPassword.setError("Type atleast 6 Character!");
                    mHasError = true;
                }
                if (confirmPassword.length() > 40) {
                    editTextConformPassword.setError("Password should less than 40 Character!");
                    mHasError = true;
                }

                // Both sides were trimmed, so "secret1 " and "secret1" count as matching.
                if (!password.equals(confirmPassword)) {
                    editTextConformPassword.setError("Passwords does not match");
                    mHasError = true;
                }

                // If any check above failed, nothing is sent and no dialog appears.
                if (mHasError) {
                    return;
                }

                // Indeterminate and not cancelable, so the user cannot close it; only
                // SignupTask.onPostExecute dismisses it.
                progressDialog = ProgressDialog.show(getActivity(), "Signing Up", "Connecting...", true, false);
                User user = new User(userID, email, password, firstName, lastName);
                // execute runs doInBackground on a background thread, with this single User as
                // users[0].
                new SignupTask().execute(user);
            }
        });
        addFocusListeners();
    }

    /**
     * These checks give feedback before submit, but they only set field errors and never touch the
     * submit handler's flag, so the click handler alone decides whether anything is sent.
     */
    private void addFocusListeners() {

        editTextEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocuse) {
                // Runs only when the field loses focus; gaining focus does nothing.
                if (!hasFocuse) {
                    String pwd = ((EditText) view).getText().toString().trim();
                    if (pwd.length() == 0) {
                        editTextEmail.setError("Enter Email Address");
                    } else if (!Patterns.EMAIL_ADDRESS.matcher(pwd).matches()) {
                        editTextEmail.setError("Enter Valid Email Address");
                    }
                }
            }
        });

        editTextFirstName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocuse) {
                if (!hasFocuse) {
                    String firstName = ((EditText) view).getText().toString().trim();
                    if (firstName.length() == 0) {
                        editTextFirstName.setError("Enter First Name");
                    } else if (!firstName.matches("[a-zA-Z ]+")) {
                        editTextFirstName.setError("Invalid Name");
                    }
                }
            }
        });

        editTextLastName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocuse) {
                if (!hasFocuse) {
                    String lastName = ((EditText) view).getText().toString().trim();
                    if (lastName.length() == 0) {
                        editTextLastName.setError("Enter Last Name");
                    } else if (!lastName.matches("[a-zA-Z ]+")) {
                        editTextLastName.setError("Invalid Name");
                    }
                }
            }
        });

        editTextPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocuse) {
                if (!hasFocuse) {
                    String firstName = ((EditText) view).getText().toString().trim();

                    // Only the minimum length is checked here; the 40-character maximum is
                    // enforced only on submit.
                    if (firstName.length() < 6) {
                        editTextPassword.setError("Enter atleast 6 digits!");
                    }
                }
            }
        });


        editTextConformPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocuse) {
                if (!hasFocuse) {
                    String confirmPwd = ((EditText) view).getText().toString().trim();

                    // Reads the password field's current text, so editing the password afterwards
                    // is not rechecked until this field loses focus again or the form is
                    // submitted.
                    if (!editTextPassword.getText().toString().trim().equals(confirmPwd)) {
                        editTextConformPassword.setError("Passwords does not match");
                    }
                }
            }
        });

        editTextUserID.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocuse) {
                if (!hasFocuse) {
                    final String userID = ((EditText) view).getText().toString().trim();

                    // An ID under 3 characters gets an error and skips the remote lookup, so "ab"
                    // never reaches the service.
                    if (userID.length() < 3) {
                        editTextUserID.setError("userid should be greater then 3.");
                        return;
                    }
                    // The service reports back through the listener: a status code of 2 marks the
                    // ID as taken, and any other code leaves the field as it is.
                    AuthenticationService.CheckForUSerID(userID, new ServiceListener<Integer>() {
                        @Override
                        public void success(Integer status_code) {
                            if (status_code == 2) {
                                editTextUserID.setError("userID already exists.");
                            }
                        }

                        @Override
                        public void error(ServiceError error) {
                            // Concatenating with "" turns a null message into the text "null"
                            // instead of throwing.
                            Toast.makeText(getActivity(), "" + error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Inner, non-static class, so it can reach the fragment's progressDialog and getActivity.
     */
    public class SignupTask extends AsyncTask<User, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(User... users) {
            // "signup" is appended directly to the configured base URL, so that base must already
            // end with whatever separator the path needs.
            String firebaseFunction = ConfigConstants.API_BASE_URL + "signup";
            // Only the first User is sent; post returns null on any JSON or network failure.
            return post(firebaseFunction, users[0]);
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            // The empty defaults matter when a key is missing: getString throws, the remaining
            // assignment is skipped, and the empty value leads to the "Server error" branch.
            String statusCode = "";
            String statusDesc = "";
            if (jsonObject != null) {
                try {
                    statusCode = jsonObject.getString("statusCode");
                    statusDesc = jsonObject.getString("statusDesc");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
                // For example, {"statusCode":"1","statusDesc":"Account created"} shows "Account
                // created" and opens login, while any other non-empty code shows its text and
                // stays on this form.
                if (statusCode.equals("") || statusDesc.equals("")) {
                    Util.successToast("Server error");
                } else {
                    if (statusCode.equals("1")) {
                        Util.successToast(statusDesc);
                        // The task may finish after the fragment is detached, when getActivity
                        // returns null; the transaction is skipped in that case.
                        if (getActivity() != null) {
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.container, new LoginActivity.PlaceholderFragment())
                                    .commit();
                        }
                    } else {
                        Util.successToast(statusDesc);
                    }
                }
            }
            // Also reached when the reply is null because the request or parse failed, so the
            // dialog closes with no message in that case.
            progressDialog.dismiss();
        }

        /**
         * Builds the JSON body from the User's five fields and sends it with a blocking OkHttp
         * call, so it must run off the main thread, as it does from doInBackground.
         */
        public JSONObject post(String url, User user) {
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            OkHttpClient client = new OkHttpClient();
            JSONObject jObj = new JSONObject();

            try {
                jObj.put("userID", user.getUserID());
                jObj.put("email", user.getEmail());
                jObj.put("password", user.getPassword());
                jObj.put("firstName", user.getFirstName());
                jObj.put("lastName", user.getLastName());

                RequestBody body = RequestBody.create(JSON, jObj.toString());
                Request request = new Request.Builder()
                        .url(url)
                        .post(body)
                        .build();
                // execute blocks until the response arrives; the body is read as a string and
                // parsed, so a reply that is not JSON raises JSONException and ends in null.
                Response response = client.newCall(request).execute();
                return new JSONObject(response.body().string());

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            // Reached only after one of the exceptions above was caught.
            return null;
        }
    }
}
