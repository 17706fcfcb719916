package com.evsario.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;

import com.evsario.AppTestBase;
import com.evsario.R;
import com.evsario.ui.activities.HomeActivity;

import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/** Data and device steps shared by the group tests: groups as the server holds them, the gallery and the crop screen. */
abstract class GroupsTestBase extends AppTestBase {

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    /** A group as CreateGroupFragment/GroupService write it, with its owner's membership. */
    static void seedGroup(String id, String title, String owner, String area, String desc) {
        seed("groups/" + id, map("title", title, "pronunciation", title, "desc", desc, "address-title", area,
                "timeZone", "UTC", "group-owner-id", owner, "privacy", 2L, "members-count", 1L,
                "members-checked-in", map("count", 0L), "logo-image", map("url", "", "id", id)));
        seed("groups-names/" + id, map("title", title, "address-title", area));
        setMembership(id, owner, 1);
    }

    static void setMembership(String group, String user, int type) {
        Map<String, Object> m = map("membership-type", (long) type, "timestamp", 1L);
        seed("group-members/" + group + "/" + user, m);
        seed("user-group-memberships/" + user + "/" + group, m);
    }

    static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static Fragment top(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps the group's card on the home grid (HomeFragment) once it is there. */
    static void openGroupFromGrid(HomeActivity home, String title) {
        GridView grid = (GridView) home.findViewById(R.id.gridview);
        waitFor(() -> positionOf(grid, title) >= 0);
        int position = positionOf(grid, title);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        idle();
    }

    static int positionOf(GridView grid, String title) {
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            com.evsario.models.Group g = (com.evsario.models.Group) grid.getAdapter().getItem(i);
            if (g != null && title.equals(g.getTitle())) return i;
        }
        return -1;
    }

    /** Answers the gallery pick the screen started (one picture, as the device's gallery would), then the
        square crop it starts next. */
    static void pickAndCropPicture(Activity activity) throws Exception {
        ShadowActivity screen = shadowOf(activity);
        ShadowActivity.IntentForResult pick = screen.getNextStartedActivityForResult();
        assertNotNull("no gallery pick started", pick);
        Uri picture = Uri.parse("content://gallery.test/images/7");
        shadowOf(activity.getContentResolver()).setCursor(picture, new GalleryCursor("/sdcard/DCIM/logo.png"));
        screen.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        idle();
        answerCrop(activity);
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

    /** Answers the square crop the screen started, writing the cropped picture where the crop screen was told to. */
    static void answerCrop(Activity activity) throws Exception {
        ShadowActivity screen = shadowOf(activity);
        ShadowActivity.IntentForResult crop = screen.getNextStartedActivityForResult();
        assertNotNull("no crop started", crop);
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(new FileOutputStream(output.getPath()));
        screen.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        idle();
    }

    static void writePicture(OutputStream out) throws Exception {
        Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff336699);
        try (OutputStream o = out) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /** The gallery's answer to a query for the picked picture's file path. */
    static class GalleryCursor extends BaseCursor {
        private final String path;

        GalleryCursor(String path) {
            this.path = path;
        }

        @Override
        public boolean moveToFirst() {
            return true;
        }

        @Override
        public int getColumnIndex(String columnName) {
            return MediaStore.Images.Media.DATA.equals(columnName) ? 0 : -1;
        }

        @Override
        public String getString(int columnIndex) {
            return path;
        }

        @Override
        public void close() {
        }
    }
}
