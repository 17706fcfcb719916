/*
 * Shows subgroups in a list and keeps each row in step with two live Firebase database nodes. The
 * subgroup's assigned-policy node under the current group decides whether a check and the policy
 * symbols appear, and the subgroup's own node supplies its title, description and images. Each row
 * view's tag holds the SubGroup it shows, and getView returns early when the tag already matches.
 * Otherwise listen and release, through rowListeners, drop the row's old listeners before new ones
 * are attached, so a recycled row holds only the two listeners for its current subgroup.
 */
package com.evsario.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evsario.EvsaRioApplication;
import com.evsario.R;
import com.evsario.firebase.FirebaseHandler;
import com.evsario.models.navdrawer.SubGroup;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class PolicySubGroupAdapter extends ArrayAdapter{

    /**
     * This is the same list handed to the base ArrayAdapter, kept by reference, so DataList.get
     * and getItem read the same objects.
     */
    private ArrayList<SubGroup> DataList;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Shared by every row: each policy callback overwrites it with the title it has just read.
     */
    private String assignedPolicyName;
    private SubGroup subgroupModel;
    private static final String TAG="PolicySubGroupAdapter";
    // Persistent listeners registered for each row view, removed when the row shows another subgroup.
    private final HashMap<View, ArrayList<Object[]>> rowListeners = new HashMap<>();

    public PolicySubGroupAdapter(Context context, int resource, ArrayList<SubGroup> objects) {
        super(context, resource, objects);
        this.DataList=objects;
        inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context=context;
    }



    /**
     * Refers to the owner image view of the most recently bound row.
     */
    private CircleImageView subgroup_ownerimage;
    @Override
    public View getView(final int i, View row, ViewGroup parent) {
        if(row ==null){
            row=inflater.inflate(R.layout.assign_policy_list_item, null);
        }

        final TextView displayname = (TextView) row.findViewById(R.id.subgroupName_textView);
        final TextView subGroupDecription= (TextView) row.findViewById(R.id.subteam_description);
        final ImageView checkBox= (ImageView) row.findViewById(R.id.policy_check);
        final ImageView subgroupImageView=(ImageView)row.findViewById(R.id.subgroup_image_symbol);
        final ImageView timeSymbol= (ImageView) row.findViewById(R.id.time_symbol);
        final ImageView location_symbol= (ImageView) row.findViewById(R.id.location_symbol);
        final ImageView report_symbol= (ImageView) row.findViewById(R.id.report_symbol);

        final CircleImageView ownerImage=(CircleImageView)row.findViewById(R.id.subgroup_owner_image);
        subgroup_ownerimage=ownerImage;

        final SubGroup data=DataList.get(i);
        // A layout pass binds the same row again: its listeners are in place, and new ones would
        // reset a tick the user has just set.
        if (row.getTag() == data) {
            return row;
        }
        // Detaches the listeners this row view registered for its previous subgroup. Without this
        // step, a recycled row would keep a listener pair for every subgroup it had shown, and
        // each pair would still write into these views.
        release(row);
        // Stored as the identity that the early return above and the inner policy read below
        // compare against with ==.
        row.setTag(data);
        // A final copy, so the callbacks can compare the row's current tag with data.
        final View rowView=row;

        // Show the check and policy symbols when this subgroup's assigned policy matches
        listen(rowView, FirebaseHandler.getInstance().getSubgroupPoliciesRef()
                .child(EvsaRioApplication.getCurrentGroup().getGroupId())
                .child(DataList.get(i).getKey()),
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // A null value means no policy node exists for this subgroup, and the
                        // check and both symbols are hidden.
                        if(dataSnapshot.getValue()!=null){
                            // The node's policy-title is compared with the subgroup's own policy
                            // title. Example: if both are "Night", the check shows and a read of
                            // the policy named by policyID starts; any other title hides the check
                            // and both symbols.
                            assignedPolicyName = dataSnapshot.child("policy-title").getValue().toString();
                            if(data.getSubgroupPolicy().getPolicyTitle().equals(assignedPolicyName)){
                                checkBox.setVisibility(View.VISIBLE);
                                // This is a one-shot read that is not registered through listen,
                                // so release never detaches it. It runs once, and its result is
                                // checked against the row's tag instead.
                                FirebaseHandler.getInstance().getPoliciesRef().child(EvsaRioApplication.getCurrentGroup().getGroupId())
                                        .child(dataSnapshot.child("policyID").getValue().toString())
                                        .addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                // Drops the result if the row was rebound to another
                                                // subgroup while the read was pending. Example: if
                                                // the row is recycled from subgroup A to B before
                                                // A's policy arrives, B's symbols are left
                                                // untouched.
                                                if(dataSnapshot!=null && rowView.getTag()==data){
                                                    // String.valueOf turns a missing flag into "null"
                                                    // and a Boolean true into "true", so only a true
                                                    // value, whether stored as a boolean or a string,
                                                    // shows the symbol.
                                                    if("true".equals(String.valueOf(dataSnapshot.child("locationBased").getValue()))){
                                                        location_symbol.setVisibility(View.VISIBLE);
                                                    }

                                                    else{
                                                        location_symbol.setVisibility(View.GONE);
                                                    }

                                                    if("true".equals(String.valueOf(dataSnapshot.child("progressReport").getValue()))){
                                                        report_symbol.setVisibility(View.VISIBLE);
                                                    }

                                                    else{
                                                        report_symbol.setVisibility(View.GONE);
                                                    }

                                                }
                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {

                                            }
                                        });

                            }
                            else{
                                checkBox.setVisibility(View.GONE);
                                report_symbol.setVisibility(View.GONE);
                                location_symbol.setVisibility(View.GONE);
                            }
                        }
                        else{
                            checkBox.setVisibility(View.GONE);
                            report_symbol.setVisibility(View.GONE);
                            location_symbol.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

        // This node is reached by the subgroup policy's group id and the subgroup's name, unlike
        // the key used for the policy node above.
        listen(rowView, FirebaseHandler.getInstance()
                .getSubGroupRef()
                .child(data.getSubgroupPolicy().getGroupID())
                .child(data.getName()),
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        if(dataSnapshot!=null && dataSnapshot.getValue()!=null){
                            HashMap<String,Object> map=(HashMap<String, Object>) dataSnapshot.getValue();
                            // Empties Glide's in-memory cache before loading, so the owner image
                            // is fetched again instead of being served from memory.
                            Glide.get(context).clearMemory();
                            // With no owner-img-url entry, the owner image is left as it was.
                            if (map.get("owner-img-url")!=null){
                                String imagegroup = map.get("owner-img-url").toString();
                                Glide.with(getContext().getApplicationContext())
                                        .load(imagegroup)
                                        .error(R.drawable.user)
                                        .into(ownerImage);
                            }

                            // The description shows only when it is present and not empty, and is
                            // hidden otherwise, so a recycled row never keeps an old one.
                            if(map.get("desc")!=null && !(map.get("desc").toString().matches(""))){
                                subGroupDecription.setText(map.get("desc").toString());
                                subGroupDecription.setVisibility(View.VISIBLE);
                            }
                            else{
                                subGroupDecription.setVisibility(View.GONE);
                            }
                            if(map.get("title")!=null){
                                displayname.setText(map.get("title").toString());
                            }
                            else{
                                // An absent title clears the text rather than leaving the previous
                                // subgroup's title on a recycled row.
                                displayname.setText("");
                            }
                            if(map.get("logo-image")!=null){
                                // logo-image is a nested map whose url entry names the subgroup
                                // picture; the default subgroup drawable shows while that picture
                                // loads.
                                HashMap<String,Object> map_logo=(HashMap<String, Object>) map.get("logo-image");
                                if(map_logo.get("url")!=null){
                                    String imageUrl=map_logo.get("url").toString();
                                    Glide.get(context).clearMemory();
                                    Glide.with(getContext().getApplicationContext())
                                            .load(imageUrl)
                                            .placeholder(R.drawable.default_subgroup)
                                            .into(subgroupImageView);
                                }
                            }
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

        return row;
    }

    /**
     * Records the reference and listener as a pair under this row view object, then attaches the
     * listener so it fires now and again on every later change to the node.
     */
    private void listen(View row, DatabaseReference ref, ValueEventListener listener) {
        ArrayList<Object[]> listeners = rowListeners.get(row);
        if (listeners == null) {
            listeners = new ArrayList<>();
            rowListeners.put(row, listeners);
        }
        listeners.add(new Object[]{ref, listener});
        ref.addValueEventListener(listener);
    }

    /**
     * Removes the row's whole entry and detaches each stored listener from its reference; a row
     * with no entry, such as a newly inflated one, is left as is.
     */
    private void release(View row) {
        ArrayList<Object[]> listeners = rowListeners.remove(row);
        if (listeners != null) {
            for (Object[] entry : listeners) {
                ((DatabaseReference) entry[0]).removeEventListener((ValueEventListener) entry[1]);
            }
        }
    }

    @Override
    public Object getItem(int position) {
        // Delegates to ArrayAdapter, which reads the same list as DataList.
        return super.getItem(position);
    }
}
