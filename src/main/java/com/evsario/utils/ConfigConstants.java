/*
 * Base URLs for the Cloud Functions API and the Firebase database; only API_BASE_URL can be
 * reassigned.
 */
package com.evsario.utils;

public class ConfigConstants {

public static String API_BASE_URL = "https://us-central1-your-project-id.cloudfunctions.net/";
public static final String FIREBASE_URL = "https://your-project-id.firebaseio.com/";


}
