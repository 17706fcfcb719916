/*
 * Binds a list of notification records to RecyclerView rows: onCreateViewHolder inflates the
 * layout id given at construction and caches its views in MyViewHolder, and onBindViewHolder fills
 * them with the record at the row's position. Each row shows the actor id, the display name, a
 * day-month-year date built from the record's millisecond timestamp, and a round picture loaded
 * with Glide. The adapter reads the list it was given, so that list's size sets getItemCount.
 */
package com.evsario.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evsario.R;
import com.evsario.models.NotificationData;
import com.evsario.ui.activities.HomeActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.MyViewHolder> {

    private Context context;
    /**
     * The constructor replaces this empty list with the caller's list, held by reference rather
     * than copied.
     */
    private ArrayList<NotificationData> DataList=new ArrayList<>();
    private int resource;
    private LayoutInflater inflater;
    public NotificationsAdapter(Context context, int resource, ArrayList<NotificationData> dataList){

        this.context = context;
        this.DataList=dataList;
        this.resource=resource;
        // The inflater is fetched once here and reused for every row created in
        // onCreateViewHolder.
        inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void add(NotificationData object) {
    }
    /**
     * Turns epoch milliseconds into text by setting a Calendar to that instant and formatting it
     * with Android's DateFormat in the English locale.
     */
    private String getDate(long time) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(time);
        String date = DateFormat.format("dd-MM-yyy", cal).toString();
        return date;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {

        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout's size parameters apply.
        View itemView = inflater.inflate(resource, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int position) {
        NotificationData data = DataList.get(position);
        myViewHolder.actorId.setText(data.getActorId());
        myViewHolder.displayname.setText(data.getDisplayname());
        myViewHolder.timestamp.setText(getDate(data.getTimestamp()));
        // A null or empty image string takes the else branch and loads a fixed default picture,
        // since matches("") is true only for "". In either branch a failed load shows the local
        // user drawable.
        if(data.getImage()!=null && !data.getImage().matches("")) {
            // The Glide request is tied to the object returned by HomeActivity.getInstance(), not
            // to this adapter's context.
            Glide.with(HomeActivity.getInstance())
                    .load(data.getImage())
                    .error(R.drawable.user)
                    .crossFade()
                    .into(myViewHolder.imageView);
        }
        else{
            Glide.with(HomeActivity.getInstance())
                    .load("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/defaults%2Fuser.png?alt=media&token=YOUR_DOWNLOAD_TOKEN")
                    .error(R.drawable.user)
                    .crossFade()
                    .into(myViewHolder.imageView);
        }


    }

    @Override
    public int getItemCount() {
        return DataList.size();
    }

    class ViewHolder {
        TextView displayName;
        TextView name, time;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView actorId, displayname, timestamp;
        CircleImageView imageView;
        public MyViewHolder(View view) {
            super(view);
            actorId = (TextView) view.findViewById(R.id.Name); //Actor
            displayname = (TextView) view.findViewById(R.id.Contact); // Message
            timestamp = (TextView) view.findViewById(R.id.Date); // Timestamp
            imageView = (CircleImageView) view.findViewById(R.id.notiImageView);

        }
    }
}
