/*
 * Builds and saves a policy form with a title, a description, a trigger mode chosen by three
 * buttons (none, location fence, beacon) and an optional daily progress report with its question
 * list. The mode buttons set buttoncheck and decide which edit controls are visible. Location mode
 * hands the form to PolicyMapFragment in a bundle and reads a snapshot image and fence back from
 * arguments, while beacon mode starts BeaconActivity and reads the pick in onActivityResult. The
 * activity's done control validates the fields, then picks a save path by whether mapImage or
 * beaconBaseMap is set. Each path fills currentPolicy, turns the questions into a map stamped with
 * the server time, and passes both to UpdatePoliciesRefrences, which writes every path in one
 * Firebase update. When the hosting intent has extras, the form opens in edit mode, seeded from
 * the stored policy before the views are wired.
 */
package com.evsario.ui.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evsario.EvsaRioApplication;
import com.evsario.R;
import com.evsario.beacon.BeaconActivity;
import com.evsario.beacon.SelectedBeacon;
import com.evsario.firebase.FirebaseHandler;
import com.evsario.models.Location;
import com.evsario.models.Policy;
import com.evsario.models.PolicyScheduleItem;
import com.evsario.models.Questions;
import com.evsario.models.navdrawer.SubGroup;
import com.evsario.models.navdrawer.SubgroupPolicy;
import com.evsario.services.group.PolicyService;
import com.evsario.services.listeners.ServiceError;
import com.evsario.services.listeners.ServiceListener;
import com.evsario.ui.PolicyHoursSelectAdapter;
import com.evsario.ui.PolicyQuestionsListAdapter;
import com.evsario.ui.activities.GroupInfoActivity;
import com.evsario.ui.activities.PolicyActivity;
import com.evsario.utils.GsonUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the hours adapter's callback so that adapter can hand back its day-to-hours selection
 * map; adapterCallback keeps the latest one.
 */
public class AddPolicySettingFragment extends Fragment implements PolicyHoursSelectAdapter.AdapterInteraction {

    /**
     * Set in onCreateView to the fragment whose view was created most recently, so getInstance
     * returns null until a view exists.
     */
    private static AddPolicySettingFragment ourInstance;
    private ImageView mBackButton;
    private EditText mPolicyNameField, mPolicyDiscription;
    /**
     * Hidden while the daily report box is checked and shown otherwise, both on restore from
     * arguments and in the checkbox listener.
     */
    private View mviewHandler;

    private ScrollView policylayout;

    private ImageView mLocationBasedLayout;

    private FloatingActionButton mapEditButton,beaconEditButton;
    public RelativeLayout mTimeBasedLayout;
    private RelativeLayout addFenceLayout;
    private LinearLayout removeFenceLayout, linearLayoutEditText;

    private CheckBox mDailyReportCheck;
    private RelativeLayout mDailyReportLayout;
    private TextView radiusCounter;

    private ListView mHoursListView, mPolicyQuestionsListview;
    private NumberPicker mDaysListPicker;
    private Button mPolicySaveButton, mPolicyAssignButton, mPolicyAddQuestionButton;
    private EditText mPolicyQuestionField;
    /**
     * Backs the questions list adapter. It starts with three defaults, edit mode may swap in the
     * stored questions, and a save copies it into currentQuestions only when the daily report box
     * is checked.
     */
    private ArrayList<String> policyQuestions;
    /**
     * Serialized to JSON and then to a map at save time; that map, plus a server timestamp, is the
     * schedule argument handed to PolicyService.createPolicy.
     */
    private Questions currentQuestions;
    private StorageReference folderRef;
    private StorageReference imageRef;
    /**
     * checkSwitches marks entries of this list selected by index, so entry i stands for hour key i
     * of a day's schedule map.
     */
    private ArrayList<PolicyScheduleItem> policyScheduleHoursList = new ArrayList<>();
    private PolicyHoursSelectAdapter hoursSelectAdapter;
    public CheckBox mTimeBasedCheck;
    private PolicyQuestionsListAdapter questionsListAdapter;
    private Calendar timeStamp;
    private SupportMapFragment mMapFragment;
    private GoogleMap mMap, mgoogleMap;
    private PolicyActivity activity;
    private Policy currentPolicy;
    private StorageReference rootStorageRef;
    /**
     * Empty for a new policy. In edit mode it holds the stored image URL, and after a successful
     * upload it holds the new download URL, which every save path copies into currentPolicy.
     */
    private String policy_image_url = "";
    private StorageReference fileStorageRef;
    /**
     * Snapshot read from the "image" argument. When it is non-null, the done handler takes the
     * upload-and-save path instead of the beacon or report-only paths.
     */
    private Bitmap mapImage, mbitmap;
    private Button mCurrentLocation;
    private boolean mAddFenceEnable;
    /**
     * The fence to save. It comes from the "current_location" argument, from the stored fence in
     * edit mode, or from onEditFenceRadius; in location mode a save is refused while it is null.
     */
    private Location currentLocation;
    private ImageButton addButton;
    private ImageButton add_marker;
    private ImageButton remove_marker;
    private Marker mMarker;

    //Circle for Fence
    private Circle mCircle;
    private SeekBar mSeekbar;
    //default Radius
    private int mDefaultRadius;
    private Marker newMarker;
    private LatLng newlatLng;
    private Location dummyLocation;
    private String TAG = "PolicySettingFragment";
    private PolicyMapFragment policyMapFragment;
    /**
     * The seven day keys checkSwitches looks up, in this order, in a schedule map; any other keys
     * in that map are ignored.
     */
    private String[] policyDaysArray = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
   /**
    * Schedule map from the intent's "map" extra. It is copied onto selectedPolicy and forwarded to
    * the map editor under the same key.
    */
   public HashMap map;
    /**
     * Beacon map from the intent's "beacon" extra. When non-null, storedBeacon reads it to seed
     * the beacon picker and, in edit mode, the beacon to save.
     */
    private HashMap<SelectedBeacon,HashMap<String,Object>> beacon;
    public HashMap<String, HashMap<Integer, Boolean>> selectedSchedule = new HashMap<>();
    /**
     * Last selection map received through adapterCallback; it holds the reference as given.
     */
    private HashMap<String, HashMap<Integer, Boolean>> currentSchedule;

    /**
     * The last bundle returned by BeaconActivity. While set, reopening the picker sends this pick
     * rather than the stored beacon.
     */
    private Bundle result = null;

    /**
     * True when the hosting intent had extras. It decides whether PolicyService.createPolicy
     * receives selectedPolicy as the policy being replaced, and whether the done control stays
     * visible after the report box is unchecked.
     */
    private boolean editingPolicy = false;
    SubgroupPolicy selectedPolicy;

    //member Adding
    private FlowLayout policyMemberContainer;
    /**
     * Filled asynchronously by getAssignedMember with one map per success result from the service.
     */
    private List<HashMap<String, Object>> policyMembers = new ArrayList<>();

    /**
     * True means location mode. The location button and a restore from the map editor or from a
     * location-based policy set it; the none and beacon buttons clear it. It feeds
     * setLocationBased, decides whether currentLocation is saved, and makes the done handler
     * require a fence.
     */
    private boolean buttoncheck=false;
    /**
     * Set once a beacon has been picked or a stored beacon was read; the beacon save path attaches
     * selectedBeacon only while it is true.
     */
    private boolean beaconbaseCheck=false;
    /**
     * Returns the instance from the most recent onCreateView, or null before any view has been
     * created.
     */
    public static AddPolicySettingFragment getInstance() {

        return ourInstance;
    }

    /**
     * Caches the host's action bar. The cast means this fragment must be hosted by PolicyActivity,
     * or a ClassCastException is thrown here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        actionBar = ((PolicyActivity) getActivity()).getSupportActionBar();
    }

    Button none_Button,locationBase_Button,beaconsBase_Button;
    Bundle mubundle;
    /**
     * The order of steps matters here. The mode buttons and preview image are found before
     * initButtons and initializingView touch them. Intent extras are read before initializingView
     * because it reads editingPolicy and selectedPolicy. initializeArrayLists runs before
     * initializingView so the adapter wraps a real list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_add_policy_setting, container, false);

        linearLayoutEditText=view.findViewById(R.id.policy_edt_container);
        ourInstance = this;
        rootStorageRef = FirebaseHandler.getInstance().getPolicyImageRef();

        mLocationBasedLayout = (ImageView) view.findViewById(R.id.location_based_layout);
         none_Button =view.findViewById(R.id.none_Button);
         locationBase_Button=view.findViewById(R.id.locationBase_Button);
         beaconsBase_Button=view.findViewById(R.id.beaconsBase_Button);

        // Resets all three mode buttons to their unselected backgrounds, then paints "none" as
        // selected, so a fresh form starts in no-trigger mode.
        initButtons();
        mLocationBasedLayout.setBackgroundResource(R.drawable.none_image);
        none_Button.setTextColor(Color.parseColor("#ffffff"));
        none_Button.setBackgroundColor(Color.parseColor("#55B0F7"));
        none_Button.setBackgroundResource(R.drawable.button_bg_rounded_corners_right);

        activity = ((PolicyActivity) getActivity());
        // Starts as an empty SelectedBeacon; onActivityResult or the stored beacon in edit mode
        // replaces it.
        selectedBeacon = new SelectedBeacon();
        // None mode clears buttoncheck, disables both text fields, hides both edit buttons and
        // hides the activity's done and add-beacon controls.
        none_Button.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                buttoncheck=false;
                initButtons();
                none_Button.setTextColor(Color.parseColor("#ffffff"));
                locationBase_Button.setTextColor(Color.parseColor("#55B0F7"));
                beaconsBase_Button.setTextColor(Color.parseColor("#55B0F7"));

                v.setBackgroundResource(R.drawable.button_bg_rounded_corners_right);
                PolicyActivity.doneTextView.setVisibility(View.GONE);
                PolicyActivity.addbeaconsButton.setVisibility(View.GONE);
                mPolicyNameField.setEnabled(false);
                mPolicyDiscription.setEnabled(false);
                mPolicyDiscription.setClickable(false);
                mPolicyNameField.setClickable(false);
                mapEditButton.setVisibility(View.GONE);
                beaconEditButton.setVisibility(View.GONE);
                mLocationBasedLayout.setVisibility(View.VISIBLE);
                mLocationBasedLayout.setBackgroundResource(R.drawable.none_image);






            }
        });
        // buttoncheck is set to true just before the test below, so the first branch runs: the map
        // edit button is shown and the beacon one hidden. In edit mode the done control is shown
        // at once.
        locationBase_Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                buttoncheck=true;

                initButtons();
                Button b=(Button)v;
                b.setBackgroundColor(Color.parseColor("#55B0F7"));
                v.setBackgroundResource(R.drawable.button_center_bg);
                mLocationBasedLayout.setBackgroundResource(R.drawable.for_location_based);
                none_Button.setTextColor(Color.parseColor("#55B0F7"));

                beaconsBase_Button.setTextColor(Color.parseColor("#55B0F7"));
                locationBase_Button.setTextColor(Color.parseColor("#ffffff"));
                mPolicyNameField.setEnabled(true);





                if (buttoncheck){


                    mapEditButton.setVisibility(View.VISIBLE);
                    beaconEditButton.setVisibility(View.GONE);
                    mLocationBasedLayout.setVisibility(View.VISIBLE);
                    mLocationBasedLayout.setBackgroundResource(R.drawable.for_location_based);
                    if(editingPolicy){
                        mPolicyNameField.setEnabled(true);
                        mPolicyDiscription.setEnabled(true);
                        PolicyActivity.doneTextView.setVisibility(View.VISIBLE);
                        PolicyActivity.addbeaconsButton.setVisibility(View.GONE);
                    }
                }else if(!buttoncheck) {
                    mapEditButton.setVisibility(View.GONE);
                    beaconEditButton.setVisibility(View.GONE);

                }


            }
        });

        // Beacon mode clears buttoncheck, so the test below passes and only the beacon edit button
        // is shown.
        beaconsBase_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                buttoncheck=false;

                initButtons();
                Button b=(Button)v;
                b.setBackgroundColor(Color.parseColor("#55B0F7"));
                v.setBackgroundResource(R.drawable.button_bg_rounded_corners_left);
                mLocationBasedLayout.setBackgroundResource(R.drawable.beacon_based);
                none_Button.setTextColor(Color.parseColor("#55B0F7"));

                beaconsBase_Button.setTextColor(Color.parseColor("#ffffff"));
                locationBase_Button.setTextColor(Color.parseColor("#55B0F7"));
                mPolicyNameField.setEnabled(true);
                mPolicyDiscription.setEnabled(true);


                if(!buttoncheck){
                    mapEditButton.setVisibility(View.GONE);
                    beaconEditButton.setVisibility(View.VISIBLE);
                    mLocationBasedLayout.setVisibility(View.VISIBLE);
                    mLocationBasedLayout.setBackgroundResource(R.drawable.beacon_based);
                }



            }
        });


        // Any extras on the host intent put the form in edit mode. The parcelable policy gets the
        // schedule and beacon extras attached, and loading of its assigned subgroups starts before
        // the views are set up.
        if (getActivity().getIntent().getExtras() != null) {
            selectedPolicy = getActivity().getIntent().getExtras().getParcelable("policy");
            map= (HashMap) getActivity().getIntent().getSerializableExtra("map");
            beacon= (HashMap<SelectedBeacon, HashMap<String, Object>>) getActivity().getIntent().getSerializableExtra("beacon");
            selectedPolicy.setBeacon(beacon);
            selectedPolicy.setSchedule(map);
            editingPolicy = true;
            getAssignedMember();
            activity.showUpButton();
        }

        // A new Policy per view creation; the save methods fill it from the form fields just
        // before writing.
        currentPolicy = new Policy();
        currentQuestions = new Questions();
        initializeArrayLists();
        initializingView(view);


        // Arguments carry a snapshot, a fence and the form fields under the same keys
        // mapEditButton sends. When they are present, the form is restored from them and forced
        // into location mode, and the edit-mode image load below is skipped.
        if (getArguments() != null) {

            // Pops the top entry off the activity's fragment back stack before the form is
            // restored.
            getActivity().getSupportFragmentManager().popBackStack();
            PolicyActivity.cancelTextView.setVisibility(View.GONE);
            PolicyActivity.mapDoneTextview.setVisibility(View.GONE);
            PolicyActivity.addbeaconsButton.setVisibility(View.GONE);
            PolicyActivity.doneTextView.setVisibility(View.VISIBLE);
            mapImage = getArguments().getParcelable("image");
            currentLocation = (Location) getArguments().getSerializable("current_location");
            // mapEditButton puts "report_check" only when the box is checked, so a missing key
            // reads as false here. The checkbox listener is attached later, which is why the
            // report layout and handle visibility are set by hand.
            if(getArguments().getBoolean("report_check")) {
                mviewHandler.setVisibility(View.GONE);
                mDailyReportCheck.setChecked(true);
                mDailyReportLayout.setVisibility(View.VISIBLE);
            }
            else{
                mviewHandler.setVisibility(View.VISIBLE);
            }
            mPolicyNameField.setText(getArguments().getString("policy_title"));
            mPolicyDiscription.setText(getArguments().getString("policy_desc"));
            if (getArguments().getStringArrayList("questions") != null) {
                // The carried list may be policyQuestions itself (arguments are not copied in one process).
                ArrayList<String> questions = new ArrayList<>(getArguments().getStringArrayList("questions"));
                // The copy is taken before clear; if the carried list is this same object,
                // clearing first would empty the source and addAll would add nothing.
                policyQuestions.clear();
                policyQuestions.addAll(questions);
                questionsListAdapter.notifyDataSetChanged();
            }

            // The returned map snapshot becomes the preview image.
            mLocationBasedLayout.setImageBitmap(mapImage);

            locationBase_Button.setBackgroundColor(Color.parseColor("#55B0F7"));
            locationBase_Button.setTextColor(Color.parseColor("#ffffff"));
            none_Button.setTextColor(Color.parseColor("#55B0F7"));
            none_Button.setBackgroundResource(R.drawable.button_rounded_corners_right);
            beaconsBase_Button.setTextColor(Color.parseColor("#55B0F7"));
           

            // Restoring from the map editor forces location mode, so a later save requires
            // currentLocation and stores it.
            buttoncheck=true;
            mapEditButton.setVisibility(View.VISIBLE);
            beaconEditButton.setVisibility(View.GONE);
            mPolicyNameField.setEnabled(true);
            mPolicyDiscription.setEnabled(true);

        } else if (editingPolicy) {

            // The report box is set before its listener is attached, so the listener does not run
            // here; initializingView has already shown the report layout when the stored policy
            // has a report.
            Glide.with(getActivity()).load(selectedPolicy.getPolicy_image_url()).into(mLocationBasedLayout);
            mDailyReportCheck.setChecked(selectedPolicy.hasProgressReport());
        }

        // Tapping the field container enables both fields and shows the done control, which is how
        // a saved form is reopened for editing.
        linearLayoutEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPolicyNameField.setEnabled(true);
                mPolicyDiscription.setEnabled(true);
                PolicyActivity.doneTextView.setVisibility(View.VISIBLE);
                PolicyActivity.addbeaconsButton.setVisibility(View.GONE);



            }
        });

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // Sends the current policy, schedule, edit flag and field text to a new PolicyMapFragment.
        // It replaces the map container and is added to the back stack, so back returns to this
        // form.
        mapEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                PolicyMapFragment mapFragment = new PolicyMapFragment();
                bundle.putParcelable("policy",selectedPolicy);
                bundle.putSerializable("map",map);
                bundle.putBoolean("edit_check",editingPolicy);
                mPolicyNameField.setEnabled(true);
                mPolicyDiscription.setEnabled(true);
                if (mDailyReportCheck.isChecked()){
                    bundle.putBoolean("report_check",mDailyReportCheck.isChecked());
                }
                bundle.putString("policy_title",mPolicyNameField.getText().toString());
                bundle.putString("policy_desc",mPolicyDiscription.getText().toString());
                // the questions come back with the map's result, like the title
                bundle.putStringArrayList("questions", policyQuestions);
                mapFragment.setArguments(bundle);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_map_container, mapFragment).addToBackStack(null).commit();
                activity.hideUpButton();
            }
        });

        // Preloads the beacon picker. A pick made in this session wins over the stored beacon, and
        // with neither, no "selectedBeacon" extra is sent. The picker starts with request code 1.
        beaconEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BeaconActivity.class);

                String beaconName="";
                String beaconUUID="";
                int beaconMinor=0;
                int beaconMajor=0;
                if (result != null){
                     beaconUUID= result.getString("beaconUUID", "");
                     beaconName = result.getString("beaconName", "");
                     beaconMajor = result.getInt("beaconMajor", 0);
                     beaconMinor = result.getInt("beaconMinor", 0);

                    Bundle bundle=new Bundle();



                    bundle.putString("beaconUUID",beaconUUID);
                    bundle.putString("beaconName",beaconName);
                    bundle.putInt("beaconMajor",beaconMajor);
                    bundle.putInt("beaconMinor",beaconMinor);



                    intent.putExtra("selectedBeacon",bundle);
                } else {
                    if (beacon!=null){
                        // the stored beacon node is read by its keys: name, major, minor, uuid
                        SelectedBeacon stored = storedBeacon();
                        beaconName = stored.getBeaconName();
                        beaconMajor = stored.getBeaconMajor();
                        beaconMinor = stored.getBeaconMinor();
                        beaconUUID = stored.getBeaconUUID();

                        Bundle bundle=new Bundle();
                        bundle.putString("beaconUUID",beaconUUID);
                        bundle.putString("beaconName",beaconName);
                        bundle.putInt("beaconMajor",beaconMajor);
                        bundle.putInt("beaconMinor",beaconMinor);
                        intent.putExtra("selectedBeacon",bundle);
                    }

                }

                // onActivityResult tests only the result code, and accepts a pick when that code
                // is 2.
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_from_left);
            }
        });

        // Checking shows the report layout and the done control. Unchecking hides the layout, and
        // the done control stays visible only in edit mode.
        mDailyReportCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (mDailyReportCheck.isChecked()) {
                    mviewHandler.setVisibility(View.GONE);
                    mPolicyNameField.setEnabled(true);
                    mPolicyDiscription.setEnabled(true);

                    mDailyReportLayout.setVisibility(View.VISIBLE);

                    PolicyActivity.doneTextView.setVisibility(View.VISIBLE);
                    PolicyActivity.addbeaconsButton.setVisibility(View.GONE);

                } else {

                    mDailyReportLayout.setVisibility(View.GONE);
                    if (editingPolicy) {
                        PolicyActivity.doneTextView.setVisibility(View.VISIBLE);
                        PolicyActivity.addbeaconsButton.setVisibility(View.GONE);
                    } else {
                        PolicyActivity.doneTextView.setVisibility(View.GONE);
                        PolicyActivity.addbeaconsButton.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Stops the enclosing scroll view from taking over touches that start on the questions
        // list, so the list can scroll inside it. Returning false still lets the list handle the
        // event.
        mPolicyQuestionsListview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        // Only an exactly empty question is skipped, so text made of spaces is added. The input
        // field is cleared either way.
        mPolicyAddQuestionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String question = mPolicyQuestionField.getText().toString();
                if (!question.equals("")) {
                    PolicyActivity.doneTextView.setVisibility(View.VISIBLE);
                    PolicyActivity.addbeaconsButton.setVisibility(View.GONE);
                    policyQuestions.add(question);
                    questionsListAdapter.notifyDataSetChanged();
                }
                mPolicyQuestionField.setText("");

            }
        });



        final HashMap<String, Object> timeStamp = new HashMap<>();
        timeStamp.put("timestamp", ServerValue.TIMESTAMP);
        // Only the first failing check is reported. A title must be 4 to 19 characters, because 20
        // fails the >= 20 test. A description may be empty or 4 to 99 characters. In location mode
        // a fence must exist.
        PolicyActivity.doneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String policytitle=mPolicyNameField.getText().toString();
                String policyDesc=mPolicyDiscription.getText().toString();
                boolean isValid = true;
                if (policytitle.length()<4 || policytitle.length()>=20){
                    mPolicyNameField.setError("Policy name should be 4-20 characters!");
                    isValid=false;
                } else if (policyDesc.length()!=0 && (policyDesc.length()<4 || policyDesc.length()>=100)){
                    mPolicyDiscription.setError("Policy Description should be 4-100 characters!");
                    isValid=false;
                } else if (buttoncheck && currentLocation == null) {
                    // location mode saves a fence, which is placed on the map
                    Snackbar.make(v, "Place the fence on the map first", Snackbar.LENGTH_SHORT).show();
                    isValid=false;
                }

                if (isValid) {


                    GroupInfoActivity.hideKeyboard(getActivity());
                    final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                    progressDialog.show();


                     if (mPolicyNameField.getText().toString().equals("") && mPolicyDiscription.getText().toString().equals("")) {
                        Snackbar.make(v, "Please Fill the Name Field", Snackbar.LENGTH_SHORT).show();
                    } else if (mapImage!=null) {

                      createLocationOrBothPolicy(mapImage);
                    }
                    else if (beaconBaseMap!=null){

                        createBeaconBasedPolicyorBothPolicy();
                    }

                    else
                         createReportBasePolicy();
                    // The save methods return once their asynchronous work has started, so this
                    // dialog closes right away; the upload path shows its own progress dialog.
                    progressDialog.dismiss();




                }
            }
        });


        return view;
    }
    /** The edited policy's beacon node {name, uuid, major, minor} as a SelectedBeacon. */
    private SelectedBeacon storedBeacon() {
        Map<?, ?> stored = beacon;
        // The values are read by key and parsed from their text form. A missing major or minor key
        // becomes the text "null", and parseInt then throws NumberFormatException.
        return new SelectedBeacon(String.valueOf(stored.get("uuid")), String.valueOf(stored.get("name")),
                Integer.parseInt(String.valueOf(stored.get("major"))), Integer.parseInt(String.valueOf(stored.get("minor"))));
    }

    /**
     * Resets only backgrounds, not text colors; each caller repaints the chosen button and text
     * colors after calling this.
     */
    public void initButtons(){
        none_Button.setBackgroundResource(R.drawable.button_rounded_corners_right);
        locationBase_Button.setBackgroundResource(R.drawable.button_center);
        beaconsBase_Button.setBackgroundResource(R.drawable.button_rounded_corners_left);

    }

    private Bundle bundle;
    private SelectedBeacon selectedBeacon;
    HashMap<String,Object> beaconBaseMap;
    /**
     * The pick is taken when the result code is 2, whatever the request code. The bundle is kept
     * in result for the next picker launch, and missing keys read as "" or 0. The done handler
     * only tests beaconBaseMap for null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 2) {
            beaconbaseCheck=true;
            PolicyActivity.doneTextView.setVisibility(View.VISIBLE);
            result = data.getBundleExtra("result");
            String beaconUUID= result.getString("beaconUUID", "");
            String beaconName = result.getString("beaconName", "");
            int beaconMajor = result.getInt("beaconMajor", 0);
            int beaconMinor = result.getInt("beaconMinor", 0);
            beaconBaseMap = new HashMap<>();
            beaconBaseMap.put("beaconUUID",beaconUUID);
            beaconBaseMap.put("beaconName",beaconName);
            beaconBaseMap.put("beaconMajor",beaconMajor);
            beaconBaseMap.put("beaconMinor",beaconMinor);
            selectedBeacon=  new SelectedBeacon(beaconUUID,beaconName,beaconMajor,beaconMinor);

        }
    }


    /**
     * Fills currentPolicy from the form. The fence is kept only in location mode, and the
     * questions are copied only when the report is on. The latest question ID is cleared either
     * way. ServerValue.TIMESTAMP is resolved by the Firebase server to epoch milliseconds when
     * written.
     */
    private void createReportBasePolicy() {
        JSONObject jsonQuestions = null;
        currentPolicy.setTitle(mPolicyNameField.getText().toString());
        currentPolicy.setDefinedBy(EvsaRioApplication.getUser_2().getUserID());
        currentPolicy.setLocationBased(buttoncheck);
        currentPolicy.setProgressReport(mDailyReportCheck.isChecked());
        currentPolicy.setDescription(mPolicyDiscription.getText().toString());
        currentPolicy.setPolicy_image_url(policy_image_url);
        if (buttoncheck)
            currentPolicy.setLocation(currentLocation);
        else
            currentPolicy.setLocation(null);


        if (mDailyReportCheck.isChecked()) {
            currentPolicy.setLatestProgressReportQuestionID(null);
            currentQuestions.setQuestions(policyQuestions);
        } else {
            currentPolicy.setLatestProgressReportQuestionID(null);
        }

        try {
            jsonQuestions = GsonUtils.toJSON(currentQuestions);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, Object> schedule = GsonUtils.getMaperToMap(jsonQuestions);
        schedule.put("timestamp", ServerValue.TIMESTAMP);
        UpdatePoliciesRefrences(schedule, editingPolicy);
    }


    /**
     * The snapshot arrives asynchronously, so mbitmap is still unchanged when this method returns
     * and is set only once the callback runs.
     */
    public void captureScreen() {

        GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                mbitmap = bitmap;
            }
        };
        mMap.snapshot(callback);
    }

    /**
     * Saves a beacon policy. The beacon is attached if one was picked or the policy had one. The
     * fence location is always cleared, and the location flag still follows buttoncheck. The image
     * URL is left as it is.
     */
    private void createBeaconBasedPolicyorBothPolicy() {
        // Attaches the chosen beacon only after a pick or a stored beacon; otherwise the policy is
        // saved with no beacon object.
        JSONObject beaconPolicy=null;
        if(beaconbaseCheck){
            currentPolicy.setBeacon(selectedBeacon);
        }else{
            currentPolicy.setBeacon(null);
        }

         currentPolicy.setBeaconBased(true);

        currentPolicy.setDefinedBy(EvsaRioApplication.getUser_2().getUserID());

        currentPolicy.setDescription(mPolicyDiscription.getText().toString());
        currentPolicy.setLocation(null);
        currentPolicy.setLocationBased(buttoncheck);

        currentPolicy.setProgressReport(mDailyReportCheck.isChecked());


        if (mDailyReportCheck.isChecked()) {
            currentPolicy.setLatestProgressReportQuestionID(null);
            currentQuestions.setQuestions(policyQuestions);
        } else {
            currentPolicy.setLatestProgressReportQuestionID(null);
        }
        currentPolicy.setTitle(mPolicyNameField.getText().toString());
        try {
            beaconPolicy = GsonUtils.toJSON(currentQuestions);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, Object> schedule = GsonUtils.getMaperToMap(beaconPolicy);
        schedule.put("timestamp", ServerValue.TIMESTAMP);

        // Starts the write, then resets the mode controls to beacon-mode visibility without
        // waiting for the write to finish.
        UpdatePoliciesRefrences(schedule, editingPolicy);

        mapEditButton.setVisibility(View.GONE);
        beaconEditButton.setVisibility(View.VISIBLE);
        mLocationBasedLayout.setVisibility(View.VISIBLE);
        policylayout.setVisibility(View.VISIBLE);

        PolicyActivity.cancelTextView.setVisibility(View.GONE);
        PolicyActivity.addbeaconsButton.setVisibility(View.GONE);

        activity.showUpButton();



    }

    /**
     * Encodes the snapshot as PNG, which is lossless, so the quality value of 100 has no effect,
     * and uploads it. The file name is "policy" plus the current time as Date text, which has
     * one-second resolution. On success the download URL is stored and the policy saved like the
     * report path; on failure only the dialog closes and nothing is written.
     */
    public void createLocationOrBothPolicy(Bitmap bitmap) {

        Date dt = new Date(System.currentTimeMillis());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] mData = baos.toByteArray();
        final ProgressDialog mdialoge=new ProgressDialog(getActivity());
        mdialoge.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mdialoge.setTitle("Uploading");
        mdialoge.setMessage("Image Uploading Please wait !");
        mdialoge.setIndeterminate(false);
        mdialoge.setCancelable(false);
        mdialoge.setMax(100);


        mdialoge.show();
        rootStorageRef.child("policy" + dt).putBytes(mData).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                exception.printStackTrace();
                mdialoge.dismiss();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                JSONObject mapPolicy=null;
                Uri uri = taskSnapshot.getDownloadUrl();
                currentPolicy.setDefinedBy(EvsaRioApplication.getUser_2().getUserID());
                currentPolicy.setDescription(mPolicyDiscription.getText().toString());
                policy_image_url = uri.toString();
                currentPolicy.setPolicy_image_url(policy_image_url);
                if (buttoncheck)
                    currentPolicy.setLocation(currentLocation);
                else
                    currentPolicy.setLocation(null);

                currentPolicy.setLocationBased(buttoncheck);
                currentPolicy.setProgressReport(mDailyReportCheck.isChecked());
                currentPolicy.setTitle(mPolicyNameField.getText().toString());

                if (mDailyReportCheck.isChecked()) {
                    currentPolicy.setLatestProgressReportQuestionID(null);
                    currentQuestions.setQuestions(policyQuestions);
                } else {
                    currentPolicy.setLatestProgressReportQuestionID(null);
                }

                try {
                    mapPolicy = GsonUtils.toJSON(currentQuestions);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, Object> schedule = GsonUtils.getMaperToMap(mapPolicy);
                schedule.put("timestamp", ServerValue.TIMESTAMP);

                UpdatePoliciesRefrences(schedule, editingPolicy);


            }
        })
                .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                        // Percent of bytes sent. For example, 512 of 2048 bytes gives 25.0, shown
                        // as 25, and the dialog closes when the value is exactly 100.0.
                        double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                        mdialoge.setProgress((int) (progress + 0));
                        if (progress == 100.0)
                            mdialoge.dismiss();

                    }
                });


        // These visibility changes run as soon as the upload starts, not after it succeeds.
        mapEditButton.setVisibility(View.VISIBLE);
        beaconEditButton.setVisibility(View.GONE);
        mLocationBasedLayout.setVisibility(View.VISIBLE);
        policylayout.setVisibility(View.VISIBLE);

        PolicyActivity.cancelTextView.setVisibility(View.GONE);
        PolicyActivity.addbeaconsButton.setVisibility(View.GONE);

        activity.showUpButton();






    }


    /**
     * Keeps the adapter's latest day-to-hours selection map by reference.
     */
    @Override
    public void adapterCallback(HashMap<String, HashMap<Integer, Boolean>> map) {

        currentSchedule = map;
    }


    /**
     * For each day in policyDaysArray, every hour key that is also a valid index marks that list
     * entry selected; only keys count, not their Boolean values. For example, {"Monday": {9: true,
     * 30: false}} with a 24-entry list selects entry 9, ignores 30 and returns true. Entries are
     * never unselected here.
     */
    public boolean checkSwitches(HashMap<String, HashMap<Integer, Boolean>> daysList) {

        boolean hasSchedule = false;
        for (String day : policyDaysArray) {
            HashMap<Integer, Boolean> hoursList = daysList.get(day);
            if (hoursList != null) {
                Set<Integer> set = hoursList.keySet();
                for (int i = 0; i < policyScheduleHoursList.size(); i++) {
                    if (set.contains(i)) {
                        policyScheduleHoursList.get(i).setSelected(true);
                        hasSchedule = true;
                    }
                }
            }
        }
        return hasSchedule;
    }

    /**
     * Appends each subgroup map the service returns to policyMembers; errors are ignored.
     */
    private void getAssignedMember() {
        PolicyService.getPolicyAssignedSubgroups(selectedPolicy,
                new ServiceListener<HashMap<String, Object>>() {
                    @Override
                    public void success(HashMap<String, Object> mappedSubGroupStringObject) {
                        policyMembers.add(mappedSubGroupStringObject);
                    }

                    @Override
                    public void error(ServiceError serviceError) {
                    }
                });
    }

    /**
     * Adds a chip showing the subgroup's title. Its cross builds the removal paths into one map
     * and writes them in a single update, then removes the cross's grandparent view from the
     * container, whether or not the write failed. The subgroup map must hold "subgroup-title" and
     * "key".
     */
    private void addSubgroupInView(final HashMap<String, Object> subgroup) {
        Map<String, Object> removePolicyMultiPathMap=new HashMap<>();
        View view = View.inflate(getActivity(), R.layout.selectedmember, null);
        CircleImageView circleimage = (CircleImageView) view.findViewById(R.id.circleView);
        TextView mName = (TextView) view.findViewById(R.id.mName);
        mName.setText(subgroup.get("subgroup-title").toString());
        ImageView cross = (ImageView) view.findViewById(R.id.cross);
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final View adminFlowLayout = (View) cross.getParent().getParent();
                PolicyService.RemovePolicy(removePolicyMultiPathMap, subgroup.get("key").toString(), selectedPolicy, subgroup.get("subgroup-title").toString());
                FirebaseHandler.getInstance().getRootFirebaseRef().updateChildren(removePolicyMultiPathMap, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        policyMemberContainer.removeView(adminFlowLayout);
                    }
                });


            }
        });
        policyMemberContainer.addView(view);
    }



    /**
     * Builds one multi-path map: one createPolicy call per checked subgroup, or a single call with
     * a null subgroup when none are checked. In edit mode selectedPolicy is passed as the policy
     * being replaced. Firebase applies all paths of updateChildren together. On success it pops a
     * back-stack entry if there is one and otherwise finishes the activity; on error it only
     * prints the error.
     */
    private void UpdatePoliciesRefrences(Map<String, Object> schedule, boolean editingPolicy) {
        DatabaseReference madminfirebseRef = FirebaseHandler.getInstance().getRootFirebaseRef();
        HashMap<String, Object> multiPathMap = new HashMap<>();
        if (checkedSubGoups.size() > 0) {
            if (editingPolicy) {
                for (SubGroup subgroup : checkedSubGoups) {
                    PolicyService.createPolicy(multiPathMap, subgroup, currentPolicy, schedule, editingPolicy, selectedPolicy);
                }
            } else  {
                for (SubGroup subgroup : checkedSubGoups) {
                    PolicyService.createPolicy(multiPathMap, subgroup, currentPolicy, schedule, editingPolicy, null);
                }
            }
        } else {
            if (editingPolicy) {
                PolicyService.createPolicy(multiPathMap, null, currentPolicy, schedule, editingPolicy, selectedPolicy);
            } else {
                PolicyService.createPolicy(multiPathMap, null, currentPolicy, schedule, editingPolicy, null);
            }
        }
        madminfirebseRef.updateChildren(multiPathMap, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError != null){
                    databaseError.toException().printStackTrace();
                }
                else if (getActivity().getSupportFragmentManager().getBackStackEntryCount() != 0) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    getActivity().finish();
                }
            }
        });

    }

    private ActionBar actionBar;
    /**
     * Subgroups the policy is assigned to when saved; empty means UpdatePoliciesRefrences makes a
     * single createPolicy call with no subgroup.
     */
    private ArrayList<SubGroup> checkedSubGoups = new ArrayList<>();

    public ArrayList<SubGroup> getCheckedSubGoups() {
        return checkedSubGoups;
    }

    /**
     * Keeps the caller's list itself, so the caller's later changes show up in the next save.
     */
    public void setCheckedSubGoups(ArrayList<SubGroup> checkedSubGoups) {
        this.checkedSubGoups = checkedSubGoups;
    }

    /**
     * Finds the form views and, in edit mode, restores them from selectedPolicy in the order
     * report, location, beacon. A policy flagged both location- and beacon-based ends with beacon
     * styling and edit buttons, while buttoncheck stays true from the location branch.
     */
    private void initializingView(View view) {
        mBackButton = (ImageView) view.findViewById(R.id.policy_navigate_back);
        mPolicyNameField = (EditText) view.findViewById(R.id.policy_name_field);
        mPolicyDiscription = (EditText) view.findViewById(R.id.policyDesc);
        mviewHandler = view.findViewById(R.id.handle_container);

        mapEditButton = (FloatingActionButton) view.findViewById(R.id.map_edit_button);
        beaconEditButton=(FloatingActionButton)view.findViewById(R.id.beacons_edit_button);

        mDailyReportCheck = (CheckBox) view.findViewById(R.id.daily_report_check);
        mDailyReportLayout = (RelativeLayout) view.findViewById(R.id.daily_report_layout);
        mPolicyQuestionsListview = (ListView) view.findViewById(R.id.policy_question_listview);
        mPolicyAddQuestionButton = (Button) view.findViewById(R.id.add_policy_question_button);
        mPolicyQuestionField = (EditText) view.findViewById(R.id.policy_question_field);


        add_marker = (ImageButton) view.findViewById(R.id.add_marker);
        remove_marker = (ImageButton) view.findViewById(R.id.remove_marker);
        mSeekbar = (SeekBar) view.findViewById(R.id.SBradius);
        radiusCounter = (TextView) view.findViewById(R.id.radiusCounter);
        removeFenceLayout = (LinearLayout) view.findViewById(R.id.removebuttonlayout);
         policylayout=(ScrollView)view.findViewById(R.id.policy_layout);

        if (editingPolicy) {

            initButtons();
            SubgroupPolicy policy = selectedPolicy;
            mPolicyNameField.setText(selectedPolicy.getPolicyTitle());
            mPolicyDiscription.setText(selectedPolicy.getPolicyDescription());
            policy_image_url=selectedPolicy.getPolicy_image_url();
            if (policy.hasProgressReport()) {
                mPolicyNameField.setEnabled(true);
                mPolicyDiscription.setEnabled(true);
                mDailyReportLayout.setVisibility(View.VISIBLE);
                // Swaps in the stored questions; the adapter created at the end of this method
                // wraps whichever list policyQuestions holds then.
                policyQuestions = policy.getProgressReportQuestions();
                mPolicyQuestionsListview.setAdapter(questionsListAdapter);
                none_Button.setBackgroundResource(R.drawable.button_bg_rounded_corners_right);
            }

            if (policy.isLocationBase()){
                mPolicyNameField.setEnabled(true);
                mPolicyDiscription.setEnabled(true);

                initButtons();
                mLocationBasedLayout.setVisibility(View.VISIBLE);
                mapEditButton.setVisibility(View.VISIBLE);
                beaconEditButton.setVisibility(View.GONE);
                none_Button.setTextColor(Color.parseColor("#55B0F7"));
                none_Button.setBackgroundResource(R.drawable.button_bg_rounded_corners_right_modified);
                locationBase_Button.setTextColor(Color.WHITE);
                locationBase_Button.setBackgroundResource(R.drawable.button_center_bg);
                beaconsBase_Button.setTextColor(Color.parseColor("#55B0F7"));
                beaconsBase_Button.setBackgroundResource(R.drawable.button_bg_rounded_corners_left_modified);
                 buttoncheck=true;
                // Rebuilds the fence from the stored latitude, longitude, radius and title, so a
                // location-based policy must carry a fence location.
                LatLng latLng=new LatLng(policy.getFenceLocation().getLatLng().latitude, policy.getFenceLocation().getLatLng().longitude);
                currentLocation=new Location(latLng.latitude,latLng.longitude,policy.getFenceLocation().getRadius(),policy.getFenceLocation().getTitle());
                Glide.with(getActivity()).load(policy_image_url).error(R.drawable.for_location_based).into(mLocationBasedLayout);
            }
            if(policy.isBeaconBased()){
                mPolicyNameField.setEnabled(true);
                mPolicyDiscription.setEnabled(true);

                 mLocationBasedLayout.setVisibility(View.VISIBLE);
                mapEditButton.setVisibility(View.GONE);
                beaconEditButton.setVisibility(View.VISIBLE);
                none_Button.setBackgroundResource(R.drawable.button_bg_rounded_corners_right_modified);
                none_Button.setTextColor(Color.parseColor("#55B0F7"));
                locationBase_Button.setBackgroundResource(R.drawable.button_center_bg_modified);
                locationBase_Button.setTextColor(Color.parseColor("#55B0F7"));
                beaconsBase_Button.setTextColor(Color.WHITE);
                mLocationBasedLayout.setBackgroundResource(R.drawable.beacon_based);
                beaconsBase_Button.setBackgroundResource(R.drawable.button_bg_rounded_corners_left);
                // Saving without picking another beacon keeps the stored one.
                if (beacon != null) {
                    // Setting beaconBaseMap makes the done handler take the beacon path, and
                    // beaconbaseCheck makes that path attach this beacon.
                    selectedBeacon = storedBeacon();
                    beaconBaseMap = new HashMap<>();
                    beaconbaseCheck = true;
                }


            }
        }


        // Created last so it wraps the final policyQuestions list, whether that is the default
        // list or the stored one.
        questionsListAdapter = new PolicyQuestionsListAdapter(getContext(), R.layout.policy_question_list_item_layout, policyQuestions);
        mPolicyQuestionsListview.setAdapter(questionsListAdapter);
    }


    /**
     * A new list with three default questions, so a new policy with a daily report starts with
     * these unless the user adds more.
     */
    private void initializeArrayLists() {
        //Adding policy Questions
        policyQuestions = new ArrayList<>();
        policyQuestions.add("What will you accomplish today?");
        policyQuestions.add("What will you do tomorrow?");
        policyQuestions.add("What obstacles are impeding your progress?");

    }



    /**
     * The seek bar ranges over 0 to 100 and starts at the fence's radius, or at 10 with no fence.
     * setProgress runs before the listener is attached, so the initial value does not resize
     * anything. Moving the bar to 35, for example, sets the circle radius to 35 and the label to
     * "35m".
     */
    private void wiringMap() {
        if (currentLocation != null) {

            mSeekbar.setMax(100);
            mSeekbar.setProgress(currentLocation.getRadius());
            radiusCounter.setText(String.valueOf(currentLocation.getRadius() + "m"));

            mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                    onEditFenceRadius(i);
                    radiusCounter.setText(String.valueOf((i) + "m"));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        } else {


            mSeekbar.setMax(100);
            mSeekbar.setProgress(10);
            radiusCounter.setText(String.valueOf("10" + "m"));

            mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                    onEditFenceRadius(i);
                    radiusCounter.setText(String.valueOf((i) + "m"));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }
    }


    /**
     * true hides the remove-fence controls and false shows them.
     */
    public void showAddLayout(boolean check) {
        if (check) {

            removeFenceLayout.setVisibility(View.GONE);
        } else {

            removeFenceLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * true swaps the add-marker button for the remove one; false does the reverse.
     */
    public void showAcceptButton(boolean check) {
        if (check) {
            add_marker.setVisibility(View.GONE);
            remove_marker.setVisibility(View.VISIBLE);
        } else {
            add_marker.setVisibility(View.VISIBLE);
            remove_marker.setVisibility(View.GONE);
        }
    }


    /**
     * Only stops fence editing; the marker and circle on the map stay as they are.
     */
    private void cancelEdit() {
        mAddFenceEnable = false;
    }

    /**
     * Without a dragged position, it falls back to currentLocation, which must then be non-null.
     * true places a draggable marker and a translucent circle there; the fill alpha of 50 out of
     * 255 is about 20% opacity. false clears every marker and circle from the map.
     */
    private void acceptEdit_addMarker(boolean check) {
        if (newlatLng == null) {
            newlatLng = new LatLng(currentLocation.getLat(), currentLocation.getLng());
        }

        if (check) {

            showAcceptButton(true);
            mMarker = mgoogleMap.addMarker(new MarkerOptions().position(newlatLng).draggable(true).icon(BitmapDescriptorFactory.fromResource(R.drawable.fence_icon)));
            mCircle = mgoogleMap.addCircle(new CircleOptions().center(newlatLng).fillColor(Color.argb(50, 48, 183, 239)).strokeColor(Color.rgb(250, 175, 64)));
            mAddFenceEnable = true;
        } else {
            mgoogleMap.clear();
            showAcceptButton(false);
            mAddFenceEnable = false;

        }

    }




    /**
     * Does nothing until acceptEdit_addMarker has made a circle, which sets mMarker in the same
     * step. Then it sets the radius in metres and rebuilds currentLocation from the marker's
     * position with the title "dummy".
     */
    private void onEditFenceRadius(int radius) {
        if (mCircle != null) {
            mCircle.setRadius(radius);
            currentLocation = new Location(mMarker.getPosition().latitude, mMarker.getPosition().longitude, radius, "dummy");
        }
    }

    /**
     * Hides the soft keyboard using the window token of this fragment's root view, once the host
     * activity has been created.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        InputMethodManager mInputMethodManager=(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mInputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(),0);

    }
}
