package com.evsario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evsario.firebase.FirebaseObservers;
import com.evsario.models.Group;
import com.evsario.services.DataService;
import com.evsario.services.FirebaseService;
import com.evsario.services.core.GoogleApiService;
import com.evsario.services.geofence.GeofenceFireBase;
import com.evsario.ui.activities.ChatActivity;
import com.evsario.ui.activities.GroupSettingActivity;
import com.evsario.ui.activities.HomeActivity;
import com.evsario.ui.activities.LoginActivity;
import com.evsario.ui.fragments.ChatDirectMessagesTab;
import com.evsario.ui.fragments.GroupMembersFragment;
import com.evsario.ui.fragments.TeamHomeFragment;
import com.evsario.ui.home.HomeFragment;
import com.evsario.utils.ConfigConstants;
import com.evsario.utils.SharedPreferenceManager;
import com.google.android.gms.location.GeofencingApi;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.FirebaseStandIn;
import com.google.firebase.database.FirebaseDatabase;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.service.MonitoringStatus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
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
        setStatic(SharedPreferenceManager.class, "preferences", EvsaRioApplication.getContext().getSharedPreferences("USER", 0).edit());
        DataService.getInstance().clearAllData();
        FirebaseService.clearAllListeners();
        HomeFragment.isAssistantPanelshowing = false;
        HomeFragment.groupMemberFragmentTop = 0;
        GroupMembersFragment.groupMembersFragmentDown = false;
        // Singletons holding the last test's screens and device: observers, the fence list and location client,
        // the Play-services stand-in's fences, AltBeacon's manager and monitoring state.
        setStatic(FirebaseObservers.class, "firebaseObservers", null);
        setStatic(GeofenceFireBase.class, "ourInstance", null);
        setStatic(GoogleApiService.class, "sGoogleApiService", null);
        setStatic(BeaconManager.class, "sInstance", null);
        setStatic(MonitoringStatus.class, "sInstance", null);
        Field fences = GeofencingApi.class.getDeclaredField("entries");
        fences.setAccessible(true);
        ((Map<?, ?>) fences.get(LocationServices.GeofencingApi)).clear();

        // A device whose user allowed the startup prompts, with a device id (the IMEI the app reads).
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
        idle();
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Takes this test's screens off the window manager, so that nothing of them is laid out again in a later
        test (their adapters may still observe the app's static data services). Dialogs stay: the app may still
        dismiss one later (HomeFragment's progress dialog, from a thread after 4 s). */
    @After
    public void closeScreens() {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            if (((WindowManager.LayoutParams) root.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION)
                windows.removeView(root, true);
        }
    }

    /** Runs what is due on the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the given time pass on the main looper, running what falls due. */
    protected static void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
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

    protected static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    /** user's membership of group (type 1 owner, 2 admin, 3 member, -1 blocked), both ways, as the server writes it. */
    protected static void seedMember(String group, String user, long type) {
        seed("group-members/" + group + "/" + user, map("membership-type", type, "timestamp", 1L));
        seed("user-group-memberships/" + user + "/" + group, map("membership-type", type, "timestamp", 1L));
    }

    /** user's membership of the group's team, both ways. */
    protected static void seedTeamMember(String group, String team, String user, long type) {
        seed("subgroup-members/" + group + "/" + team + "/" + user, map("membership-type", type, "timestamp", 1L));
        seed("user-subgroup-memberships/" + user + "/" + group + "/" + team, map("membership-type", type, "timestamp", 1L));
    }

    /** user checked in (type 1) or out (2) by hand at the team, as the user's device writes it. */
    protected static void seedCheckIn(String group, String team, String user, long type, long timestamp) {
        Map<String, Object> c = map("groupID", group, "subgroupID", team, "type", type, "timestamp", timestamp,
                "source-device-type", 3L, "source-type", 1L);
        seed("subgroup-check-in-current/" + group + "/" + team + "/" + user, c);
        seed("subgroup-check-in-current-by-user/" + user, c);
    }

    /** Group "acme" (Acme Works) owned by olga, with members mia and ned, and team "red" (Red Team) of olga. */
    protected static void seedAcme() {
        signUpUser("olga", "olga@x.com", "secret1", "Olga", "Owner");
        signUpUser("mia", "mia@x.com", "secret2", "Mia", "Member");
        signUpUser("ned", "ned@x.com", "secret3", "Ned", "Newman");
        seed("groups/acme", map("title", "Acme Works", "group-owner-id", "olga", "members-count", 3L,
                "members-checked-in", map("count", 0L), "logo-image", map("url", "", "id", "acme")));
        seed("groups-names/acme", map("title", "Acme Works"));
        seedMember("acme", "olga", 1);
        seedMember("acme", "mia", 3);
        seedMember("acme", "ned", 3);
        seedAcmeTeam("red", "Red Team");
        seedTeamMember("acme", "red", "olga", 1);
    }

    /** A team of acme owned by olga, without a policy. */
    protected static void seedAcmeTeam(String id, String title) {
        seed("subgroups/acme/" + id, map("title", title, "desc", title + " desc", "subgroup-owner-id", "olga",
                "members-checked-in", map("count", 0L), "logo-image", map("url", "", "id", id)));
        seed("subgroups-names/acme/" + id, map("title", title, "subgroupImgUrl", "", "ownerImgUrl", ""));
        seed("subgroup-policies/acme/" + id, map("hasPolicy", false, "policyID", "", "policy-title", "", "subgroup-title", title));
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

    /** Creates and starts each service the app asked to start since the last call, as the system would; an
        IntentService handles its intent on this thread (what it posts, such as a delayed check-out, runs on the
        main looper). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class cls = Class.forName(intent.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(cls)) Robolectric.buildIntentService(cls, intent).create().handleIntent();
                else Robolectric.buildService(cls, intent).create().startCommand(0, 1);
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

    /** Builds the activity of the given class that from started last, as the system would. */
    protected static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " was not started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The fragment HomeActivity shows in its container. */
    protected static Fragment top(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected static int positionOf(GridView grid, String title) {
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            Group g = (Group) grid.getAdapter().getItem(i);
            if (g != null && title.equals(g.getTitle())) return i;
        }
        return -1;
    }

    /** Taps the group's card on the home grid once it is there: the group's home opens. Returns home. */
    protected static HomeActivity openGroup(HomeActivity home, String title) {
        GridView grid = (GridView) home.findViewById(R.id.gridview);
        waitFor(() -> positionOf(grid, title) >= 0);
        int position = positionOf(grid, title);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        idle();
        return home;
    }

    /** On the group home: the owner's settings button, then the settings screen it starts. */
    protected static GroupSettingActivity openGroupSettings(HomeActivity home) {
        View button = top(home).getView().findViewById(R.id.IVsettingButton);
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        idle();
        return started(home, GroupSettingActivity.class);
    }

    /** On the group home: taps the team's row; the team's home opens. */
    protected static HomeActivity openTeam(HomeActivity home, String title) {
        clickRow((ListView) top(home).getView().findViewById(R.id.listView), title);
        assertTrue(top(home) instanceof TeamHomeFragment);
        return home;
    }

    /** The team home's pager (Activity, Chat, Reports, Quiz). */
    protected static ViewPager pager(HomeActivity home) {
        return (ViewPager) top(home).getView().findViewById(R.id.team_pager);
    }

    /** Position of the first row (after the headers) whose texts contain text, or -1. */
    protected static int rowOf(ListView list, String text) {
        for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            if (rowText(list, i).contains(text)) return i;
        return -1;
    }

    protected static String rowText(ListView list, int position) {
        return texts(list.getAdapter().getView(position, null, list));
    }

    /** The texts of the view and its children, each followed by a space. */
    protected static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + " ";
        StringBuilder b = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) b.append(texts(((ViewGroup) view).getChildAt(i)));
        return b.toString();
    }

    /** Taps the row showing text once it is there. */
    protected static void clickRow(ListView list, String text) {
        waitFor(() -> rowOf(list, text) >= 0);
        int position = rowOf(list, text);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Opens the chat screen's panel from its title and returns the list of the given tab. */
    protected static ListView panelList(ChatActivity chat, Class<? extends ListFragment> tab) {
        chat.findViewById(R.id.to_display_name).performClick();
        idle();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.channel_select_panel).getVisibility());
        Fragment panel = chat.getSupportFragmentManager().findFragmentById(R.id.channel_select_panel);
        ((ViewPager) panel.getView().findViewById(R.id.channel_pager)).setCurrentItem(tab == ChatDirectMessagesTab.class ? 1 : 0);
        idle();
        for (Fragment f : panel.getChildFragmentManager().getFragments())
            if (tab.isInstance(f)) return ((ListFragment) f).getListView();
        throw new AssertionError("no " + tab.getSimpleName());
    }

    protected static void pick(ListView list, String text) {
        waitFor(() -> rowOf(list, text) >= 0);
        list.getAdapter().getView(rowOf(list, text), null, list).performClick();
        idle();
    }

    /** Answers the gallery pick the screen started (one picture, as the device's gallery would), then the
        square crop it starts next. */
    protected static void pickAndCropPicture(Activity activity) throws Exception {
        ShadowActivity screen = shadowOf(activity);
        ShadowActivity.IntentForResult pick = screen.getNextStartedActivityForResult();
        assertNotNull("no gallery pick started", pick);
        Uri picture = Uri.parse("content://gallery.test/images/7");
        shadowOf(activity.getContentResolver()).setCursor(picture, new GalleryCursor("/sdcard/DCIM/logo.png"));
        screen.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        idle();
        answerCrop(activity);
    }

    /** Answers the square crop the screen started, writing the cropped picture where the crop screen was told to. */
    protected static void answerCrop(Activity activity) throws Exception {
        ShadowActivity screen = shadowOf(activity);
        ShadowActivity.IntentForResult crop = screen.getNextStartedActivityForResult();
        assertNotNull("no crop started", crop);
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(new FileOutputStream(output.getPath()));
        screen.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        idle();
    }

    protected static void writePicture(OutputStream out) throws Exception {
        Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff336699);
        try (OutputStream o = out) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    /** The gallery's answer to a query for the picked picture's file path. */
    protected static class GalleryCursor extends BaseCursor {
        private final String path;

        public GalleryCursor(String path) {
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
