/*
 * Reads and writes the chat data of one subgroup in the Firebase Realtime Database: channel lists,
 * channel and direct-message threads, the member roster with presence and check-in state, and
 * outgoing messages. All methods are static; the readers return results only through the passed
 * ServiceListener or Callback, and the listeners they attach with addValueEventListener or
 * addChildEventListener stay registered and keep firing after the method returns. Message nodes
 * written by the send methods carry from, text and a server timestamp, plus file-name and
 * extension for files, which is the shape getChat, getDirectMessage and the fetchOld methods read
 * back. Paging works by getChat or getDirectMessage loading the newest 20 messages, and a fetchOld
 * method then loading an earlier timestamp range up to a known message key.
 */
package com.evsario.services.group;

import com.evsario.EvsaRioApplication;
import com.evsario.firebase.ChildEventListenerAdapter;
import com.evsario.firebase.FirebaseHandler;
import com.evsario.models.ChatItem;
import com.evsario.services.listeners.Callback;
import com.evsario.services.listeners.ServiceError;
import com.evsario.services.listeners.ServiceListener;
import com.evsario.ui.UserListAdapter;
import com.evsario.ui.fragments.ChatChannelSelectListTab;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatService {

    public static final String TAG = "ChatService";

    /**
     * Streams every channel of the subgroup as a ChannelItem, existing channels first when the
     * listener attaches and then each channel created later. Each channel node must hold a
     * timestamp stored as a Long; a missing one makes longValue throw.
     */
    public static void getPublicChannels(
            String knowledgeId,
            String subKnowledgeId,
            ServiceListener<ChatChannelSelectListTab.ChannelItem> channelItemListener,
            Callback nullChatChannelListener) {
        FirebaseHandler.getInstance()
                .getSubgroupChannelRef()
                .child(knowledgeId)
                .child(subKnowledgeId)
                .addChildEventListener(new ChildEventListenerAdapter() {
                    @Override
                    public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                        if (dataSnapshot != null) {
                            HashMap<String, Object> data = (HashMap<String, Object>) dataSnapshot.getValue();
                            String user_id = String.valueOf(data.get("created-by"));
                            String ch_name = String.valueOf(data.get("title"));
                            long ch_tm = ((Long) data.get("timestamp")).longValue();
                            String groupId = knowledgeId;
                            String subGroupId = subKnowledgeId;
                            // A channel that arrives while no UserListAdapter instance exists is
                            // dropped and is not reported again to this listener. Presence and
                            // count are the adapter's values at the moment the channel arrives,
                            // not values that follow later changes.
                            if (UserListAdapter.getInstance() != null) {
                                ChatChannelSelectListTab.ChannelItem ci = new ChatChannelSelectListTab.ChannelItem(dataSnapshot.getKey(), subGroupId, groupId,
                                        ch_name, "", UserListAdapter.getInstance().getPresence(), UserListAdapter.getInstance().getCount(), ch_tm
                                );
                                channelItemListener.success(ci);
                            }
                        }
                    }
                });
    }

    /**
     * Builds a live roster: one User per member key, reported once through userListener, then kept
     * current by profile, check-in, presence and group-title listeners that each end with
     * userDataCallback so the caller can refresh. With either id null nothing is attached and
     * neither listener fires.
     */
    public static void fetchingUsers(String knowledgeGroup, String knowledgeSubGroup, ServiceListener<UserListAdapter.User> userListener, Callback userDataCallback) {
        if (knowledgeGroup != null && knowledgeSubGroup != null) {
            FirebaseHandler.getInstance()
                    .getSubGroupMemberRef()
                    .child(knowledgeGroup)
                    .child(knowledgeSubGroup).addChildEventListener(new ChildEventListenerAdapter() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                    if (dataSnapshot != null) {
                        String user_id = dataSnapshot.getKey();
                        // Each member gets its own profile listener instance, so the obj and
                        // checkInListener fields below belong to that member and persist across
                        // its profile updates.
                        FirebaseHandler.getInstance()
                                .getUsersRef()
                                .child(user_id)
                                .addValueEventListener(new ValueEventListener() {
                                    // Null until the first check-in event for this member; once
                                    // set, the same User object is changed in place, so the
                                    // reference the caller received through userListener keeps
                                    // showing current data.
                                    com.evsario.ui.UserListAdapter.User obj;
                                    // The check-in listener attached for the latest profile value.
                                    ValueEventListener checkInListener;

                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (dataSnapshot != null) {
                                            HashMap<String, Object> data = (HashMap<String, Object>) dataSnapshot.getValue();
                                            // A member key with no profile node yields no User at
                                            // all, because the check-in listener that creates it
                                            // is only attached past this point.
                                            if (data == null) {
                                                return;
                                            }
                                            String url = null;
                                            if (data.containsKey("profile-image")) {
                                                url = String.valueOf(data.get("profile-image"));
                                            }
                                            // String.valueOf turns a missing email or firstName
                                            // into the text null rather than failing.
                                            final String memberId = String.valueOf(data.get("email"));
                                            final String userInfo = String.valueOf(data.get("firstName"));
                                            // An absent contact number becomes an empty string,
                                            // while an absent image leaves imgUrl null.
                                            String cnum = "";
                                            if (data.containsKey("contactNumber")) {
                                                cnum = String.valueOf(data.get("contactNumber"));
                                            }
                                            final String userNumber = cnum;
                                            final String imgUrl = url;
                                            final String kId = knowledgeGroup;
                                            final String sKId = knowledgeSubGroup;
                                            // A one-element array, so the anonymous check-in
                                            // listener below can write the timestamp into a
                                            // variable captured from this scope.
                                            String date[] = {""};
                                            // Every profile change replaces the check-in
                                            // listener. When it fires, obj is already set, so it
                                            // only copies the new profile fields onto the existing
                                            // User.
                                            DatabaseReference checkInRef = FirebaseHandler.getInstance().getSubgroupCheckInCurrentRef().child(kId).child(sKId).child(user_id).child("timestamp");
                                            // Removing the previous listener before attaching
                                            // keeps at most one check-in listener per member;
                                            // without it each profile edit would add another
                                            // listener and multiply the callbacks.
                                            if (checkInListener != null) {
                                                checkInRef.removeEventListener(checkInListener);
                                            }
                                            // addValueEventListener returns the listener it was
                                            // given, and that is what gets stored for the next
                                            // removal.
                                            checkInListener = checkInRef.addValueEventListener(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    // The check-in timestamp is kept as its decimal
                                                    // string, e.g. 12345 becomes "12345".
                                                    date[0] = String.valueOf(dataSnapshot.getValue(long.class));
                                                    // Only the first check-in event creates the User and
                                                    // attaches the follow-up listeners, so those are
                                                    // registered once per member whatever events come
                                                    // later.
                                                    if (obj == null) {
                                                        obj = new com.evsario.ui.UserListAdapter.User
                                                                (user_id, memberId, userInfo, kId, kId, userNumber, date[0], imgUrl);
                                                        userListener.success(obj);
                                                        // Per-user check-in state: type "1" marks the member
                                                        // checked in and records the subgroup id from
                                                        // subgroupID; any other type clears the flag. A null
                                                        // node changes nothing, and a node without a type
                                                        // throws on toString.
                                                        FirebaseHandler.getInstance().getSubgroupCheckInCurrentByUserRef().child(user_id).addValueEventListener(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(DataSnapshot snapshot) {
                                                                if (snapshot.getValue() != null) {
                                                                    String type = snapshot.child("type").getValue().toString();
                                                                    if (type.equals("1")) {
                                                                        String subid = (String) snapshot.child("subgroupID").getValue();
                                                                        obj.setMsubgroupid(subid);
                                                                        obj.setmKey(user_id);
                                                                        obj.setUserCheckedIn(true);
                                                                        userDataCallback.callback();
                                                                    } else {
                                                                        obj.setUserCheckedIn(false);
                                                                        userDataCallback.callback();
                                                                    }
                                                                }
                                                            }

                                                            @Override
                                                            public void onCancelled(DatabaseError error) {

                                                            }
                                                        });
                                                        // Presence is tracked on this same User object,
                                                        // looked up by its key.
                                                        checkPresence(obj, userDataCallback);
                                                        // The group title is looked up by group id and
                                                        // copied onto the User when present; a missing title
                                                        // leaves the group name unchanged and fires no
                                                        // callback.
                                                        FirebaseHandler.getInstance().getGroupsNamesRef().child(kId).child("title").addValueEventListener(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                                if (dataSnapshot.getValue() != null) {
                                                                    String data = dataSnapshot.getValue().toString();
                                                                    obj.setGroupName(data);
                                                                    userDataCallback.callback();
                                                                }
                                                            }

                                                            @Override
                                                            public void onCancelled(DatabaseError databaseError) {

                                                            }
                                                        });
                                                    } else {
                                                        obj.setID(memberId);
                                                        obj.setName(userInfo);
                                                        obj.setContactNumber(userNumber);
                                                        obj.setImageUrl(imgUrl);
                                                    }
                                                    // Runs on every check-in event, new User or not, so
                                                    // the first event fires both userListener and this
                                                    // callback.
                                                    userDataCallback.callback();
                                                }

                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {

                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                    }
                }
            });
        }
    }

    /**
     * Marks the user present whenever any value exists under their connections node and absent
     * when it is empty or missing, calling userDataCallback on every change of that node.
     */
    public static void checkPresence(com.evsario.ui.UserListAdapter.User obj, Callback userDataCallback) {
        FirebaseHandler.getInstance()
                .getUserPresenceRef()
                .child(obj.getKey()).child("connections")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getValue() != null) {
                            obj.setUserPresence(true);
                            userDataCallback.callback();
                        } else {
                            obj.setUserPresence(false);
                            userDataCallback.callback();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /**
     * A single read, so the answer reflects the database only at that moment: success(true) means
     * no node exists at that channel id, success(false) means it is taken. If the read is
     * cancelled, the listener is never called.
     */
    public static void checkChannelAvailableID(String groupId, String subgroupId, String channel_id, ServiceListener<Boolean> listener) {
        FirebaseHandler.getInstance()
                .getSubgroupChannelRef()
                .child(groupId)
                .child(subgroupId)
                .child(channel_id)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Object str = dataSnapshot.getValue();
                        if (str == null) {
                            listener.success(true);
                        } else {
                            listener.success(false);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
    }

    /**
     * setValue replaces the whole node, so writing to an id that already exists overwrites that
     * channel; checkChannelAvailableID tells whether the id is free. created-by comes from the
     * signed-in user, the server fills in the timestamp on write, and the completion result is
     * ignored.
     */
    public static void createChannel(String groupId, String subgroupId, String channel_id, String title, String uid) {
        final HashMap<String, Object> data = new HashMap<>();
        data.put("created-by", EvsaRioApplication.getUser_2().getUserID());
        data.put("timestamp", ServerValue.TIMESTAMP);
        data.put("title", title);
        FirebaseHandler.getInstance()
                .getSubgroupChannelRef()
                .child(groupId)
                .child(subgroupId)
                .child(channel_id)
                .setValue(data, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                    }
                });
    }

    /**
     * Loads a direct-message thread keyed by user_DM_ID: the key of its oldest message goes to
     * firstMessageId, and the newest 20 messages followed by each new one go to listener, with
     * sender images filled in afterwards through chatDataCallback. An empty thread fires neither
     * listener.
     */
    public static void getDirectMessage(String groupId, String subgroupId, String user_DM_ID, ServiceListener<ChatItem> listener, Callback chatDataCallback, ServiceListener<String> firstMessageId) {
        // limitToFirst(1) over timestamp order selects the oldest message, and its key is the one
        // handed to firstMessageId.
        FirebaseHandler.getInstance()
                .getSubgroupDirectMessage()
                .child(groupId)
                .child(subgroupId)
                .child(user_DM_ID)
                .orderByChild("timestamp").limitToFirst(1).addChildEventListener(new ChildEventListenerAdapter() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                firstMessageId.success(dataSnapshot.getKey());
                FirebaseHandler.getInstance().getSubgroupDirectMessage().child(groupId).child(subgroupId).child(user_DM_ID).removeEventListener(this);
            }
        });
        // limitToLast(20) delivers the newest 20 messages in ascending timestamp order when
        // attached, then fires again for each message added later.
        FirebaseHandler.getInstance().
                getSubgroupDirectMessage()
                .child(groupId)
                .child(subgroupId)
                .child(user_DM_ID)
                .orderByChild("timestamp").limitToLast(20).addChildEventListener(new ChildEventListenerAdapter() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                if (dataSnapshot != null) {
                    HashMap<String, Object> data = (HashMap<String, Object>) dataSnapshot.getValue();
                    final String from = (String) data.get("from");
                    // text and timestamp must be present; toString on a missing text and unboxing
                    // a missing timestamp both throw.
                    final String text = data.get("text").toString();
                    final long timestamp = (long) data.get("timestamp");
                    String fileName = (String) data.get("file-name");
                    String extension = (String) data.get("extension");
                    // A file item needs both file-name and extension; a node with only one of
                    // them, e.g. file-name but no extension, becomes a plain text item.
                    final ChatItem chat = ((data.get("file-name") == null || data.get("extension") == null) ?
                            new ChatItem(dataSnapshot.getKey(), from, text, timestamp) : new ChatItem(dataSnapshot.getKey(), from, text, timestamp, fileName, extension, true));
                    // The item is reported before its sender image is known; the image listener
                    // then sets the URL on this same object and fires chatDataCallback each time
                    // that profile image is present and changes.
                    listener.success(chat);
                    FirebaseHandler.getInstance().getUsersRef().child(from).child("profile-image").addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            if (snapshot.getValue() != null) {
                                String data = snapshot.getValue().toString();
                                chat.setSenderImageURL(data);
                                chatDataCallback.callback();
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {

                        }
                    });
                }
            }
        });
    }

    /**
     * Same flow as getDirectMessage, over a channel thread keyed by channel_id: the oldest key to
     * firstMessageId, the newest 20 messages and every later one to listener, and sender images
     * through chatDataCallback.
     */
    public static void getChat(String groupId, String subgroupId, String channel_id, ServiceListener<ChatItem> listener, Callback chatDataCallback, ServiceListener<String> firstMessageId) {
        FirebaseHandler.getInstance()
                .getSubgroupMessagesRef()
                .child(groupId)
                .child(subgroupId)
                .child(channel_id)
                .orderByChild("timestamp").limitToFirst(1).addChildEventListener(new ChildEventListenerAdapter() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                firstMessageId.success(dataSnapshot.getKey());
                FirebaseHandler.getInstance().getSubgroupMessagesRef().child(groupId).child(subgroupId).child(channel_id).removeEventListener(this);
            }
        });
        FirebaseHandler.getInstance()
                .getSubgroupMessagesRef()
                .child(groupId)
                .child(subgroupId)
                .child(channel_id)
                .orderByChild("timestamp").limitToLast(20).addChildEventListener(new ChildEventListenerAdapter() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                if (dataSnapshot != null) {
                    HashMap<String, Object> data = (HashMap<String, Object>) dataSnapshot.getValue();
                    final String from = (String) data.get("from");
                    final String text = data.get("text").toString();
                    final long timestamp = (long) data.get("timestamp");
                    String fileName = (String) data.get("file-name");
                    String extension = (String) data.get("extension");
                    // Both file-name and extension are needed for a file item, matching what
                    // sendImageOrFile writes.
                    final ChatItem chat = ((data.get("file-name") == null || data.get("extension") == null) ?
                            new ChatItem(dataSnapshot.getKey(), from, text, timestamp) : new ChatItem(dataSnapshot.getKey(), from, text, timestamp, fileName, extension, true));
                    listener.success(chat);
                    FirebaseHandler.getInstance().getUsersRef().child(from).child("profile-image").addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            if (snapshot.getValue() != null) {
                                String data = snapshot.getValue().toString();
                                chat.setSenderImageURL(data);
                                chatDataCallback.callback();
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {

                        }
                    });
                }
            }
        });
    }

    /**
     * push() adds a child under a generated key that sorts by creation time, so sending never
     * overwrites an existing message; the server fills in the timestamp that the readers order by.
     */
    public static void sendDirectMessage(String knowledgeId, String subKnowledgeId, String user_DM_ID, String message) {
        final HashMap<String, Object> data = new HashMap<>();
        data.put("from", EvsaRioApplication.getUser_2().getUserID());
        data.put("text", message);
        // Direct messages carry type text, while channel text from sendMessage carries no type;
        // none of the readers in this class read type.
        data.put("type", "text");
        data.put("timestamp", ServerValue.TIMESTAMP);
        FirebaseHandler.getInstance().getSubgroupDirectMessage().child(knowledgeId).child(subKnowledgeId).child(user_DM_ID).push().setValue(data);
    }

    public static void sendMessage(String knowledgeId, String subKnowledgeId, String channel_id, String message) {
        final HashMap<String, Object> data = new HashMap<>();
        data.put("from", EvsaRioApplication.getUser_2().getUserID());
        data.put("text", message);
        data.put("timestamp", ServerValue.TIMESTAMP);
        FirebaseHandler.getInstance().getSubgroupMessagesRef().child(knowledgeId).child(subKnowledgeId).child(channel_id).push().setValue(data);
    }

    /**
     * The download URL goes in text, and having both file-name and extension is what makes getChat
     * build a file item; type is Image whatever kind of file it is.
     */
    public static void sendImageOrFile(String knowledgeId, String subKnowledgeId, String channel_id, String downloadUrl, String fileName, String extension) {
        final HashMap<String, Object> data = new HashMap<>();
        data.put("from", EvsaRioApplication.getUser_2().getUserID());
        data.put("text", downloadUrl);
        data.put("timestamp", ServerValue.TIMESTAMP);
        data.put("file-name", fileName);
        data.put("extension", extension);
        data.put("type", "Image");
        FirebaseHandler.getInstance().getSubgroupMessagesRef().child(knowledgeId).child(subKnowledgeId).child(channel_id).push().setValue(data);
    }

    /**
     * Same node shape as sendImageOrFile, written to the direct-message thread instead of a
     * channel.
     */
    public static void sendImageOrFileInDirectMessage(String knowledgeId, String subKnowledgeId, String user_DM_ID, String downloadUrl, String fileName, String extension) {
        final HashMap<String, Object> data = new HashMap<>();
        data.put("from", EvsaRioApplication.getUser_2().getUserID());
        data.put("text", downloadUrl);
        data.put("timestamp", ServerValue.TIMESTAMP);
        data.put("file-name", fileName);
        data.put("extension", extension);
        data.put("type", "Image");
        FirebaseHandler.getInstance().getSubgroupDirectMessage().child(knowledgeId).child(subKnowledgeId).child(user_DM_ID).push().setValue(data);
    }

    /**
     * Loads one page of older channel messages: each message with a timestamp from first_date to
     * last_date + 1 (both ends inclusive, e.g. 1000 and 2000 give 1000 to 2001) is collected in
     * timestamp order until the message with key msgId arrives. The list then goes to
     * arrayListener once and does not include msgId itself; if msgId is the first message in
     * range, error is called instead. If msgId never arrives in that range, nothing is delivered
     * and the listener stays attached.
     */
    public static void fetchOldChat(String kn, String subkn, String channel_id, String msgId, long first_date, long last_date, ServiceListener<ArrayList<ChatItem>> arrayListener, Callback chatDataCallback) {
        final ArrayList<ChatItem> chat_list = new ArrayList<>();
        final DatabaseReference dbChat = FirebaseHandler.getInstance()
                .getSubgroupMessagesRef()
                .child(kn)
                .child(subkn)
                .child(channel_id);
        //chat data
        dbChat.orderByChild("timestamp").startAt(first_date).endAt(last_date + 1).addChildEventListener(new ChildEventListenerAdapter() {
            // Set once the list has been handed over. Sender images that load before then are
            // already on the items when the list is delivered and need no refresh; later ones
            // trigger chatDataCallback.
            boolean isAdded = false;

            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                if (dataSnapshot != null) {
                    HashMap<String, Object> data = (HashMap<String, Object>) dataSnapshot.getValue();
                    if (dataSnapshot.getKey().equals(msgId)) {
                        // Detaches so that messages after msgId and new arrivals are not added to
                        // a list that has already been delivered.
                        dbChat.removeEventListener(this);
                        if (chat_list.size() > 0) {
                            arrayListener.success(chat_list);
                            isAdded = true;
                        } else {
                            arrayListener.error(new ServiceError());
                        }
                        return;
                    }
                    String from = (String) data.get("from");
                    String text = data.get("text").toString();
                    long timestamp = (long) data.get("timestamp");
                    final ChatItem chat = new ChatItem(dataSnapshot.getKey(), from, text, timestamp);
                    chat_list.add(chat);
                    FirebaseHandler.getInstance().getUsersRef().child(from).child("profile-image").addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            if (snapshot.getValue() != null) {
                                String data = snapshot.getValue().toString();
                                chat.setSenderImageURL(data);
                                if (isAdded) {
                                    chatDataCallback.callback();
                                }
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {

                        }
                    });
                }
            }
        });
    }

    /**
     * Same paging as fetchOldChat, over the direct-message thread keyed by user_DM_ID, with the
     * same inclusive range, msgId stop key and error on an empty page.
     */
    public static void fetchOldDirectMessages(String kn, String subkn, String user_DM_ID, String msgId, long first_date, long last_date, ServiceListener<ArrayList<ChatItem>> arrayListener, Callback chatDataCallback) {
        final ArrayList<ChatItem> chat_list = new ArrayList<>();
        final DatabaseReference dbChat = FirebaseHandler.getInstance()
                .getSubgroupDirectMessage()
                .child(kn)
                .child(subkn)
                .child(user_DM_ID);
        //chat data
        dbChat.orderByChild("timestamp").startAt(first_date).endAt(last_date + 1).addChildEventListener(new ChildEventListenerAdapter() {
            boolean isAdded = false;

            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                if (dataSnapshot != null) {
                    HashMap<String, Object> data = (HashMap<String, Object>) dataSnapshot.getValue();
                    if (dataSnapshot.getKey().equals(msgId)) {
                        dbChat.removeEventListener(this);
                        if (chat_list.size() > 0) {
                            arrayListener.success(chat_list);
                            isAdded = true;
                        } else {
                            arrayListener.error(new ServiceError());
                        }
                        return;
                    }
                    String from = (String) data.get("from");
                    String text = data.get("text").toString();
                    long timestamp = (long) data.get("timestamp");
                    final ChatItem chat = new ChatItem(dataSnapshot.getKey(), from, text, timestamp);
                    chat_list.add(chat);
                    FirebaseHandler.getInstance().getUsersRef().child(from).child("profile-image").addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            if (snapshot.getValue() != null) {
                                String data = snapshot.getValue().toString();
                                chat.setSenderImageURL(data);
                                if (isAdded) {
                                    chatDataCallback.callback();
                                }
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {

                        }
                    });
                }
            }
        });
    }
}
