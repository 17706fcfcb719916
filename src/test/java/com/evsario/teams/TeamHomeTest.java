/*
 * Exercises a team's home inside HomeActivity, reached by logging in as olga and opening the
 * group, then the team. It checks the four tabs and toolbar items, the Activity tab's member rows
 * and check-out-all button, and QR check-in. For QR check-in, generated codes are fed to ScanQR's
 * camera as preview frames. seedAcme and the pager, top, texts and rowOf helpers are inherited.
 */
package com.evsario.teams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evsario.R;
import com.evsario.ui.activities.HomeActivity;
import com.evsario.ui.activities.ScanQR;
import com.evsario.ui.fragments.TeamHomeFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import de.hdodenhof.circleimageview.CircleImageView;

public class TeamHomeTest extends TeamsTestBase {

    /**
     * Each test goes through this path, so seedAcme must have run first for the login, group and
     * team to exist.
     */
    private HomeActivity openTeamHome() {
        return openTeam(openGroup(logIn("olga@x.com", "secret1"), "Acme Works"), "Red Team");
    }

    @Test
    public void teamHomeHasActivityChatReportsAndQuizTabs() {
        seedAcme();
        HomeActivity home = openTeamHome();
        assertEquals("Red Team", ((TextView) home.findViewById(R.id.title_appbar_name)).getText().toString());
        // On the team home, notifications and date filter are shown and chat is hidden; going back
        // shows chat again.
        assertTrue(home.myMenu.findItem(R.id.notifications).isVisible());
        assertTrue(home.myMenu.findItem(R.id.date_filter).isVisible());
        assertFalse(home.myMenu.findItem(R.id.chat).isVisible());

        ViewPager pager = pager(home);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Activity", pager.getAdapter().getPageTitle(0));
        assertEquals("Quiz", pager.getAdapter().getPageTitle(3));
        // The tab layout's first child is the strip with one view per tab, so clicking child 3
        // must select page 3.
        ViewGroup strip = (ViewGroup) ((ViewGroup) top(home).getView().findViewById(R.id.team_tabs)).getChildAt(0);
        assertEquals(4, strip.getChildCount());
        strip.getChildAt(3).performClick();
        idle();
        assertEquals(3, pager.getCurrentItem());
        assertTrue(texts(pager).contains("Quiz"));

        // Back leaves the team home within the same activity, which the top fragment type and the
        // returning chat item confirm.
        home.onBackPressed();
        idle();
        assertFalse(top(home) instanceof TeamHomeFragment);
        assertTrue(home.myMenu.findItem(R.id.chat).isVisible());
    }

    @Test
    public void activityTabShowsCheckInsAndAdminChecksOutAll() {
        seedAcme();
        // Two extra members with type 3; only mia gets a presence connection and a check-in of
        // type 1 at time 1000.
        seedTeamMember("acme", "red", "mia", 3);
        seedTeamMember("acme", "red", "ned", 3);
        seed("users-presence/mia", map("connections", map("c1", true)));
        seedCheckIn("acme", "red", "mia", 1, 1000L);
        HomeActivity home = openTeamHome();
        View tab = pager(home).getChildAt(0);
        ListView list = (ListView) tab.findViewById(android.R.id.list);
        // Rows arrive asynchronously, and rowOf gives -1 until a name is listed, so both names are
        // awaited.
        waitFor(() -> rowOf(list, "Mia Member") >= 0 && rowOf(list, "Ned Newman") >= 0);
        // getView builds a fresh row for the position, so its border colour and presence
        // background can be read.
        View mia = list.getAdapter().getView(rowOf(list, "Mia Member"), null, list);
        assertEquals(0xff8BC53F, ((CircleImageView) mia.findViewById(R.id.user_circular_image)).getBorderColor());
        assertEquals(R.drawable.presence_true, shadowOf(mia.findViewById(R.id.user_presence_indicator).getBackground()).getCreatedFromResId());
        View ned = list.getAdapter().getView(rowOf(list, "Ned Newman"), null, list);
        // ned has no check-in and gets a different border colour from mia.
        assertEquals(0xffEC1C24, ((CircleImageView) ned.findViewById(R.id.user_circular_image)).getBorderColor());

        // The floating button appears only after loading; its item1 action changes mia's type from
        // 1 to 2 under both the team and per-user nodes.
        waitFor(() -> tab.findViewById(R.id.btnFab).getVisibility() == View.VISIBLE);
        tab.findViewById(R.id.btnFab).performClick();
        tab.findViewById(R.id.item1).performClick();
        waitFor(() -> Long.valueOf(2).equals(valueAt("subgroup-check-in-current/acme/red/mia/type")));
        assertEquals(4L, valueAt("subgroup-check-in-current/acme/red/mia/source-type"));
        assertEquals(2L, valueAt("subgroup-check-in-current-by-user/mia/type"));

        // A check-in after the tap is left alone.
        seedCheckIn("acme", "red", "ned", 1, System.currentTimeMillis() + 1000);
        // The check-in for ned is written after the tap; idling shows the earlier check-out does
        // not overwrite it, so its type stays 1.
        idle();
        assertEquals(1L, valueAt("subgroup-check-in-current/acme/red/ned/type"));
    }

    /** The member's QR code (their user id) as the camera's NV21 preview frame. */
    private static byte[] qrFrame(String text, Camera.Size size) throws Exception {
        // The code is a square as tall as the preview, so it fits the frame's rows; for a 640x480
        // preview the matrix is 480x480 and covers the left 480 columns.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
        // NV21 is a full-size luma plane followed by interleaved chroma at quarter size, so
        // width*height*3/2 bytes; 640x480 gives 460800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Neutral chroma of 128 makes the chroma half grey, and the loop below overwrites only the
        // luma plane.
        java.util.Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++)
            for (int x = 0; x < size.width; x++)
                frame[y * size.width + x] = x < qr.getWidth() && qr.get(x, y) ? 0 : (byte) 255;
        return frame;
    }

    @Test
    public void qrCheckInChecksInScannedTeamMembersOnly() throws Exception {
        seedAcme();
        seedTeamMember("acme", "red", "mia", 3);
        HomeActivity home = openTeamHome();
        View tab = pager(home).getChildAt(0);
        waitFor(() -> tab.findViewById(R.id.btnFab).getVisibility() == View.VISIBLE);
        tab.findViewById(R.id.btnFab).performClick();
        tab.findViewById(R.id.item2).performClick();
        idle();
        ScanQR scan = started(home, ScanQR.class);
        // The camera field is private, so reflection fetches the instance ScanQR opened in order
        // to drive its preview callback.
        java.lang.reflect.Field opened = ScanQR.class.getDeclaredField("camera");
        opened.setAccessible(true);
        Camera camera = (Camera) opened.get(scan);
        ShadowCamera shadowCamera = shadowOf(camera);
        Camera.Size size = camera.getParameters().getPreviewSize();

        // ned is not in the team, so the scan toasts, writes no check-in and leaves the scanner
        // open.
        shadowCamera.invokePreviewCallback(qrFrame("ned", size)); // not in the team
        waitFor(() -> ("Not a member of Red Team").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, valueAt("subgroup-check-in-current/acme/red/ned"));
        assertFalse(scan.isFinishing());

        shadowCamera.invokePreviewCallback(qrFrame("mia", size));
        // Scanning a member finishes ScanQR and writes type 1 with source type 4.
        waitFor(scan::isFinishing);
        assertEquals(1L, valueAt("subgroup-check-in-current/acme/red/mia/type"));
        assertEquals(4L, valueAt("subgroup-check-in-current/acme/red/mia/source-type"));
        assertEquals(1L, valueAt("subgroup-check-in-current-by-user/mia/type"));
    }
}
