/*
 * Sends images and objects to a server. uploadImage passes the file to HttpRequestHandler and
 * forwards Volley's success or error callbacks to a ServiceListener. UploadObject sends a fixed
 * text body with an HTTP PUT to the given URL.
 */
package com.evsario.services.util;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evsario.httputils.HttpRequestHandler;
import com.evsario.services.listeners.ServiceError;
import com.evsario.services.listeners.ServiceListener;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageUploadService {


    private static final String TAG = "ImageUploadService";

    /**
     * Returns at once; the listener is called later with the raw response string on success, or
     * with a ServiceError.
     */
    public static void uploadImage(String userID, final File imgageFile, final ServiceListener listener) throws IOException {
        JSONObject body = new JSONObject();
        try {


            HttpRequestHandler.getInstance().updateImage(userID, imgageFile, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    listener.success(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The VolleyError is kept as the cause, so callers can inspect it beyond its
                    // message.
                    listener.error(new ServiceError(error.getMessage(), error));
                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
            // Failures raised while starting the request reach the listener as an error, not as an
            // exception to the caller.
            listener.error(new ServiceError(e.getMessage(), e));
        }
    }


    public static void UploadObject(URL url) throws IOException {

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("PUT");
            OutputStreamWriter out = new OutputStreamWriter(
                    connection.getOutputStream());
            try {
                out.write("This text uploaded as object.");
            } finally {
                out.close();
            }
            // Reading the response code makes the connection finish sending the PUT and wait for
            // the server's reply.
            int responseCode = connection.getResponseCode();
        } finally {
            // Runs even when writing fails, so the connection is always released.
            connection.disconnect();
        }
    }
}
