package com.evsario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.evsario.services.DataService;
import com.evsario.services.FirebaseService;
import com.evsario.ui.activities.HomeActivity;
import com.evsario.ui.activities.LoginActivity;
import com.evsario.utils.ConfigConstants;
import com.evsario.utils.SharedPreferenceManager;
import com.google.firebase.FirebaseStandIn;
import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's Robolectric tests: fresh stand-ins (Firebase, the cloud-functions server and
 * its triggers) for every test, a device that granted the startup permissions and has a device id,
 * and the app's own login as the way in.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {

    public static final String DEVICE_ID = "356938035643809";

    @Before
    public void setUpStandIns() throws Exception {
        FirebaseStandIn.reset();
        ConfigConstants.API_BASE_URL = functions.CloudFunctions.start();

        // The app keeps its state in statics, which outlive Robolectric's per-test application.
        EvsaRioApplication.setUser(null);
        EvsaRioApplication.setUserStatus(null);
        EvsaRioApplication.setApplicationGroup(null);
        EvsaRioApplication.setCurrentSubGroupData(null);
        EvsaRioApplication.setCurrentChannel(null);
        EvsaRioApplication.setUserModelData(null);
        Field editor = SharedPreferenceManager.class.getDeclaredField("preferences");
        editor.setAccessible(true);
        editor.set(null, EvsaRioApplication.getContext().getSharedPreferences("USER", 0).edit());
        DataService.getInstance().clearAllData();
        FirebaseService.clearAllListeners();

        // A device whose user allowed the startup prompts, with a device id (the IMEI the app reads).
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
        idle();
    }

    /** Runs what is due on the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper, with short sleeps for background work (HTTP, AsyncTask), until the condition
        holds; fails after about 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("condition not met within 10 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Writes the database as the server or another device would. */
    protected static void seed(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        idle();
    }

    /** The database value at path now, as DataSnapshot.getValue() gives it. */
    protected static Object valueAt(String path) {
        return FirebaseStandIn.valueAt(path);
    }

    /** Creates an account and users/{uid} through the functions stand-in's signup, as another device would. */
    protected static void signUpUser(String uid, String email, String password, String first, String last) {
        try {
            JSONObject body = new JSONObject().put("userID", uid).put("email", email).put("password", password)
                    .put("firstName", first).put("lastName", last);
            HttpURLConnection c = (HttpURLConnection) new URL(ConfigConstants.API_BASE_URL + "signup").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) answer.write(buf, 0, n);
            }
            assertEquals("signup of " + uid, "1", new JSONObject(answer.toString("UTF-8")).getString("statusCode"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        idle();
    }

    /** Creates and starts each service the app asked to start since the last call, as the system would. */
    @SuppressWarnings("unchecked")
    protected static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Robolectric.buildService((Class<? extends Service>) Class.forName(intent.getComponent().getClassName()), intent)
                        .create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
            idle();
        }
    }

    /** Starts LoginActivity, fills and submits its form, waits for HomeActivity and returns it (resumed, looper idle). */
    protected HomeActivity logIn(String email, String password) {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        ((EditText) login.findViewById(R.id.editText_loginEmail)).setText(email);
        ((EditText) login.findViewById(R.id.editText_loginPassword)).setText(password);
        login.findViewById(R.id.buttonLogin).performClick();
        waitFor(() -> login.isFinishing());
        return startHome(login);
    }

    /** Does what the system does for the activity that started HomeActivity and finished (LoginActivity): runs the
        services it started (GeoService, BeaconService), then builds HomeActivity and returns it resumed. */
    protected static HomeActivity startHome(Activity from) {
        runStartedServices();
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
            assertTrue("HomeActivity was not started", intent != null);
        } while (!HomeActivity.class.getName().equals(intent.getComponent().getClassName()));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        idle();
        return home;
    }
}
