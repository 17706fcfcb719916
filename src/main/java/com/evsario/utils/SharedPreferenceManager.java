/*
 * Stores the signed-in user's fields in the "USER" preferences file through one static Editor,
 * which is created when the class loads. save and the two clear methods write through that Editor
 * and commit synchronously. retrieve reads the values back through a fresh SharedPreferences and
 * returns null if the user id, email, first name or token is empty. When all four are present, it
 * caches the user id, email and token in static fields for the static getters, which return null
 * until a retrieve succeeds.
 */
package com.evsario.utils;

import android.content.SharedPreferences;

import com.evsario.EvsaRioApplication;
import com.evsario.models.User;

public class SharedPreferenceManager {

    /**
     * Created on the first getInstance call; all other state is static, so every instance shares
     * it.
     */
    static SharedPreferenceManager manager;

    private static String userId;
    private static String email;
    private static String token;

    /**
     * One Editor is shared by save, clearUser and clear, so their edits go into the same pending
     * batch until commit.
     */
    static SharedPreferences.Editor preferences;

    private static final class Constants {
        static final String USER_ID = "userId";
        static final String EMAIL = "email";
        static final String FIRST_NAME = "firstName";
        static final String LAST_NAME = "lastName";
        static final String LAST_LOGIN = "lastLogin";
        static final String TOKEN = "token";
    }

    public static SharedPreferenceManager getInstance() {
        if (manager == null)
            manager = new SharedPreferenceManager();

        return manager;
    }

    public static String getUserId() {
        return userId;
    }

    public static String getEmail() {
        return email;
    }

    public static String getToken() {
        return token;
    }

    static{
        // Runs when the class loads, so EvsaRioApplication's context must already be set by then;
        // mode 0 is MODE_PRIVATE.
        preferences = EvsaRioApplication.getContext().getSharedPreferences("USER", 0).edit();
    }

    public void save(User user){
        preferences.putString(Constants.USER_ID, user.getUserID());
        preferences.putString(Constants.EMAIL, user.getEmail());
        preferences.putString(Constants.FIRST_NAME, user.getFirstName());
        preferences.putString(Constants.LAST_NAME, user.getLastName());
        preferences.putString(Constants.LAST_LOGIN, user.getLastLogin());
        preferences.putString(Constants.TOKEN, user.getToken());
        preferences.commit();
    }

    public void clearUser(){
        preferences.remove(Constants.USER_ID);
        preferences.remove(Constants.EMAIL);
        preferences.remove(Constants.FIRST_NAME);
        preferences.remove(Constants.LAST_NAME);
        preferences.remove(Constants.LAST_LOGIN);
        preferences.remove(Constants.TOKEN);
        preferences.commit();
    }

    /**
     * Unlike clearUser, this removes every key in the "USER" file, not just the six user fields.
     */
    public void clear(){
        preferences.clear();
        preferences.commit();
    }

    public User retrieve(){
        User user = new User();
        SharedPreferences preferences = EvsaRioApplication.getContext().getSharedPreferences("USER", 0);
        String userId = preferences.getString(Constants.USER_ID, "");
        String email = preferences.getString(Constants.EMAIL, "");
        String firstName = preferences.getString(Constants.FIRST_NAME, "");
        String lastName = preferences.getString(Constants.LAST_NAME, "");
        String lastLogin = preferences.getString(Constants.LAST_LOGIN, "");
        String token = preferences.getString(Constants.TOKEN, "");

        // Last name and last login may be empty. For example, an id, email, first name and token
        // with an empty last name still returns a user, while an empty token returns null.
        if(userId.length() == 0 || email.length() == 0 || firstName.length() == 0 ||token.length() == 0){
            return null;
        }

        // These are updated only on a successful read, and clearUser does not reset them.
        SharedPreferenceManager.userId = userId;
        SharedPreferenceManager.email = email;
        SharedPreferenceManager.token = token;

        user.setUserID(userId);
        user.setEmail(email);
        user.setFirstName(firstName);
        user.setLastName(lastName);
        user.setLastLogin(lastLogin);
        user.setToken(token);
        return user;
    }

}
