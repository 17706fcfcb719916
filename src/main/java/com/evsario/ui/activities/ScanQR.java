/*
 * Lets an admin check a member in by scanning the member's QR code. The camera is opened in
 * onResume and released in onPause; the preview starts once the surface exists. Every preview
 * frame goes to onPreviewFrame until a code is read. On a read the frame callback is detached and
 * membership is looked up in Firebase. The callback is reattached when the code is refused or the
 * lookup fails, so one lookup runs at a time.
 */
package com.evsario.ui.activities;

import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evsario.EvsaRioApplication;
import com.evsario.R;
import com.evsario.firebase.FirebaseHandler;
import com.evsario.models.SubGroup;
import com.evsario.services.group.SubGroupService;
import com.evsario.utils.Util;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * QR check-in for team admins: the camera preview is scanned for a member's QR code, which holds
 * the member's user id. A member of the current team is checked in to it (source type 4, by an
 * admin); any other code is refused and scanning goes on.
 */
public class ScanQR extends AppCompatActivity implements Camera.PreviewCallback, SurfaceHolder.Callback {
    /**
     * Null between onPause and the next onResume; the Firebase callbacks check it before
     * reattaching the frame callback.
     */
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qr);
        ((SurfaceView) findViewById(R.id.scan_preview)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens the first back-facing camera; frames go to onPreviewFrame once the preview is
        // started in surfaceCreated.
        camera = Camera.open();
        camera.setPreviewCallback(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The frame callback is cleared before stopPreview and release so no frame is handled for
        // a released camera.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // On an IOException only a toast is shown and the preview never starts, so no frames
            // are scanned.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Util.failureToast("Camera not available");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /** Preview frames come in the camera's default NV21 format, whose first plane is the luminance. */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // The preview size is read for each frame so the luminance source matches the buffer's
        // width and height.
        Camera.Size size = cam.getParameters().getPreviewSize();
        String userId;
        try {
            // The crop covers the whole frame from 0,0, and false means the image is not mirrored.
            userId = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
        } catch (ReaderException e) {
            return; // no code in this frame
        }
        // Detached before the lookup so later frames do not start more checks while it runs.
        cam.setPreviewCallback(null);
        checkIn(userId);
    }

    private void checkIn(final String userId) {
        final String groupId = EvsaRioApplication.getCurrentGroup().getGroupId();
        final SubGroup team = EvsaRioApplication.getCurrectSubGroupData();
        // The team's Firebase key is its logo image id, the same key ReportActivity reads records
        // under.
        final String teamId = team.getLogoImage().getId();
        FirebaseHandler.getInstance().getSubGroupMemberRef().child(groupId).child(teamId).child(userId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // No value at group, team and user means the scanned user is not in this
                        // team.
                        if (dataSnapshot.getValue() == null) {
                            Util.failureToast("Not a member of " + team.getTitle());
                            if (camera != null) camera.setPreviewCallback(ScanQR.this);
                            return;
                        }
                        // Type 1 is a check-in, the value ReportActivity shows as Check-in.
                        SubGroupService.markAttendance(userId, groupId, teamId, null, 1, 4,
                                new com.evsario.models.navdrawer.SubGroup(teamId, team.getTitle()));
                        Util.successToast("Checked in to " + team.getTitle());
                        // Finishing leads to onPause, which releases the camera.
                        finish();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Util.failureToast("Could not check membership");
                        if (camera != null) camera.setPreviewCallback(ScanQR.this);
                    }
                });
    }
}
