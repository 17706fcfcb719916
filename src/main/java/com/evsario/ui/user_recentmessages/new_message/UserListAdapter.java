/*
 * Binds a list of chat rows into a RecyclerView and opens a chat screen when a row is tapped. Each
 * row shows the user's name, an image loaded by Glide, and a "group-subgroup" label. A tap first
 * replaces the application-wide current subgroup and group, then starts ChatActivity with a User
 * extra under "user-dm". The adapter passes the same list reference to every ViewHolder, so a
 * holder's adapter position indexes the list that was bound. A row whose name matches "Esox bot",
 * ignoring case, gets a fixed bot identity, and every other row uses its own user id.
 */
package com.evsario.ui.user_recentmessages.new_message;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evsario.EvsaRioApplication;
import com.evsario.R;
import com.evsario.models.SubGroup;
import com.evsario.services.DataService;
import com.evsario.ui.activities.ChatActivity;

import java.util.ArrayList;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.ViewHolder> {

    private final LayoutInflater layoutInflater;
    /**
     * Handed unchanged to each ViewHolder, so rows and click handling read the same list.
     */
    private ArrayList<NewMessageFragment.ChatModel> userList;
    private Context context;

    public UserListAdapter(Context context, ArrayList<NewMessageFragment.ChatModel> userList) {

        this.context = context;
        this.userList = userList;
        this.layoutInflater = LayoutInflater.from(context);

    }

    @Override
    public UserListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Passing the parent with attachToRoot false lets the row take the parent's layout params
        // while RecyclerView does the attaching itself.
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.users_list_view_2, parent, false);

        return new UserListAdapter.ViewHolder(rowView, this.context, userList);

    }

    @Override
    public void onBindViewHolder(UserListAdapter.ViewHolder holder, int position) {

        NewMessageFragment.ChatModel currentItem = userList.get(position);

        holder.userNameView.setText(currentItem.getUserFullName());

        // If the image load fails, R.drawable.user is shown in its place.
        Glide.with(this.context).
                load(currentItem.getImageUrl()).
                error(R.drawable.user).
                into(holder.userImageView);
        // For example, group "g1" and subgroup "s2" display as "g1-s2".
        holder.grpSbgrpNameView.setText(currentItem.getGroupid()+"-"+currentItem.getSubgrpId());

    }

    @Override
    public int getItemCount() {

        return this.userList.size();
    }



    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView userNameView;
        TextView grpSbgrpNameView;
        ImageView userImageView;
        Context context;
        ArrayList<NewMessageFragment.ChatModel> chatModels;

        public ViewHolder(View itemView, Context context, ArrayList<NewMessageFragment.ChatModel> chatModels ) {

            super(itemView);

            this.context = context;

            this.chatModels = chatModels;

            itemView.setOnClickListener(this);

            this.userImageView = (ImageView)itemView.findViewById(R.id.userImageView);

            this.userNameView = (TextView)itemView.findViewById(R.id.userNameView);
            this.grpSbgrpNameView = (TextView)itemView.findViewById(R.id.grpSbgrpNameView);

        }

        @Override
        public void onClick(View v) {

            // The position is NO_POSITION while the item is being removed or the layout is
            // pending, and indexing the list with it would fail.
            int position = this.getAdapterPosition();

            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            NewMessageFragment.ChatModel chatModel = this.chatModels.get(position);

            String groupid = chatModel.getGroupid();
            String sbgrpId = chatModel.getSubgrpId();

            // The new SubGroup takes the row's subgroup id for both of its first two arguments,
            // and the group id is set afterwards on the object just stored.
            EvsaRioApplication.setCurrentSubGroupData(new SubGroup(sbgrpId,sbgrpId,null,0,0));

            EvsaRioApplication.getCurrectSubGroupData().setGroupid(groupid);

            // The choice of branch rests only on the displayed name.
            if (chatModel.getUserFullName().equalsIgnoreCase("Esox bot")) {

                EvsaRioApplication.setApplicationGroup(DataService.getInstance().getGroup(groupid));


                Intent intent = new Intent(this.context, ChatActivity.class);

                com.evsario.ui.UserListAdapter.User user = new com.evsario.ui.UserListAdapter.User();

                // The bot has a fixed name and key, and its ID is the signed-in user's email, not
                // an id from the row.
                user.setName("esoxbot");
                user.setmKey("esoxbot");
                user.setGroupName(groupid);
                user.setID(EvsaRioApplication.getUser_2().getEmail());
                user.setmGroupID(groupid);
                user.setSubGroupID(sbgrpId);
                user.setImageUrl("https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/defaults%2Fesoxbot.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN");

                intent.putExtra("user-dm", user);

                this.context.startActivity(intent);

            } else {
                // Only this branch clears the current channel before the chat opens.
                EvsaRioApplication.setCurrentChannel(null);
                EvsaRioApplication.setApplicationGroup(DataService.getInstance().getGroup(groupid));

                Intent intent = new Intent(this.context, ChatActivity.class);

                com.evsario.ui.UserListAdapter.User user = new com.evsario.ui.UserListAdapter.User();
                user.setName(chatModel.getUserFullName());
                user.setmKey(chatModel.getUserid());
                user.setGroupName(groupid);
                user.setID(chatModel.getUserid());
                user.setmGroupID(groupid);
                user.setSubGroupID(sbgrpId);
                user.setImageUrl(chatModel.getImageUrl());

                // Both branches use the same extra key, so ChatActivity receives the user the same
                // way whichever branch runs.
                intent.putExtra("user-dm", user);

                this.context.startActivity(intent);

            }
        }
    }
}
