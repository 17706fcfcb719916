/*
 * Shows every group in a grid, where each row has a name, a location, two images and a
 * Join/Requested/Joined button, and lets the user filter the groups by name. The constructor
 * copies the user's memberships and registers two Firebase child listeners. One appends each group
 * through add, which also fills the backup list. The other keeps the static groupRequestData in
 * step with the user's sent requests. getView picks each button's state from memberships, then
 * pending request keys, and its taps send or cancel requests through GroupService. groupFilter
 * rebuilds grData in place from the backup list.
 */
package com.evsario.ui.home.group_search;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.evsario.EvsaRioApplication;
import com.evsario.R;
import com.evsario.firebase.ChildEventListenerAdapter;
import com.evsario.firebase.FirebaseHandler;
import com.evsario.httputils.HttpRequestHandler;
import com.evsario.services.group.GroupService;
import com.evsario.services.listeners.ServiceError;
import com.evsario.services.listeners.ServiceListener;
import com.evsario.utils.GsonUtils;
import com.evsario.utils.Util;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Map;

public class MySearchGroupAdapter extends ArrayAdapter<MySearchGroupAdapter.GroupName> {

    String gr[] = {};
    /**
     * Static and set by the constructor to the same list handed to ArrayAdapter, so groupFilter
     * edits what the grid shows; the most recently constructed adapter owns it.
     */
    public static ArrayList<MySearchGroupAdapter.GroupName> grData;
    /**
     * Holds every group passed through add; groupFilter restores grData from it, and each
     * constructor replaces it with an empty list.
     */
    public static ArrayList<MySearchGroupAdapter.GroupName> groupValueArrayListBackUp;
    /**
     * Keys of groups the user has a pending request for, kept by sentRequests; static and never
     * cleared by the constructor, so it carries over to the next adapter.
     */
    public static ArrayList<String> groupRequestData = new ArrayList<>();
    Context context;
    private static final String TAG = "MySearchGroupAdapter";

    /**
     * Snapshot of memberships taken once at construction; lookups use GroupName.equals, so a row
     * counts as joined only when both name and key match.
     */
    private ArrayList<GroupName> userGroupMembershipData = new ArrayList<>();
    private boolean groupMembershipRequest = false;
    private boolean groupMembershipRequestByUser = false;

    public final MySearchGroupAdapter mySearchGroupAdapter;
    /**
     * Length of the text used by the last filter pass; with mCurrentFilterText it decides whether
     * the next pass may narrow instead of restoring.
     */
    private int mCurrentfilterLength;
    private String mCurrentFilterText = "";
    /**
     * Kept static so a later adapter can detach the listeners an earlier one registered.
     */
    private static ChildEventListener sGroupsNamesListener;
    private static DatabaseReference sRequestsRef;
    private static ChildEventListener sRequestsListener;
    private static MySearchGroupAdapter getMySearchGroupAdapter;

    /**
     * Needs a signed-in user, because addEventListener reads the user ID to build the requests
     * path.
     */
    public MySearchGroupAdapter(Context c, ArrayList<MySearchGroupAdapter.GroupName> groupValue) {
        super(c, R.layout.search_group_single_item, groupValue);
        this.context = c;
        this.grData = groupValue;
        this.groupValueArrayListBackUp = new ArrayList<>();
        if(userGroupMembershipData != null){
            userGroupMembershipData.addAll(GroupService.getUserGroupMembershipData());
        }
        addEventListener();
        mySearchGroupAdapter = this;
        // getInstance returns whichever adapter was constructed last.
        getMySearchGroupAdapter = this;
    }

    public static MySearchGroupAdapter getInstance(){
        return getMySearchGroupAdapter;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final GroupName temp = grData.get(position);

        final Holder holder;

        if (v == null) {
            v = inflater.inflate(R.layout.search_group_single_item, parent, false);
            holder = new Holder();
            holder.msg = (EditText) v.findViewById(R.id.message);
            holder.searchName = (TextView) v.findViewById(R.id.searchGroupName);
            holder.location = (TextView) v.findViewById(R.id.groupPhysicalLocation);
            holder.send = (Button) v.findViewById(R.id.sendReqBtn);
            holder.logoImage = (ImageView) v.findViewById(R.id.imgAvatar2);
            holder.ownerimage = (CircleImageView) v.findViewById(R.id.circleView);

            v.setTag(holder);
        } else {
            holder = (Holder) v.getTag();
        }
        HttpRequestHandler.getInstance().getImageLoader();

        // Membership wins over a pending request: a group that is both joined and requested shows
        // Joined.
        if(userGroupMembershipData.contains(temp)){
            holder.send.setText("Joined");
            holder.send.setEnabled(false);
            holder.msg.setEnabled(false);
        }
        else{
            // A Requested button stays enabled so a second tap can cancel the request, while the
            // message box is locked.
            if(groupRequestData.contains(temp.getKey())){
                holder.send.setText("Requested");
                holder.send.setEnabled(true);
                holder.msg.setEnabled(false);
            }else{
                holder.send.setText("Join");
                holder.send.setEnabled(true);
                holder.msg.setEnabled(true);
            }
        }

        // A new listener is set on each bind; it captures this position and this group.
        holder.send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button text is the row's state: the success callbacks below rewrite it, so
                // the next tap takes the other branch.
                if (holder.send.getText().equals("Requested")){
                    // Errors are ignored, so a failed cancel leaves the row showing Requested.
                    GroupService.cancleReq(grData.get(position),null,"",EvsaRioApplication.getUser_2(), new ServiceListener() {
                        @Override
                        public void success(Object data) {
                            holder.send.setText("Join");
                            holder.msg.setText("");
                            holder.msg.setEnabled(true);
                            Util.successToast("Request cancelled successfully");
                        }
                        @Override
                        public void error(ServiceError error) {
                        }
                    });
                }
                else if(holder.send.getText().equals("Join")){
                    String myLabel = "";
                    // An empty message falls back to a default request text.
                    if(holder.msg.getText().toString() != null && !holder.msg.getText().toString().matches("")){
                        myLabel = holder.msg.getText().toString();
                    }else{
                        myLabel = "I want to join this group";
                    }
                    if(EvsaRioApplication.getUser_2() == null){
                        Util.failureToast("user null");
                        return;
                    }
                    GroupService.requestForGroup(grData.get(position), myLabel,"",EvsaRioApplication.getUser_2() ,new ServiceListener() {
                        @Override
                        public void success(Object data) {

                            holder.send.setText("Requested");
                            holder.send.setEnabled(true);
                            holder.msg.setText("");
                            holder.msg.setEnabled(false);
                            Util.successToast("Request sent Successfully");
                        }
                        @Override
                        public void error(ServiceError error) {
                            Util.failureToast("Error");
                        }
                    });

                }
                // Runs after any tap, including one on a Joined row. It replaces the row's value
                // listener, and membership-type 1, 2 or 3 switches the row to Joined.
                if (holder.memberRef != null && holder.memberListener != null) {
                    holder.memberRef.removeEventListener(holder.memberListener);
                }
                holder.memberRef = FirebaseHandler.getInstance().getGroupMemberRef().child(temp.getKey()).child(EvsaRioApplication.getUser_2().getUserID());
                holder.memberListener = holder.memberRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // A missing node, a missing membership-type or any other value leaves the
                        // row as it is.
                        if (dataSnapshot.getValue() != null && dataSnapshot.child("membership-type").getValue() != null) {
                            if (dataSnapshot.child("membership-type").getValue().toString().equals("1") ||
                                    dataSnapshot.child("membership-type").getValue().toString().equals("2") ||
                                    dataSnapshot.child("membership-type").getValue().toString().equals("3")) {
                                holder.send.setText("Joined");
                                holder.send.setEnabled(false);
                                holder.msg.setText("");
                                holder.msg.setEnabled(false);
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
            }
        });

        holder.searchName.setText(temp.getName());
        // Groups built by the names listener already carry "Not Available" when the address is
        // absent; this covers an empty title.
        if(temp.getAddressTitle().equals("")){
            holder.location.setText("Not Available");
        }else {
            holder.location.setText(temp.getAddressTitle());
        }

        // Records which group this recycled row now shows, so the async default-image callback
        // below can drop a bitmap meant for an earlier group.
        holder.imageKey = temp.getKey();
        if(temp.getGroupimageUrl() != null && !temp.getGroupimageUrl().matches("")){
            // A custom logo loads straight into the ImageView at 70x70, cropped to fill.
            Glide.with(context).load(temp.getGroupimageUrl()).asBitmap().override(70,70).error(R.drawable.default_group).centerCrop().into(holder.logoImage);
        }else{
            // With no logo URL, a shared default image is loaded into a 150x150 target and set
            // only if the row still belongs to this group.
            Glide.with(context).load("https://firebasestorage.googleapis.com/v0/b/example-project.appspot.com/o/defaults%2Fsubgroup2018.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN").asBitmap()
                    .error(R.drawable.default_group).override(70,70).into(new SimpleTarget<Bitmap>(150, 150) {
                @Override public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    if (temp.getKey().equals(holder.imageKey)) {
                        holder.logoImage.setImageBitmap(resource);
                    }
                }
            });
        }
        // The getters turn a null URL into "", so the empty check alone sends URL-less groups to
        // the default owner image.
        if(temp.getOwnerImageUrl() != null && !temp.getOwnerImageUrl().matches("")){
            Glide.with(context).load(temp.getOwnerImageUrl()).asBitmap().error(R.drawable.user).into(holder.ownerimage);
        }else{
            Glide.with(context).load("https://firebasestorage.googleapis.com/v0/b/example-project.appspot.com/o/defaults%2Fuser.png?alt=media&token=YOUR_DOWNLOAD_TOKEN").asBitmap()
                    .error(R.drawable.user).into(holder.ownerimage);
        }

        return v;
    }

    /**
     * Per-row view cache stored in the view's tag; memberRef and memberListener let the next tap
     * remove the previous value listener before adding one.
     */
    private class Holder {
        ImageView logoImage;
        CircleImageView ownerimage;
        EditText membershipNo;
        TextView searchName;
        EditText msg;
        TextView location;
        Button send;
        DatabaseReference memberRef;
        ValueEventListener memberListener;
        String imageKey;
    }


    /**
     * Each call first detaches the static listeners from any earlier adapter, so only the newest
     * adapter receives group and request events.
     */
    private synchronized void addEventListener(){
        if(sGroupsNamesListener != null){
            FirebaseHandler.getInstance().getGroupsNamesRef().removeEventListener(sGroupsNamesListener);
        }
        sGroupsNamesListener = FirebaseHandler.getInstance().getGroupsNamesRef().addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Fields are read from the raw map; each child needs a title value, since toString
                // is called on it.
                Map<String, Object> value = (Map<String, Object>) dataSnapshot.getValue();
                GroupName groupName= GsonUtils.fromJSON(new Gson().toJson(dataSnapshot.getValue()),GroupName.class);
                groupName.setKey(dataSnapshot.getKey());
                // Defaults the address in the map before it is passed to the constructor.
                if(value.get("address-title") == null){
                    value.put("address-title", "Not Available");
                }
               // Both image URLs must be present to keep either: a child with only groupImgUrl
               // takes the short constructor, so both URLs read "" and getView shows the defaults.
               if(value.get("ownerImgUrl") != null && value.get("groupImgUrl") != null){
                   // This class's add puts the group both in the shown list and in the backup.
                   add(new GroupName(value.get("title").toString(),dataSnapshot.getKey(),value.get("ownerImgUrl").toString(),value.get("groupImgUrl").toString(),value.get("address-title").toString()));
                   mySearchGroupAdapter.notifyDataSetChanged();
               }else{
                   add(new GroupName(value.get("title").toString(),dataSnapshot.getKey(),value.get("address-title").toString()));
                   mySearchGroupAdapter.notifyDataSetChanged();
               }
            }
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }
            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }
            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        if(sRequestsRef != null && sRequestsListener != null){
            sRequestsRef.removeEventListener(sRequestsListener);
        }
        // Request nodes sit under the user's ID; their child keys are matched against group keys
        // in getView.
        sRequestsRef = FirebaseHandler.getInstance().getGroupMembershipRequestsByUserRef()
                .child(EvsaRioApplication.getUser_2().getUserID());
        sRequestsListener = sRequestsRef.addChildEventListener(new ChildEventListenerAdapter() {
                    @Override
                    public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                        String key = dataSnapshot.getKey();
                        sentRequests(key, true);
                    }

                    @Override
                    public void onChildRemoved(DataSnapshot dataSnapshot) {
                        String key = dataSnapshot.getKey();
                        sentRequests(key, false);
                    }
                });
    }

    // Expects lower-case text; narrows the current list when the text extends the previous text, restores from the backup otherwise
    public void groupFilter(String filterText){
        // Example with groups Alpha, Beta and Gamma: after "al" leaves Alpha, typing back to "a"
        // gives 1 < 2, so the list is restored and rescanned, keeping all three.
        int textLength = filterText.length();
        // Empty text, or text not extending the previous text, restores the full list first. Text
        // extending it narrows the list already shown, e.g. "ab" after "a" only searches what "a" kept.
        if(textLength == 0|| textLength < mCurrentfilterLength || !filterText.startsWith(mCurrentFilterText)){
            mCurrentfilterLength = textLength;
            grData.clear();
            grData.addAll(groupValueArrayListBackUp);
            if(textLength == 0){
                notifyDataSetChanged();
                return;
            }
        }
        int i = 0;
        // i only advances when an item is kept, because remove shifts the next item into slot i.
        while(i < grData.size()){
            // Names are lower-cased but the text is not, so callers must pass lower-case text.
            String groupName = grData.get(i).getName().toLowerCase();
            if(!groupName.contains(filterText)){
                grData.remove(i);
            }else{
                i++;
            }
        }
        // Recorded so the next call can tell whether the text extends this one.
        mCurrentfilterLength = textLength;
        mCurrentFilterText = filterText;
        notifyDataSetChanged();
    }

    @Override
    public void add(MySearchGroupAdapter.GroupName temp) {
        super.add(temp);
        groupValueArrayListBackUp.add(temp);
    }

    /**
     * added=true stores the key once; added=false removes every copy. Either way all rows are
     * redrawn so buttons show the new request state.
     */
    public void sentRequests(String key, boolean added) {

        if(!added){
            if(groupRequestData.contains(key)){
                for(int i=0;i<groupRequestData.size();i++){
                    if(groupRequestData.get(i).equals(key)){
                        groupRequestData.remove(i);
                        notifyDataSetChanged();
                    }
                }
            }
        }
        else{
            if(!groupRequestData.contains(key)){
                groupRequestData.add(key);
            }
        }
        notifyDataSetChanged();
    }


    /**
     * A group entry built from the Firebase names node; the key is the node's key.
     */
    public static class GroupName{
        String name;
        String key;
        String ownerImageUrl;
        String groupimageUrl;

        String addressTitle;

        public GroupName(String name, String key, String ownerImageUrl, String groupimageUrl, String addressTitle) {
            this.name = name;
            this.key = key;
            this.ownerImageUrl = ownerImageUrl;
            this.groupimageUrl = groupimageUrl;
            this.addressTitle = addressTitle;
        }

        public String getAddressTitle() {
            return addressTitle;
        }

        public void setAddressTitle(String addressTitle) {
            this.addressTitle = addressTitle;
        }

        /**
         * Leaves both image URLs null; their getters report them as "".
         */
        public GroupName(String name, String key, String addressTitle) {
            this.key = key;
            this.name = name;
            this.addressTitle = addressTitle;
        }

        public String getOwnerImageUrl() {
            // Returns "" for a missing URL, so callers need only an empty check.
            return ownerImageUrl == null ? "" :ownerImageUrl;
        }

        public void setOwnerImageUrl(String ownerImageUrl) {
            this.ownerImageUrl = ownerImageUrl;
        }

        public String getGroupimageUrl() {
            return groupimageUrl == null ? "" : groupimageUrl;
        }

        public void setGroupimageUrl(String groupimageUrl) {
            this.groupimageUrl = groupimageUrl;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        /**
         * Two groups are equal only when both name and key match; both must be non-null on the
         * argument.
         */
        @Override
        public boolean equals(Object obj) {
            if(!(obj instanceof GroupName)){
                return false;
            }
            GroupName temp = (GroupName)obj;
            return temp.getName().equals(name) && temp.getKey().equals(key) ;
        }

        /**
         * Compares only the key, ignoring the name.
         */
        public boolean equalsByKey(String key){
            return this.key.equals(key);
        }

        @Override
        public String toString() {
            // Shows key and name separated by " --- ".
            return key+" --- "+name;
        }
    }

}
