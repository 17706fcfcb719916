/*
 * Lets the signed-in user edit their profile across two form panels, optionally change their
 * password and replace their profile picture, and saves the result to Firebase Realtime Database.
 * When the view is created, listeners fill the fields from the user's node and collect the keys of
 * groups the user owns and of those groups' sub-groups. Saving validates the fields, changes the
 * password first when both password fields are filled, then writes the user node in one root-level
 * multi-path update. If a cropped image was picked, it is uploaded to Firebase Storage, and its
 * URL is written to the user node and to each collected group and sub-group entry. onDestroyView
 * detaches every listener and empties the collected key lists.
 */
package com.evsario.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evsario.EvsaRioApplication;
import com.evsario.R;
import com.evsario.firebase.FirebaseHandler;
import com.evsario.models.User;
import com.evsario.services.core.AuthenticationService;
import com.evsario.services.listeners.ServiceError;
import com.evsario.services.listeners.ServiceListener;
import com.evsario.ui.activities.HomeActivity;
import com.evsario.utils.Util;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.soundcloud.android.crop.Crop;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileSettingsFragment extends Fragment {

    private EditText editTextFirstName;
    private EditText editTextLastName;
    private EditText editTextContact;
    private EditText editTextEmail;
    private EditText editTextOldPassword;
    private EditText editTextNewPasword;
    private EditText editTextProfession;
    private EditText editTextUserName;
    private EditText editTextAbout;

    private Intent galleryIntent;
    private Uri imageData;
    /**
     * Request code for the gallery pick. onActivityResult tests it and Crop.REQUEST_CROP in two
     * separate ifs, so if the two codes were equal, one result would be handled by both branches.
     */
    private static int Gallery_Request = 9162;


    private CircleImageView userImage;
    private View rootView;
    private HomeActivity activity;

    private Button btn_continue2;
    private Button btn_back;
    private Button btn_save;

    /**
     * Keys of groups whose membership-type is 1. getGroupMemData fills it, and updateImage reads
     * it to build owner image paths. It is empty if an image is saved before the membership
     * listener has delivered any children.
     */
    private List<String> groupList = new ArrayList<>();
    /**
     * Entries of the form "groupKey/subGroupKey", added by getSubGroupsList. updateImage appends
     * them to the sub-group root keys as they stand.
     */
    private List<String> subGroupList = new ArrayList<>();
    /**
     * True when a picked image should be uploaded after the profile write. It is read in
     * updateDataToFirebase and set by onActivityResult and handleCrop.
     */
    private boolean check = false;
    /**
     * The decoded cropped image. uploadFileToFileStorage encodes it, or encodes the view's drawing
     * cache when it is null.
     */
    private Bitmap bitmap;

    private String profileImgLink;
    private Object dateCreated;
    private Object userStatus;
    private DatabaseReference userRef;
    private ValueEventListener userValueListener;
    private DatabaseReference membershipRef;
    private ChildEventListener membershipListener;
    /**
     * Keyed by group key so that onDestroyView can find getSubGroupRef().child(key) again and
     * detach the matching listener.
     */
    private Map<String, ChildEventListener> subGroupListeners = new HashMap<>();
    private ProfileSettingsFragment profileSettingsFragment;
    private ProgressDialog progressDialog;

    private String TAG = this.getClass().getSimpleName();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Each reference is null-checked because getGroupMemData and getUserProfileData return
        // before attaching anything when there is no user.
        if (userRef != null && userValueListener != null) {
            userRef.removeEventListener(userValueListener);
        }
        if (membershipRef != null && membershipListener != null) {
            membershipRef.removeEventListener(membershipListener);
        }
        for (Map.Entry<String, ChildEventListener> entry : subGroupListeners.entrySet()) {
            FirebaseHandler.getInstance().getSubGroupRef().child(entry.getKey()).removeEventListener(entry.getValue());
        }
        // The fragment object can outlive its view. Without clearing, a recreated view's listeners
        // would deliver the existing children again and append duplicate keys.
        subGroupListeners.clear();
        groupList.clear();
        subGroupList.clear();
        super.onDestroyView();
    }

    private void getUserProfileData() {
        // With no signed-in user, no listener is attached and every field stays empty.
        if (EvsaRioApplication.getUser_2() == null) return;


        User user = EvsaRioApplication.getUser_2();

        // The user name field shows the user id, and falls back to empty when the id is null.
        String username = user.getUserID() != null ? user.getUserID() : "";
        editTextUserName.setText(username);

        // The listener stays attached until the view is destroyed. Each later change to the user
        // node fills the fields again, replacing text typed but not yet saved.
        userRef = FirebaseHandler.getInstance().getUsersRef().child(EvsaRioApplication.getUser_2().getUserID());
        userValueListener = userRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    // The node's children arrive as a map. Each field below falls back to an empty
                    // string when its key is absent.
                    HashMap map = (HashMap) dataSnapshot.getValue();
                    if (map != null) {

                        String userFirstName = map.get("firstName") != null ? map.get("firstName").toString() : "";
                        editTextFirstName.setText(userFirstName);
                        String userLastName = map.get("lastName") != null ? map.get("lastName").toString() : "";
                        editTextLastName.setText(userLastName);
                        String userContactNumber = map.get("contactNumber") != null ? map.get("contactNumber").toString() : "";
                        editTextContact.setText(userContactNumber);
                        String userEmail = map.get("email") != null ? map.get("email").toString() : "";
                        editTextEmail.setText(userEmail);
                        String userProfession = map.get("profession") != null ? map.get("profession").toString() : "";
                        editTextProfession.setText(userProfession);
                        String userDesc = map.get("desc") != null ? map.get("desc").toString() : "";
                        editTextAbout.setText(userDesc);

                        // Kept so the save handler can write the existing link, creation date and
                        // status back.
                        profileImgLink = map.get("profile-image") != null ? map.get("profile-image").toString() : "";
                        // Kept as raw objects, so these values are written back exactly as the
                        // database returned them.
                        dateCreated = map.get("date-created");
                        userStatus = map.get("status");

                        // A missing or empty link loads a default remote image instead. If any
                        // load fails, Glide shows the bundled user drawable.
                        if (map.get("profile-image") == null || map.get("profile-image").toString().matches("")) {
                            Glide.with(EvsaRioApplication.getContext()).load("https://firebasestorage.googleapis.com/v0/b/example-bucket/o/defaults%2Fuser.png?alt=media&token=DOWNLOAD_TOKEN_PLACEHOLDER")
                                    .error(R.drawable.user)
                                    .crossFade()
                                    .into(userImage);
                        } else {
                            Glide.with(EvsaRioApplication.getContext()).load(map.get("profile-image").toString())
                                    .error(R.drawable.user)
                                    .crossFade()
                                    .into(userImage);
                        }

                    }
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout holds both form panels: form1 with the continue button and form2 with back
        // and save.
        rootView = inflater.inflate(R.layout.tab_fragment_2, container, false);

        btn_continue2 = (Button) rootView.findViewById(R.id.profileForm1_Continue);
        btn_back = (Button) rootView.findViewById(R.id.profileForm2_back);
        btn_save = (Button) rootView.findViewById(R.id.profileForm2_Save);
        editTextFirstName = (EditText) rootView.findViewById(R.id.editText_firstName);
        editTextLastName = (EditText) rootView.findViewById(R.id.editText_lastName);
        editTextContact = (EditText) rootView.findViewById(R.id.editText_contact);
        editTextUserName = (EditText) rootView.findViewById(R.id.editText_userName);
        editTextEmail = (EditText) rootView.findViewById(R.id.editText_emailAddress);
        editTextOldPassword = (EditText) rootView.findViewById(R.id.editText_oldPassword);
        editTextNewPasword = (EditText) rootView.findViewById(R.id.editText_newPassword);
        editTextProfession = (EditText) rootView.findViewById(R.id.editText_profession);
        editTextAbout = (EditText) rootView.findViewById(R.id.editText_about);
        userImage = (CircleImageView) rootView.findViewById(R.id.userProfileImage);


        // The cast requires a HomeActivity host, since both navigation buttons hide its save_btn.
        // Any other host makes this cast throw.
        activity = (HomeActivity) getActivity();

        // Both calls only attach listeners. Their data arrives later on callbacks, so the fields
        // are still unfilled when the reads below run.
        getGroupMemData();

        getUserProfileData();

        String firstName = editTextFirstName.getText().toString();
        String lastName = editTextLastName.getText().toString();
        String contactNumber = editTextContact.getText().toString();
        String profession = editTextProfession.getText().toString();
        String about = editTextAbout.getText().toString();
        String oldPassword = editTextOldPassword.getText().toString();




        userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Picks from the external image store. The chosen URI returns to onActivityResult
                // under Gallery_Request, which then starts cropping.
                galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                galleryIntent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

                startActivityForResult(galleryIntent, Gallery_Request);

            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EvsaRioApplication.getUser_2() == null) {
                    Util.failureToast("user null");
                    return;
                }

                // profileUpdateMap holds a single path mapped to the nested userUpdateValues. A
                // Firebase updateChildren sets each path's whole value, so any child of the user
                // node not put in userUpdateValues is removed. For example, profession or desc are
                // dropped when those fields are left blank.
                final HashMap profileUpdateMap = new HashMap();
                final HashMap userUpdateValues = new HashMap();
                // The path is relative to the root reference used in updateDataToFirebase. It is
                // built from the users reference's key, for example "users/u1" for key users and
                // user id u1.
                String userPath = FirebaseHandler.getInstance().getUsersRef().getKey()
                        + "/" + EvsaRioApplication.getUser_2().getUserID();


                if (isUserDataValid()) {
                    // The dialog is non-cancelable. It stays up until a callback later in the save
                    // flow dismisses it.
                    progressDialog = ProgressDialog.show(getActivity(), "Updating Profile", "Please Wait...", true, false);

                    userUpdateValues.put("firstName", editTextFirstName.getText().toString());
                    userUpdateValues.put("lastName", editTextLastName.getText().toString());
                    // This writes the stored link back. The URL of a newly picked image is written
                    // later by updateImage, after the upload.
                    if (userImage != null) {
                        userUpdateValues.put("profile-image", profileImgLink);
                    }

                    Log.d(TAG, "onClick: ---------0");

                    userUpdateValues.put("contactNumber", editTextContact.getText().toString().isEmpty() ? "" : editTextContact.getText().toString());
                    userUpdateValues.put("email", editTextEmail.getText().toString());
                    if (!editTextProfession.getText().toString().equals("")) {
                        userUpdateValues.put("profession", editTextProfession.getText().toString());
                    }
                    if (!editTextAbout.getText().toString().equals("")) {
                        userUpdateValues.put("desc", editTextAbout.getText().toString());
                    }

                    // The stored date-created and status are written back. Before the user node
                    // has loaded, the server time and 0 are used.
                    userUpdateValues.put("date-created", dateCreated != null ? dateCreated : ServerValue.TIMESTAMP);
                    userUpdateValues.put("status", userStatus != null ? userStatus : 0);

                    profileUpdateMap.put(userPath, userUpdateValues);


                    // The password is changed only when both fields are filled. The profile is
                    // written only inside the success callback, so a failed password change also
                    // leaves the profile unsaved. Both password fields are cleared either way.
                    if (!editTextOldPassword.getText().toString().equals("") && !editTextNewPasword.getText().toString().equals("")) {
                        //password changing process started

                        AuthenticationService.ChangePassword(editTextOldPassword.getText().toString(), editTextNewPasword.getText().toString(), new ServiceListener<String>() {
                            @Override
                            public void success(String data) {
                                editTextNewPasword.setText("");
                                editTextOldPassword.setText("");
                                updateDataToFirebase(profileUpdateMap, v);
                                Util.successToast(data);

                            }

                            @Override
                            public void error(ServiceError e) {
                                progressDialog.dismiss();
                                editTextNewPasword.setText("");
                                editTextOldPassword.setText("");
                                Util.failureToast(e.getMessage());
                            }
                        });


                    } else {
                        updateDataToFirebase(profileUpdateMap, v);
                    }

                }
            }
        });


        btn_continue2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second panel is shown only when the first panel's fields pass validation. On
                // failure, isUserDataValid itself keeps panel one visible with the errors set.
                if (isUserDataValid()) {

                    ((LinearLayout) rootView.findViewById(R.id.form1_profileSetting)).setVisibility(View.GONE);
                    ((LinearLayout) rootView.findViewById(R.id.form2_profileSetting)).setVisibility(View.VISIBLE);
                    activity.save_btn.setVisibility(View.GONE);

                }

            }
        });


        //back button
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LinearLayout) rootView.findViewById(R.id.form1_profileSetting)).setVisibility(View.VISIBLE);
                ((LinearLayout) rootView.findViewById(R.id.form2_profileSetting)).setVisibility(View.GONE);
                activity.save_btn.setVisibility(View.GONE);

            }
        });

        addFocusListeners();

        return rootView;
    }

    /**
     * Writes the prepared map at the database root. v is passed through only for the upload's
     * snackbars. Without a new image, the flow ends by closing the screen with onBackPressed. With
     * one, the image is uploaded and updateImage spreads its URL before closing.
     */
    private void updateDataToFirebase(HashMap profileUpdateMap, View v) {
        // When there is no connection, nothing is written. The dialog is closed and a message is
        // shown.
        if (EvsaRioApplication.checkConectivity(getContext())) {

            FirebaseHandler.getInstance().getRootFirebaseRef()
                    .updateChildren(profileUpdateMap, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                            if (databaseError != null) {
                                progressDialog.dismiss();
                                Util.failureToast(databaseError.getMessage());
                                return;
                            }

                            // check false means no cropped image is pending, so the profile write
                            // alone finishes the save.
                            if (!check) {
                                progressDialog.dismiss();
                                Util.successToast("Profile Updated");
                                getActivity().onBackPressed();
                            } else {

                                // a new image was picked: upload it, then propagate its URL
                                uploadFileToFileStorage(v, userImage, FirebaseHandler.getInstance().getUserProfileImageRef(), EvsaRioApplication.getUser_2().getUserID(), bitmap, new ServiceListener<String>() {
                                    @Override
                                    public void success(final String imageUrl) {

                                        // The same dialog is also handed to updateImage, which
                                        // dismisses it again when its own write completes.
                                        progressDialog.dismiss();
                                        updateImage(progressDialog, imageUrl, new ServiceListener<String>() {
                                            @Override
                                            public void success(String data) {
                                                Util.successToast("Profile Image Updated!");
                                                getActivity().onBackPressed();
                                            }

                                            @Override
                                            public void error(ServiceError e) {

                                            }
                                        });

                                    }

                                    @Override
                                    public void error(ServiceError e) {
                                        progressDialog.dismiss();

                                    }
                                });


                            }

                        }
                    });
        } else {
            progressDialog.dismiss();
            Util.successToast("No Netwrok Connection Found!");
        }
    }

    private void addFocusListeners() {
        // Runs only when focus leaves the field. For example, "abc " trims to 3 characters and
        // gets the error. isUserDataValid does not read the password fields.
        editTextNewPasword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (((EditText) v).getText().toString().trim().length() < 6) {
                        editTextNewPasword.setError("Enter atleast 6 digits!");
                    }
                }
            }
        });
    }
    /**
     * Builds one multi-path update so the new URL lands everywhere in a single write. It covers
     * the user's profile-image child, plus owner-img-url and ownerImgUrl for each owned group and
     * each sub-group. For example, 2 groups and 3 sub-groups give 1 + 4 + 6 = 11 paths. On success
     * it updates the cached user, reports to the listener and dismisses the dialog.
     */
    public void updateImage(final ProgressDialog progressDialog, final String url, final ServiceListener<String> profile_updated) {
        Log.d(TAG, "onClick: ---------16");
        if (EvsaRioApplication.getUser_2() == null) {
            return;
        }
        // This path ends at the profile-image child, so unlike the save update it leaves the user
        // node's other children in place.
        String userImageRef = FirebaseHandler.getInstance().getUsersRef().getKey()
                + "/" + EvsaRioApplication.getUser_2().getUserID() + "/profile-image";

        Map updateImageMap = new HashMap();
        updateImageMap.put(userImageRef, url);


        if (groupList != null) {
            for (int i = 0; i < groupList.size(); i++) {
                updateImageMap.put(FirebaseHandler.getInstance().getGroupsRef().getKey() + "/" + groupList.get(i) + "/owner-img-url", url);

                updateImageMap.put(FirebaseHandler.getInstance().getGroupsNamesRef().getKey() + "/" + groupList.get(i) + "/ownerImgUrl", url);
            }
        }
        if (subGroupList != null) {
            for (int i = 0; i < subGroupList.size(); i++) {
                // Sub-group entries already contain their group key, so a path here looks like
                // subGroupsKey/g1/s1/owner-img-url.
                updateImageMap.put(FirebaseHandler.getInstance().getSubGroupRef().getKey() + "/" + subGroupList.get(i) + "/owner-img-url", url);

                updateImageMap.put(FirebaseHandler.getInstance().getSubGroupsNamesRef().getKey() + "/" + subGroupList.get(i) + "/ownerImgUrl", url);
            }
        }

        FirebaseHandler.getInstance().getRootFirebaseRef().updateChildren(updateImageMap, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError != null) {
                    profile_updated.error(new ServiceError("ProfileImage set failed"));
                    progressDialog.dismiss();
                    Util.failureToast("profileImage set failed");
                    databaseError.toException().printStackTrace();
                } else {

                    profile_updated.success("");
                    Util.successToast("profileImage set");
                    // Keeps the in-memory user in line with the stored link, so later reads of
                    // getUser_2 see the new image.
                    EvsaRioApplication.getUser_2().setProfileImg(url);
                    progressDialog.dismiss();

                }
            }
        });

    }

    /**
     * Attaches to the sub-group node of one owned group. The listener fires once for each existing
     * child and again for each one added later. Only additions are handled, so entries stay in
     * subGroupList until onDestroyView clears it.
     */
    private void getSubGroupsList(final String group) {
        subGroupListeners.put(group, FirebaseHandler.getInstance().getSubGroupRef().child(group).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                if (dataSnapshot != null) {
                    subGroupList.add(group + "/" + dataSnapshot.getKey());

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
        }));
    }

    /**
     * Listens to the user's membership node, where each child key is a group key. A group counts
     * as owned when membership-type parses to 1; for example, the stored value 1 or "1" becomes
     * the int 1. Owned groups are recorded, and a sub-group listener is started for each.
     */
    private void getGroupMemData() {
        if (EvsaRioApplication.getUser_2() == null) {
            return;
        }

        membershipRef = FirebaseHandler.getInstance().getUserGroupMembershipRef().child(EvsaRioApplication.getUser_2().getUserID());
        membershipListener = membershipRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                if (dataSnapshot.getValue() != null) {
                    // The value is read through toString and Integer.valueOf, so a stored number
                    // and a numeric string both parse.
                    int data = Integer.valueOf(dataSnapshot.child("membership-type").getValue().toString());
                    if (data == 1) {
                        //Owner
                        groupList.add(dataSnapshot.getKey());
                        getSubGroupsList(dataSnapshot.getKey());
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
    }

    /**
     * Checks run on trimmed text. First and last names need at least 3 characters, so "Al" fails
     * and "  Bob " passes. A contact number is optional, but when given it needs at least 11
     * characters. Every check runs, so all failing fields show their errors together, and any
     * failure moves the user back to panel one where those fields are shown.
     */
    private boolean isUserDataValid() {

        boolean error = false;

        String firstName = editTextFirstName.getText().toString().trim();
        String lastName = editTextLastName.getText().toString().trim();
        String contactNumber = editTextContact.getText().toString().trim();
        String userEmail = editTextEmail.getText().toString().trim();
        String userProfession = editTextProfession.getText().toString().trim();
        String userDesc = editTextAbout.getText().toString().trim();


        if (firstName.equals("") || firstName.length() < 3) {
            editTextFirstName.setError("Not null or length must be greater then 3 Characters.");
            ((LinearLayout) rootView.findViewById(R.id.form1_profileSetting)).setVisibility(View.VISIBLE);
            ((LinearLayout) rootView.findViewById(R.id.form2_profileSetting)).setVisibility(View.GONE);
            error = true;
        }
        if (lastName.equals("") || lastName.length() < 3) {
            editTextLastName.setError("Not null or length must be greater then 3 Characters.");
            ((LinearLayout) rootView.findViewById(R.id.form1_profileSetting)).setVisibility(View.VISIBLE);
            ((LinearLayout) rootView.findViewById(R.id.form2_profileSetting)).setVisibility(View.GONE);
            error = true;
        }
        if (!contactNumber.equals("")) {
            if (contactNumber.length() < 11) {
                editTextContact.setError("at Least 11 digit number required");
                ((LinearLayout) rootView.findViewById(R.id.form1_profileSetting)).setVisibility(View.VISIBLE);
                ((LinearLayout) rootView.findViewById(R.id.form2_profileSetting)).setVisibility(View.GONE);
                error = true;

            }
        }

        return !error;
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {

        super.onActivityResult(requestCode, resultCode, result);

        // A confirmed pick hands the image to the crop screen. The cropped result comes back later
        // under Crop.REQUEST_CROP.
        if (requestCode == Gallery_Request) {
            if (resultCode == Activity.RESULT_OK) {
                Uri imageUri = result.getData();
                beginCrop(imageUri);
                check = true;
            }
        }
        // Any crop result sets check. handleCrop clears it again on Crop.RESULT_ERROR, and on a
        // failed read unless an earlier crop is kept.
        if (requestCode == Crop.REQUEST_CROP) {
            check = true;
            handleCrop(resultCode, result);
        }

    }
    /**
     * The crop is written to a fixed file in the cache directory, so each crop overwrites the
     * previous one. Starting it with this fragment routes the result to this fragment's
     * onActivityResult rather than the activity's.
     */
    private void beginCrop(Uri source) {
        Uri outputUri = Uri.fromFile(new File(getActivity().getCacheDir(), "cropped"));

        Crop.of(source, outputUri).asSquare().start(getActivity(), this);
    }



    /**
     * On RESULT_OK, the cropped file is decoded into bitmap and shown in the image view. Any other
     * result code, such as a cancel, leaves check as onActivityResult set it.
     */
    private void handleCrop(int resultCode, Intent result) {

        if (resultCode == Activity.RESULT_OK) {
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), Crop.getOutput(result));
                userImage.setImageBitmap(bitmap);

                check = true;
            } catch (IOException e) {
                e.printStackTrace();
                // A failed read keeps check true only if a bitmap from an earlier crop exists, so
                // that bitmap is what gets uploaded.
                check = bitmap != null;
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            check = false;
            Toast.makeText(getActivity(), Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * The file is stored as fileName + ".png". Called with the user id, so each upload replaces
     * that user's previous object. The listener hears success, with the download URL, or an
     * error after a failed upload or with no connection, which also show a snackbar on v.
     */
    public static void uploadFileToFileStorage(final View v, ImageView ivImage, StorageReference referenceStorage, String fileName, Bitmap bitmap, final ServiceListener listener) {
        // With no connection, nothing is encoded or uploaded. The error reaches the listener at
        // once.
        if (EvsaRioApplication.checkConectivity(EvsaRioApplication.getContext())) {
            // The drawing cache is built every time but used only when bitmap is null. In that
            // case the upload encodes whatever the image view is currently showing.
            ivImage.setDrawingCacheEnabled(true);
            ivImage.buildDrawingCache();
            Bitmap drawingCacheBitmap = ivImage.getDrawingCache();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            if (bitmap != null) {
                // PNG is lossless, so the quality argument of 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            } else {
                drawingCacheBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            }

            byte[] data = baos.toByteArray();



            // Both listeners hang on the same upload task, and only one fires, depending on its
            // outcome. The success URL comes from the task snapshot.
            referenceStorage.child(fileName + ".png").putBytes(data).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Snackbar.make(v, "error upload" + e.getMessage(), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    listener.error(new ServiceError(e.getMessage()));

                }
            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    listener.success(taskSnapshot.getDownloadUrl().toString());
                    Snackbar.make(v, "success upload", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                }
            });
        } else {
            Snackbar.make(v, "NO Internet Connection Found!", Snackbar.LENGTH_LONG).setAction("Action", null).show();
            listener.error(new ServiceError("no connectivity"));
        }
    }

    /**
     * Deletes fileName + ".png" under the given reference, the same name uploadFileToFileStorage
     * uses. Success reaches the listener with null and shows a snackbar only when v is non-null.
     * The failure handler does nothing, so only success is reported.
     */
    public static void deleteFileFromFileStorage(final View v, ImageView ivImage, StorageReference referenceStorage, String fileName, final ServiceListener listener) {
        referenceStorage.child(fileName + ".png").delete().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                listener.success(null);
                if (v != null) {

                    Snackbar.make(v, "remove success ", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

            }
        });
    }
}
