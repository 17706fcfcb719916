/*
 * Runs the form for creating a group: the user fills in text fields, can dictate a pronunciation
 * with the speech recognizer and play it back through text-to-speech, and can pick and square-crop
 * a logo. When the fragment is created, a child listener on the group-names node starts collecting
 * existing keys into childCheck, and the ID field's text watcher compares typed IDs against that
 * list. The save button belongs to the host HomeActivity. Its click validates the form, which also
 * copies the trimmed values into the string fields, checks connectivity and builds a Group. It
 * then reads the names node once to reject a taken ID, and either uploads the cropped logo or sets
 * a default logo URL before createGroup passes everything to GroupService. initViews must run
 * before the listeners are attached, and isImageSelected becomes true only after a crop succeeds.
 */
package com.evsario.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evsario.EvsaRioApplication;
import com.evsario.R;
import com.evsario.firebase.FirebaseHandler;
import com.evsario.models.Group;
import com.evsario.models.User;
import com.evsario.services.group.GroupService;
import com.evsario.services.listeners.ServiceError;
import com.evsario.services.listeners.ServiceListener;
import com.evsario.ui.activities.HomeActivity;
import com.evsario.ui.user_assistant.speechrecognizer.adapters.RecognitionListenerAdapter;
import com.evsario.utils.Util;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;

/**
 * Implements TextToSpeech.OnInitListener so the engine created in onCreate reports its readiness
 * through onInit.
 */
public class CreateGroupFragment extends Fragment implements TextToSpeech.OnInitListener {
    private static final String TAG = "CreateGroupFragment";

    /**
     * Filled with the MediaStore DATA column of the picked image when the gallery returns.
     */
    String imgDecodableString = null;
    private Intent galleyIntent;
    private static int RESULT_LOAD_IMG = 1;
    private static int Voice_Request = 200;
    /**
     * Request code passed with the image picker intent and matched again in onActivityResult.
     */
    private static int Gallery_Request = 9162;
    private TextToSpeech tts;

    /**
     * Static, so it is shared by every instance; each onCreateView replaces it with a recognizer
     * whose listener updates that view's fields.
     */
    static SpeechRecognizer speechRecognizer;

    /**
     * Set to true only by handleCrop after a cropped bitmap is loaded. It decides whether the logo
     * is uploaded or the default URL is used, and whether a failed creation deletes the uploaded
     * file.
     */
    private boolean isImageSelected;

    /**
     * Built in the save click and then modified by the logo upload callback before createGroup
     * sends it.
     */
    private Group group;

    /**
     * Written by isForm1DataValid from the trimmed field texts; the save handler and createGroup
     * read them only after that call.
     */
    String groupName,groupPronunciation, groupDesc, groupTimeZone, groupAddress, groupPhone,
            groupURL, groupAreaName;

    View view;
    ProgressDialog progressDialog;

    Button create_submitButton;

    private HomeActivity activity;
    /**
     * Holds the result of the last single-read duplicate check made on save.
     */
    Boolean groupExist = false;
    EditText groupNameEditText, groupPhoneEditText, groupDescriptionEditText, groupAreaNameEditText, groupAddressEditText, groupURLEditText,groupPronunEditText;

   FloatingActionButton uploadGroupProfilePicture;
    private ImageView group_image;
    TextView groupTimeZoneEditText;

    ImageButton groupPronunMic;
    ImageView groupPronunPlay;
    boolean memberChecked = false;
    /**
     * Set to 2 in onCreateView; the save handler rejects the form while it is 0.
     */
    int invitationType ;
    /**
     * Keys of the group-names node. Keys are appended as child-added events arrive; changes and
     * removals leave the list as it is.
     */
    private ArrayList<String> childCheck;
    private Uri selectedImage;
    OnCreateGroupFragmentInteraction mListener;
    /**
     * The permission is requested through the activity, so the grant result goes to the activity's
     * callback rather than to this fragment.
     */
    private static final int REQUEST_RECORD_AUDIO_PERMISSION_CODE = 1;

    private View v;
    public interface OnCreateGroupFragmentInteraction{
        void onCreateGroupFragmentInteraction();
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host does not implement the interface; mListener is
        // called after a group is created successfully.
        mListener = (OnCreateGroupFragmentInteraction) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list must exist before the listener is registered, because onChildAdded appends to
        // it.
        childCheck = new ArrayList<>();
        // Creation is asynchronous; onInit on this fragment runs once the engine is ready.
        tts=new TextToSpeech(getActivity(),this);
        // Fires onChildAdded once for each existing child and again for each child added later, so
        // childCheck keeps growing while the fragment lives.
        FirebaseHandler.getInstance().getGroupsNamesRef().addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                childCheck.add(dataSnapshot.getKey());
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        view = inflater.inflate(R.layout.group_create_view, container, false);

        // Must come first: the recognizer callbacks, click handlers and text watchers below all
        // use the views it looks up.
        initViews();

        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getActivity());
        speechRecognizer.setRecognitionListener(new RecognitionListenerAdapter()
        {
            @Override
            public void onResults(Bundle results)
            {
                showResults(results);
            }

            @Override
            public void onBeginningOfSpeech() {
                // Greying and disabling the mic while speech is being captured stops a second tap
                // from starting another session; onEndOfSpeech restores it.
                groupPronunMic.setColorFilter(Color.parseColor("#9E9E9E"));
                groupPronunMic.setEnabled(false);
                super.onBeginningOfSpeech();
            }

            @Override
            public void onEndOfSpeech() {
                super.onEndOfSpeech();
                groupPronunMic.setColorFilter(Color.parseColor("#212121"));
                groupPronunMic.setEnabled(true);
            }
        });

        // The time zone field is shown but cannot be edited by the user: it holds the device's.
        groupTimeZoneEditText.setEnabled(false);
        // Writes the device's default zone ID, for example "Europe/Berlin", which isForm1DataValid
        // reads back as groupTimeZone.
        groupTimeZoneEditText.setText(java.util.TimeZone.getDefault().getID());

        setOnClickListeners();
        addTextChangedListeners();

         // A fixed value of 2 means the invitationType == 0 check in the save handler never
         // rejects the form.
         invitationType =  2;
         memberChecked = true;


        return view;
    }

    private void showResults(Bundle results)
    {
        // Android orders recognition results by decreasing confidence, so index 0 is the best
        // match.
        ArrayList<String> matches = results
                .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

        String text = "";
        text = matches.get(0);


        if (text != null) {
            groupPronunEditText.setText(text);
        }


    }

    public void listenVoice(){
        // QUEUE_FLUSH drops any speech still queued, so repeated taps restart playback instead of
        // stacking up.
        String toSpeak = groupPronunEditText.getText().toString();
        tts.speak(toSpeak, TextToSpeech.QUEUE_FLUSH, null);


    }

    private void initViews() {
        // The cast requires a HomeActivity host, and setOnClickListeners relies on it for
        // activity.save_btn.
        activity = (HomeActivity) getActivity();
        groupPhoneEditText = (EditText) view.findViewById(R.id.phone);
        groupNameEditText = (EditText) view.findViewById(R.id.name);
        groupPronunEditText = (EditText) view.findViewById(R.id.pronounciation_editText);
        groupPronunMic = (ImageButton) view.findViewById(R.id.pronounciation_mic);
        groupPronunPlay = (ImageView) view.findViewById(R.id.pronounciation_play);
        group_image =  (ImageView) view.findViewById(R.id.group_image);
        groupDescriptionEditText = (EditText) view.findViewById(R.id.description);
        groupAreaNameEditText = (EditText) view.findViewById(R.id.address_title);
        groupAddressEditText = (EditText) view.findViewById(R.id.address);
        groupTimeZoneEditText = (TextView) view.findViewById(R.id.timezone);
        groupURLEditText = (EditText) view.findViewById(R.id.groupURL);
        create_submitButton = (Button) view.findViewById(R.id.form3_save);
        uploadGroupProfilePicture = (FloatingActionButton) view.findViewById(R.id.groupLogo);

    }

    /**
     * DigitsKeyListener accepts only the listed characters as typed input. For example, the name
     * field takes only letters and spaces, and the URL field takes letters, digits, '-' and '_'.
     */
    private void setCharacterRestriction() {

        groupNameEditText.setKeyListener(DigitsKeyListener.getInstance(""+
                "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"+" "));
        groupPhoneEditText.setKeyListener(DigitsKeyListener.getInstance());
        groupTimeZoneEditText.setKeyListener(DigitsKeyListener.getInstance(true, false));
        groupAddressEditText.setKeyListener(DigitsKeyListener.getInstance(""+
                "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"+"0123456789" + " -/,.()"));
        groupAreaNameEditText.setKeyListener(DigitsKeyListener.getInstance(""+
                "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"+" -"));
        groupDescriptionEditText.setKeyListener(DigitsKeyListener.getInstance(""+
                "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"+" ,"));
        groupURLEditText.setKeyListener(DigitsKeyListener.getInstance(""+
                "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"+"0123456789"+"-_"));
    }

    private void setInputType() {

        groupNameEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        groupPhoneEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        groupTimeZoneEditText.setInputType(InputType.TYPE_DATETIME_VARIATION_TIME);
        groupAddressEditText.setInputType(InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
    }

    /**
     * Caps are 100 characters for the address and 40 for the phone and URL fields.
     */
    private void setMaxLengthForFields() {

        setMaxLength(groupAddressEditText, 100);
        setMaxLength(groupPhoneEditText, 40);
        setMaxLength(groupURLEditText, 40);

    }

    /**
     * On losing focus, the text is trimmed and written back only when trimming removed something.
     * The name must then have at least 4 characters: "  abc " becomes "abc", which is 3 characters
     * and gets the error.
     */
    private void setOnFocusChangeListeners() {

        View.OnFocusChangeListener editTextFocusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(!hasFocus){
                    EditText editText = (EditText) view;
                    String str = editText.getText().toString();
                    str = str.trim();

                    if(str.length() != editText.getText().length()){
                        editText.setText(str);
                    }
                    if(editText == groupNameEditText){

                        if(str.length() < 4) {
                            editText.setError("At Least 4 Characters Required");
                        }
                    }
                }

            }
        };

        // Same trimming as above, but any field left empty after trimming is marked "Empty Field".
        View.OnFocusChangeListener editTextEmptyFocusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(!hasFocus){
                    EditText editText = (EditText) view;
                    String str = editText.getText().toString();
                    str = str.trim();

                    if(str.length() != editText.getText().length()){
                        editText.setText(str);
                    }
                    if(str.length() == 0) {
                        editText.setError("Empty Field");
                    }
                }

            }
        };

        groupNameEditText.setOnFocusChangeListener(editTextFocusListener);
        groupTimeZoneEditText.setOnFocusChangeListener(editTextFocusListener);
        groupAddressEditText.setOnFocusChangeListener(editTextEmptyFocusListener);
        groupAreaNameEditText.setOnFocusChangeListener(editTextEmptyFocusListener);
        groupDescriptionEditText.setOnFocusChangeListener(editTextEmptyFocusListener);

    }





    private void requestPermission()
    {
        // True when the user has denied the permission before without choosing not to be asked
        // again. In that case a toast and an indefinite Snackbar are shown and the ENABLE action
        // asks again; otherwise the request is made directly.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.RECORD_AUDIO))
        {
            Toast.makeText(getActivity(), "Requires RECORD_AUDIO permission", Toast.LENGTH_SHORT).show();
            Snackbar.make(getActivity().findViewById(android.R.id.content), "Need permission for Microphone Access",
                    Snackbar.LENGTH_INDEFINITE).setAction("ENABLE", new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Request the permission
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[] { Manifest.permission.RECORD_AUDIO },
                            REQUEST_RECORD_AUDIO_PERMISSION_CODE);
                }
            }).show();
        }
        else
        {
            // Request the permission.
            ActivityCompat.requestPermissions(getActivity(),
                    new String[] { Manifest.permission.RECORD_AUDIO },
                    REQUEST_RECORD_AUDIO_PERMISSION_CODE);
        }
    }

    private void startRecognition()
    {
        // The intent drives the in-app SpeechRecognizer with free-form English, and results arrive
        // in the listener's onResults, which calls showResults. The silence length extra is passed
        // as the string "4000".
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                getActivity().getPackageName());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en");
        intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, "4000");

        speechRecognizer.startListening(intent);

    }



    private void setOnClickListeners() {


        groupPronunMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checked on every tap; without the permission, this tap only requests it and the
                // user must tap again after granting to start recognition.
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
                {

                    requestPermission();
                    groupPronunMic.setEnabled(true);
                }
                else
                {
                    startRecognition();
                }


            }
        });


        groupPronunPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listenVoice();

            }
        });

        uploadGroupProfilePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ACTION_PICK on the external images collection opens a gallery chooser.
                galleyIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                // Only images may be picked; setType alone would drop the images URI. The result
                // is handled under Gallery_Request in onActivityResult.
                galleyIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(galleyIntent, Gallery_Request);

            }
        });

         // The save button lives in the host activity's layout, so its listener is attached from
         // here.
         activity.save_btn.setOnClickListener(new View.OnClickListener() {
             public boolean validGroups = false;

             @Override
             public void onClick(final View v) {

                 // Because of short-circuit evaluation, isForm1DataValid, which fills the group
                 // fields, runs only when invitationType is not 0.
                 if(invitationType == 0 || !isForm1DataValid()){
                     Util.failureToast("All Fields are required");
                 }else{
                     // Connectivity is checked before the progress dialog is shown, so going
                     // offline does not leave a dialog open.
                     if (!EvsaRioApplication.checkConectivity(getActivity())) {
                         Toast.makeText(getActivity(), "Offline", Toast.LENGTH_SHORT).show();
                         return;
                     }
                     // Indeterminate and not cancelable. It is dismissed in the duplicate-ID
                     // branch, on logo upload failure and in both createGroup callbacks.
                     progressDialog = ProgressDialog.show(getActivity(), "Creating Group",
                             "loading...", true, false);

                     group = new Group(groupURL.toLowerCase(), groupName, groupPronunciation, groupDesc, groupTimeZone, groupPhone,
                             groupAddress, invitationType, EvsaRioApplication.getUser_2().getUserID(),
                             groupAreaName, EvsaRioApplication.getUser_2().getProfileImg());

                         final int type = invitationType;

                             // Reads the names node once at save time. This check blocks creation,
                             // while the text watcher's check only shows an error.
                             FirebaseHandler.getInstance().getGroupsNamesRef().addListenerForSingleValueEvent(new ValueEventListener() {
                                 @Override
                                 public void onDataChange(DataSnapshot dataSnapshot) {


                                     // groupURL is already lowercased, so an ID typed as "MyGroup"
                                     // is checked as "mygroup".
                                     groupExist = dataSnapshot.hasChild(groupURL);
                                     if (groupExist)
                                     {
                                         Util.failureToast("Group " + groupURL + " Already Exist ");
                                         progressDialog.dismiss();

                                     } else
                                     {

                                         final User currentUser = EvsaRioApplication.getUser_2();

                                         if (isImageSelected)
                                         {


                                             // Uploads the image currently shown in group_image
                                             // under the lowercased group ID. On success, the
                                             // returned URL becomes the logo URL, the group ID
                                             // becomes its ID and bucket name, and creation
                                             // continues. On failure, no group is created.
                                             ProfileSettingsFragment.uploadFileToFileStorage(v, group_image, FirebaseHandler.getInstance().getGroupLogoImageRef(),
                                                     group.getGroupId().toLowerCase(), null, new ServiceListener<String>() {
                                                         @Override
                                                         public void success(String result) {

                                                             group.getLogoImage().setUrl(result);
                                                             group.getLogoImage().setId(group.getGroupId());
                                                             group.getLogoImage().setBucketName(group.getGroupId());
                                                             createGroup(currentUser);
                                                         }

                                                         @Override
                                                         public void error(ServiceError error) {
                                                             progressDialog.dismiss();
                                                             Util.failureToast("Logo upload failed, Please try again...");
                                                         }
                                                     });


                                         } else
                                         {
                                             // No image was chosen, so the group gets the shared
                                             // default logo (the one TabFragment1 compares against)
                                             // with the same id and bucket naming as an uploaded one.
                                             group.getLogoImage().setUrl("https://storage.example/defaults/group.png");

                                             // Same ID and bucket naming as the upload path, so
                                             // both paths produce the same logo structure apart
                                             // from the URL.
                                             group.getLogoImage().setId(group.getGroupId());
                                             group.getLogoImage().setBucketName(group.getGroupId());

                                             createGroup(currentUser);


                                         }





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

    /**
     * Re-checks the application's current user first; if it is null, a toast is shown and nothing
     * is sent. On success, the dialog closes, a toast is shown and the host is notified through
     * mListener. On error, a logo uploaded for this group is deleted from storage, and the outcome
     * of that delete is ignored.
     */
    private synchronized void createGroup(User currentUser) {




        if (EvsaRioApplication.getUser_2() == null) {
            Util.failureToast("user null");
            return;
        }


        // GroupService.createGroup declares JSONException; it is caught here and only printed.
        try {
            GroupService.createGroup(true, groupURL, currentUser, group, new ServiceListener() {
                @Override

                public void success(final Object result) {
                    progressDialog.dismiss();

                    Util.successToast("Group with " + groupName + " name created successfully");
                    mListener.onCreateGroupFragmentInteraction();


                }

                @Override
                public void error(ServiceError error) {
                    progressDialog.dismiss();

                    if (isImageSelected) {
                        ProfileSettingsFragment.deleteFileFromFileStorage(v, group_image, FirebaseHandler.getInstance().getGroupLogoImageRef(), group.getGroupId(), new ServiceListener() {
                            @Override
                            public void success(Object result) {

                            }

                            @Override
                            public void error(ServiceError error) {

                            }
                        });
                    }
                    Util.failureToast("Error in creating group, Please try again...");
                    return;

                    }



            });
        } catch (JSONException e) {
            e.printStackTrace();
            }
        }


    private void addTextChangedListeners() {




        // On every change, an empty ID gets an error. Otherwise the lowercased text is compared
        // case-insensitively with each known key, and the first match sets the "already exist"
        // error. For example, "Alpha" matches the key "alpha". The watcher never clears an error
        // or blocks saving.
        groupURLEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if(s.length() == 0){

                    groupURLEditText.setError("Please enter Group ID");
                    return;
                }

                for(int i = 0; i <childCheck.size(); i++){

                    if(s.toString().toLowerCase().equalsIgnoreCase(childCheck.get(i))){

                       groupURLEditText.setError("Group already exist with this ID.");
                        return;


                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void setMaxLength(EditText editText, int maxLength) {
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(maxLength);

        InputFilter[] filterArray = editText.getFilters();
        if(filterArray != null){
            for (int i = 0; i < filterArray.length; i++) {
                if(filterArray[i] instanceof InputFilter.LengthFilter){
                    filterArray[i] = lengthFilter;
                    return;
                }
            }
            InputFilter[] newFilterArray = new InputFilter[filterArray.length + 1];
            System.arraycopy(filterArray, 0, newFilterArray, 0, filterArray.length);
            newFilterArray[filterArray.length] = lengthFilter;
            editText.setFilters(newFilterArray);
        }
        else{
            editText.setFilters(new InputFilter[] { lengthFilter });
        }

    }



    /**
     * Every check runs instead of stopping at the first failure, so each bad field is marked. A
     * later setError on the same field replaces the earlier message: the name "ab!" first gets
     * "a-z or 0-9" and then "At Least 4 digits Required", since it has 3 characters.
     */
    private boolean isForm1DataValid() {

        boolean isError = false;

        groupName = groupNameEditText.getText().toString().trim();
        groupPronunciation = groupPronunEditText.getText().toString().trim();
        groupPhone = groupPhoneEditText.getText().toString().trim();
        groupDesc = groupDescriptionEditText.getText().toString().trim();
        groupAddress = groupAddressEditText.getText().toString().trim();
        groupTimeZone = groupTimeZoneEditText.getText().toString().trim();
        // Lowercased here, so the duplicate checks, the Group ID and the storage path all use the
        // lowercase form.
        groupURL = groupURLEditText.getText().toString().toLowerCase().trim();
        groupAreaName = groupAreaNameEditText.getText().toString().toLowerCase().trim();



        if(!groupName.matches("[a-zA-Z 0-9]+"))
        {
            groupNameEditText.setError("a-z or 0-9");
            isError = true;
        }

        if(groupName.length() < 4)
        {
            groupNameEditText.setError("At Least 4 digits Required");
            isError=true;
        }

        // The pronunciation is required: the + in the pattern rejects an empty string, and the
        // length checks below limit it to 4 to 39 characters.
        if(!groupPronunciation.matches("[a-zA-Z 0-9]+"))
        {
            groupPronunEditText.setError("a-z or 0-9");
            isError = true;
        }

        if(groupPronunciation.length() < 4)
        {
            groupPronunEditText.setError("At Least 4 digits Required");
            isError=true;
        }


        if(groupPronunciation.length() > 39)
        {
            groupPronunEditText.setError("only 40 characters are allowed here.");
            isError=true;
        }






        // The length is checked only when the pattern passes. "ab-c" fails the pattern, while
        // "abc" passes it but fails the 4–20 length rule.
        if(!groupURL.matches("[a-zA-Z0-9]+")){
            groupURLEditText.setError("a-z or 0-9");
            isError = true;
        }else if(groupURL.length() < 4 || groupURL.length() > 20){
            groupURLEditText.setError("URL should be 4-20 characters!");
            isError = true;
        }

        // The description is optional; it is checked only when non-empty, and then needs at least
        // 4 letters, digits or spaces.
        if(groupDesc.length() != 0){
            if(groupDesc.length() < 4) {
                groupDescriptionEditText.setError("At least 4 character Required");
                isError = true;
            }
            if(!groupDesc.matches("[a-zA-Z 0-9]+")) {
                groupDescriptionEditText.setError("a-z or 0-9");
                isError = true;
            }

        }

        // The address is optional; when present, it may contain only letters, digits and spaces.
        if(groupAddress.length() != 0){
            if(!groupAddress.matches("[a-zA-Z 0-9]+")) {
                groupAddressEditText.setError("a-z or 0-9");
                isError = true;
            }
            if(groupAddress.length() < 4)
                groupAddressEditText.setError("group description must be 4 character long");
        }


        // The area name is optional; when present, it must be longer than 3 characters and start
        // with a letter.
        if(groupAreaName.length() != 0){
            if(groupAreaName.length() <= 3) {
                groupAreaNameEditText.setError("Address title must be grater than 3");
            isError = true;
            }

            if(!groupAreaName.matches("^[A-Za-z]+[a-zA-Z0-9\\s,'-_/]*$")) {
                groupAreaNameEditText.setError("a-z or 0-9");
                isError = true;
            }

        }


        // Returns true only when no check above set isError.
        if(isError)
            return false;
        else
            return true;


    }



    @Override

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        //----------------------------- Using Speech Recognition Intent for Pronunciation Field -------------//
        if (requestCode == Voice_Request && resultCode == Activity.RESULT_OK)
        {
            if (data != null)
            {

                // Handles a result from a RecognizerIntent activity; the mic is re-enabled whether
                // or not data came back.
                ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                groupPronunEditText.setText(matches.get(0));
                groupPronunMic.setEnabled(true);
            }

            groupPronunMic.setEnabled(true);
        }

        else if (requestCode == Gallery_Request && resultCode == Activity.RESULT_OK)
        {
            // The picked image's URI is queried for its DATA column to get a file path, and
            // cropping then starts from the same URI.
            selectedImage = data.getData();
            String[] filePathColumn = { MediaStore.Images.Media.DATA };

            Cursor cursor = getActivity().getApplicationContext().getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);

            // Move to first row
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            imgDecodableString = cursor.getString(columnIndex);
            cursor.close();
            // The crop screen reports back with Crop.REQUEST_CROP, which the next branch passes to
            // handleCrop.
            beginCrop(data.getData());
        }else if(requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, data);
        }

    }

    private void beginCrop(Uri source){

        // The destination is always the file "cropped" in the cache directory, so each new crop
        // overwrites the previous one.
        Uri destination = Uri.fromFile(new File(getActivity().getCacheDir(),
                 "cropped"));

        // asSquare forces a 1:1 crop, and passing this fragment routes the result to this
        // fragment's onActivityResult.
        Crop.of(source, destination).asSquare().start(getActivity(), this);

    }

    /**
     * On RESULT_OK, the cropped bitmap is shown in group_image, which is the view the upload
     * reads, and isImageSelected is set. An IOException leaves the flag unchanged, so the default
     * logo would be used. RESULT_ERROR shows the crop error message, and a cancelled crop does
     * nothing.
     */
    private void handleCrop(int resultCode, Intent data) {

        if(resultCode == Activity.RESULT_OK){

            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), Crop.getOutput(data));
                group_image.setImageBitmap(bitmap);
                group_image.setBackgroundColor(Color.TRANSPARENT);
                isImageSelected = true;

            } catch (IOException e) {
                e.printStackTrace();
            }
        }else if(resultCode == Crop.RESULT_ERROR){
            Toast.makeText(getActivity(), Crop.getError(data).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


            /**
             * On success, the engine is set to US English and the current pronunciation text is
             * spoken at once; on any other status, no language is set.
             */
            @Override
    public void onInit(int status) {

        if(status == TextToSpeech.SUCCESS){


            tts.setLanguage(Locale.US);
            listenVoice();
        }

}

    private String getOwnerImage(Bitmap bitmap) {

        return "";
    }


}
