/*
 * Static helpers for showing toasts through the application context, short for success and long
 * for failure. Also builds a readable device name from Build fields and reads the device id only
 * when READ_PHONE_STATE is granted. Stops the geofence and beacon services and checks whether a
 * string has the hyphenated UUID layout.
 */
package com.evsario.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.evsario.EvsaRioApplication;
import com.evsario.services.beaconservice.BeaconService;
import com.evsario.services.geofence.GeoService;
import com.evsario.services.geofence.GeofenceNotificationService;
import com.evsario.services.geofence.GeofenceTransitionsIntentService;

import java.util.regex.Pattern;

public class Util {

    public static final String defaultUserImageUrl = "https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/defaults%2Fuser.png?alt=media&token=YOUR_DOWNLOAD_TOKEN";
    public static final String defaultEsoxBotImageUrl = "https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/defaults%2Fesoxbot.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN";
    public static final String defaultGroupImageUrl = "https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/defaults%2Fgroup.png?alt=media&token=YOUR_DOWNLOAD_TOKEN";
    public static final String defaultSubGroupImageUrl = "https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/defaults%2Fsubgroup2018.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN";

    public static void successToast(String displayText){

        Toast.makeText(EvsaRioApplication.getContext(), displayText, Toast.LENGTH_SHORT).show();

    }

    public static void successToast(){

        Util.successToast("Process successful");

    }

    public static void failureToast(String displayText){

        Toast.makeText(EvsaRioApplication.getContext(), displayText, Toast.LENGTH_LONG).show();

    }

    public static void failureToast(){

       Util.failureToast("Process failed");

    }

    public static String getDeviceName(){

        String manufacturer = Build.MANUFACTURER;

        String model = Build.MODEL;

        // The prefix check is case-sensitive. For example, manufacturer "acme" with model "acme
        // x1" gives "Acme X1", while model "Z2" gives "Acme Z2".
        if (model.startsWith(manufacturer)) {

            return capitalize(model);

        } else {

            return capitalize(manufacturer) + " " + model;

        }

    }


    /**
     * Never requests the permission itself and returns null while it is missing. requestCode only
     * decides whether a toast is shown, which happens when it equals 1.
     */
    public static String getIMEI(Activity activity, int requestCode) {

        TelephonyManager telephonyManager = (TelephonyManager) EvsaRioApplication.
                getContext().
                getSystemService(Context.TELEPHONY_SERVICE);

        String IMEI = null;

        // Check for permission
        if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

            if(requestCode == 1) {


                Toast.makeText(activity, "Please allow app to use Phone_State.", Toast.LENGTH_LONG).show();

            }

        } else{

            IMEI = telephonyManager.getDeviceId();

        }

        return IMEI;

    }

    /**
     * Uppercases the first letter after the start or after any whitespace and keeps every other
     * character. For example, "x1 pro" becomes "X1 Pro", and "1abc" becomes "1Abc" because the
     * flag stays set until a letter appears.
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }

        return phrase.toString();
    }

    /**
     * The geofence transition and notification services are stopped only if an instance exists.
     * GeoService and BeaconService are called without that check.
     */
    public static void stopServices(){

        GeoService.getInstance().stopService();
        if(GeofenceTransitionsIntentService.getInstance() != null) {
            GeofenceTransitionsIntentService.getInstance().stopService();
        }

        if(GeofenceNotificationService.getInstance() != null){
            GeofenceNotificationService.getInstance().stopService();
        }

        BeaconService.getInstance().stopService();
    }

    public static boolean isValidUUID(String uuid) {
        // Five hex groups of 8-4-4-4-12 characters in either case. Pattern.matches requires the
        // whole string to match, so surrounding spaces or braces fail.
        String regex = "[a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12}";
        return Pattern.matches(regex, uuid);
    }

}
