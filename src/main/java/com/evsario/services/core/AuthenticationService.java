/*
 * Sends sign-in, password-change, password-reset and user-ID availability requests as JSON POSTs
 * to endpoints under ConfigConstants.API_BASE_URL and reports each outcome through a
 * ServiceListener. The three account operations build a JSON body, pack it with the listener into
 * a small params holder, and run an AsyncTask. Its doInBackground makes a blocking OkHttp call,
 * and its onPostExecute reads statusCode and statusDesc on the main thread. The availability check
 * goes through HttpRequestHandler with Volley callbacks instead. Sign-in also stores the returned
 * User and authenticates with FirebaseHandler before success is reported.
 */
package com.evsario.services.core;

import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.evsario.EvsaRioApplication;
import com.evsario.firebase.FirebaseHandler;
import com.evsario.httputils.HttpRequestHandler;
import com.evsario.models.User;
import com.evsario.services.listeners.ServiceError;
import com.evsario.services.listeners.ServiceListener;
import com.evsario.utils.ConfigConstants;
import com.evsario.utils.GsonUtils;
import com.evsario.utils.SharedPreferenceManager;
import com.evsario.utils.Util;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationService {
    /**
     * Returns at once; the listener is called later from LoginAsynTask.onPostExecute. It is called
     * right away with a ServiceError only if building the JSON body throws.
     */
    public static void login(final String email, final String password, final ServiceListener serviceListener){
        JSONObject jsonobject = new JSONObject();

        try {
            jsonobject.put("email" , email);
            jsonobject.put("password" , password);


            // A new task instance is created per call, because an AsyncTask can be executed only
            // once.
            LoginTaskParams loginTaskParams =  new LoginTaskParams(jsonobject , serviceListener);
            new LoginAsynTask().execute(loginTaskParams);

        } catch (JSONException e) {
            e.printStackTrace();
            serviceListener.error(new ServiceError(e.getMessage(),e));
        }
    }


    /**
     * The body carries the current user's ID, taken from EvsaRioApplication.getUser_2(), next to
     * the old and new passwords. The server decides whether the old password matches;
     * ChangePassAsync relays its statusDesc.
     */
    public static void ChangePassword(final String oldpassword, final String newpass, final ServiceListener<String> serviceListener){
        JSONObject jsonobject = new JSONObject();

        try {
            Log.d(VolleyLog.TAG, "onClick: ---------3");

            jsonobject.put("userID" , EvsaRioApplication.getUser_2().getUserID());
            jsonobject.put("password" , oldpassword);
            jsonobject.put("newPassword" , newpass);

            ChangePassParams changePassParams =  new ChangePassParams(jsonobject , serviceListener);
            new ChangePassAsync().execute(changePassParams);

        } catch (JSONException e) {
            Log.d(VolleyLog.TAG, "onClick: ---------4");

            e.printStackTrace();
            serviceListener.error(new ServiceError(e.getMessage(),e));
        }
    }

    /**
     * Sends the email and the new password together in one request, so the server sets the
     * password directly from this call.
     */
    public static void forgotPassword(final String email, final String new_Password, final ServiceListener  serviceListener){
        JSONObject jsonobject = new JSONObject();

        try {
            jsonobject.put("email" , email);
            jsonobject.put("newPassword" , new_Password);

            MyForgetPassParams myForgetPassParams =  new MyForgetPassParams(jsonobject , serviceListener);
            new ForgetPassAsynTask().execute(myForgetPassParams);

        } catch (JSONException e) {
            e.printStackTrace();
            serviceListener.error(new ServiceError(e.getMessage(),e));
        }
    }

    /**
     * Unlike the other operations, this one uses HttpRequestHandler rather than an AsyncTask, and
     * its listener receives the raw integer statusCode. Interpreting that code is left to the
     * caller.
     */
    public static void CheckForUSerID(CharSequence  uId, final ServiceListener<Integer> serviceListener){
        JSONObject jsonobject = new JSONObject();

        try {
            jsonobject.put("uId" , uId);
            HttpRequestHandler.getInstance().post(ConfigConstants.API_BASE_URL + "checkavailability", jsonobject,
                    new Response.Listener() {
                        @Override
                        public void onResponse(Object result) {
                            try {
                                // The response object is reparsed from its string form so
                                // statusCode can be read whatever type HttpRequestHandler
                                // delivers.
                                JSONObject jsonobject = new JSONObject(result.toString());

                                int status = jsonobject.getInt("statusCode");

                                serviceListener.success(status);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                serviceListener.error(new ServiceError(e.getMessage(), e));
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            serviceListener.error(new ServiceError(error.getMessage()));
                        }
                    });


        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    /**
     * Holder that lets AsyncTask.execute, which takes one typed varargs, carry both the request
     * body and the listener; only params[0] is read.
     */
    private static class ChangePassParams{
        JSONObject jsonObject;
        ServiceListener serviceListener;

        public ChangePassParams(JSONObject jsonObject, ServiceListener<String> serviceListener) {
            this.jsonObject = jsonObject;
            this.serviceListener = serviceListener;
        }
    }

    static class MyForgetPassParams {
        JSONObject jsonObject;
        ServiceListener serviceListener;

        public MyForgetPassParams(JSONObject jsonObject, ServiceListener serviceListener) {
            this.jsonObject = jsonObject;
            this.serviceListener = serviceListener;
        }
    }

    public static class ForgetPassAsynTask extends AsyncTask<MyForgetPassParams, Void, JSONObject> {

        ServiceListener serviceListener;


        @Override
        protected JSONObject doInBackground(MyForgetPassParams... params) {

            // Kept in a field so onPostExecute can reach it; AsyncTask makes fields written in
            // doInBackground visible in onPostExecute.
            serviceListener = params[0].serviceListener;


            try {
                // A null result, from a caught exception here or inside getResponse, is reported
                // by onPostExecute as "Server error".
                return getResponse(params[0].jsonObject, ConfigConstants.API_BASE_URL + "forgotpassword");

            } catch (Exception e) {
                Log.d(VolleyLog.TAG, "doInBackground forget password: error" + e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject user) {

            if (user != null) {

                if (!user.isNull("statusCode")) {

                    try {

                        // Here the code "1" means failure and any other value means success, the
                        // reverse of the sign-in check. For example, statusCode 0 with statusDesc
                        // "Password updated" calls success("Password updated"). getString also
                        // accepts a numeric statusCode, turning 1 into "1".
                        if (!user.getString("statusCode").equals("1")) {

                            // success callback will be here...
                            String token = user.getString("statusDesc");
                            serviceListener.success(token);
                        } else {

                            // error callback will be here...
                            String token = user.getString("statusDesc");
                            serviceListener.error(new ServiceError(token));

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                } else {

                    Util.successToast("Server error");

                }
            } else {
                serviceListener.error(new ServiceError("Server error"));
            }
        }



        /**
         * Blocks until the server answers, so it must run off the main thread, as doInBackground
         * does. A fresh OkHttpClient is built per call. Any exception, such as a network failure
         * or a body that is not a JSON object, yields null.
         */
        public JSONObject getResponse(JSONObject jsonobject, String url) {
            MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

            OkHttpClient client = new OkHttpClient();

            RequestBody body = RequestBody.create(MEDIA_TYPE, jsonobject.toString());

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            try {
                okhttp3.Response response = client.newCall(request).execute();
                return new JSONObject(response.body().string());

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Same flow as ForgetPassAsynTask, aimed at the changeuserpassword endpoint with the same "1"
     * means failure rule.
     */
    private static class ChangePassAsync extends AsyncTask<ChangePassParams, Void, JSONObject> {

        ServiceListener serviceListener;


        @Override
        protected JSONObject doInBackground(ChangePassParams... params) {

            serviceListener = params[0].serviceListener;


            try {
                Log.d(VolleyLog.TAG, "onClick: ---------5");
                return getResponse(params[0].jsonObject, ConfigConstants.API_BASE_URL + "changeuserpassword");

            } catch (Exception e) {
                Log.d(VolleyLog.TAG, "doInBackground forget password: error" + e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject user) {

            if (user != null) {
                Log.d(VolleyLog.TAG, "onClick: ---------8");
                if (!user.isNull("statusCode")) {

                    try {
                        Log.d(VolleyLog.TAG, "onClick: ---------9");

                        // statusCode "1" goes to error with statusDesc; any other value goes to
                        // success with statusDesc as the result string.
                        if (!user.getString("statusCode").equals("1")) {
                            Log.d(VolleyLog.TAG, "onClick: ---------10");
                            String token = user.getString("statusDesc");
                            serviceListener.success(token);

                        } else {
                            Log.d(VolleyLog.TAG, "onClick: ---------11");

                            String token = user.getString("statusDesc");
                            serviceListener.error(new ServiceError(token));
                        }
                    } catch (JSONException e) {
                        Log.d(VolleyLog.TAG, "onClick: ---------12");
                        e.printStackTrace();

                    }
                } else {

                    Util.successToast("Server error");

                }
            } else {
                serviceListener.error(new ServiceError("Server error"));
            }
        }


        /**
         * Sends the JSON body with content type application/json in UTF-8 and parses the whole
         * response body as one JSONObject.
         */
        private JSONObject getResponse(JSONObject jsonobject, String url) {
            MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

            OkHttpClient client = new OkHttpClient();

            RequestBody body = RequestBody.create(MEDIA_TYPE, jsonobject.toString());

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            try {
                Log.d(VolleyLog.TAG, "onClick: ---------6");

                okhttp3.Response response = client.newCall(request).execute();
                return new JSONObject(response.body().string());

            } catch (Exception e) {
                Log.d(VolleyLog.TAG, "onClick: ---------7");

                e.printStackTrace();
            }
            return null;
        }
    }

    static class LoginTaskParams {
        JSONObject jsonObject;
        ServiceListener listener;

        public LoginTaskParams(JSONObject jsonObject, ServiceListener listener) {
            this.jsonObject = jsonObject;
            this.listener = listener;
        }
    }

    /**
     * Runs the sign-in request in the background, then decodes the user, persists it and signs in
     * to Firebase on the main thread.
     */
    public static class LoginAsynTask extends AsyncTask<LoginTaskParams, Void, JSONObject> {

        ServiceListener listener;

        @Override
        protected JSONObject doInBackground(LoginTaskParams... params) {

            // The listener is captured here and used later in onPostExecute and in the Firebase
            // callback.
            listener = params[0].listener;
            try {
                return getUser(params[0].jsonObject, ConfigConstants.API_BASE_URL + "signin");

            } catch (Exception e) {
                Log.d("", "doInBackground: exception" + e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONObject user) {

            if (user != null) {

                Log.d(VolleyLog.TAG, "onPostExecute: response received");
                if (!user.isNull("statusCode")) {

                    try {

                        // For sign-in, "0" means failure; any other statusCode, e.g. "1", takes
                        // the success path.
                        if (!user.getString("statusCode").equals("0")) {

                            // success callback will be here...

                            //Save user token
                            final User user1 = GsonUtils.fromJSON(user.getJSONObject("user"), User.class);
                            SharedPreferenceManager.getInstance().save(user1);
                            //firebase authentication
                            FirebaseHandler.getInstance().authenticate(user1.getUserID(), user1.getToken(), new ServiceListener() {
                                @Override
                                public void success(Object result) {
                                    listener.success(user1);
                                }

                                @Override
                                public void error(ServiceError e) {
                                    listener.error(e);
                                }
                            });

                        } else {

                            // error callback will be here...
                            String token = user.getString("statusDesc");
                            listener.error(new ServiceError(token));

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.error(new ServiceError(e.getMessage(), e));
                    }
                } else {

                    Util.successToast("Server error");

                }
            } else {
                listener.error(new ServiceError("Server error"));
            }
        }

        /**
         * Same blocking POST as the password tasks' getResponse. It also logs the email and the
         * URL before sending. IOException and JSONException become null, which onPostExecute turns
         * into "Server error".
         */
        public JSONObject getUser(JSONObject jsonobject, String url) {
            MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

            OkHttpClient client = new OkHttpClient();

            RequestBody body = RequestBody.create(MEDIA_TYPE, jsonobject.toString());

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            try {
                Log.d(VolleyLog.TAG, "object: " + jsonobject.getString("email").toString());
                Log.d(VolleyLog.TAG, "url: " +url );


                okhttp3.Response response = client.newCall(request).execute();
                return new JSONObject(response.body().string());

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
