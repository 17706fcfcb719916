package com.evsario.httputils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.evsario.utils.ConfigConstants;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * One Volley request queue and image loader for the whole app. setAndroidContext must be called
 * (EvsaRioApplication.onCreate does) before the first getInstance.
 */
public class HttpRequestHandler {

    private static Context context;
    private static HttpRequestHandler instance;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private HttpRequestHandler() {
        // Built as Volley.newRequestQueue does on API 9+, without its Apache HttpClient branch,
        // which a runtime without org.apache.http cannot even verify.
        requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        requestQueue.start();
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static void setAndroidContext(Context androidContext) {
        context = androidContext.getApplicationContext();
    }

    public static synchronized HttpRequestHandler getInstance() {
        if (instance == null) {
            instance = new HttpRequestHandler();
        }
        return instance;
    }

    /**
     * POSTs body as JSON; the listener receives the JSON object of the reply.
     */
    public void post(String url, JSONObject body, Response.Listener listener, Response.ErrorListener errorListener) {
        requestQueue.add(new JsonObjectRequest(Request.Method.POST, url, body, listener, errorListener));
    }

    /**
     * Sends the user's new profile image as {userID, image: base64 of the file}; the listener
     * receives the reply text.
     */
    public void updateImage(String userID, File file, Response.Listener<String> listener,
                            Response.ErrorListener errorListener) throws JSONException, IOException {
        byte[] bytes = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            in.readFully(bytes);
        } finally {
            in.close();
        }
        final JSONObject body = new JSONObject();
        body.put("userID", userID);
        body.put("image", Base64.encodeToString(bytes, Base64.NO_WRAP));
        requestQueue.add(new StringRequest(Request.Method.POST, ConfigConstants.API_BASE_URL + "updateimage", listener, errorListener) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                return body.toString().getBytes();
            }
        });
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
