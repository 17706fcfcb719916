/*
 * Shows a date-range selector and the current subgroup's members, and posts the chosen range to a
 * summary endpoint whose per-user totals are drawn by the list adapter. The preset buttons (today,
 * week-to-date, month-to-date), reset and the date pickers each write display text into the start
 * and end TextViews and a millisecond value into their tags; those tags are the only source of the
 * range and are read by getDate, the Done handler, item clicks and getSummary. getDate must run
 * before a request or an item click so that stDate and eDate match the tags. PostTask does the
 * HTTP call off the main thread, and setTotalSummay stores the results in
 * ReportUserListAdapter.map, keyed by user id. getSummary attaches one Firebase child listener per
 * user and records each in two parallel lists so that removeSummaryListeners can detach them all.
 */
package com.evsario.ui.fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evsario.EvsaRioApplication;
import com.evsario.R;
import com.evsario.firebase.FirebaseHandler;
import com.evsario.models.SummaryModel;
import com.evsario.models.SummaryRequestModel;
import com.evsario.models.User;
import com.evsario.services.DataService;
import com.evsario.services.listeners.ServiceError;
import com.evsario.services.listeners.ServiceListener;
import com.evsario.ui.UserListAdapter;
import com.evsario.ui.activities.ReportActivity;
import com.evsario.utils.ConfigConstants;
import com.evsario.utils.Util;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static userReportSelectionFragment is assigned in onCreateView, so getInstance returns null
 * until some instance has built its view, and after that it returns whichever instance built its
 * view last.
 */
public class UserReportSelectionFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Kept to 23 characters, the length limit that Log tags had on older Android versions.
     */
    private static final String TAG = "ReportUserDrawerFragmen";
    /**
     * startDate and endDate each carry a Long tag with the selected instant, next to the text
     * shown; every setTag call in this class passes a long, which the (long) casts elsewhere
     * depend on.
     */
    TextView startDate, endDate, startDateIcon, endDateIcon, todayReport, weekToDate, monthToDate, resetReport, doneReport;
    TextView today_report_percent;

    ReportUserListAdapter adapter;
    public ImageButton channelButton;
    ImageButton searchBtn;
    public View mView, cover;
    private static ValueEventListener valueEventListener;
    public Query query;
    public ListView listView;
    Intent intent;
    private CheckBox summary_CheckBox;
    UserListAdapter.User userss;
    public DatePickerDialog fromDatePickerDialog;
    public SimpleDateFormat dateFormatter;
    public SimpleDateFormat timeFormatter;

    /**
     * Starts as an empty list and is replaced in onCreate when arguments were supplied through
     * newInstance.
     */
    public ArrayList<UserListAdapter.User> mSubgroupUsers = new ArrayList<>();

    /**
     * These statics are shared by every instance; userObj and ITEM_POSITION are overwritten on
     * each list item click.
     */
    public static UserReportSelectionFragment userReportSelectionFragment;
    public static UserListAdapter.User userObj;
    public static int ITEM_POSITION;

    private int size = 0;
    public ArrayList<Object> daysList;
    /**
     * Written only by getDate, as the local start of the start day and 23:59 of the end day.
     */
    public long stDate;
    public long eDate;
    public String p_format;
    /**
     * Set only by the Today button and cleared by the week and month buttons; setTotalSummay reads
     * it to decide whether to show the attendance percentage.
     */
    private boolean todayClicked;
    /**
     * Parallel lists: the query at index i carries the listener at the same index, so they must
     * always be added and cleared together.
     */
    private final ArrayList<Query> summaryQueries = new ArrayList<>();
    private final ArrayList<ChildEventListener> summaryListeners = new ArrayList<>();

    /**
     * The list is stored as a Serializable under ARG_PARAM1, and onCreate reads it back from
     * there.
     */
    public static UserReportSelectionFragment newInstance(ArrayList<UserListAdapter.User> param1) {
        UserReportSelectionFragment fragment = new UserReportSelectionFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    public static UserReportSelectionFragment getInstance() {
        return userReportSelectionFragment;
    }

    public UserReportSelectionFragment() {
        todayClicked = false;
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was built with the plain constructor, and
        // mSubgroupUsers then stays the empty list.
        if (getArguments() != null) {
            mSubgroupUsers = (ArrayList<UserListAdapter.User>) getArguments().getSerializable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_report_user_drawer, container, false);
        this.userReportSelectionFragment = this;

        resetReport = (TextView) v.findViewById(R.id.reset_report);
        doneReport = (TextView) v.findViewById(R.id.done_report);
        today_report_percent = (TextView) v.findViewById(R.id.today_report_percent);

        startDateIcon = (TextView) v.findViewById(R.id.startDate);
        endDateIcon = (TextView) v.findViewById(R.id.endDate);
        startDate = (TextView) v.findViewById(R.id.start_Datee);
        todayReport = (TextView) v.findViewById(R.id.today_report);
        weekToDate = (TextView) v.findViewById(R.id.weekTODate);
        monthToDate = (TextView) v.findViewById(R.id.monthToDate);
        endDate = (TextView) v.findViewById(R.id.end_Datee);
        summary_CheckBox = (CheckBox) v.findViewById(R.id.user_report_summary_checkBox);
        searchBtn = (ImageButton) v.findViewById(R.id.searchBtn);
        // This pattern pads the day to two digits, so dates picked in the dialog look slightly
        // different from the preset buttons' "MMM d,yyyy" text.
        dateFormatter = new SimpleDateFormat("MMM dd,yyyy", Locale.ENGLISH);
        timeFormatter = new SimpleDateFormat("hh:mm");
        daysList = new ArrayList<>();


        channelButton = (ImageButton) v.findViewById(R.id.channelButton);
        cover = v.findViewById(R.id.cover);
        mView = v.findViewById(R.id.channel_select_panel);
        listView = (ListView) v.findViewById(R.id.userListView);

        EditText search_bar = (EditText) v.findViewById(R.id.searchBar);

        // Week-to-date is highlighted first because the default range set further down is the
        // current week.
        weekToDate.setTextColor(Color.parseColor("#ffffff"));
        weekToDate.setBackgroundColor(Color.parseColor("#55B0F7"));
        weekToDate.setBackgroundResource(R.drawable.button_center_bg);
        today_report_percent.setVisibility(View.GONE);

        todayReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                today_report_percent.setVisibility(View.VISIBLE);

                // Tells setTotalSummay to show the percentage; the Done button must still be
                // pressed to fetch totals for this range.
                todayClicked = true;
                weekToDate.setBackgroundResource(R.drawable.button_center);
                monthToDate.setBackgroundResource(R.drawable.button_rounded_corners_left);
                todayReport.setBackgroundResource(R.drawable.button_rounded_corners_right);

                weekToDate.setTextColor(Color.parseColor("#55B0F7"));
                monthToDate.setTextColor(Color.parseColor("#55B0F7"));
                todayReport.setTextColor(Color.parseColor("#ffffff"));

                // view is todayReport itself, so this replaces the background set for it a few
                // lines above with the selected style.
                view.setBackgroundResource(R.drawable.button_bg_rounded_corners_right);

                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("MMM d,yyyy", Locale.ENGLISH);
                p_format = df.format(new Date(System.currentTimeMillis()));

                startDate.setText(p_format);
                // Both tags hold the current time of day; getDate later widens them to the whole
                // of today.
                startDate.setTag(System.currentTimeMillis());

                endDate.setText(p_format);
                endDate.setTag(System.currentTimeMillis());

            }
        });
        weekToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                todayClicked = false;
                today_report_percent.setVisibility(View.GONE);

                weekToDate.setBackgroundResource(R.drawable.button_center);
                monthToDate.setBackgroundResource(R.drawable.button_rounded_corners_left);
                todayReport.setBackgroundResource(R.drawable.button_rounded_corners_right);

                weekToDate.setTextColor(Color.parseColor("#ffffff"));
                monthToDate.setTextColor(Color.parseColor("#55B0F7"));
                todayReport.setTextColor(Color.parseColor("#55B0F7"));

                view.setBackgroundResource(R.drawable.button_center_bg);

                // Moves back to the Monday of the current week, or stays on today if it is Monday.
                // Only the start changes; the end date is left as it was, and getDate later drops
                // the time of day.
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));

                SimpleDateFormat df = new SimpleDateFormat("MMM d,yyyy", Locale.ENGLISH);
                p_format = df.format(c.getTime());
                startDate.setText(p_format);
                // The tag keeps the current time of day; getDate truncates it to midnight before
                // any request.
                startDate.setTag(c.getTimeInMillis());

            }
        });
        monthToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                todayClicked = false;
                today_report_percent.setVisibility(View.GONE);
                todayReport.setBackgroundResource(R.drawable.button_rounded_corners_right);
                weekToDate.setBackgroundResource(R.drawable.button_center);
                monthToDate.setBackgroundResource(R.drawable.button_rounded_corners_left);
                weekToDate.setTextColor(Color.parseColor("#55B0F7"));
                monthToDate.setTextColor(Color.parseColor("#ffffff"));
                todayReport.setTextColor(Color.parseColor("#55B0F7"));
                view.setBackgroundResource(R.drawable.button_bg_rounded_corners_left);

                Calendar c = Calendar.getInstance();
                // Only the day of month changes, so the time of day stays and the end tag is left
                // untouched.
                c.set(Calendar.DAY_OF_MONTH, 1);
                SimpleDateFormat df = new SimpleDateFormat("MMM d,yyyy", Locale.ENGLISH);
                p_format = df.format(c.getTime());
                startDate.setText(p_format);

                startDate.setTag(c.getTimeInMillis());
            }
        });

        //default range: start of this week until today
        Calendar c = Calendar.getInstance();
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). On a Wednesday (4), (4 + 5) %
        // 7 = 2, so the start moves back two days to Monday; on a Sunday (1) it moves back 6, and
        // on a Monday (2) it moves back 0.
        c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));

        SimpleDateFormat df = new SimpleDateFormat("MMM d,yyyy", Locale.ENGLISH);

        // DateFormat.format accepts a Number and treats it as epoch milliseconds, so the long can
        // be passed directly here.
        p_format = df.format(c.getTimeInMillis());
        startDate.setText(p_format);
        startDate.setTag(c.getTimeInMillis());

        p_format = df.format(new Date(System.currentTimeMillis()));
        endDate.setText(p_format);
        endDate.setTag(System.currentTimeMillis());

        // One Intent is kept and reused for every item click; each click overwrites all of its
        // extras before starting ReportActivity.
        intent = new Intent(getActivity(), ReportActivity.class);
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);


        // The adapter is assigned below this block, but the listener only fires on a later user
        // tap, by which time adapter is set.
        summary_CheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ReportUserListAdapter.getInstance().totalSummaryTime = true;
                    adapter.notifyDataSetChanged();
                } else {
                    ReportUserListAdapter.getInstance().totalSummaryTime = false;
                    adapter.notifyDataSetChanged();
                }
            }
        });

        //listView stuff
        adapter = new ReportUserListAdapter(getActivity(), R.layout.select_member, new ArrayList<UserListAdapter.User>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                userObj = ((UserListAdapter.User) parent.getItemAtPosition(position));
                ITEM_POSITION = position;
                if (startDate.getTag() != null && endDate.getTag() != null) {
                    // Refreshes stDate and eDate from the tags, so the extras describe the range
                    // on screen rather than the range of the last request.
                    getDate();
                    String key = userObj.getKey();
                    intent.putExtra("stDate", stDate);
                    intent.putExtra("reportCount", size);
                    intent.putExtra("eDate", eDate);
                    intent.putExtra("daysList", daysList);
                    intent.putExtra("limit", 0);
                    intent.putExtra("userList", ReportUserListAdapter.getInstance().usersList);
                    intent.putExtra("name", userObj.getName());
                    intent.putExtra("imageUrl", userObj.getImageUrl());
                    intent.putExtra("userId", userObj.getID());
                    intent.putExtra("userID", key);
                    startActivity(intent);
                    // Shows the widened start and end, formatted with the two-digit-day pattern.
                    Util.successToast(dateFormatter.format(new Date(stDate)) + "\n" + dateFormatter.format(new Date(eDate)));

                }

            }
        });

        // getDate has to run first, or the initial request would send stDate and eDate as 0. This
        // loads totals for the default week-to-date range once the view is built; the results
        // reach the list through PostTask.onPostExecute and setTotalSummay.
        getDate();
        getUserSummary(new SummaryRequestModel(EvsaRioApplication.getCurrentGroup().getGroupId(), EvsaRioApplication.getCurrectSubGroupData().getLogoImage().getId(), stDate, eDate), new ServiceListener<LinkedHashMap<String, SummaryModel>>() {
            @Override
            public void success(LinkedHashMap<String, SummaryModel> stringSummaryModelLinkedHashMap) {
                stringSummaryModelLinkedHashMap.clear();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void error(ServiceError e) {

            }
        });

        search_bar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The filter text is lower-cased before being handed to the adapter's groupFilter.
                adapter.groupFilter(s.toString().toLowerCase());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        rangeBarListeners();
        // Rows are added synchronously from DataService; this relies on dateFormatter already
        // having been created above.
        getSubgroupUsers(adapter);

        doneReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The panel closes before the range is checked, so it closes even when the error
                // toast follows.
                closePanel();
                long st = (long) startDate.getTag();
                long ed = (long) endDate.getTag();
                // Compares the raw tags, time of day included; equal values pass and give a
                // one-day range.
                if ((st - ed) > 0) {
                    Toast.makeText(getActivity(), "End date must be greater then Start date.  ", Toast.LENGTH_SHORT).show();
                } else {
                    // The integer division drops partial days. For example, a start tag of Monday
                    // 09:00 and an end tag of Wednesday 17:00 differ by 2 days and 8 hours, which
                    // gives 2 + 1 = 3 days. The constant 86,400,000 still fits in an int, and the
                    // subtraction is done in long.
                    ReportUserListAdapter.dayCount = ((ed - st) / (1000 * 60 * 60 * 24)) + 1;
                    getDate();


                    getUserSummary(new SummaryRequestModel(EvsaRioApplication.getCurrentGroup().getGroupId(), EvsaRioApplication.getCurrectSubGroupData().getLogoImage().getId(), stDate, eDate), new ServiceListener<LinkedHashMap<String, SummaryModel>>() {
                        @Override
                        public void success(LinkedHashMap<String, SummaryModel> stringSummaryModelLinkedHashMap) {


                        }

                        @Override
                        public void error(ServiceError e) {

                        }
                    });
                }


            }
        });

        // Tapping the dimmed cover outside the panel closes it as well.
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closePanel();
            }
        });


        resetReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both ends are set to today, while the highlighted preset button and todayClicked
                // stay as they were.
                p_format = new SimpleDateFormat("MMM d,yyyy", Locale.ENGLISH).format(new Date(System.currentTimeMillis()));
                startDate.setText(p_format);
                startDate.setTag(System.currentTimeMillis());
                endDate.setText(p_format);
                endDate.setTag(System.currentTimeMillis());

            }
        });
        return v;
    }


    /**
     * Each array element is parsed on its own, and one that throws JSONException (missing key or
     * wrong type) is logged and skipped while the rest continue. When two elements share a userId,
     * the later model replaces the earlier, and the entry keeps the position where that id was
     * first inserted.
     */
    private void setTotalSummay(JSONArray jsonArray) {
        if (jsonArray != null) {

            ArrayList<SummaryModel> list = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    Log.d(TAG, "setTotalSummay: " + jsonArray.get(i).toString());
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    SummaryModel model = new SummaryModel();

                    String userId = jsonObject.getString("userId");
                    long totalTime = (long) jsonObject.getInt("totalTime");

                    JSONArray arrayDays = jsonObject.getJSONArray("days");
                    ArrayList<String> stringArrayList = new ArrayList<>();
                    if (arrayDays != null) {
                        for (int j = 0; j < arrayDays.length(); j++) {
                            stringArrayList.add(arrayDays.getString(j));
                        }
                    }


                    model.setDays(stringArrayList);

                    long totalDays = jsonObject.getLong("totalDays");

                    model.setUserId(userId);
                    model.setTotalTime(totalTime);
                    model.setDays(stringArrayList);
                    model.setTotalDays(totalDays);
                    list.add(model);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            LinkedHashMap<String, SummaryModel> stringSummaryModelLinkedHashMap = new LinkedHashMap<>();
            for (SummaryModel u : list) {

                stringSummaryModelLinkedHashMap.put(u.getUserId(), u);

            }


            // Replaces the adapter's static map as a whole, so users missing from this response
            // have no totals anymore.
            ReportUserListAdapter.map = stringSummaryModelLinkedHashMap;
            adapter.notifyDataSetChanged();

            if(todayClicked) {
                int userCount = ReportUserListAdapter.getInstance().usersList.size();
                // Integer division truncates: 3 summaries for 8 users gives 300 / 8 = 37, shown as
                // "37% Present 3/8". With no users the result is 0, which avoids a division by
                // zero.
                int percent = userCount == 0 ? 0 : (ReportUserListAdapter.map.size() * 100) / userCount;
                today_report_percent.setVisibility(View.VISIBLE);
                today_report_percent.setText(percent + "% Present " + ReportUserListAdapter.map.size() + "/" + userCount);

            }

            else{
                today_report_percent.setVisibility(View.GONE);
            }
        }


    }

    /**
     * Each call starts a new PostTask, and every task that completes replaces
     * ReportUserListAdapter.map, so the last one to finish decides what is shown.
     */
    private void getUserSummary(SummaryRequestModel model, final ServiceListener<LinkedHashMap<String, SummaryModel>> serviceListener) {

        new PostTask().execute(model);
    }

    //Widens the selected range to whole days
    private void getDate() {
        // Precondition: both tags are set, since unboxing a null tag throws.
        long st = (long) startDate.getTag();
        long ed = (long) endDate.getTag();

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(st);
        // MILLISECOND is not cleared, so a start tag at 14:37:12.345 becomes 00:00:00.345 of that
        // day. Calendar.getInstance already uses the default zone, so the fields are read in local
        // time.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.setTimeZone(TimeZone.getDefault());
        stDate = c.getTimeInMillis();

        Calendar d = Calendar.getInstance();
        d.setTimeInMillis(ed);
        // The end is set to 23:59:00 plus whatever milliseconds the tag had, which is earlier than
        // the 23:59:59.999 bound used in getSummary.
        d.set(Calendar.HOUR_OF_DAY, 23);
        d.set(Calendar.MINUTE, 59);
        d.set(Calendar.SECOND, 0);
        d.setTimeZone(TimeZone.getDefault());
        eDate = d.getTimeInMillis();
    }


    /**
     * Tapping either date text opens a picker that writes back into that same view.
     */
    public void rangeBarListeners() {
        startDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                DatePicker(startDate);
            }
        });
        endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                DatePicker(endDate);
            }
        });
    }

    /**
     * The dialog always opens on today, whatever the view's tag holds. The chosen date keeps the
     * current time of day, because only year, month and day are set on a fresh Calendar.
     * monthOfYear is zero-based, the same as Calendar.MONTH. Picking a date does not change
     * todayClicked or the highlighted button.
     */
    public void DatePicker(final TextView textView) {
        Calendar newCalendar = Calendar.getInstance();
        fromDatePickerDialog = new DatePickerDialog(getActivity(), R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                textView.setText(dateFormatter.format(newDate.getTime()));
                textView.setTag(newDate.getTimeInMillis());

            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        // The field is replaced on every call, so it refers only to the most recently opened
        // dialog.
        fromDatePickerDialog.show();
    }

    /**
     * Opens the panel. mView becomes visible when the animation starts so the slide can be seen,
     * and the cover appears only after it ends, so the cover cannot be tapped while the panel is
     * still sliding in. closePanel reverses this order.
     */
    public void bottomSheetListener() {
        AnimationSet set = new AnimationSet(false);
        Animation fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_in);
        Animation mainAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_in_bottom);
        // Only the slide is shortened to 200 ms; the fade keeps the duration from its resource.
        mainAnimation.setDuration(200);
        set.addAnimation(fadeInAnimation); // fade in
        set.addAnimation(mainAnimation); // main animation
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                cover.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mView.startAnimation(set);
    }

    /**
     * Removes the listeners from any earlier call first, so repeated calls do not stack callbacks.
     * Each user gets a separate query over that user's check-in records in the range, plus
     * separate checkIn and checkOut lists that only that user's listener fills.
     */
    public void getSummary(final ArrayList<UserListAdapter.User> usersList) {
        {
            removeSummaryListeners();
            if (EvsaRioApplication.getCurrentGroup() != null) {
                for (final UserListAdapter.User user : usersList) {
                    final ArrayList<Long> checkIn = new ArrayList<>();
                    final ArrayList<Long> checkOut = new ArrayList<>();

                    if (startDate.getTag() != null && endDate.getTag() != null) {


                        // Uses the raw start tag. The end tag is moved to the last millisecond of
                        // its day so that later records on the end day are still reached.
                        Calendar endDay = Calendar.getInstance();
                        // The tag is turned into text and parsed back into a Long; this works
                        // because every tag set in this class is a long.
                        endDay.setTimeInMillis(Long.valueOf(endDate.getTag().toString()));
                        endDay.set(Calendar.HOUR_OF_DAY, 23);
                        endDay.set(Calendar.MINUTE, 59);
                        endDay.set(Calendar.SECOND, 59);
                        endDay.set(Calendar.MILLISECOND, 999);
                        Query personQuery = FirebaseHandler.getInstance().getSubgroupCheckInRecordsRef().child(EvsaRioApplication.getCurrentGroup().getGroupId()).child(EvsaRioApplication.getCurrectSubGroupData().getLogoImage().getId()).
                                child(user.getKey()).orderByChild("timestamp").startAt(Long.valueOf(startDate.getTag().toString())).endAt(endDay.getTimeInMillis());


                        // A one-element array lets the anonymous listener change a count that is
                        // captured from the enclosing scope.
                        final int counter[] = {0};
                        // Firebase calls onChildAdded once for each existing record in the range,
                        // in timestamp order, and again for matching records added later. For
                        // records t1, t2 and t3: t1 is a check-in, t2 a check-out that sets the
                        // summary to t2 - t1, and t3 waits for a matching check-out before the
                        // summary changes again.
                        ChildEventListener summaryListener = personQuery.addChildEventListener(new ChildEventListener() {
                            @Override
                            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                                if (dataSnapshot.getValue() != null) {
                                    counter[0]++;

                                    // records alternate: odd ones are check-ins, even ones check-outs
                                    if ((counter[0] % 2) == 0) {

                                        // Expects timestamp stored as an integer, which Firebase
                                        // returns as a Long; a missing or non-integer value would
                                        // fail this cast.
                                        long timeStamp = (long) dataSnapshot.child("timestamp").getValue();
                                        checkOut.add(timeStamp);
                                        // Recomputes the running total from every pair received so
                                        // far and replaces the user's summary text with it.
                                        String actualTime = getSummaryTotal(checkIn, checkOut);
                                        user.setSummary(actualTime);
                                        adapter.notifyDataSetChanged();

                                    } else {
                                        long timeStamp = (long) dataSnapshot.child("timestamp").getValue();
                                        checkIn.add(timeStamp);
                                    }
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
                        // The query and its listener are stored at the same index, so
                        // removeSummaryListeners can pair them again.
                        summaryQueries.add(personQuery);
                        summaryListeners.add(summaryListener);
                    }
                }
            }
        }
    }

    /**
     * Pairs check-ins and check-outs by index and adds the absolute gap of each pair, so the order
     * within a pair does not matter. An index with no check-out throws inside the try, and that
     * pair is skipped. Example: check-in 1,000 and check-out 4,601,000 give 4,600,000 ms, which is
     * 4,600 s and returns "1:16:40".
     */
    public String getSummaryTotal(ArrayList<Long> checkIn, ArrayList<Long> checkOut) {

        long diffTotal = 0;
        for (int i = 0; i < checkIn.size(); i++) {
            try {
                if (checkIn.get(i) != null && checkOut.get(i) != null) {
                    long strDate = checkIn.get(i);
                    final long endDate = checkOut.get(i);
                    Date date1, date2;
                    date1 = new Date(strDate);
                    date2 = new Date(endDate);
                    diffTotal += Math.abs(date2.getTime() - date1.getTime());
                }
            } catch (Exception e) {
            }
        }
        // Fields are not zero-padded and hours do not wrap. For example, 3,700,000 ms gives
        // "1:1:40", and 90,061,000 ms (25 h 1 min 1 s) gives "25:1:1".
        int seconds = (int) (diffTotal / 1000) % 60;
        int minutes = (int) ((diffTotal / (1000 * 60)) % 60);
        int hours = (int) (diffTotal / (1000 * 60 * 60));
        return hours + ":" + minutes + ":" + seconds;

    }

    /**
     * Closes the panel. The cover is hidden when the animation starts, so the list becomes
     * touchable at once, and mView is set to GONE only once the animation ends, so the exit
     * animation stays visible.
     */
    public void closePanel() {
        AnimationSet set = new AnimationSet(false);
        Animation fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_out);
        Animation mainAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_out_bottom);
        fadeInAnimation.setDuration(300);
        mainAnimation.setDuration(200);
        set.addAnimation(fadeInAnimation); // fade out
        set.addAnimation(mainAnimation); // main animation
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                cover.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mView.startAnimation(set);


    }

    /**
     * Nothing is added unless both the current group and getUser_2 are non-null. Each row gets the
     * full name, the email as its ID, and the creation date formatted with dateFormatter in its
     * contact-number field. date_created is read as an epoch-millisecond string; null falls back
     * to now, and a non-numeric value would throw NumberFormatException.
     */
    public void getSubgroupUsers(final ReportUserListAdapter adapter) {
        if (EvsaRioApplication.getCurrentGroup() != null && EvsaRioApplication.getUser_2() != null) {

            for (User user : DataService.getInstance().getUsersBySubgroup(EvsaRioApplication.getCurrectSubGroupData().getLogoImage().getId())) {

                UserListAdapter.User user1 = new UserListAdapter.User(user.getUserID(), user.getFirstName() + " " + user.getLastName(), user.getProfileImg());
                user1.setID(user.getEmail());
                String dateTime = user.getDate_created();
                SimpleDateFormat myFormat = new SimpleDateFormat("MM/dd/yyyy");
                long mLong= System.currentTimeMillis();
                if(dateTime == null){
                    dateTime = String.valueOf(mLong);
                }
                Date date = new Date(Long.valueOf(dateTime));
                user1.setContactNumber(dateFormatter.format(date));
                adapter.add(user1);
            }
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (query != null)
            query.removeEventListener(valueEventListener);
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the Firebase child listeners, because their callbacks touch the adapter and
        // views that belong to this view.
        removeSummaryListeners();
    }

    /**
     * Relies on the two lists having the same length and order; clearing them lets the next
     * getSummary call start from nothing.
     */
    private void removeSummaryListeners() {
        for (int i = 0; i < summaryQueries.size(); i++) {
            summaryQueries.get(i).removeEventListener(summaryListeners.get(i));
        }
        summaryQueries.clear();
        summaryListeners.clear();
    }

    /**
     * doInBackground runs the blocking OkHttp call off the main thread, and onPostExecute runs on
     * the main thread, where views may be touched. A null result from a network or parse failure
     * clears the totals and says so.
     */
    public class PostTask extends AsyncTask<SummaryRequestModel, Void, JSONArray> {

        /**
         * Only the first model is sent; the others passed to execute are ignored.
         */
        @Override
        protected JSONArray doInBackground(SummaryRequestModel... model) {

            String url = ConfigConstants.API_BASE_URL + "getUsersSummary";
            return post(url, model[0]);
        }

        @Override
        protected void onPostExecute(JSONArray result) {

            if (result != null) {
                Log.d(TAG, "onPostExecute: " + result.toString());
                setTotalSummay(result);
            } else {
                // The previous range's totals are dropped, so none is shown for this range.
                ReportUserListAdapter.map = new LinkedHashMap<>();
                adapter.notifyDataSetChanged();
                today_report_percent.setVisibility(View.GONE);
                Util.failureToast("Summary not loaded");
            }

        }


        /**
         * Sends groupId, subgroupId, startDate and endDate as a JSON object, then parses the whole
         * response body as a JSON array. A body that is not an array, or a call that throws
         * IOException, is logged and swallowed, and null is returned.
         */
        public JSONArray post(String urlString, SummaryRequestModel model) {

            JSONArray array = null;
            final MediaType JSON
                    = MediaType.parse("application/json; charset=utf-8");

            OkHttpClient client = new OkHttpClient();
            JSONObject jsonObject = new JSONObject();


            try {
                jsonObject.put("groupId", model.getGroupId());
                jsonObject.put("subgroupId", model.getSubgroupId());
                jsonObject.put("startDate", model.getStartDate());
                jsonObject.put("endDate", model.getEndDate());

                RequestBody requestBody = RequestBody.create(JSON, jsonObject.toString());

                Request request = new Request.Builder()
                        .url(urlString)
                        .post(requestBody)
                        .build();

                Response response = client.newCall(request).execute();
                // string() reads the entire body into memory and closes it.
                String jsonResult = response.body().string();
                array = new JSONArray(jsonResult);


            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }


            return array;
        }
    }
}
