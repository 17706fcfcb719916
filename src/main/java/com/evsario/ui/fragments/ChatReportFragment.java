/*
 * Shows progress reports filed by members of the current subgroup in a list backed by
 * ProgressListAdapter, each report paired with its member and the policy it answers. When the view
 * is created it loads the latest report of each member. The search button reloads the list with
 * every report whose date falls in the picked day range. getUserListByQuery chains reads in this
 * order: subgroup members, then each member's profile, then that member's reports, then each
 * report's policy, and only the last step adds a row. Every reload, and onDestroyView, goes
 * through detachQueryListeners, which removes the live listeners and bumps queryGeneration so that
 * one-shot reads from an older load drop their results.
 */
package com.evsario.ui.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.evsario.EvsaRioApplication;
import com.evsario.R;
import com.evsario.firebase.ChildEventListenerAdapter;
import com.evsario.firebase.FirebaseHandler;
import com.evsario.models.Location;
import com.evsario.models.Policy;
import com.evsario.models.ProgressReport;
import com.evsario.models.UserReport;
import com.evsario.ui.ProgressListAdapter;
import com.evsario.ui.UserListAdapter;
import com.evsario.utils.Util;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ChatReportFragment extends Fragment{

    /**
     * The tag of each date view holds the picked date in millis as a Long; the date dialog sets it
     * and the search button reads it back. A null tag means no date has been picked yet.
     */
    TextView startDate,endDate;
    private SimpleDateFormat dateFormatter;
    private SimpleDateFormat timeFormatter;
    private DatePickerDialog fromDatePickerDialog;
    /**
     * Static and reassigned each time a view is created, so it refers to the cover of the most
     * recently created view; it is shown while the user selection panel is open, and tapping it
     * closes that panel.
     */
    public static View coverView;
    Button usersBtn;
    /**
     * Read back from the fragment arguments in onCreate.
     */
    private UserListAdapter.User user;
    /**
     * Number of latest reports per member loaded on first display; passing 0 instead switches
     * getUserListByQuery to the date-range query.
     */
    private static final int maxRoportsLimitforUser = 1;
    Activity activityContext;
    ImageButton searchBtn;
    ListView listView;
    private ProgressListAdapter usersAdapter;
    /**
     * Filled with one User per member as profile reads return, and handed to the user selection
     * fragment.
     */
    ArrayList<UserListAdapter.User> Users;

    /**
     * Backing list of usersAdapter; each entry is a report together with its member and policy.
     */
    ArrayList<UserReport> userReportsList;

    /**
     * Kept so the members listener can be removed on the next reload or when the view is
     * destroyed.
     */
    private Query membersQuery;
    private ChildEventListenerAdapter membersListener;
    /**
     * Parallel lists: the listener at index i of reportListeners is attached to the query at index
     * i of reportQueries, so both lists must be appended together.
     */
    private final ArrayList<Query> reportQueries = new ArrayList<>();
    private final ArrayList<ChildEventListenerAdapter> reportListeners = new ArrayList<>();
    /**
     * Incremented on every detach. Callbacks compare it with the value captured when their load
     * started and return early if it has moved on, because one-shot single-value reads are not
     * removed with the other listeners.
     */
    private int queryGeneration;

    /**
     * Stores the user as a Serializable argument, so it comes back with the fragment's arguments
     * when the fragment is re-created.
     */
    public static ChatReportFragment newInstance(UserListAdapter.User user) {
        ChatReportFragment frag = new ChatReportFragment();
        Bundle args = new Bundle();
        args.putSerializable("user",user);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            user = (UserListAdapter.User) getArguments().getSerializable("user");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept as an Activity for the adapter and the date dialog; the cast throws if the host
        // context is not an Activity.
        activityContext = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.chat_report_fragment, container, false);
        initialization(v);
        setOnClickListeners();
        // First load: no dates and a limit of 1, so each member's last report in key order is
        // shown.
        getUserListByQuery(usersAdapter, Users, userReportsList, 0, 0, maxRoportsLimitforUser );
        return v;
    }

    @Override
    public void onDestroyView() {
        // Removes the listeners before the view goes away so that no callback keeps adding rows to
        // the adapter of a destroyed view.
        detachQueryListeners();
        super.onDestroyView();
    }

    /**
     * Called at the start of every load and on view destruction; when nothing is attached it only
     * bumps the generation.
     */
    private void detachQueryListeners() {
        // Bumped first, so any one-shot read already in flight sees a stale generation when it
        // returns.
        queryGeneration++;
        if (membersQuery != null) {
            membersQuery.removeEventListener(membersListener);
            membersQuery = null;
        }
        for (int i = 0; i < reportQueries.size(); i++) {
            reportQueries.get(i).removeEventListener(reportListeners.get(i));
        }
        reportQueries.clear();
        reportListeners.clear();
    }

    /**
     * Truncates to midnight in the device's default time zone; for 14:30 on some day it returns
     * 00:00:00.000 of that same day.
     */
    private static long startOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Returns midnight of the next day minus one millisecond, so 14:30 on a day maps to
     * 23:59:59.999 of that day; adding a calendar day instead of 24 hours keeps this right on days
     * that are not 24 hours long.
     */
    private static long endOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startOfDay(millis));
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis() - 1;
    }

    private void initialization(View v) {
        usersBtn = (Button) v.findViewById(R.id.userBtn);
        coverView = v.findViewById(R.id.cover);
        listView = (ListView)v.findViewById(R.id.reportItemList);
        coverView = v.findViewById(R.id.cover);
        startDate = (TextView) v.findViewById(R.id.startDate);
        endDate = (TextView) v.findViewById(R.id.endDate);
        searchBtn = (ImageButton)v.findViewById(R.id.searchBtn);
        // Produces an abbreviated English month, a two-digit day, a comma and the year with no
        // space after the comma; it is used for the date views and the search toast.
        dateFormatter = new SimpleDateFormat("MMM dd," +
                "yyyy", Locale.ENGLISH);
        timeFormatter = new SimpleDateFormat("hh:mm");
        Users= new ArrayList<>();
        userReportsList = new ArrayList<>();
        TextView tv = new TextView(getActivity());
        usersAdapter = new ProgressListAdapter(activityContext, R.layout.project_list_item, userReportsList, tv);
        // The adapter wraps userReportsList, so rows appear once that list grows and
        // notifyDataSetChanged is called.
        listView.setAdapter(usersAdapter);
    }
    private void setOnClickListeners() {
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If either date is still unpicked, the click does nothing.
                if (startDate.getTag() != null && endDate.getTag() != null) {
                    long sDate = Long.valueOf(startDate.getTag().toString());
                    long eDate = Long.valueOf(endDate.getTag().toString());
                    // The toast lists the end date first, then the start date.
                    Util.successToast(dateFormatter.format(new Date(eDate)) + "\n" + dateFormatter.format(new Date(sDate)));
                    // A limit of 0 selects the date-range query.
                    getUserListByQuery(usersAdapter,Users,userReportsList,sDate,eDate,0);
                }
            }
        });
        usersBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ProgressListAdapter.progressListAdapter.setBAckUp();
                                            // The cover is shown over this fragment before
                                            // UserReportSelectionFragment is added into
                                            // channel_show_users with the current member list; the
                                            // back stack entry lets a tap on the cover undo the
                                            // add.
                                            coverView.setVisibility(View.VISIBLE);
                                            getActivity().getSupportFragmentManager()
                                                    .beginTransaction().setCustomAnimations(R.anim.in_from_right, R.anim.in_from_right, R.anim.out_from_left, R.anim.out_from_left)
                                                    .add(R.id.channel_show_users, UserReportSelectionFragment.newInstance(Users))
                                                    .addToBackStack(null)
                                                    .commit();
                                        }
                                    }
        );
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the cover and pops the selection fragment that the users button added.
                coverView.setVisibility(View.INVISIBLE);
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePicker(startDate);
            }
        });
        endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePicker(endDate);
            }
        });
    }

    /**
     * Reloads the list from scratch. With a limit above 0, each member's last limit reports in key
     * order are loaded and the dates are ignored. Otherwise every report whose date child lies
     * between the start of sDate's day and the end of eDate's day, both inclusive, is loaded. Rows
     * arrive asynchronously, in the order the policy reads complete rather than in report order.
     */
    void getUserListByQuery(final ProgressListAdapter usersAdapter, final ArrayList<UserListAdapter.User> Users
            , final ArrayList<UserReport> userReportlist, final long sDate, final long eDate, final int limit) {


        usersAdapter.clear();
        Users.clear();
        userReportlist.clear();
        detachQueryListeners();
        // Clearing and detaching before this capture means the captured value belongs to this
        // load. For example, a generation of 3 becomes 4 during the detach above; a later search
        // makes it 5, so profile and policy reads started under 4 return without adding anything.
        final int generation = queryGeneration;
        // Each child under the current group id and the subgroup key is one member, keyed by user
        // id.
        membersQuery = FirebaseHandler.getInstance().getSubGroupMemberRef()
                .child(EvsaRioApplication.getCurrentGroup().getGroupId())
                .child(EvsaRioApplication.getCurrectSubGroupData().getLogoImage().getId());
        membersListener = new ChildEventListenerAdapter() {
                   @Override
                   public void onChildAdded(final DataSnapshot snapshot, String previousChildKey) {
                       // The member key serves as the user id for both the profile read and the
                       // report path.
                       final String userid = snapshot.getKey();

                       FirebaseHandler.getInstance().getUsersRef().child(userid).addListenerForSingleValueEvent(new ValueEventListener() {
                           @Override
                           public void onDataChange(DataSnapshot dataSnapshot) {
                               // A stale profile read stops here, before it can add a user or
                               // register a report query in lists that now belong to a newer load.
                               if (generation != queryGeneration) {
                                   return;
                               }
                               // The profile is read as a map; if the profile-image key is
                               // missing, imageurl stays null.
                               HashMap<String,Object> map = (HashMap<String, Object>) dataSnapshot.getValue();
                               String imageurl = null;
                               if (map.containsKey("profile-image")) {
                                   imageurl = String.valueOf(map.get("profile-image"));
                               }
                               // A missing name part is concatenated as the text null; for
                               // example, a profile with no lastName key yields the first name
                               // followed by a space and null.
                               String name = String.valueOf(map.get("firstName") + " " + map.get("lastName"));
                               final UserListAdapter.User user = new UserListAdapter.User(userid,name,imageurl);
                               // Users grows as profile reads return, so its order follows the
                               // order in which those reads complete.
                               Users.add(user);
                               // With a limit, load the latest reports; otherwise load the reports within the date range
                               Query query;
                               if (limit > 0) {
                                   query = FirebaseHandler.getInstance().getSubgroupProgressReportRef()
                                           .child(EvsaRioApplication.getCurrentGroup().getGroupId())
                                           .child(EvsaRioApplication.getCurrectSubGroupData().getLogoImage().getId())
                                           .child(userid).limitToLast(limit);
                               }else {
                                   // A picked date keeps the time of day at which it was picked,
                                   // so the bounds are widened to the start of the start day and
                                   // the end of the end day.
                                   query = FirebaseHandler.getInstance().getSubgroupProgressReportRef()
                                           .child(EvsaRioApplication.getCurrentGroup().getGroupId())
                                           .child(EvsaRioApplication.getCurrectSubGroupData().getLogoImage().getId())
                                           .child(userid).orderByChild("date").startAt(startOfDay(sDate)).endAt(endOfDay(eDate));
                               }
                               // This listener has no generation check; it is stopped instead by
                               // detachQueryListeners, which is why it is stored with its query
                               // below.
                               ChildEventListenerAdapter reportListener = new ChildEventListenerAdapter() {
                                               @Override
                                               public void onChildAdded(DataSnapshot snapshot, String previousChildKey) {

                                                   if (snapshot != null) {
                                                       String reportID = snapshot.getKey();
                                                       final UserReport userReport = new UserReport();
                                                       userReport.setUser(user);
                                                       // Maps the report fields onto ProgressReport; the
                                                       // snapshot key becomes its report id.
                                                       final ProgressReport progressReport = snapshot.getValue(ProgressReport.class);
                                                       new ArrayList<>();
                                                       progressReport.setReportID(reportID);
                                                       // Without a group id or a report key, the report is
                                                       // dropped and no row is added.
                                                       if (EvsaRioApplication.getCurrentGroup().getGroupId() != null && reportID != null) {

                                                           // One-shot read of the policy the report points to,
                                                           // under the current group.
                                                           FirebaseHandler.getInstance().getPoliciesRef()
                                                                   .child(EvsaRioApplication.getCurrentGroup().getGroupId())
                                                                   .child(progressReport.getPolicyID())
                                                                   .addListenerForSingleValueEvent(new ValueEventListener() {
                                                                       @Override
                                                                       public void onDataChange(DataSnapshot dataSnapshot) {

                                                                           // A stale policy read is dropped so that reports
                                                                           // from an earlier load never land in the cleared
                                                                           // list.
                                                                           if (generation != queryGeneration) {
                                                                               return;
                                                                           }
                                                                           if (dataSnapshot != null){
                                                                               HashMap<String, Object> policyMap = (HashMap<String, Object>) dataSnapshot.getValue();
                                                                               Policy policy = new Policy();
                                                                               // Copies fields by their stored keys; the three
                                                                               // flags set below decide which optional parts are
                                                                               // read.
                                                                               policy.setPolicyID((String) policyMap.get("policyID"));
                                                                               policy.setTitle((String) policyMap.get("title"));
                                                                               policy.setDefinedBy((String) policyMap.get("defined-by"));
                                                                               policy.setDescription((String) policyMap.get("description"));
                                                                               policy.setPolicy_image_url((String) policyMap.get("image-url"));
                                                                               policy.setLocationBased((Boolean) policyMap.get("locationBased"));
                                                                               policy.setProgressReport((Boolean) policyMap.get("progressReport"));
                                                                               policy.setTimeBased((Boolean) policyMap.get("timeBased"));
                                                                               // latestProgressReportQuestionID picks one entry
                                                                               // from progressReportQuestions, and that entry's
                                                                               // questions list is attached to the report, not to
                                                                               // the policy.
                                                                               if (policy.isProgressReport()) {
                                                                                   policy.setLatestProgressReportQuestionID((String) policyMap.get("latestProgressReportQuestionID"));
                                                                                   HashMap<String, Object> qMap = (HashMap<String, Object>) policyMap.get("progressReportQuestions");
                                                                                   HashMap<String, Object> lqMap = (HashMap<String, Object>) qMap.get(policy.getLatestProgressReportQuestionID());
                                                                                   ArrayList qList = (ArrayList) lqMap.get("questions");
                                                                                   progressReport.setQuestions(qList);
                                                                               }
                                                                               if (policy.isLocationBased()) {
                                                                                   Map<String, Object> locationMap = (Map<String, Object>) policyMap.get("location");
                                                                                   // Values are read through toString, so numbers
                                                                                   // stored as integers, decimals or text all parse.
                                                                                   int radius = Integer.valueOf(locationMap.get("radius").toString());
                                                                                   double lat = Double.valueOf(locationMap.get("lat").toString());
                                                                                   double lng = Double.valueOf(locationMap.get("lng").toString());

                                                                                   String title = (String) locationMap.get("title");
                                                                                   policy.setLocation(new Location(lat, lng, radius, title));
                                                                               }
                                                                               if (policy.isTimeBased()) {
                                                                                   policy.setSchedule((HashMap) policyMap.get("schedule"));
                                                                               }
                                                                               // A row is added only after its policy arrives, and
                                                                               // each report adds exactly one row.
                                                                               userReport.setPolicy(policy);
                                                                               userReport.setProgressReport(progressReport);
                                                                               userReportlist.add(userReport);
                                                                               usersAdapter.notifyDataSetChanged();
                                                                           }
                                                                       }



                                                                       // A failed policy read adds no row and reports
                                                                       // nothing.
                                                                       @Override
                                                                       public void onCancelled(DatabaseError databaseError) {

                                                                       }
                                                                   });
                                                       }
                                                   }
                                               }
                                           };
                               // The query and its listener are registered in both parallel lists
                               // at the same time, so detachQueryListeners can pair each query
                               // with its listener.
                               query.addChildEventListener(reportListener);
                               reportQueries.add(query);
                               reportListeners.add(reportListener);

                           }

                           // A failed profile read skips that member entirely: no user is added
                           // and no report query is attached.
                           @Override
                           public void onCancelled(DatabaseError databaseError) {

                           }
                       });
                   }
               };
        // Attached last, after membersQuery and membersListener are stored, so a detach can find
        // them.
        membersQuery.addChildEventListener(membersListener);

    }

    /**
     * Sets the same listeners as setOnClickListeners, except that the search button shows no range
     * toast and shows a failure toast when a date is missing.
     */
    private void ButtonsClickListeners(){
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(startDate.getTag()!= null && endDate.getTag()!= null){
                    long sDate = Long.valueOf(startDate.getTag().toString());
                    long eDate = Long.valueOf(endDate.getTag().toString());
                    getUserListByQuery(usersAdapter,Users,userReportsList,sDate,eDate,0);
                }
                else {
                    Util.failureToast("Please Select both dates");
                }
            }
        });
        usersBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ProgressListAdapter.progressListAdapter.setBAckUp();
                                            coverView.setVisibility(View.VISIBLE);
                                            getActivity().getSupportFragmentManager()
                                                    .beginTransaction().setCustomAnimations(R.anim.in_from_right, R.anim.in_from_right, R.anim.out_from_left, R.anim.out_from_left)
                                                    .add(R.id.channel_show_users, UserReportSelectionFragment.newInstance(Users))
                                                    .addToBackStack(null)
                                                    .commit();
                                        }
                                    }
        );

        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coverView.setVisibility(View.INVISIBLE);
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePicker(startDate);
            }
        });
        endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePicker(endDate);
            }
        });

    }
    /**
     * Opens a date dialog that starts on today; the picked date is shown in the given view, and
     * its millis are stored in that view's tag for the search button.
     */
    private void DatePicker(final TextView textView) {
        Calendar newCalendar = Calendar.getInstance();
        fromDatePickerDialog = new DatePickerDialog(activityContext, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Only the date fields are replaced, so the current time of day carries into the
                // stored millis. The query widens both bounds to whole days.
                Calendar newDate = Calendar.getInstance();
                // Calendar months count from 0, as the dialog's monthOfYear does, so the value is
                // passed through unchanged.
                newDate.set(year, monthOfYear, dayOfMonth);
                textView.setText(dateFormatter.format(newDate.getTime()));
                textView.setTag(newDate.getTimeInMillis());
            }

        },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH) );
        fromDatePickerDialog.show();
    }

    /**
     * Inner class that holds a check-in time, a check-out time and a date as plain strings;
     * because it is non-static, each instance needs an enclosing fragment.
     */
    public class CheckInOutRecord{
        String checkIn;
        String checkOut;
        String date;

        /**
         * The empty constructor leaves all three fields null.
         */
        public CheckInOutRecord(){

        }

        public CheckInOutRecord(String checkIn, String checkOut, String date) {
            this.checkIn = checkIn;
            this.checkOut = checkOut;
            this.date = date;
        }

        public String getCheckIn() {
            return checkIn;
        }

        public void setCheckIn(String checkIn) {
            this.checkIn = checkIn;
        }

        public String getCheckOut() {
            return checkOut;
        }

        public void setCheckOut(String checkOut) {
            this.checkOut = checkOut;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }
    }
}
