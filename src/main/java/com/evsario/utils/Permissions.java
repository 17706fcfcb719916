/*
 * Requests Android runtime permissions on behalf of one activity. checkPermissions narrows the
 * given list to the permissions not yet granted and passes that list to askPermissions. If the
 * system says a rationale should be shown for any of them, a Snackbar appears and the request is
 * made only when ENABLE is tapped; otherwise the request is made at once. The request code comes
 * back to the activity's onRequestPermissionsResult.
 */
package com.evsario.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class Permissions {

    /**
     * Request codes the caller passes in, so the activity can tell the results apart.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 100;
    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 200;
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 300;
    public static final int MY_PERMISSIONS_REQUEST_ALL_PERMISSIONS = 400;

    Activity activity;

    public Permissions(Activity activity) {
        this.activity = activity;
    }

    public void checkPermissions(String[] permissionRequired, int REQUEST_CODE) {

        // Reassigning the parameter changes only the local array, not the caller's.
        permissionRequired = checkPermissionsNeeded(permissionRequired);

        askPermissions(permissionRequired, REQUEST_CODE);

    }

    public String[] checkPermissionsNeeded(String[] permissionRequired){

        List<String > permissionNeeded = new ArrayList<String>();

        for (String permission : permissionRequired) {

            int result = ContextCompat.checkSelfPermission(activity, permission);

            if (result != PackageManager.PERMISSION_GRANTED) {

                permissionNeeded.add(permission);

            }

        }

        // When every permission is already granted this is an empty array, and askPermissions then
        // does nothing.
        permissionRequired = permissionNeeded.toArray(new String[permissionNeeded.size()]);

        return permissionRequired;

    }

    public void askPermissions(final String[] permissionRequired, final int REQUEST_CODE){

        if(permissionRequired.length > 0){

            // The Snackbar is indefinite, so it stays on screen until the user taps ENABLE or it
            // is dismissed.
            if (!forTheFirstTime(permissionRequired)) {
                Snackbar.make(activity.findViewById(android.R.id.content),
                        "Need permission for loading data",
                        Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityCompat.requestPermissions(activity, permissionRequired, REQUEST_CODE);
                            }
                        }).show();

            }else{
                ActivityCompat.requestPermissions(activity, permissionRequired, REQUEST_CODE);
            }
        }
    }

    /**
     * Returns true only when no permission needs a rationale, stopping at the first one that does.
     * The platform also reports no rationale after the user has chosen not to be asked again, so
     * that case takes the direct request path too.
     */
    Boolean forTheFirstTime(String[] permissionRequired){

        Boolean forTheFirstTime = true;

        for (String permission2 : permissionRequired) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission2)) {
                forTheFirstTime = false;
                break;
            }
        }

        return forTheFirstTime;
    }

}
