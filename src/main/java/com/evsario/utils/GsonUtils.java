/*
 * Converts between Java objects, JSON text and org.json JSONObjects with Gson, creating a new Gson
 * on each call. Any conversion that involves a JSONObject goes through its string form.
 */
package com.evsario.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GsonUtils {

    // Convert object to JSONObject
    public static <T> JSONObject toJSON(T data) throws JSONException {

        Gson gson = new Gson();
        return new JSONObject(gson.toJson(data));
    }

    // Convert JsonString to object
    public static <T> T fromJSON(String data, Class<T> claz) {

        Gson gson = new Gson();
        return gson.fromJson(data, claz);
    }

    // Convert JSONObject to object
    public static <T> T fromJSON(JSONObject data, Class<T> claz) {

        Gson gson = new Gson();
        return gson.fromJson(data.toString(), claz);
    }

    /**
     * The anonymous TypeToken subclass keeps the generic Map type. Under Gson's default handling
     * for Object values, JSON numbers come back as Double and nested objects come back as maps.
     */
    public static Map<String,Object> getMaperToMap(JSONObject data){

        Gson gson = new Gson();
        return (Map<String,Object>) gson.fromJson(data.toString(), new TypeToken<Map<String, Object>>(){}.getType());
    }

}
