package com.evsario.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.evsario.AppTestBase;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Data and device steps shared by the group tests: groups as the server holds them, the camera. */
abstract class GroupsTestBase extends AppTestBase {

    /** A group as CreateGroupFragment/GroupService write it, with its owner's membership. */
    static void seedGroup(String id, String title, String owner, String area, String desc) {
        seed("groups/" + id, map("title", title, "pronunciation", title, "desc", desc, "address-title", area,
                "timeZone", "UTC", "group-owner-id", owner, "privacy", 2L, "members-count", 1L,
                "members-checked-in", map("count", 0L), "logo-image", map("url", "", "id", id)));
        seed("groups-names/" + id, map("title", title, "address-title", area));
        seedMember(id, owner, 1);
    }

    static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Answers the camera capture the screen started: the device writes its photo where it was told to. */
    static void takePicture(Activity activity) throws Exception {
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no camera started", capture);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri target = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The app's FileProvider shares external storage; the camera writes the named file there.
        assertEquals("com.evsario.provider", target.getAuthority());
        writePicture(new FileOutputStream(new File(Environment.getExternalStorageDirectory(), target.getLastPathSegment())));
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        idle();
        answerCrop(activity);
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }
}
