/*
 * Shows report rows for users: each row carries the user's name and a circular profile picture
 * loaded by Glide. When the static map holds a SummaryModel under the user's key, the row also
 * shows that model's total time and day count against dayCount. getView reads the list and the map
 * and recycles rows, clearing any image load still pending on a reused row. Rows come in through
 * add, which also copies each user into a backup list. groupFilter narrows the shown list by name
 * and refills it from that backup when the text is cleared, shrinks or stops extending the
 * previous text.
 */
package com.evsario.ui.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.evsario.EvsaRioApplication;
import com.evsario.R;
import com.evsario.models.SummaryModel;
import com.evsario.ui.UserListAdapter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.TimeZone;

/**
 * Adapter listing users together with their summary time from {@link #map}.
 */

public class ReportUserListAdapter extends ArrayAdapter<UserListAdapter.User> {

    private static final String TAG = "ReportUserListAdapter";
    /**
     * Set by the three-argument constructor and returned by getInstance; it stays null until such
     * an adapter exists, and a later one replaces it.
     */
    private static ReportUserListAdapter ourInstance;

    /**
     * Denominator of the day count shown in each row, so 5 tracked days show as "for 5/7"; being
     * static, it is shared by every adapter.
     */
    public static long dayCount = 7;
    /**
     * Keyed by the value that getView compares against User.getKey(); it is static,
     * insertion-ordered and shared by every instance, and getView reads it on each draw, so
     * changes show after the next redraw.
     */
    public static LinkedHashMap<String,SummaryModel> map = new LinkedHashMap<>();
    /**
     * Length and text of the last filter applied; groupFilter uses them to decide whether new text
     * can narrow the current rows or must restart from the backup.
     */
    private int mCurrentfilterLength;
    private String mCurrentFilterText = "";
    TextView summaryTime;
    TextView emai;

    /**
     * Rows currently shown; getView indexes it by position, and groupFilter removes from it and
     * refills it in place.
     */
    public ArrayList<UserListAdapter.User> usersList = new ArrayList<>();

    /**
     * Every user passed to add, in order; groupFilter refills usersList from it.
     */
    private ArrayList<UserListAdapter.User> backupUsersList = new ArrayList<>();

    public boolean totalSummaryTime = false;

    private int resource;
    private LayoutInflater inflater;

    /**
     * Leaves resource and inflater unset, and getView uses both, so drawing rows needs the
     * three-argument constructor.
     */
    public ReportUserListAdapter(Context context, int resource) {
        super(context, resource);
    }

    /**
     * Keeps as usersList the same list object it hands to ArrayAdapter, registers itself as the
     * static instance and takes the inflater from the context.
     */
    public ReportUserListAdapter(Context context, int resource, ArrayList<UserListAdapter.User> usersList1) {
        super(context, resource,usersList1);
        this.resource = resource;
        this.usersList = usersList1;
        backupUsersList = new ArrayList<>();
        ReportUserListAdapter.ourInstance = this;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public static ReportUserListAdapter getInstance() {
        return ourInstance;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Reuses a recycled row when one is given and inflates only when needed, so every view
        // below is reset on each call.
        View view = convertView;
        if(view == null){
            view = inflater.inflate(resource, parent, false);
        }

        Log.d(TAG, "getView: " + usersList.get(position).toString());

        LinearLayout background = (LinearLayout) view.findViewById(R.id.bg);
        // Forced to white each time so a recycled row never keeps another colour.
        background.setBackgroundColor(Color.WHITE);

        TextView name  = (TextView) view.findViewById(R.id.memName);
        name.setText(usersList.get(position).getName());

        summaryTime = (TextView) view.findViewById(R.id.summaryTime);

        // Users with no entry in map get an empty time, so a recycled row does not keep the
        // previous user's text.
        if(map.containsKey(usersList.get(position).getKey())){

            Log.d("", "getView: Key " +usersList.get(position).getKey() + " value "+ String.valueOf(map.get(usersList.get(position).getKey())));

            SummaryModel summaryModel = map.get(usersList.get(position).getKey());
            summaryTime.setText("");
            // For example, 9,000,000 ms over 5 days gives "2:30 for 5/7" when dayCount is 7.
            String time = getTime(summaryModel.getTotalTime()) + " for " + summaryModel.getTotalDays() + "/" + dayCount;
            summaryTime.setText(time);

        } else {
            summaryTime.setText("");
        }

        final CircleImageView profileImage = (CircleImageView) view.findViewById(R.id.circleView);

        // The previous load's target is kept in a tag on this view; clearing it stops a late reply
        // for another user from landing on this recycled row.
        Object previousTarget = profileImage.getTag(R.id.circleView);
        if (previousTarget instanceof SimpleTarget) {
            Glide.clear((SimpleTarget<?>) previousTarget);
        }
        // Default avatar shown until onResourceReady swaps in the bitmap.
        profileImage.setImageResource(R.drawable.user);

        // Loads through the application context, so the request is not bound to an activity's
        // lifecycle; the anonymous target writes into the final profileImage captured here.
        SimpleTarget<Bitmap> imageTarget = Glide.with(EvsaRioApplication.getContext())
                .load(usersList.get(position).getImageUrl())
                .asBitmap()
                .error(R.drawable.user)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        profileImage.setImageBitmap(resource);
                    }
                });
        // Stored so the next getView on this view can clear this load.
        profileImage.setTag(R.id.circleView, imageTarget);

        return view;
    }

    /**
     * Formats a duration in milliseconds as total hours and minutes.
     */
    public String getTime(long totalTimeSpent){
        String time;
        int seconds = (int) (totalTimeSpent / 1000) % 60 ;
        int minutes = (int) ((totalTimeSpent / (1000*60)) % 60);
        int hours   = (int) (totalTimeSpent / (1000*60*60));
        // Hours are not wrapped at 24 and minutes are not zero-padded: 3,900,000 ms gives hours 1,
        // minutes 5 and the result "1:5".
        time = String.valueOf(hours) + ":" + String.valueOf(minutes);

        String datex = "hh:mm";
        SimpleDateFormat format = new SimpleDateFormat(datex);
        format.setTimeZone(TimeZone.getDefault());
        String dateString = format.format( totalTimeSpent );

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(totalTimeSpent));
        int hour = cal.get(Calendar.HOUR);
        String hourTime = hour + ":" + minutes;
        return time;
    }

    /**
     * Appends through ArrayAdapter and also to the backup, so groupFilter can bring the user back
     * after filtering them out.
     */
    @Override
    public void add( UserListAdapter.User object) {
        super.add(object);
        backupUsersList.add(object);
        notifyDataSetChanged();
    }

    /**
     * Incremental filter: text extending the previous text narrows the current list, while any
     * other text first restores from the backup. charText is matched as given against the lowercased name, so it
     * must be lowercase and non-null.
     */
    public void groupFilter(String charText) {

        int curlength = charText.length();

        // Restarts from the full backup when the text is empty, shorter than before, or does not
        // begin with the last text; "ab" to "abc" narrows the current rows, while "ab" to "ax" or
        // to "a" refills first.
        if (curlength == 0 || curlength < mCurrentfilterLength || !charText.startsWith(mCurrentFilterText)) {
            mCurrentfilterLength = curlength;
            mCurrentFilterText = charText;

            usersList.clear();
            usersList.addAll(backupUsersList);
            // Empty text shows the whole backup and skips matching.
            if(curlength == 0  ){
                notifyDataSetChanged();
                return;
            }
        }

        for (int k = 0; k < usersList.size(); k++) {
            String fullname = usersList.get(k).getName().toLowerCase();

            boolean isGroup = fullname.contains(charText);
            if (!isGroup ) {
                // Stepping k back after a removal re-checks the element that shifted into position
                // k.
                usersList.remove(k);
                k--;
            }
        }

        // Recorded after each pass so the next call can narrow further from this result.
        mCurrentfilterLength = curlength;
        mCurrentFilterText = charText;
        notifyDataSetChanged();
    }

}
