/*
 * Holds one process-wide mutable flag, shared by every caller, that starts false.
 */
package com.evsario.firebase;

public class ListenerIndexes {


    public static boolean GROUP_LISTENER_LOADED = false;

}
