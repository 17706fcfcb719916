/*
 * Streams activity notifications newer than the user's last-seen time from every group the
 * signed-in user belongs to, covering each group's own activity stream and the streams of all its
 * subgroups. getNotifications reads the last-seen timestamp once; membership then yields group
 * ids, and each id starts a group query and a subgroup query, all feeding the caller's single
 * listener. Every child listener attached along the way is recorded in a static registration list,
 * so a later getNotifications call can detach them before attaching a fresh set. updateLastSeen
 * moves the last-seen mark to server time, which takes effect on the next getNotifications call.
 */
package com.evsario.services.group;

import com.evsario.EvsaRioApplication;
import com.evsario.firebase.ChildEventListenerAdapter;
import com.evsario.firebase.FirebaseHandler;
import com.evsario.models.NotificationData;
import com.evsario.services.listeners.ServiceError;
import com.evsario.services.listeners.ServiceListener;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class NotificationService {

    private static final String TAG = "NotificationService";

    /**
     * Publish time of the most recently delivered group-stream event; subgroup events do not
     * update it.
     */
    static Date date;
    /**
     * Last-seen time read by the most recent getNotifications call that found a record.
     */
    static Date lastSeen;

    /**
     * One removal action per attached child listener, nested subgroup queries included; being
     * static, the list is shared by all callers.
     */
    private static final List<Runnable> registrations = new ArrayList<>();

    /**
     * Captures the query and its listener together, so the later removal targets the same pair
     * that was registered.
     */
    private static void track(Query query, ChildEventListener listener) {
        registrations.add(() -> query.removeEventListener(listener));
    }

    private static void removeTracked() {
        for (Runnable removal : registrations) {
            removal.run();
        }
        // Clearing after the loop means each listener is removed only once, even if removeTracked
        // runs again.
        registrations.clear();
    }

    /**
     * Reports the key of each group the user is a member of, existing ones first and then any
     * joined later, without reading their values.
     */
    private static void getMembershipData(ServiceListener notificationStreamListener) {
        if (EvsaRioApplication.getUser_2() == null) {
            return;
        }
        Query membershipRef = FirebaseHandler.getInstance().getUserGroupMembershipRef().child(EvsaRioApplication.getUser_2().getUserID());
        track(membershipRef, membershipRef.addChildEventListener(new ChildEventListenerAdapter() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String prevChildKey) {
                notificationStreamListener.success(snapshot.getKey());
            }
        }));
    }

    /**
     * startAt is inclusive, so an event published at exactly the last-seen millisecond is still
     * reported. Events need verb, displayName and actor.id; a missing one throws. An actor
     * without a profile image (none stored for the user) gets the default picture.
     */
    private static void getGroupStream(String groupId, long lastSeenDate, ServiceListener notificationStreamListener) {
        Query groupQuery = FirebaseHandler.getInstance().getGroupActivityStreamRef().child(groupId).orderByChild("published")
                .startAt(lastSeenDate);
        track(groupQuery, groupQuery.addChildEventListener(new ChildEventListenerAdapter() {
                    @Override
                    public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                        if (dataSnapshot.getValue() != null) {
                            HashMap<String, Object> data = (HashMap<String, Object>) dataSnapshot.getValue();
                            if (data != null) {
                                HashMap<String, Object> actorData = (HashMap<String, Object>) data.get("actor");
                                // published may be stored as a number or a string; both parse,
                                // e.g. "1500" gives 1500, and a missing value becomes 0.
                                long timestamp = data.get("published") == null ? 0 : Long.parseLong(data.get("published").toString());
                                date = new Date(timestamp);
                                NotificationData notificationData = new NotificationData(data.get("verb").toString(),
                                        actorData.get("id").toString(),
                                        data.get("displayName").toString(),
                                        (String) actorData.get("profile-image"), timestamp);
                                notificationStreamListener.success(notificationData);
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                }));
    }

    /**
     * Two-level listen: the outer listener gets each subgroup key under the group, including
     * subgroups added later, and attaches a query on published starting at lastSeenDate for each.
     * Each inner query is tracked too, so removeTracked detaches them as well. Events need the
     * same fields as in getGroupStream.
     */
    private static void getSubGroupStream(String groupId, long lastSeenDate, ServiceListener<NotificationData> notificationStreamListener) {
        Query subGroupsRef = FirebaseHandler.getInstance().getSubGroupActivityStreamRef().child(groupId);
        track(subGroupsRef, subGroupsRef.addChildEventListener(new ChildEventListenerAdapter() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                String key = dataSnapshot.getKey();
                Query subGroupQuery = FirebaseHandler.getInstance().getSubGroupActivityStreamRef()
                        .child(groupId).child(key).orderByChild("published")
                        .startAt(lastSeenDate);
                track(subGroupQuery, subGroupQuery.addChildEventListener(new ChildEventListenerAdapter() {
                            @Override
                            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                                if (dataSnapshot.getValue() != null) {
                                    HashMap<String, Object> data = (HashMap<String, Object>) dataSnapshot.getValue();
                                    if (data != null) {
                                        HashMap<String, Object> actorData = (HashMap<String, Object>) data.get("actor");
                                        long timestamp = data.get("published") == null ? 0 : Long.parseLong(data.get("published").toString());
                                        NotificationData notificationData = new NotificationData(data.get("verb").toString(),
                                                actorData.get("id").toString(),
                                                data.get("displayName").toString(),
                                                (String) actorData.get("profile-image"), timestamp);
                                        notificationStreamListener.success(notificationData);
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        }));
            }
        }));
    }

    /**
     * Does nothing without a signed-in user. Listeners from earlier calls are detached before this
     * call's asynchronous read starts, so the old streams stop before the new ones attach.
     */
    public static void getNotifications(ServiceListener<NotificationData> mListener) {
        if (EvsaRioApplication.getUser_2() == null) {
            return;
        }
        removeTracked();
        try {
            FirebaseHandler.getInstance().getActivitiesSeenByUser().child(EvsaRioApplication.getUser_2().getUserID()).child("timestamp").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // A user with no last-seen record gets no streams attached at all, so
                    // updateLastSeen must have run at least once before any notification can be
                    // delivered.
                    if (snapshot.getValue() != null) {
                        long lDate = Long.parseLong(snapshot.getValue().toString());
                        lastSeen = new Date(lDate);
                        NotificationService.getMembershipData(
                                new ServiceListener<String>() {

                                    @Override
                                    public void success(String groupId) {
                                        // Both streams use the same lower bound lDate and forward
                                        // into mListener; errors from them are ignored.
                                        NotificationService.getSubGroupStream(groupId, lDate, new ServiceListener<NotificationData>() {
                                            @Override
                                            public void success(NotificationData data) {
                                                mListener.success(data);
                                            }

                                            @Override
                                            public void error(ServiceError e) {

                                            }
                                        });
                                        NotificationService.getGroupStream(groupId, lDate, new ServiceListener<NotificationData>() {
                                            @Override
                                            public void success(NotificationData data) {
                                                mListener.success(data);
                                            }

                                            @Override
                                            public void error(ServiceError e) {

                                            }
                                        });
                                    }

                                    @Override
                                    public void error(ServiceError e) {

                                    }
                                }
                        );
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces the user's seen record with a server timestamp, so the next getNotifications
     * reports only events published at or after that time. A signed-in user with a null id writes
     * nothing.
     */
    public static void updateLastSeen() {
        if (EvsaRioApplication.getUser_2() == null) {
            return;
        }
        HashMap<String, Object> lastSeenRecord = new HashMap<>();
        lastSeenRecord.put("timestamp", ServerValue.TIMESTAMP);
        String uid = EvsaRioApplication.getUser_2().getUserID();
        if (uid != null) {
            FirebaseHandler.getInstance().getActivitiesSeenByUser().child(uid).setValue(lastSeenRecord);
        }
    }
}
