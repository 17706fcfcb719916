/*
 * Binds a Firebase-backed list of users to rows for direct messaging, showing each user's name, a
 * presence radio button and a circular avatar. When a user's subgroup matches the current
 * subgroup, the avatar border shows check-in status. addEventListener fetches the users of the
 * current group and subgroup through ChatService, skips the signed-in user, and refreshes the list
 * once the fetch callback fires. Clicking a row notifies the owning ChatDirectMessagesTab's
 * mListener, marks that user selected and redraws. Each constructor call also stores the new
 * adapter in a static field.
 */
package com.evsario.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evsario.EvsaRioApplication;
import com.evsario.R;
import com.evsario.firebase.FirebaseArrayListAdapter;
import com.evsario.models.SubGroup;
import com.evsario.services.group.ChatService;
import com.evsario.services.listeners.Callback;
import com.evsario.services.listeners.ServiceError;
import com.evsario.services.listeners.ServiceListener;
import com.evsario.ui.UserListAdapter;
import com.google.firebase.database.Query;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class DirectMessage_Users_Adapter extends FirebaseArrayListAdapter<UserListAdapter.User> {
    public Context mContext;
    public int mLayoutResourceID;
    /**
     * The same list is handed to FirebaseArrayListAdapter in the constructor, so both refer to one
     * backing list.
     */
    private ArrayList<UserListAdapter.User> mUsersArrayList;
    private String filterByGroup;
    private String filterString;
    private int mCurrentfilterLength;
    private static final String TAG = "Direct_message";
    LayoutInflater mLayoutInflater;
    /**
     * Each constructor call overwrites this static field, so it holds the most recently created
     * adapter.
     */
    public static DirectMessage_Users_Adapter directMessage_users_adapter;
    /**
     * The click handler reads listener.mListener on every click, so a tab whose mListener is null
     * makes a click only mark the row selected.
     */
    public ChatDirectMessagesTab listener;

    /**
     * The query, model class, layout id, activity and list go to the Firebase base adapter, and
     * the activity also supplies the layout inflater.
     */
    public DirectMessage_Users_Adapter(Query mRef, Activity activity, int mLayout, ArrayList<UserListAdapter.User> usersArrayList,
                                       ChatDirectMessagesTab chatGroupMessagesTab) {
        super(mRef, UserListAdapter.User.class, mLayout, activity, usersArrayList);
        this.mContext = activity;
        this.mLayoutResourceID = mLayout;
        this.mUsersArrayList = usersArrayList;
        this.mLayoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        directMessage_users_adapter = this;
        this.listener = chatGroupMessagesTab;
    }

    @Override
    protected void populateView(View v, final UserListAdapter.User model) {
        // The ViewHolder is cached in the view's tag, so findViewById runs only the first time a
        // row view is bound and recycled views reuse it.
        DirectMessage_Users_Adapter.ViewHolder viewHolder = (DirectMessage_Users_Adapter.ViewHolder) v.getTag();
        if (viewHolder == null) {
            viewHolder = new DirectMessage_Users_Adapter.ViewHolder(v);
            v.setTag(viewHolder);
        }

        viewHolder.user_name.setText(model.getName());
        viewHolder.user_online_check.setChecked(model.isUserPresence());
        CircleImageView userCircularImage = viewHolder.user_circular_image;

        String usersGroupId = model.getMsubgroupid();
        // Only users whose subgroup id equals the current subgroup's id get a border: green when
        // checked in, red otherwise. This line assumes getCurrectSubGroupData() is non-null.
        if (EvsaRioApplication.getCurrectSubGroupData().getSubGroupid().equals(usersGroupId)) {
            if (model.isUserCheckedIn())
                userCircularImage.setBorderColor(Color.parseColor("#8BC53F"));
            else
                userCircularImage.setBorderColor(Color.parseColor("#EC1C24"));
        }
        // Without an image URL a fixed default storage URL is loaded. Either way Glide shows
        // R.drawable.user if loading fails and cross-fades the image in.
        if (model.getImageUrl() != null) {

            Glide.with(getContext())
                    .load(model.getImageUrl())
                    .error(R.drawable.user)
                    .crossFade()
                    .into(userCircularImage);
        } else {

            Glide.with(getContext())
                    .load("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/defaults%2Fuser.png?alt=media&token=YOUR_TOKEN")
                    .error(R.drawable.user)
                    .crossFade()
                    .into(userCircularImage);
        }

        // A selected row gets solid blue. Unselected rows alternate by position parity: position 3
        // gives 3 % 2 = 1 and uses the translucent #a795d4ef, while even positions use the same
        // blue as a selected row.
        if (model.isSelected()) {
            v.setBackgroundColor(Color.parseColor("#55B0F7"));
        } else {
            if (getPosition(model) % 2 == 0){
                v.setBackgroundColor(Color.parseColor("#55B0F7"));
            }else {
                v.setBackgroundColor(Color.parseColor("#a795d4ef"));
            }
        }

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener branch first clears the model's selected flag, closes the chat
                // selection panel if that fragment is added, and then passes the clicked user to
                // onFragmentInteraction.
                if (listener.mListener != null) {
                    model.setSelected(false);
                    // Opened from recent chats, no team Chat tab (with a panel of its own) may be shown.
                    if (UserChatSelectionFragment.getInstance() != null && UserChatSelectionFragment.getInstance().isAdded())
                        UserChatSelectionFragment.getInstance().closePanel();
                    listener.mListener.onFragmentInteraction(model);
                }
                // This runs whether or not the listener branch ran, so the clicked user always
                // ends up selected; only this model's flag is changed here.
                model.setSelected(true);
                // notifyDataSetChanged rebinds the visible rows, which repaints the backgrounds
                // from each model's selected flag.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Holds the name text, presence radio and avatar views found by the _dm ids in one row layout.
     */
    private class ViewHolder {
        TextView user_name;
        RadioButton user_online_check;
        CircleImageView user_circular_image;

        ViewHolder(View view) {
            user_name = (TextView) view.findViewById(R.id.user_name_dm);
            user_online_check = (RadioButton) view.findViewById(R.id.online_check_dm);
            user_circular_image = (CircleImageView) view.findViewById(R.id.userimage_dm);
        }
    }
    @Override
    public void addEventListener() {
        // With no current subgroup nothing is fetched and the list stays as it is.
        SubGroup subGroup = EvsaRioApplication.getCurrectSubGroupData();
        if (subGroup != null) {
            String groupID = subGroup != null ? subGroup.getGroupid() : "Android";
            String subGroupID = subGroup != null ? subGroup.getSubGroupid() : "AirFor";

            // fetchingUsers passes users one at a time to success, and each one is added unless
            // its key equals the signed-in user's ID; the Callback then triggers a single
            // notifyDataSetChanged.
            ChatService.fetchingUsers(groupID, subGroupID, new ServiceListener<UserListAdapter.User>() {
                @Override
                public void success(UserListAdapter.User user) {
                    // skip the signed-in user
                    if (!user.getKey().equals(EvsaRioApplication.getUser_2().getUserID()))
                        add(user);
                }

                @Override
                public void error(ServiceError e) {

                }
            }, new Callback() {
                @Override
                public void callback() {
                    notifyDataSetChanged();
                }
            });
        }
    }
    /**
     * Only delegates to the base adapter's add, which the fetch listener above calls for each
     * accepted user.
     */
    @Override
    public void add(UserListAdapter.User user) {
        super.add(user);
    }


}
