/*
 * Shows and edits one section of the current group's details inside GroupInfoActivity, picking the
 * section from the "sendKey" argument: general information as a three-step form, the group URL, or
 * form two or three on its own. onCreateView binds the views, fills them from the shared Group
 * held by EvsaRioApplication and starts a Firebase read of the stored logo URL. It also wires the
 * host activity's edit, cancel and save texts, so edit unlocks the fields and cancel locks them
 * again. Saving validates the fields with isForm1DataValid and copies them into the shared Group.
 * If a new logo was chosen it is uploaded first, then the group is written through GroupService
 * and the activity finishes. Logos come from the gallery or the camera through onActivityResult
 * and square cropping, and the pronunciation can be dictated through a SpeechRecognizer and played
 * back through TextToSpeech.
 */
package com.evsario.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evsario.EvsaRioApplication;
import com.evsario.R;
import com.evsario.firebase.FirebaseHandler;
import com.evsario.models.Group;
import com.evsario.services.group.GroupService;
import com.evsario.services.listeners.ServiceError;
import com.evsario.services.listeners.ServiceListener;
import com.evsario.ui.activities.GroupInfoActivity;
import com.evsario.ui.user_assistant.speechrecognizer.adapters.RecognitionListenerAdapter;
import com.evsario.utils.Util;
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
 * Implements TextToSpeech.OnInitListener so that the engine built in onCreateView reports its
 * start-up status to onInit, where the speaking language is set.
 */
public class TabFragment1 extends Fragment implements TextToSpeech.OnInitListener {


    /**
     * Built again for each view in onCreateView and shut down in onDestroyView; it reads the
     * pronunciation field aloud.
     */
    TextToSpeech tts;
    /**
     * Static, so every instance of this fragment shares it; onCreateView destroys whatever
     * recognizer is stored here before it creates and stores a new one bound to the current
     * activity.
     */
    static SpeechRecognizer speechRecognizer;
    /**
     * Passed to ActivityCompat.requestPermissions with the host activity, so the permission answer
     * goes to the activity's callback rather than to this fragment.
     */
    private static final int REQUEST_RECORD_AUDIO_PERMISSION_CODE = 1;
    /**
     * One progress dialog field is shared by the save paths, the delete path and createGroup;
     * whichever callback finishes dismisses the dialog that is stored here at that time.
     */
    private ProgressDialog dialog;
    /**
     * Assigned only in the imageCover click handler, so it stays null until the cover has been
     * tapped once; handleCrop and previewCapturedImage pass its current value to setAnimation.
     */
    private Animation animSlideDown;
    /**
     * Loaded each time the logo button opens the photo options panel.
     */
    private Animation animSlideUp;
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    public static final int MEDIA_TYPE_IMAGE = 1;
    /**
     * Request code for the gallery pick; onActivityResult matches it with RESULT_OK and passes the
     * picked image on to cropping.
     */
    private static int Gallery_Request = 9162;
    TextView ChoosePhoto, DeletePhoto, TakePhoto;
    LinearLayout policy_option_panel;
    /**
     * Holds the group id, which is shown in the group URL panel.
     */
    String groupurl;
    private Bitmap bitmaps;
    /**
     * Section index from the arguments; checkingView maps 0 to 3 onto the four panels.
     */
    int receivedOption;
    EditText nameEditText, pronounEditText, addressEditText, phoneEditText, timeZoneEditText, descriptionEditText;
    String groupName, groupPronoun, groupAddress, groupPhone, groupDescription, imgDecodableString, groupTimeZone;
    /**
     * Set once a crop or a camera preview supplies a new logo; both save paths upload an image
     * only when it is true.
     */
    private boolean isImageSelected = false;
    private ImageView groupImage;
    /**
     * Only handleCrop assigns this field, and it is the bitmap the save paths upload;
     * previewCapturedImage shows its image through a local variable of the same name.
     */
    private Bitmap bitmap = null;
    /**
     * Set just before a camera photo is cropped; cropCapturedImage starts a crop only when it is
     * true.
     */
    private boolean isImageCapture;
    FloatingActionButton selectlogo_fab;
    GroupInfoActivity activity;
    private InputMethodManager imm;
    private TextView groupURL;
    private Button btn_continue, btn_back, saveButton, btn_back2, btn_continue1;
    private Uri selectedImage;
    private String[] domains;
    String domainString = "";
    private TextView ursMessage, urlView;
    private String name, pronoun, phone, address, timezine, desc;
    View imageCover;
    RadioGroup modeRadioGroup;
    private Intent galleyIntent;
    EditText domainsEditText;
    RadioButton radioInvitaion, radioRequest;
    int signUpMode = 1;// 1 = Invitation Mode | 2 = Request Mode
    /**
     * The same Group object that EvsaRioApplication holds; the save handlers change it in place
     * before createGroup writes it.
     */
    Group group;
    private View rootView;
    ImageButton pronun_mic, pronun_play;
    private static final int RESULT_LOAD_IMG = 2;
    /**
     * Filled in asynchronously by gettingImageUrl and stays null until that read returns; the
     * delete handler compares it with the default image address.
     */
    String imageUrl;


    /**
     * Reads the section index before any view exists; the creator must supply an arguments bundle,
     * because getInt on a null bundle throws a NullPointerException.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Which section of the group info this tab shows
        super.onCreate(savedInstanceState);
        receivedOption = getArguments().getInt("sendKey");

    }

    /**
     * Builds the view in a fixed order. initViews must run before setUpListeners, checkingView and
     * the three toolbar wiring calls, because those use the button and field references it looks
     * up. gettingImageUrl runs first, but it only starts an asynchronous read.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tab_fragment_1, container, false);
        // Because the recognizer is static, one left over from an earlier view of this or another
        // instance is released here, before a new one is created for the current activity.
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getActivity());
        // Final results go to showResults. While speech is being heard, the mic button is greyed
        // out and disabled so a second listen cannot start, and its colour and state come back at
        // the end of speech.
        speechRecognizer.setRecognitionListener(new RecognitionListenerAdapter() {
            @Override
            public void onResults(Bundle results) {
                showResults(results);
            }

            @Override
            public void onBeginningOfSpeech() {
                super.onBeginningOfSpeech();
                pronun_mic.setEnabled(false);
                pronun_mic.setColorFilter(Color.parseColor("#9E9E9E"));

            }

            @Override
            public void onEndOfSpeech() {
                super.onEndOfSpeech();
                pronun_mic.setColorFilter(Color.parseColor("#212121"));
                pronun_mic.setEnabled(true);
            }
        });
        // The engine starts up asynchronously and calls onInit on this fragment once it is ready.
        tts = new TextToSpeech(getActivity(), this);

        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        group = EvsaRioApplication.getCurrentGroup();
        // The cast requires the host to be a GroupInfoActivity, because this fragment drives that
        // activity's editTextView, cancelTextView, saveTextView and titleTextView directly.
        activity = (GroupInfoActivity) getActivity();
        selectlogo_fab = (FloatingActionButton) rootView.findViewById(R.id.selectlogo_fab);
        imageCover = rootView.findViewById(R.id.imageCover);
        ChoosePhoto = (TextView) rootView.findViewById(R.id.ChoosePhoto);
        policy_option_panel = (LinearLayout) rootView.findViewById(R.id.policy_option_panel);
        TakePhoto = (TextView) rootView.findViewById(R.id.TakePhoto);
        DeletePhoto = (TextView) rootView.findViewById(R.id.DeletePhoto);
        // The call order matters here. initViews fills signUpMode, the fields and the view
        // references, and the later calls depend on those, so reordering them would leave null
        // references or unset values.
        gettingImageUrl();
        initViews();
        setUpListeners();
        checkingView();
        editClickedListener();
        cancelClickedListener();
        saveClickedListener();

        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.info_toolbar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            toolbar.setTitle("");
        }

        // By now initViews has replaced signUpMode with the group's stored invitation type when a
        // current group exists. A value of 1 or 2 selects the matching button; any other value
        // leaves both buttons as the layout set them.
        if(signUpMode == 1){
            radioInvitaion.setChecked(true);
            radioRequest.setChecked(false);
        } else if (signUpMode == 2){
            radioRequest.setChecked(true);
            radioInvitaion.setChecked(false);
        }
        return rootView;
    }

    /**
     * Takes the first, highest-ranked hypothesis from the recognizer's results and writes it into
     * the pronunciation field; if that entry is null the field keeps its text.
     */
    private void showResults(Bundle results) {
        ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        String result = matches.get(0);
        if (result != null)
            pronounEditText.setText(result);
    }

    /**
     * Wires the host's save text together with the form navigation buttons and the sign-up radio
     * group. setUpListeners has already set listeners on those same buttons and on the radio
     * group, and because a view keeps a single click or check listener, the ones set here replace
     * them with handlers that behave the same.
     */
    private void saveClickedListener() {
        activity.saveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads a fresh copy of every field at click time, so any edits made since the
                // view was built are included.
                groupName = nameEditText.getText().toString();
                groupPronoun = pronounEditText.getText().toString();
                groupAddress = addressEditText.getText().toString();
                groupTimeZone = timeZoneEditText.getText().toString();
                groupPhone = phoneEditText.getText().toString();
                groupDescription = descriptionEditText.getText().toString();

                if (groupName.equals("") && groupName.length() >= 3 && groupName.length() <= 40
                        || groupPronoun.equals("") && groupPronoun.length() >= 3 && groupPronoun.length() <= 40) {
                    Util.successToast("Please Complete All the Fields");
                } else {
                    // isForm1DataValid decides whether anything is written. On failure it has
                    // already put error marks on the bad fields, and this handler returns without
                    // changing the group.
                    if (isForm1DataValid()) {
                        // Copies the form into the shared group; the address text is stored as
                        // both the physical location and the address.
                        group.setTitle(groupName);
                        group.setPronunciation(groupPronoun);
                        group.setPhysicalLocation(groupAddress);
                        group.setTimeZone(groupTimeZone);
                        group.setPhone(groupPhone);
                        group.setAddress(groupAddress);
                        group.setDesc(groupDescription);
                        group.setInvitationType(signUpMode);
                        // The dialog is indeterminate and cannot be cancelled, so the user waits
                        // until a callback or createGroup dismisses it.
                        dialog = ProgressDialog.show(getActivity(), "Saving", "Saving changes...", true, false);
                        // With a new logo, the upload to the group logo storage reference, keyed
                        // by the lower-cased group id, has to succeed first; the string it returns
                        // becomes the logo URL before createGroup writes the group. If the upload
                        // fails, only a toast is shown and nothing is saved.
                        if (isImageSelected) {
                            ProfileSettingsFragment.uploadFileToFileStorage(view, groupImage, FirebaseHandler.getInstance().getGroupLogoImageRef(), group.getGroupId().toLowerCase(), bitmap, new ServiceListener<String>() {
                                @Override
                                public void success(String s) {
                                    group.getLogoImage().setUrl(s);
                                    createGroup();
                                    dialog.dismiss();
                                }

                                @Override
                                public void error(ServiceError serviceError) {
                                    dialog.dismiss();
                                    Toast.makeText(getContext(), serviceError.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else if (!isImageSelected) {
                            dialog.setMessage("saving changes...");
                            createGroup();
                            dialog.dismiss();
                        }
                    }
                }
            }

        });
        // Continue moves from form one to form two only when form one passes validation; the other
        // navigation buttons switch panels without any checks.
        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                callingFormtwo();


            }
        });


        btn_continue1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callingFormthree();
            }
        });

        btn_back2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backingForm2from3();
            }
        });


        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callingFormone();
            }
        });


        // Keeps signUpMode in step with the checked button; the value only reaches the group when
        // a save runs.
        modeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.invitationOnly:
                        signUpMode = 1;
                        break;
                    case R.id.requestSupport:
                        signUpMode = 2;
                        break;
                }
            }
        });
    }


    /**
     * Puts the tab back into read-only mode. initViews reloads the fields from the current group,
     * which throws away unsaved edits, and then every field and both speech buttons are disabled
     * and their error marks cleared. The toolbar returns to showing only edit, with up-navigation.
     */
    private void cancelClickedListener() {
        activity.cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initViews();
                // These lookups return the same views that initViews has just bound, so the
                // references do not change.
                nameEditText = (EditText) rootView.findViewById(R.id.name);
                pronounEditText = (EditText) rootView.findViewById(R.id.pronun);
                phoneEditText = (EditText) rootView.findViewById(R.id.phone);
                addressEditText = (EditText) rootView.findViewById(R.id.address);
                timeZoneEditText = (EditText) rootView.findViewById(R.id.timezone);
                descriptionEditText = (EditText) rootView.findViewById(R.id.description);

                pronun_mic.setEnabled(false);
                pronun_play.setEnabled(false);

                pronun_mic.setClickable(false);
                pronun_play.setClickable(false);
                nameEditText.setEnabled(false);
                nameEditText.setError(null);
                pronounEditText.setEnabled(false);
                pronounEditText.setError(null);
                phoneEditText.setEnabled(false);
                phoneEditText.setError(null);
                addressEditText.setEnabled(false);
                addressEditText.setError(null);
                timeZoneEditText.setEnabled(false);
                timeZoneEditText.setError(null);
                descriptionEditText.setEnabled(false);
                descriptionEditText.setError(null);
                // Swapping the toolbar actions back makes edit the only way to unlock the form
                // again.
                activity.cancelTextView.setVisibility(View.GONE);
                activity.saveTextView.setVisibility(View.GONE);
                activity.editTextView.setVisibility(View.VISIBLE);
                ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
                ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        });
    }

    /**
     * Makes the form editable by enabling the fields and the mic and play buttons and swapping the
     * edit text for cancel and save. Up-navigation is turned off, so the user leaves edit mode
     * only through cancel or save.
     */
    private void editClickedListener() {
        activity.editTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nameEditText = (EditText) rootView.findViewById(R.id.name);
                pronounEditText = (EditText) rootView.findViewById(R.id.pronun);
                phoneEditText = (EditText) rootView.findViewById(R.id.phone);
                addressEditText = (EditText) rootView.findViewById(R.id.address);
                timeZoneEditText = (EditText) rootView.findViewById(R.id.timezone);
                descriptionEditText = (EditText) rootView.findViewById(R.id.description);

                pronun_mic.setEnabled(true);
                pronun_play.setEnabled(true);

                pronun_mic.setClickable(true);
                pronun_play.setClickable(true);

                nameEditText.setEnabled(true);
                pronounEditText.setEnabled(true);
                phoneEditText.setEnabled(true);
                addressEditText.setEnabled(true);
                timeZoneEditText.setEnabled(true);
                descriptionEditText.setEnabled(true);
                activity.editTextView.setVisibility(View.GONE);
                activity.cancelTextView.setVisibility(View.VISIBLE);
                activity.saveTextView.setVisibility(View.VISIBLE);
                ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
                ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
        });
    }

    /**
     * Maps receivedOption to one visible panel: 0 is general information, 1 the group URL, 2 form
     * two and 3 form three. Any other value leaves the panels as they were inflated.
     */
    private void checkingView() {
        switch (receivedOption) {
            case 0:
                hideTwoThreeFour();
                break;
            case 1:
                hideOneThreeFour();
                break;
            case 2:
                hideOneTwoFour();
                break;
            case 3:
                hideOneTwoThree();
                break;
        }
    }

    /**
     * Shows only form three and offers save straight away, without the edit step that the general
     * panel needs.
     */
    private void hideOneTwoThree() {
        LinearLayout first = (LinearLayout) rootView.findViewById(R.id.linearLayout);
        LinearLayout groupURLLayout = (LinearLayout) rootView.findViewById(R.id.group_url);
        LinearLayout secondLayout = (LinearLayout) rootView.findViewById(R.id.form2_group);
        LinearLayout thirdLayout = (LinearLayout) rootView.findViewById(R.id.form3_group);
        thirdLayout.setVisibility(View.VISIBLE);
        first.setVisibility(View.GONE);
        groupURLLayout.setVisibility(View.GONE);
        secondLayout.setVisibility(View.GONE);
        activity.editTextView.setVisibility(View.GONE);
        activity.cancelTextView.setVisibility(View.GONE);
        activity.saveTextView.setVisibility(View.VISIBLE);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Shows only form two, with save visible and edit and cancel hidden.
     */
    private void hideOneTwoFour() {
        LinearLayout first = (LinearLayout) rootView.findViewById(R.id.linearLayout);
        LinearLayout groupURLLayout = (LinearLayout) rootView.findViewById(R.id.group_url);
        LinearLayout secondLayout = (LinearLayout) rootView.findViewById(R.id.form2_group);
        LinearLayout thirdLayout = (LinearLayout) rootView.findViewById(R.id.form3_group);
        secondLayout.setVisibility(View.VISIBLE);
        first.setVisibility(View.GONE);
        groupURLLayout.setVisibility(View.GONE);
        thirdLayout.setVisibility(View.GONE);
        activity.cancelTextView.setVisibility(View.GONE);
        activity.editTextView.setVisibility(View.GONE);
        activity.saveTextView.setVisibility(View.VISIBLE);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Shows only the group URL panel with all three toolbar actions hidden, because nothing there
     * is saved, and changes the toolbar title to match.
     */
    private void hideOneThreeFour() {
        LinearLayout first = (LinearLayout) rootView.findViewById(R.id.linearLayout);
        LinearLayout groupURLLayout = (LinearLayout) rootView.findViewById(R.id.group_url);
        LinearLayout secondLayout = (LinearLayout) rootView.findViewById(R.id.form2_group);
        LinearLayout thirdLayout = (LinearLayout) rootView.findViewById(R.id.form3_group);
        groupURLLayout.setVisibility(View.VISIBLE);
        first.setVisibility(View.GONE);
        secondLayout.setVisibility(View.GONE);
        thirdLayout.setVisibility(View.GONE);
        activity.editTextView.setVisibility(View.GONE);
        activity.saveTextView.setVisibility(View.GONE);
        activity.cancelTextView.setVisibility(View.GONE);
        activity.titleTextView.setText("Group URL");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    /**
     * Shows the general information panel read-only, with edit as the only toolbar action, and
     * sets the matching title.
     */
    private void hideTwoThreeFour() {
        LinearLayout first = (LinearLayout) rootView.findViewById(R.id.linearLayout);
        LinearLayout groupURLLayout = (LinearLayout) rootView.findViewById(R.id.group_url);
        LinearLayout secondLayout = (LinearLayout) rootView.findViewById(R.id.form2_group);
        LinearLayout thirdLayout = (LinearLayout) rootView.findViewById(R.id.form3_group);
        first.setVisibility(View.VISIBLE);
        groupURLLayout.setVisibility(View.GONE);
        secondLayout.setVisibility(View.GONE);
        thirdLayout.setVisibility(View.GONE);
        activity.editTextView.setVisibility(View.VISIBLE);
        activity.saveTextView.setVisibility(View.GONE);
        activity.cancelTextView.setVisibility(View.GONE);
        activity.titleTextView.setText("General Information");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    /**
     * Dispatches on the request code. The branch order matters, because the fourth branch catches
     * any other successful result. That is how a camera capture, started with request code 1,
     * reaches cropping: 1 is not 200, not the gallery code and not the crop code, and the result
     * is OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Request code 200 carries results from a speech recognizer activity; the first match
        // replaces the pronunciation text.
        if (resultCode == Activity.RESULT_OK  && requestCode == 200) {
            if (data != null) {
                ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                pronounEditText.setText(text.get(0));
            }
        } else if (requestCode == Gallery_Request && resultCode == Activity.RESULT_OK) {

            // A picked gallery image is sent to square cropping, and the crop comes back under
            // Crop.REQUEST_CROP.
            beginCrop(data.getData());
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, data);
        } else if (resultCode == Activity.RESULT_OK) {
            // The camera wrote its photo to img.jpg at the root of external storage, the same file
            // TakePhoto gave the camera through the FileProvider. Here it is read back by its
            // plain file path.
            File file = new File(Environment.getExternalStorageDirectory() + File.separator + "img.jpg");
            // cropCapturedImage does nothing unless this flag is set first.
            isImageCapture = true;
            try {
                cropCapturedImage(Uri.fromFile(file));
            } catch (ActivityNotFoundException anfe) {
                //display an error message
                String errorMessage = "Sorry - your device doesn't support the crop action!";
                Toast toast = Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT);
                toast.show();

            }

        } else if (requestCode == RESULT_LOAD_IMG) {
            // Handles a thumbnail bitmap delivered in the result extras.
            previewCapturedImage(data);
        }
    }


    /**
     * Starts a square crop whose output goes to the cache file "cropped", the same destination the
     * gallery flow uses. isImageSelected is set as soon as the crop starts, before the user
     * confirms it.
     */
    private void cropCapturedImage(Uri fromFile) {
        if (isImageCapture) {
            Crop.of(fromFile, Uri.fromFile(new File(getActivity().getCacheDir(), "cropped")))
                    .asSquare().start(getActivity(), this);
            isImageSelected = true;
        }
    }

    /**
     * Shows the small bitmap carried in the "data" extra and closes the photo panel. If the intent
     * or its extras are missing, the NullPointerException is caught and logged, and the view stays
     * as it was.
     */
    private void previewCapturedImage(Intent data) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();

            options.inSampleSize = 8;

            final Bitmap bitmap = (Bitmap) data.getExtras().get("data");

            isImageSelected = true;
            groupImage.setImageBitmap(bitmap);
            rootView.findViewById(R.id.policy_option_panel).setVisibility(View.GONE);
            rootView.findViewById(R.id.imageCover).setVisibility(View.GONE);
            policy_option_panel.setAnimation(animSlideDown);


        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Crops into the shared cache file "cropped"; the result comes back to this fragment's
     * onActivityResult under Crop.REQUEST_CROP.
     */
    private void beginCrop(Uri source) {
        Crop.of(source, Uri.fromFile(new File(getActivity().getCacheDir(), "cropped")))
                .asSquare().start(getActivity(), this);
    }

    /**
     * On success, decodes the cropped file into the bitmap field that the save paths upload, shows
     * it and closes the photo panel. On Crop.RESULT_ERROR it shows the library's error message. A
     * cancelled crop matches neither branch and changes nothing.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            try {
                // A read failure here is only logged, and isImageSelected stays as it was.
                bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), Crop.getOutput(result));
                groupImage.setImageBitmap(bitmap);
                isImageSelected = true;
                rootView.findViewById(R.id.policy_option_panel).setVisibility(View.GONE);
                rootView.findViewById(R.id.imageCover).setVisibility(View.GONE);
                policy_option_panel.setAnimation(animSlideDown);


            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(getActivity(), Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Wires the speech buttons, the form-three save, the form navigation, the photo panel with its
     * three actions, and the sign-up radio group. saveClickedListener later replaces several of
     * these listeners with ones that behave the same.
     */
    private void setUpListeners() {
        pronun_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listenVoice();
            }
        });

        pronun_mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without RECORD_AUDIO a tap only asks for the permission. Nothing starts
                // listening once the grant arrives, so the user has to tap again.
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    requestPermission();
                    pronun_mic.setEnabled(true);

                } else {
                    speakVoice();

                }


            }
        });

        // Unlike the toolbar save, this requires all six fields to be non-empty before validation
        // runs. It stores the address only as the physical location, and after a successful logo
        // upload it reads the stored logo URL again.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                groupName = nameEditText.getText().toString();
                groupPronoun = pronounEditText.getText().toString();

                groupAddress = addressEditText.getText().toString();
                groupTimeZone = timeZoneEditText.getText().toString();
                groupPhone = phoneEditText.getText().toString();
                groupDescription = descriptionEditText.getText().toString();

                // For example, a filled form with an empty description shows the toast and saves
                // nothing, even though isForm1DataValid would accept an empty description.
                if ((groupName.equals("")) || (groupPronoun.equals("")) || (groupAddress.equals("")) || (groupTimeZone.equals(""))
                        || (groupPhone.equals("")) || (groupDescription.equals("")))
                    Util.successToast("Please Complete All the Fields");
                else {
                    if (isForm1DataValid()) {
                        group.setTitle(groupName);
                        group.setPronunciation(groupPronoun);
                        group.setPhysicalLocation(groupAddress);
                        group.setTimeZone(groupTimeZone);
                        group.setPhone(groupPhone);
                        group.setDesc(groupDescription);
                        group.setInvitationType(signUpMode);
                    } else
                        return;
                    // The dialog is created only after validation, so it is never left open by a
                    // failed check.
                    dialog = ProgressDialog.show(getActivity(), "Saving", "saving changes...", true, false);
                    if (isImageSelected) {
                        ProfileSettingsFragment.uploadFileToFileStorage(view,
                                groupImage,
                                FirebaseHandler.getInstance().getGroupLogoImageRef(),
                                group.getGroupId().toLowerCase(),
                                bitmap,
                                new ServiceListener<String>() {
                                    @Override
                                    public void success(String url) {
                                        group.getLogoImage().setUrl(url);
                                        createGroup();
                                        // Refreshes imageUrl so that a later delete compares
                                        // against the logo that was just uploaded.
                                        gettingImageUrl();
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void error(ServiceError error) {
                                        dialog.dismiss();
                                        Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                    } else if (!isImageSelected) {
                        dialog.setMessage("saving changes...");
                        createGroup();
                        dialog.dismiss();
                    }
                }

            }

        });
        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                callingFormtwo();


            }
        });


        btn_continue1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callingFormthree();
            }
        });

        btn_back2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backingForm2from3();
            }
        });


        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callingFormone();
            }
        });


        // Slides the photo options panel up over a dimming cover view; tapping the cover hides
        // both again.
        selectlogo_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.findViewById(R.id.policy_option_panel).setVisibility(View.VISIBLE);
                animSlideUp = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                        R.anim.slide_up_policy);
                rootView.findViewById(R.id.imageCover).setVisibility(View.VISIBLE);
                policy_option_panel.setAnimation(animSlideUp);


            }
        });

        // Loading the slide-down animation here is the only place animSlideDown gets a value.
        imageCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.findViewById(R.id.policy_option_panel).setVisibility(View.GONE);
                rootView.findViewById(R.id.imageCover).setVisibility(View.GONE);

                animSlideDown = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                        R.anim.slide_down_policy);

                policy_option_panel.setAnimation(animSlideDown);
            }
        });

        // Camera capture needs CAMERA to be granted already; when it is missing this handler only
        // shows a toast and does not request it.
        TakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    Intent captureIntent = new Intent(
                            android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

                    // The camera app receives a content URI from the app's FileProvider, whose
                    // authority is the package name plus ".provider". onActivityResult later opens
                    // the same file by its path.
                    File file = new File(Environment.getExternalStorageDirectory() + File.separator + "img.jpg");
                    String providerName = EvsaRioApplication.getContext().getPackageName() + ".provider";
                    Uri path = FileProvider.getUriForFile(
                            getActivity(),
                            providerName,
                            file);
                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, path);
                    System.out.println("fine");
                    // Request code 1 matches no specific branch in onActivityResult and lands in
                    // the catch-all branch for successful results.
                    startActivityForResult(captureIntent, 1);
                } else
                    Toast.makeText(activity, "please grant camera permission", Toast.LENGTH_SHORT).show();

            }
        });

        // Deletion is refused when the last logo URL read equals the default image address. A null
        // imageUrl, which happens before gettingImageUrl has returned, does not match, so the
        // confirmation dialog opens.
        DeletePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                if ("https://storage.example/defaults/group.png".equals(imageUrl)) {
                    Snackbar.make(view, "There is no image to Delete", Snackbar.LENGTH_LONG).show();

                } else {

                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setTitle("Do you want to delete!");

                    alert.setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int id) {

                                    // Stored in the shared dialog field so the delete callbacks
                                    // can dismiss it.
                                    dialog = ProgressDialog.show(getActivity(), "Deleting", "deleting changes...", true, false);
                                    dialog.show();
                                    // Once the stored file is deleted, both the group record's
                                    // logo-image/url and the group-names entry's groupImgUrl are
                                    // set back to the default address. The URL is then read back
                                    // once to update the in-memory group and the shown image
                                    // before the activity finishes.
                                    ProfileSettingsFragment.deleteFileFromFileStorage(view,
                                            groupImage, FirebaseHandler.getInstance().getGroupLogoImageRef(),
                                            group.getGroupId().toLowerCase(),
                                            new ServiceListener() {
                                                @Override
                                                public void success(Object o) {
                                                    FirebaseHandler.getInstance().
                                                            getGroupsRef()
                                                            .child(group.getGroupId())
                                                            .child("logo-image")
                                                            .child("url").setValue("https://storage.example/defaults/group.png");
                                                    FirebaseHandler.getInstance().getGroupsNamesRef().child(group.getGroupId()).child("groupImgUrl")
                                                            .setValue("https://storage.example/defaults/group.png");


                                                    FirebaseHandler.getInstance().getGroupsRef().child(group.getGroupId())
                                                            .child("logo-image").child("url")
                                                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                                                @Override
                                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                                    // The read runs after the setValue call above and is
                                                                    // expected to return the default address.
                                                                    String url = dataSnapshot.getValue().toString();
                                                                    group.getLogoImage().setUrl(url);
                                                                    Glide.with(getActivity()).load(url).centerCrop().into(groupImage);
                                                                    Snackbar.make(rootView, "Group Image Delete Successfully", Snackbar.LENGTH_LONG).show();
                                                                    dialog.dismiss();
                                                                    getActivity().finish();
                                                                }

                                                                @Override
                                                                public void onCancelled(DatabaseError databaseError) {
                                                                    Toast.makeText(activity, databaseError.toString(), Toast.LENGTH_SHORT).show();
                                                                    dialog.dismiss();
                                                                }
                                                            });

                                                }

                                                @Override
                                                public void error(ServiceError serviceError) {
                                                    Toast.makeText(activity, serviceError.toString(), Toast.LENGTH_SHORT).show();
                                                    dialog.dismiss();
                                                }
                                            });
                                    // The cover is hidden as soon as the delete starts, without
                                    // waiting for either callback.
                                    imageCover.setVisibility(View.GONE);
                                    Animation animSlideDown = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                                            R.anim.slide_down_policy);

                                    policy_option_panel.setAnimation(animSlideDown);

                                }
                            });

                    alert.setNegativeButton("No", null);
                    AlertDialog alertDialog = alert.create();
                    alertDialog.show();
                }

            }
        });

        // Opens the image picker on external media and filters it to image types; the answer comes
        // back under Gallery_Request.
        ChoosePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                galleyIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                galleyIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(galleyIntent, Gallery_Request);
            }
        });


        modeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.invitationOnly:
                        signUpMode = 1;
                        break;
                    case R.id.requestSupport:
                        signUpMode = 2;
                        break;
                }
            }
        });
    }

    /**
     * When the system says a rationale is due, which it does after an earlier denial, this shows a
     * toast and an indefinite snackbar whose ENABLE action repeats the request. Otherwise it asks
     * directly. In both cases the answer is delivered to the host activity.
     */
    private void requestPermission() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            Toast.makeText(getActivity(), "Requires RECORD_AUDIO permission", Toast.LENGTH_SHORT).show();
            Snackbar.make(getActivity().findViewById(android.R.id.content),
                    "Need permission for Microphone Access",
                    Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO_PERMISSION_CODE);
                        }
                    }).show();
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO_PERMISSION_CODE);
        }

    }

    /**
     * Reads logo-image/url under the group once and keeps it in imageUrl. A missing value or a
     * cancelled read leaves imageUrl unchanged, and group must be set, because its id forms the
     * path.
     */
    public void gettingImageUrl() {
        FirebaseHandler.getInstance().
                getGroupsRef()
                .child(group.getGroupId())
                .child("logo-image")
                .child("url").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Object value = dataSnapshot.getValue();
                if (value != null) {
                    imageUrl = value.toString();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Goes back from form three to form two; the fields keep their text, since panels are only
     * hidden.
     */
    private void backingForm2from3() {

        LinearLayout thirdLayout = (LinearLayout) rootView.findViewById(R.id.form3_group);

        LinearLayout secondLayout = (LinearLayout) rootView.findViewById(R.id.form2_group);
        thirdLayout.setVisibility(View.GONE);
        secondLayout.setVisibility(View.VISIBLE);


    }

    /**
     * Goes back from form two to form one without validation.
     */
    private void callingFormone() {
        LinearLayout first = (LinearLayout) rootView.findViewById(R.id.linearLayout);
        LinearLayout second = (LinearLayout) rootView.findViewById(R.id.form2_group);
        second.setVisibility(View.GONE);
        first.setVisibility(View.VISIBLE);
    }

    /**
     * Moves from form two to form three without validation.
     */
    private void callingFormthree() {

        LinearLayout secondLayout = (LinearLayout) rootView.findViewById(R.id.form2_group);
        LinearLayout thirdLayout = (LinearLayout) rootView.findViewById(R.id.form3_group);
        secondLayout.setVisibility(View.GONE);
        thirdLayout.setVisibility(View.VISIBLE);


    }

    /**
     * This is the only form step gated by validation; when it fails, the error marks set by
     * isForm1DataValid stay on screen and form one remains visible.
     */
    private void callingFormtwo() {
        if (isForm1DataValid()) {
            LinearLayout first = (LinearLayout) rootView.findViewById(R.id.linearLayout);
            LinearLayout secondLayout = (LinearLayout) rootView.findViewById(R.id.form2_group);
            first.setVisibility(View.GONE);
            secondLayout.setVisibility(View.VISIBLE);


        }
    }

    /**
     * Writes the group through GroupService, passing false as the first argument, the lower-cased
     * group id as the key and the user from getUser_2. The success callback finishes the host
     * activity. A JSONException thrown while building the request is logged and nothing is saved.
     * The dismiss at the end runs as soon as the call returns, whether or not a callback has fired
     * yet.
     */
    private void createGroup() {
        try {
            GroupService.createGroup(false, group.getGroupId().toLowerCase(), EvsaRioApplication.getUser_2(), group, new ServiceListener() {
                @Override
                public void success(Object o) {
                    Util.successToast("Group Saved Successfully");
                    dialog.dismiss();
                    getActivity().finish();
                }

                @Override
                public void error(ServiceError serviceError) {
                    dialog.dismiss();
                    Util.successToast("Error Occurred while saving");
                }
            });
        } catch (JSONException error) {
            error.printStackTrace();
        }
        dialog.dismiss();
    }


    /**
     * When a field loses focus, trims its text and writes it back only if whitespace was removed.
     * It then flags a name or pronunciation under 4 characters, a phone under 11 and a time zone
     * under 3. Example: " ab " becomes "ab", and the name field shows the 4-character error.
     */
    private void addOnFocusChangeListeners() {
        View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    EditText editText = (EditText) view;
                    String editTextString = editText.getText().toString();
                    String tempString = editTextString.trim();
                    // Writing the text back only when the lengths differ avoids a setText, and so
                    // a cursor reset, when nothing changed.
                    if (editTextString.length() != tempString.length())
                        editText.setText(tempString);

                    if (editText == nameEditText) {
                        if (tempString.length() < 4)
                            editText.setError("At Least 4 Characters Required");
                    } else if (editText == pronounEditText) {
                        if (tempString.length() < 4)
                            editText.setError("At Least 4 Characters Required");
                    } else if (editText == phoneEditText) {
                        if (tempString.length() < 11)
                            editText.setError("At Least" + "11Digits Required");
                    } else if (editText == timeZoneEditText) {
                        if (tempString.length() < 3)
                            editText.setError("At Least 3 Required");
                    }
                }
            }
        };

        // After the same trimming, flags only a field that ends up empty.
        View.OnFocusChangeListener descriptionFocusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    EditText editText = (EditText) view;
                    String editTextString = editText.getText().toString();
                    String tempString = editTextString.trim();
                    if (editTextString.length() != tempString.length())
                        editText.setText(tempString);

                    if (tempString.length() == 0) {
                        editText.setError("Empty Field");
                    }

                }
            }
        };

        nameEditText.setOnFocusChangeListener(focusChangeListener);
        pronounEditText.setOnFocusChangeListener(focusChangeListener);
        phoneEditText.setOnFocusChangeListener(focusChangeListener);
        timeZoneEditText.setOnFocusChangeListener(focusChangeListener);
    }


    /**
     * Looks up every view reference the other methods use and starts the form read-only. When a
     * current group exists, it fills the fields from that group, loads the logo with Glide and
     * falls back to the bundled grouplogo drawable if loading fails. It also takes signUpMode from
     * the group's invitation type.
     */
    private void initViews() {

        groupURL = (TextView) rootView.findViewById(R.id.groupURL);
        urlView = (TextView) rootView.findViewById(R.id.urlView);
        btn_continue1 = (Button) rootView.findViewById(R.id.form2_continue);
        btn_continue = (Button) rootView.findViewById(R.id.Continue);
        btn_back = (Button) rootView.findViewById(R.id.form2_back);
        btn_back2 = (Button) rootView.findViewById(R.id.form3_back);
        saveButton = (Button) rootView.findViewById(R.id.form3_save);

        pronun_mic = (ImageButton) rootView.findViewById(R.id.subgroup_pronun_mic);
        pronun_play = (ImageButton) rootView.findViewById(R.id.subgroup_pronun_play);

        nameEditText = (EditText) rootView.findViewById(R.id.name);
        pronounEditText = (EditText) rootView.findViewById(R.id.pronun);
        phoneEditText = (EditText) rootView.findViewById(R.id.phone);
        addressEditText = (EditText) rootView.findViewById(R.id.address);
        timeZoneEditText = (EditText) rootView.findViewById(R.id.timezone);
        descriptionEditText = (EditText) rootView.findViewById(R.id.description);
        nameEditText.setEnabled(false);
        pronounEditText.setEnabled(false);
        phoneEditText.setEnabled(false);
        addressEditText.setEnabled(false);
        timeZoneEditText.setEnabled(false);
        descriptionEditText.setEnabled(false);

        pronun_mic.setEnabled(false);
        pronun_play.setEnabled(false);

        pronun_mic.setClickable(false);
        pronun_play.setClickable(false);

        radioInvitaion = (RadioButton) rootView.findViewById(R.id.invitationOnly);
        radioRequest = (RadioButton) rootView.findViewById(R.id.requestSupport);

        modeRadioGroup = (RadioGroup) rootView.findViewById(R.id.radio_group_mode);
        radioInvitaion = (RadioButton) rootView.findViewById(R.id.invitationOnly);
        radioRequest = (RadioButton) rootView.findViewById(R.id.requestSupport);

        groupImage = (ImageView) rootView.findViewById(R.id.groupLogo);
        ursMessage = (TextView) rootView.findViewById(R.id.domain);

        if (EvsaRioApplication.getCurrentGroup() != null) {
            groupName = EvsaRioApplication.getCurrentGroup().getTitle();
            groupPronoun = EvsaRioApplication.getCurrentGroup().getPronunciation();
            groupAddress = EvsaRioApplication.getCurrentGroup().getPhysicalLocation();
            groupPhone = EvsaRioApplication.getCurrentGroup().getPhone();
            groupDescription = EvsaRioApplication.getCurrentGroup().getDesc();
            groupTimeZone = EvsaRioApplication.getCurrentGroup().getTimeZone();
            groupurl = EvsaRioApplication.getCurrentGroup().getGroupId();
            // matches("") is true only for an empty string, so a null or empty stored URL loads
            // the default image address instead.
            if (EvsaRioApplication.getCurrentGroup().getLogoImage().getUrl() != null
                    && !EvsaRioApplication.getCurrentGroup().getLogoImage().getUrl().matches(""))
            {
                Glide.with(getActivity()).
                        load(EvsaRioApplication.getCurrentGroup().getLogoImage().getUrl()).error(R.drawable.grouplogo).crossFade().into(groupImage);
            }
            else {
                Glide.with(getActivity()).
                        load("https://storage.example/defaults/group.png").error(R.drawable.grouplogo).crossFade().into(groupImage);
            }
            nameEditText.setText(groupName);
            pronounEditText.setText(groupPronoun);
            addressEditText.setText(groupAddress);
            phoneEditText.setText(groupPhone);
            timeZoneEditText.setText(groupTimeZone);
            descriptionEditText.setText(groupDescription);
            groupURL.setText(groupurl);
            signUpMode = EvsaRioApplication.getCurrentGroup().getInvitationType();
            // The URL text opens a fixed portal address in whatever app handles ACTION_VIEW.
            urlView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUrl();

                }
            });
        }

    }

    private void openUrl() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://group-portal.example"));
        startActivity(intent);
    }

    /**
     * Checks every field in one pass and sets an error on each bad field instead of stopping at
     * the first; the trimmed values are stored in name, pronoun, phone, address, desc and
     * timezine. Name and pronunciation are required and must be at least 4 letters, digits or
     * spaces long. The time zone must be non-empty. Phone, address and description are checked
     * only when filled in.
     */
    private boolean isForm1DataValid() {
        name = nameEditText.getText().toString().trim();
        pronoun = pronounEditText.getText().toString().trim();
        phone = phoneEditText.getText().toString().trim();
        address = addressEditText.getText().toString().trim();
        desc = descriptionEditText.getText().toString().trim();
        timezine = timeZoneEditText.getText().toString().trim();
        boolean errorInputData = false;
        // The pattern allows only ASCII letters, digits and spaces, and needs at least one
        // character, so an empty name fails here and again on length.
        if (!name.matches("[a-zA-Z 0-9]+")) {
            nameEditText.setError("a-z or 0-9");
            errorInputData = true;
        }

        if (!pronoun.matches("[a-zA-Z 0-9]+")) {
            pronounEditText.setError("a-z or 0-9");
            errorInputData = true;
        }


        // A later setError on the same field replaces the earlier message. For example, "ab!"
        // fails the pattern check above, and then this length check shows "At least 4 character
        // required".
        if (name.length() < 4) {
            nameEditText.setError("At least 4 character required");
            errorInputData = true;
        }

        if (pronoun.length() < 4) {
            pronounEditText.setError("At least 4 character required");
            errorInputData = true;
        }


        // An empty phone is accepted. A filled one must be digits only and at least 11 long, so
        // "0123456789" with 10 digits is rejected.
        if (phone.length() != 0) {
            if (!phone.matches("[0-9]+")) {
                phoneEditText.setError("0-9");
                errorInputData = true;
            }
            if (phone.length() < 11) {
                phoneEditText.setError("At least 11 digits required");
                errorInputData = true;
            }
        }


        // A filled address must be 4 to 99 characters long and use only letters, digits and
        // spaces; an address containing a comma fails the pattern check.
        if (address.length() != 0) {
            if (address.length() < 4 || address.length() >= 100) {
                addressEditText.setError("Address should be greater than 3 and less then 100 ");
                errorInputData = true;
            }
            if (!address.matches("[a-zA-Z 0-9]+")) {
                addressEditText.setError("a-z or 0-9");
                errorInputData = true;
            }
        }

        // A filled description must be 3 to 99 characters long; the length error reuses the
        // address wording.
        if (desc.length() != 0) {
            if (desc.length() < 3 || desc.length() >= 100) {
                descriptionEditText.setError("Address should be greater than 3 and less then 100 ");
                errorInputData = true;
            }
            if (!desc.matches("[a-zA-Z 0-9]+")) {
                descriptionEditText.setError("a-z or 0-9");
                errorInputData = true;
            }
        }

        // The time zone needs only to be non-empty; its format is not checked.
        if(timezine.length() > 0){

        }else {
            timeZoneEditText.setError("must be filled");
            errorInputData = true;
        }
        return !errorInputData;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Releases the speech engine and whatever recognizer the static field holds at this moment;
     * the next onCreateView creates both again.
     */
    @Override
    public void onDestroyView() {
        tts.shutdown();
        speechRecognizer.destroy();
        super.onDestroyView();
    }


    /**
     * QUEUE_FLUSH drops any speech still playing, so repeated taps start over with the current
     * field text.
     */
    public void listenVoice() {
        String text = pronounEditText.getText().toString();
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
    }

    /**
     * Runs recognition in-process through the shared recognizer, so results come back through the
     * listener set in onCreateView rather than through onActivityResult. It asks for English
     * free-form speech and treats 2000 ms of silence as the end of input.
     */
    public void speakVoice() {
        Intent speechIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speechIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getActivity().getPackageName());
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en");
        speechIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 2000L);
        speechRecognizer.startListening(speechIntent);
    }

    /**
     * Sets US English only when the engine reports success; SUCCESS is the static constant reached
     * through the instance.
     */
    @Override
    public void onInit(int status) {
        if (status == tts.SUCCESS) {
            tts.setLanguage(Locale.US);
        }
    }
}
