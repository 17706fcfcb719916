/* Stand-in for the app's cloud functions (its server side, which is not part of this project), written for this
   project from what the app's callers send and read: a small HTTP server on 127.0.0.1 in the same process with the
   endpoints signup, signin, checkavailability, forgotpassword, changeuserpassword and getUsersSummary (POST, JSON),
   and the database triggers for what the app reads but no client writes (users-recents-messages on a new channel or
   direct message; members-count and members-checked-in/count of groups and subgroups). It works on the Firebase
   stand-in: accounts through com.google.firebase.FirebaseStandIn, data through ordinary DatabaseReference writes.
   The triggers are database listeners, so they run on the main looper like any listener. */
package functions;

import com.google.firebase.FirebaseStandIn;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class CloudFunctions {
    private static HttpServer server;
    private static String baseUrl;
    private static final Set<String> seenMessages = new HashSet<>(); // messages the trigger has counted

    private CloudFunctions() {
    }

    /** Starts the server on a free port (once) and registers the database triggers on the database that
        FirebaseStandIn.reset() has just emptied (reset drops them). Returns the base URL, ending in "/". */
    public static synchronized String start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
            server.createContext("/", new HttpHandler() {
                public void handle(HttpExchange exchange) throws java.io.IOException {
                    String answer;
                    try {
                        answer = call(exchange.getRequestURI().getPath().substring(1), new JSONObject(read(exchange.getRequestBody())));
                    } catch (Exception e) {
                        answer = "{\"statusCode\":\"0\",\"statusDesc\":\"Bad request\"}";
                    }
                    byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
                    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                    exchange.sendResponseHeaders(200, bytes.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(bytes);
                    out.close();
                }
            });
            server.start();
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        }
        registerTriggers();
        return baseUrl;
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    private static JSONObject status(String code, String desc) throws Exception {
        return new JSONObject().put("statusCode", code).put("statusDesc", desc);
    }

    static String call(String name, JSONObject in) throws Exception {
        switch (name) {
            case "signup": return signup(in).toString();
            case "signin": return signin(in).toString();
            case "checkavailability":
                // statusCode is read as an int: 2 = the id is taken
                return new JSONObject().put("statusCode", taken(in.optString("uId")) ? 2 : 1).toString();
            case "forgotpassword": return forgotPassword(in).toString();
            case "changeuserpassword": return changePassword(in).toString();
            case "getUsersSummary": return usersSummary(in).toString();
            default: return status("0", "Unknown function " + name).toString();
        }
    }

    private static boolean taken(String uid) {
        return FirebaseStandIn.emailOf(uid) != null || FirebaseStandIn.valueAt("users/" + uid) != null;
    }

    /** "1" = created; any other code with a statusDesc otherwise. */
    private static JSONObject signup(JSONObject in) throws Exception {
        String uid = in.optString("userID").trim(), email = in.optString("email").trim(), password = in.optString("password");
        if (uid.isEmpty() || email.isEmpty() || password.isEmpty() || in.optString("firstName").trim().isEmpty())
            return status("0", "Missing fields");
        if (taken(uid)) return status("2", "userID already exists.");
        if (!FirebaseStandIn.createAccount(uid, email, password)) return status("2", "Email already registered.");
        Map<String, Object> user = new HashMap<>();
        user.put("firstName", in.optString("firstName").trim());
        user.put("lastName", in.optString("lastName").trim());
        user.put("email", email);
        user.put("date-created", ServerValue.TIMESTAMP);
        user.put("status", 0);
        ref("users").child(uid).setValue(user);
        return status("1", "Account created. Please log in.");
    }

    /** "0" = wrong email or password; otherwise the user with a custom token for signInWithCustomToken. */
    private static JSONObject signin(JSONObject in) throws Exception {
        String uid = FirebaseStandIn.uidForEmail(in.optString("email").trim());
        if (uid == null || !FirebaseStandIn.checkPassword(uid, in.optString("password")))
            return status("0", "Invalid email or password.");
        Object node = FirebaseStandIn.valueAt("users/" + uid);
        Map<?, ?> u = node instanceof Map ? (Map<?, ?>) node : new HashMap<>();
        JSONObject user = new JSONObject()
                .put("userID", uid)
                .put("token", FirebaseStandIn.mintCustomToken(uid))
                .put("email", FirebaseStandIn.emailOf(uid))
                .put("firstName", u.get("firstName") == null ? "" : u.get("firstName").toString())
                .put("lastName", u.get("lastName") == null ? "" : u.get("lastName").toString())
                .put("lastLogin", String.valueOf(System.currentTimeMillis()));
        return status("1", "Logged in").put("user", user);
    }

    /** Here "1" means error and any other code success. */
    private static JSONObject forgotPassword(JSONObject in) throws Exception {
        String uid = FirebaseStandIn.uidForEmail(in.optString("email").trim());
        if (uid == null) return status("1", "No account with this email.");
        if (in.optString("newPassword").length() < 6) return status("1", "The new password needs at least 6 characters.");
        FirebaseStandIn.setPassword(uid, in.optString("newPassword"));
        return status("0", "Password changed.");
    }

    /** Here "1" means error and any other code success. */
    private static JSONObject changePassword(JSONObject in) throws Exception {
        String uid = in.optString("userID");
        if (!FirebaseStandIn.checkPassword(uid, in.optString("password"))) return status("1", "Old password is incorrect.");
        if (in.optString("newPassword").length() < 6) return status("1", "The new password needs at least 6 characters.");
        FirebaseStandIn.setPassword(uid, in.optString("newPassword"));
        return status("0", "Password changed.");
    }

    /** Per user of the team with checked-in time in [startDate, endDate]: {userId, totalTime (ms), days, totalDays},
        pairing each check-in record (type 1) with the next check-out (type 2); an open check-in runs until now. */
    private static JSONArray usersSummary(JSONObject in) throws Exception {
        long start = in.getLong("startDate"), end = Math.min(in.getLong("endDate"), System.currentTimeMillis());
        JSONArray out = new JSONArray();
        Object node = FirebaseStandIn.valueAt("subgroup-check-in-records/" + in.getString("groupId") + "/" + in.getString("subgroupId"));
        if (!(node instanceof Map)) return out;
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        for (Map.Entry<?, ?> user : ((Map<?, ?>) node).entrySet()) {
            if (!(user.getValue() instanceof Map)) continue;
            List<Map<?, ?>> records = new ArrayList<>();
            for (Object r : ((Map<?, ?>) user.getValue()).values()) if (r instanceof Map) records.add((Map<?, ?>) r);
            Collections.sort(records, new Comparator<Map<?, ?>>() {
                public int compare(Map<?, ?> a, Map<?, ?> b) {
                    return Long.compare(number(a.get("timestamp")), number(b.get("timestamp")));
                }
            });
            long total = 0, in1 = -1;
            TreeSet<String> days = new TreeSet<>();
            List<long[]> spans = new ArrayList<>();
            for (Map<?, ?> r : records) {
                long type = number(r.get("type")), t = number(r.get("timestamp"));
                if (type == 1 && in1 < 0) in1 = t;
                else if (type == 2 && in1 >= 0) {
                    spans.add(new long[]{in1, t});
                    in1 = -1;
                }
            }
            if (in1 >= 0) spans.add(new long[]{in1, end});
            boolean present = false;
            for (long[] s : spans) {
                long a = Math.max(s[0], start), b = Math.min(s[1], end);
                if (b < a) continue;
                present = true;
                total += b - a;
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(a);
                while (c.getTimeInMillis() <= b) {
                    days.add(day.format(c.getTime()));
                    c.add(Calendar.DAY_OF_MONTH, 1);
                    c.set(Calendar.HOUR_OF_DAY, 0);
                    c.set(Calendar.MINUTE, 0);
                    c.set(Calendar.SECOND, 0);
                    c.set(Calendar.MILLISECOND, 0);
                }
            }
            if (!present) continue;
            out.put(new JSONObject().put("userId", user.getKey().toString()).put("totalTime", total)
                    .put("days", new JSONArray(days)).put("totalDays", days.size()));
        }
        return out;
    }

    private static long number(Object o) {
        return o instanceof Number ? ((Number) o).longValue() : o == null ? 0 : Long.parseLong(o.toString());
    }

    // ---- database triggers ----

    private static void registerTriggers() {
        seenMessages.clear();
        ValueEventListener messages = new Trigger() {
            public void onDataChange(DataSnapshot snapshot) {
                Map<String, Object> update = new HashMap<>();
                collectMessages("subgroup-messages", update);
                collectMessages("subgroup-direct-messages", update);
                if (!update.isEmpty()) ref("").updateChildren(update, null);
            }
        };
        ValueEventListener counts = new Trigger() {
            public void onDataChange(DataSnapshot snapshot) {
                updateCounts();
            }
        };
        // A Cloud Functions database trigger runs on the server, once per written path, and is
        // handed that one change. This listener runs on the device and gets the whole subtree on
        // every change. So collectMessages rescans every message, and seenMessages makes sure each
        // one is counted only once. The same listener serves both message roots.
        ref("subgroup-messages").addValueEventListener(messages);
        ref("subgroup-direct-messages").addValueEventListener(messages);
        // A change under any of these five roots recounts every group and subgroup in full,
        // instead of reacting to the one changed path as a Cloud Functions trigger would. put only
        // writes values that differ. So if the counts written back under groups and subgroups fire
        // this listener again, the next pass finds nothing different and writes nothing.
        for (String path : new String[]{"groups", "subgroups", "group-members", "subgroup-members", "subgroup-check-in-current"})
            ref(path).addValueEventListener(counts);
    }

    private abstract static class Trigger implements ValueEventListener {
        public void onCancelled(DatabaseError error) {
        }
    }

    private static Map<?, ?> map(Object o) {
        return o instanceof Map ? (Map<?, ?>) o : new HashMap<>();
    }

    /** Walks root/{g}/{s}/{chat}/{message}; each message not seen before is marked seen and counted into the
        recipients' users-recents-messages/{uid}/{g-s-chat}. */
    private static void collectMessages(String root, Map<String, Object> update) {
        boolean direct = root.equals("subgroup-direct-messages");
        for (Map.Entry<?, ?> g : map(FirebaseStandIn.valueAt(root)).entrySet())
            for (Map.Entry<?, ?> s : map(g.getValue()).entrySet())
                for (Map.Entry<?, ?> chat : map(s.getValue()).entrySet())
                    for (Map.Entry<?, ?> m : map(chat.getValue()).entrySet()) {
                        if (!seenMessages.add(root + "/" + g.getKey() + "/" + s.getKey() + "/" + chat.getKey() + "/" + m.getKey()))
                            continue;
                        Map<?, ?> msg = map(m.getValue());
                        String from = String.valueOf(msg.get("from")), chatId = chat.getKey().toString();
                        List<String> to = new ArrayList<>();
                        if (direct) { // thread id "uidLow-uidHigh": the recipient is the other part
                            if (chatId.startsWith(from + "-")) to.add(chatId.substring(from.length() + 1));
                            else if (chatId.endsWith("-" + from)) to.add(chatId.substring(0, chatId.length() - from.length() - 1));
                        } else {
                            for (Map.Entry<?, ?> member : map(FirebaseStandIn.valueAt("subgroup-members/" + g.getKey() + "/" + s.getKey())).entrySet())
                                if (number(map(member.getValue()).get("membership-type")) >= 0 && !member.getKey().equals(from))
                                    to.add(member.getKey().toString());
                        }
                        for (String uid : to) {
                            String p = "users-recents-messages/" + uid + "/" + g.getKey() + "-" + s.getKey() + "-" + chatId + "/";
                            Object pending = update.get(p + "count");
                            long count = (pending != null ? number(pending) : number(FirebaseStandIn.valueAt(p + "count"))) + 1;
                            update.put(p + "count", count);
                            update.put(p + "lastMessage", msg.get("file-name") != null ? msg.get("file-name") : msg.get("text"));
                            update.put(p + "timestamp", msg.get("timestamp"));
                            update.put(p + "chatType", direct ? 2 : 1);
                            update.put(p + "groupId", g.getKey());
                            update.put(p + "subgroupId", s.getKey());
                        }
                    }
    }

    /** members-count (members with membership-type >= 0) and members-checked-in/count (users whose current
        check-in is type 1) of every group and subgroup, written where they differ. */
    private static void updateCounts() {
        Map<String, Object> update = new HashMap<>();
        Map<?, ?> groupMembers = map(FirebaseStandIn.valueAt("group-members"));
        Map<?, ?> subgroupMembers = map(FirebaseStandIn.valueAt("subgroup-members"));
        Map<?, ?> current = map(FirebaseStandIn.valueAt("subgroup-check-in-current"));
        Map<?, ?> subgroups = map(FirebaseStandIn.valueAt("subgroups"));
        for (Map.Entry<?, ?> g : map(FirebaseStandIn.valueAt("groups")).entrySet()) {
            Set<Object> checkedIn = new HashSet<>();
            for (Object s : map(current.get(g.getKey())).values()) checkedIn.addAll(checkedIn(s));
            put(update, "groups/" + g.getKey(), g.getValue(), members(groupMembers.get(g.getKey())), checkedIn.size());
        }
        for (Map.Entry<?, ?> g : subgroups.entrySet())
            for (Map.Entry<?, ?> s : map(g.getValue()).entrySet())
                put(update, "subgroups/" + g.getKey() + "/" + s.getKey(), s.getValue(),
                        members(map(subgroupMembers.get(g.getKey())).get(s.getKey())),
                        checkedIn(map(current.get(g.getKey())).get(s.getKey())).size());
        if (!update.isEmpty()) ref("").updateChildren(update, null);
    }

    private static int members(Object members) {
        int n = 0;
        for (Object v : map(members).values()) if (number(map(v).get("membership-type")) >= 0) n++;
        return n;
    }

    private static Set<Object> checkedIn(Object byUser) {
        Set<Object> out = new HashSet<>();
        for (Map.Entry<?, ?> u : map(byUser).entrySet()) if (number(map(u.getValue()).get("type")) == 1) out.add(u.getKey());
        return out;
    }

    private static void put(Map<String, Object> update, String path, Object node, long members, long checkedIn) {
        Object oldMembers = map(node).get("members-count"), oldCheckedIn = map(map(node).get("members-checked-in")).get("count");
        if (oldMembers == null || number(oldMembers) != members) update.put(path + "/members-count", members);
        if (oldCheckedIn == null || number(oldCheckedIn) != checkedIn) update.put(path + "/members-checked-in/count", checkedIn);
    }
}
