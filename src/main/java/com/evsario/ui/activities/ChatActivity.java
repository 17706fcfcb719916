/*
 * Runs a chat screen that shows either a group channel conversation or a one-to-one direct-message
 * thread, chosen in onCreate from the launching intent's extras or from the channel
 * EvsaRioApplication already holds. Text is sent through ChatService. Images and documents are
 * first uploaded to the "chat" folder in Firebase Storage, and their download URL is then posted
 * as a message. A header row at the top of the list loads older messages through OldChatLoader,
 * which widens a time window backwards until a fetch succeeds. Picking another channel or person
 * in the side panel restarts this activity. State is shared through EvsaRioApplication's current
 * channel, the static fields here, and the "channel-pref" preferences entry that onCreate writes
 * and onDestroy removes.
 */
package com.evsario.ui.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evsario.EvsaRioApplication;
import com.evsario.R;
import com.evsario.firebase.FirebaseHandler;
import com.evsario.models.ChatItem;
import com.evsario.services.group.ChatService;
import com.evsario.services.listeners.Callback;
import com.evsario.services.listeners.ServiceError;
import com.evsario.services.listeners.ServiceListener;
import com.evsario.ui.UserListAdapter;
import com.evsario.ui.fragments.ChatAdapter;
import com.evsario.ui.fragments.ChatChannelSelectListTab;
import com.evsario.ui.fragments.ChatChannelSelectionPanelFragment;
import com.evsario.ui.fragments.ChatDirectMessagesTab;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.OnPausedListener;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as the listener for both panel tabs; each tab callback finishes this screen and starts a
 * fresh one for the new conversation.
 */
public class ChatActivity extends AppCompatActivity implements ChatChannelSelectListTab.OnChannelListSelectTabInteractionListener,
        ChatDirectMessagesTab.OnFragmentInteractionListener {
    private static final int SELECT_DOC_DIALOG = 1;
    /**
     * Only getInstance assigns this, so it refers to an object built there with new, not to a
     * screen the system started.
     */
    public static ChatActivity instance;
    /**
     * True from setContentView in onCreate until onDestroy.
     */
    public static boolean viewCreated = false;
    /**
     * Request code for both the gallery pick and the document pick; chooseflag, not this code,
     * tells onActivityResult which picker answered.
     */
    private static final int SELECTED_PICTURE = 1;
    /**
     * Set to true by the gallery button and to false by the documents button just before each
     * picker starts; onActivityResult branches on it.
     */
    private boolean chooseflag;
    private static final int DOWNLOADING = 0;

    /**
     * Tracks the side panel's visibility; it is set by the title click listener and cleared by the
     * cover click listener.
     */
    public static boolean channelPannelOpened;

    private boolean isUserLoggedIn;
    Toolbar toolbar;

    /**
     * Filled only on the channel path of onCreate, from the "channelID" extra.
     */
    private String channelID;
    String channelName;
    private View mCover;
    private ImageButton galleryButton;
    private ImageButton docsButton;
    //for progress dialog
    private ProgressDialog mProgressDialog;

    private ImageView attachFile;
    //    private storageReference object
    private StorageReference imageRef;
    private StorageReference folderRef;
    private StorageReference rootStorageRef;
    private StorageReference fileStorageRef;
    /**
     * Size of the chosen document, rounded down to whole KiB, checked against the upload limit in
     * uploadDocOrFile.
     */
    private long fileLenght;

    /**
     * Static, so code outside this class can reach the current screen's input box; the upload
     * callbacks also briefly put the download URL into it.
     */
    public static EditText messageEditText;
    private ListView mListView;

    private View mHeaderView;
    private View mChannelSelectPanelFrameLayout;

    private ChatAdapter mChatAdapter;
    /**
     * Created in makeHeaderAndHeaderHandler, which must run before setChatAdapter, because
     * setChatAdapter calls removeHeader on it and passes it to the adapter.
     */
    private ListViewHeaderHendler mListViewHeaderHendler;
    /**
     * Non-null while an older-messages fetch is in flight; it is set back to null when that fetch
     * reports success or error.
     */
    private OldChatLoader mOldChatLoader;
    /**
     * Set only when the intent carries a "user-dm" extra; when it is null, the screen is in
     * channel mode.
     */
    private UserListAdapter.User user_dm;
    /**
     * Conversation ID shared by both people in a direct thread; it is used for sending, uploading,
     * paging and clearing the unread count.
     */
    private String finalString;
    /**
     * True only when onCreate took its channel from explicit intent extras; onBackPressed then
     * opens LoginActivity.
     */
    private boolean intentFlag=false;

    TextView whom_to_chat ;


    private ImageButton sendMessageImageButton;
    ChatChannelSelectListTab.ChannelItem mChannelItem;

    /**
     * Builds the shared instance with new on the first call and returns that same object on every
     * later call.
     */
    public static ChatActivity getInstance() {
        if(instance== null){
            instance = new ChatActivity();
        }
        return instance;
    }

    //On create of activity
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // KitKat has no status-bar colour API, so the bar is made translucent and tinted through
        // SystemBarTintManager; Lollipop and later set the colour directly.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(getResources().getColor(R.color.for_login_statusbar));

        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);


            getWindow().setStatusBarColor(getResources().getColor(R.color.for_login_statusbar));
        }

        // With no extras at all, the screen uses whichever channel EvsaRioApplication already
        // holds.
        if (getIntent().getExtras() != null) {

            // Presence is managed only when the screen is opened with extras, not when it is
            // restarted from the panel without them.
            FirebaseHandler.checkAndManagePresence();

            if (getIntent().getExtras().getSerializable("user-dm") != null) {

                this.user_dm = (UserListAdapter.User) getIntent().getExtras().getSerializable("user-dm");
                // Clearing the current channel switches every later check to direct-message mode:
                // the send button, the adapter, uploads and the back-press unread reset.
                EvsaRioApplication.setCurrentChannel(null);

                String differ1 = user_dm.getKey();//user key i.e user id of user whom to chat
                String differ2 = EvsaRioApplication.getUser_2().getUserID();//usertable userID id of login user
                // Ordering the two user IDs makes both participants derive the same ID. For
                // example, keys "b7" and "a3" give compare > 0, so the result is "a3-b7" from
                // either side. When the two IDs are equal, neither branch runs and finalString
                // stays null.
                int compare = differ1.compareTo(differ2);
                //getting fixed ID for perticular conversation following firebase structure
                if (compare < 0) {
                    finalString = differ1 + "-" + differ2;
                } else if (compare > 0) {
                    finalString = differ2 + "-" + differ1;
                }


                user_dm.setDirectMsgID(finalString);
            }else {

                    // All four extras must be present, because toString() is called on each one.
                    String subgroupID = getIntent().getExtras().get("subgroupID").toString();
                    channelID = getIntent().getExtras().get("channelID").toString();
                    String groupURL = getIntent().getExtras().get("groupURL").toString();
                    channelName = getIntent().getExtras().get("channelName").toString();

                    // Only the ID, subgroup, group URL and title come from the intent; the
                    // remaining fields are left null or zero.
                    EvsaRioApplication.setCurrentChannel(new ChatChannelSelectListTab.ChannelItem(channelID, subgroupID, groupURL, channelName, null, 0, 0, 0));
                    intentFlag=true;
            }
    }
        //set view calling
        setContentView(R.layout.chat_ui);
        viewCreated = true;
        //for toolbar calling
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle("");
        TextView to_display = (TextView) findViewById(R.id.to_display_name);
        ImageButton add_image = (ImageButton) findViewById(R.id.attachImage);
        ImageButton backB = (ImageButton) findViewById(R.id.back_b);
        backB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onBackPressed runs its unread-count reset and optional LoginActivity launch
                // before finish() closes the screen.
                ChatActivity.this.onBackPressed();
                ChatActivity.this.finish();
            }
        });
        add_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();

            }
        });
        // The title is the person's name for a direct thread, the channelName extra for a channel,
        // or the held channel's title when there are no extras.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getSerializable("user-dm") != null) {
                to_display.setText(user_dm.getName());
            }else{
                to_display.setText(channelName);
            }

        } else if (EvsaRioApplication.getCurrentChannel() != null) {
            to_display.setText(EvsaRioApplication.getCurrentChannel().getmTitle());
        }
        setSupportActionBar(toolbar);

        // Records the open channel's ID under "channel-name"; onDestroy removes it only if it
        // still holds this same ID.
        if (EvsaRioApplication.getCurrentChannel() != null) {

            mChannelItem = EvsaRioApplication.getCurrentChannel();


            SharedPreferences prefs = getSharedPreferences("channel-pref",   Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = prefs.edit();
            ed.putString("channel-name", mChannelItem.getID());
            ed.commit();


        }
        // Adds the channel/person selection fragment into the panel container, which is hidden
        // until the title is tapped.
        addChatChannelSelectPanelFragment(R.id.channel_select_panel);

	    //image for attach file
        attachFile = (ImageView) findViewById(R.id.attachImage);

        rootStorageRef = FirebaseHandler.getInstance().getRootStorageRef();
        // All uploads from this screen are stored under the "chat" child of the storage root.
        folderRef = rootStorageRef.child("chat");

        mProgressDialog = new ProgressDialog(this);


       //getting id of list view,frame panel layoout,cover,edit text,button
        mListView = (ListView) findViewById(R.id.chat_listView);

        mChannelSelectPanelFrameLayout = findViewById(R.id.channel_select_panel);
        mCover = findViewById(R.id.cover);
        // Tapping the title opens the channel and person panel; tapping the cover closes it.
        findViewById(R.id.to_display_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChannelSelectPanelFrameLayout.setVisibility(View.VISIBLE);
                mCover.setVisibility(View.VISIBLE);
                channelPannelOpened = true;
            }
        });
        mCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChannelSelectPanelFrameLayout.setVisibility(View.GONE);
                mCover.setVisibility(View.GONE);
                channelPannelOpened = false;
            }
        });

        messageEditText = (EditText) findViewById(R.id.message);
        sendMessageImageButton = (ImageButton) findViewById(R.id.imageButton2);
        // The header must exist before setChatAdapter, which relies on mListViewHeaderHendler, and
        // it must be added to the list before the adapter is set.
        makeHeaderAndHeaderHandler();
        setChatAdapter();


        sendMessageImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Input is trimmed, so a message made only of spaces is dropped and the box is
                // left as it was.
                String messageText = messageEditText.getText().toString().trim();
                if (EvsaRioApplication.getCurrentChannel() != null) {
                    if (messageText.length() != 0) {
                        // mChannelItem was taken from the current channel in onCreate and again in
                        // setChatAdapter.
                        ChatService.sendMessage(mChannelItem.getGroupID(), mChannelItem.getSubgroupID(), mChannelItem.getID(), messageText);
                        messageEditText.setText("");

                    }
                }else {
                    if (messageText.length() != 0) {
                                String subgroupid,groupgroupid;
                        // In direct mode, a missing group or subgroup ID is replaced with "" so
                        // that sendDirectMessage still receives strings.
                        if(EvsaRioApplication.getCurrentGroup().getGroupId() != null){
                                groupgroupid = EvsaRioApplication.getCurrentGroup().getGroupId();
                        } else {
                                groupgroupid = "";
                        }
                        if(EvsaRioApplication.getCurrectSubGroupData().getSubGroupid() != null){
                                subgroupid = EvsaRioApplication.getCurrectSubGroupData().getSubGroupid();
                        } else {
                                subgroupid = "";
                        }

                        ChatService.sendDirectMessage(groupgroupid, subgroupid, finalString, messageText);
                        messageEditText.setText("");

                    }

                }
            }
        });

        attachFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });
    }
    //sets whether user is logged in or not
    public void loggedIn(boolean isUserLoggedIn) {
        this.isUserLoggedIn = isUserLoggedIn;
    }

    //for getting actvity result
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the connectivity check fails, the picker result is dropped without any message.
        if(EvsaRioApplication.checkConectivity(EvsaRioApplication.getContext())) {
            try {
                if (chooseflag) {

                    if (resultCode == Activity.RESULT_OK && requestCode == SELECTED_PICTURE) {
                        Uri selectedImage = data.getData();
                        // The gallery path needs a real file path, because uploadImage builds a
                        // file URI from it; the path is read from the MediaStore DATA column.
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};

                        Cursor cursor = getContentResolver().query(selectedImage,
                                filePathColumn, null, null, null);
                        //   Move to first row
                        cursor.moveToFirst();

                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        // Kept in a field so the dialog's Send listener can read it after this
                        // method returns.
                        imgPath = cursor.getString(columnIndex);
                        cursor.close();


                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("Want to Send Image or not ?");
                        LayoutInflater inflater = LayoutInflater.from(this);
                        View view = inflater.inflate(R.layout.image_view_alert, null);
                        ImageView imageView = (ImageView) view.findViewById(R.id.imageView_Alert);
                        // Previews the picked image inside the confirm dialog; the upload starts
                        // only when Send is pressed.
                        Glide.with(ChatActivity.this).load(selectedImage).into(imageView);
                        builder.setPositiveButton("Send", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                uploadImage(imgPath);
                            }
                        });
                        builder.setNeutralButton("Cancel", null);
                        builder.setView(view);
                        AlertDialog alert = builder.create();
                        alert.show();


                    } else {
                        // Reached on the gallery path when the picker was cancelled or returned a
                        // different request code.
                        Toast.makeText(this, "Nothing Selected !", Toast.LENGTH_LONG).show();
                    }
                } else if (!chooseflag) {

                    // On the document path, a cancelled picker closes without any message.
                    if (resultCode == Activity.RESULT_OK && requestCode == SELECTED_PICTURE) {
                        final Uri uri = data.getData();
                        String fileName = null;


                        // For content URIs the provider's display name is used, because such a
                        // URI's path does not have to end with the file name.
                        if (uri.getScheme().equals("content")) {
                            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                            try {
                                if (cursor != null && cursor.moveToFirst()) {
                                    fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                                }
                            } finally {
                                cursor.close();
                            }
                        }
                        // Fallback is the last path segment, for example
                        // "/storage/docs/report.pdf" becomes "report.pdf"; a path with no slash is
                        // kept whole.
                        if (fileName == null) {
                            fileName = uri.getPath();
                            int cut = fileName.lastIndexOf('/');
                            if (cut != -1) {
                                fileName = fileName.substring(cut + 1);
                            }
                        }
                        final String finalFileName = fileName;
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("Want to Send File or not ?");
                        builder.setPositiveButton("Send", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                uploadDocOrFile(finalFileName, uri);

                            }
                        });
                        builder.setNeutralButton("Cancel", null);
                        AlertDialog alert = builder.create();
                        alert.show();
                    }

                }
            } catch (Exception e) {

                e.printStackTrace();
                Toast.makeText(this, "Could not read the selected file !", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Marks the view as gone for code that reads viewCreated.
        viewCreated = false;

        // This removes the "channel-name" entry written in onCreate(), unless another screen has
        // since replaced it.
        SharedPreferences preferences = this.getApplicationContext().getSharedPreferences("channel-pref", MODE_PRIVATE);
        // Comparing with the stored value leaves in place an entry that a newer screen has since
        // written for a different channel.
        if(preferences!=null && mChannelItem != null && mChannelItem.getID() != null
                && mChannelItem.getID().equals(preferences.getString("channel-name", null))){
            preferences.edit().remove("channel-name").commit();
        }

    }

    /**
     * Uploads a picked document from its content URI to storage, showing a horizontal percentage
     * dialog, and posts the download URL with the original name and extension. Files whose size is
     * larger than the limit are rejected before any upload starts.
     */
    private void uploadDocOrFile(String fileName, Uri uri) {
        Date date = new Date(System.currentTimeMillis());

        File file = new File(fileName);

        String filenew = file.getName();
        // Splits at the last dot, so "report.final.pdf" gives base "report.final" and extension
        // "pdf". With no dot, the extension is "" and the stored name ends in a bare ".".
        int dotPosition = filenew.lastIndexOf('.');

        String baseName = (dotPosition==-1) ? filenew : filenew.substring(0, dotPosition);
        String Extention = (dotPosition==-1)?"": filenew.substring(dotPosition+1);
        final ProgressDialog upLoadPDialoge = new ProgressDialog(this);
        upLoadPDialoge.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        upLoadPDialoge.setTitle("Uploading");
        upLoadPDialoge.setMessage("File Uploading Please wait !");
        upLoadPDialoge.setIndeterminate(false);
        upLoadPDialoge.setCancelable(false);
        upLoadPDialoge.setMax(100);
        upLoadPDialoge.show();
        // Dividing and then multiplying by 1024 rounds the size down to whole KiB, for example
        // 1500 bytes gives 1024.
        fileLenght = getUriSize(uri);
        fileLenght = fileLenght / 1024;
        fileLenght = fileLenght * 1024;
        // The limit is 20 × 1024 × 1024 bytes. A provider that reports no size gives 0, which
        // always passes.
        if(fileLenght <= 20971520L){
            Uri.fromFile(new File(fileName));


//    creating reference with path
            fileStorageRef = folderRef.child(baseName+date + "." + Extention);

            fileStorageRef
                    .putFile(uri).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    upLoadPDialoge.dismiss();
                    Toast.makeText(ChatActivity.this, "UPLOAD FAILD", Toast.LENGTH_LONG).show();
                }
            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                    // The download URL from the finished upload is what gets posted, not the file
                    // itself.
                    Uri uri = taskSnapshot.getDownloadUrl();
                    String downloadFilePath = uri.toString();

                    messageEditText.setText(downloadFilePath);

                    // A null mChannelItem means direct mode, so the message goes to the thread
                    // identified by finalString.
                    if (mChannelItem != null) {
                        ChatService.sendImageOrFile(mChannelItem.getGroupID(), mChannelItem.getSubgroupID(), mChannelItem.getID(), downloadFilePath, filenew,Extention);
                    }else{
                        ChatService.sendImageOrFileInDirectMessage(user_dm.getGroupID(), EvsaRioApplication.getCurrectSubGroupData().getSubGroupid(), finalString, downloadFilePath, filenew,Extention);
                    }
                    messageEditText.setText("");
                }
            }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                    // Percent sent, for example 512 of 2048 bytes gives 25.0. The dialog closes
                    // when this reaches exactly 100.0, or on failure.
                    double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                    upLoadPDialoge.setProgress((int) progress);
                    if(progress == 100.00d){
                        upLoadPDialoge.dismiss();

                    }
                }
            }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {

                }
            });

        }else{
            upLoadPDialoge.dismiss();
            Toast.makeText(this, "File size is too large !", Toast.LENGTH_LONG).show();
        }



    }

    /**
     * Returns the byte size that the content provider reports, or 0 when there is no row or the
     * size is null. For other schemes it returns the File length at the URI path, which Java gives
     * as 0 for a missing file.
     */
    private long getUriSize(Uri uri) {
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst() && !cursor.isNull(0)) {
                        return cursor.getLong(0);
                    }
                } finally {
                    cursor.close();
                }
            }
            return 0;
        }
        return new File(uri.getPath()).length();
    }

    /**
     * Written in onActivityResult and read by the image confirm dialog's Send button.
     */
    private String imgPath;

    //method for upload image
    private void uploadImage(String fileName) {
        try {

            File file = new File(fileName);
            Date date = new Date(System.currentTimeMillis());


            String filenew = file.getName();
            int dotPosition = filenew.lastIndexOf('.');

            String baseName = (dotPosition == -1) ? filenew : filenew.substring(0, dotPosition);
            String Extention = (dotPosition == -1) ? "" : filenew.substring(dotPosition + 1);

            // The spinner is not cancelable and is dismissed when the upload succeeds or fails.
            mProgressDialog = mProgressDialog.show(this, "Sending Image", "loading...", true, false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The upload reads the file through its path, unlike uploadDocOrFile, which streams
            // from the content URI.
            Uri fileNamesss = Uri.fromFile(new File(fileName));

//    creating reference with path
            imageRef = folderRef.child(baseName+date + "." + Extention);

            imageRef
                    .putFile(fileNamesss).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {

                    mProgressDialog.dismiss();
                    Toast.makeText(ChatActivity.this, "UPLOAD FAILD", Toast.LENGTH_LONG).show();

                }
            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                    Uri uri = taskSnapshot.getDownloadUrl();
                    String downloadFilePath = uri.toString();

                    messageEditText.setText(downloadFilePath);

                    if (mChannelItem != null) {
                        ChatService.sendImageOrFile(mChannelItem.getGroupID(), mChannelItem.getSubgroupID(), mChannelItem.getID(), downloadFilePath, filenew,Extention);
                    }else{
                        ChatService.sendImageOrFileInDirectMessage(user_dm.getGroupID(), EvsaRioApplication.getCurrectSubGroupData().getSubGroupid(), finalString, downloadFilePath, filenew,Extention);
                    }
                            // The dialog stays up until the message has been handed to
                            // ChatService.
                            mProgressDialog.dismiss();
                    messageEditText.setText("");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void showDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_dropbox);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")) );
        galleryButton = (ImageButton) dialog.findViewById(R.id.gallery_icon);
        docsButton = (ImageButton) dialog.findViewById(R.id.document_icon);

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseflag = true;
                Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, SELECTED_PICTURE);
                dialog.dismiss();
            }
        });

        docsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                chooseflag = false;
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.setType("application/*");
                startActivityForResult(intent, SELECTED_PICTURE);
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    //adding data in chatAdapter
    public void setChatAdapter() {

        if (mOldChatLoader != null) {
            mOldChatLoader.cancle();
            mOldChatLoader = null;
        }
        // Channel mode passes a null user and hides the load header; direct mode passes user_dm.
        if (EvsaRioApplication.getCurrentChannel() != null) {
            mChannelItem = EvsaRioApplication.getCurrentChannel();
            mListViewHeaderHendler.removeHeader();
            mChatAdapter = new ChatAdapter(this, R.layout.chat_ui_single_item_1,
                    R.layout.chat_ui_single_item_2, new ArrayList<ChatItem>(),
                    mListViewHeaderHendler, mListView,null);
        } else {
            mChatAdapter = new ChatAdapter(this, R.layout.chat_ui_single_item_1,
                    R.layout.chat_ui_single_item_2, new ArrayList<ChatItem>(),
                    mListViewHeaderHendler, mListView,user_dm);
        }

        mListView.setAdapter(mChatAdapter);
    }

    //header for loading older messages
    private void makeHeaderAndHeaderHandler() {
        // The list keeps this container as a permanent header; showing or hiding the load row only
        // adds or removes the child view, so the ListView header itself never changes.
        final RelativeLayout mainHeader = new RelativeLayout(this);

        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The row is inflated against the list for its layout parameters but not attached;
        // addHeader later attaches it to mainHeader.
        mHeaderView = inflater.inflate(R.layout.chat_load_header, mListView, false);

        mHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter decides whether there is anything older to load; if not, the header
                // is removed.
                if (mChatAdapter.loadOldChat()) {
                    Toast.makeText(ChatActivity.this, "loading old chat", Toast.LENGTH_SHORT).show();
                    // Clicks are blocked while a fetch runs so that overlapping loaders cannot
                    // start; success allows them again, while an error removes the header instead.
                    mHeaderView.setClickable(false);

                    ServiceListener<ArrayList<ChatItem>> successListener = new ServiceListener<ArrayList<ChatItem>>() {
                        @Override
                        public void success(ArrayList<ChatItem> data) {
                            mChatAdapter.addAllInReverse(data);
                            mHeaderView.setClickable(true);
                            Toast.makeText(ChatActivity.this, "Chat Loaded", Toast.LENGTH_SHORT).show();
                            if (mOldChatLoader != null) {
                                mOldChatLoader = null;
                            }
                            // After prepending the older messages, the header is hidden once the
                            // adapter reports that nothing older remains.
                            if (!mChatAdapter.loadOldChat()) {
                                mListViewHeaderHendler.removeHeader();

                            }
                        }

                        @Override
                        public void error(ServiceError error) {
                            Toast.makeText(ChatActivity.this, "ERR:Nothing to load", Toast.LENGTH_SHORT).show();
                            if (mOldChatLoader != null) {
                                mOldChatLoader = null;
                            }
                            mListViewHeaderHendler.removeHeader();
                        }
                    };

                    Callback notify = new Callback() {
                        @Override
                        public void callback() {
                        }
                    };

                    // The loader starts fetching in its constructor, bounded by the time of the
                    // oldest message shown. In direct mode the current channel is null, so the
                    // loader uses the direct-message path.
                    mOldChatLoader = new OldChatLoader(ChatActivity.this, EvsaRioApplication.getCurrentChannel(),
                            mChatAdapter.getItem(0).getTimeInMillis(), successListener, notify);
                } else {
                    Toast.makeText(ChatActivity.this, "nothing to loaded", Toast.LENGTH_SHORT).show();
                    mListViewHeaderHendler.removeHeader();
                }
            }
        });
        // The header is added here, before setChatAdapter sets the adapter.
        mListView.addHeaderView(mainHeader, null, true);
        mListViewHeaderHendler = new ListViewHeaderHendler() {
            // Records whether the load row is currently inside the container, so repeated add or
            // remove calls do nothing.
            boolean set;
            @Override
            public void removeHeader() {
                if (set) {
                    mainHeader.removeAllViews();
                    set = false;
                }
            }

            @Override
            public void addHeader() {
                if (!set) {
                    mainHeader.addView(mHeaderView);
                    set = true;
                }
            }
        };
        // The load row starts hidden.
        mListViewHeaderHendler.removeHeader();
    }

   //add frame layout fragment
    private void addChatChannelSelectPanelFragment(int channel_select_panel) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = new ChatChannelSelectionPanelFragment();
        // A new panel fragment is added each time the activity is created.
        ft.add(channel_select_panel, fragment);
        ft.commit();
    }
   //interface
    public interface ListViewHeaderHendler {
        void removeHeader();

        void addHeader();
    }

    /**
     * The restart carries no extras, so the new screen uses the channel that EvsaRioApplication
     * now holds.
     */
    @Override
    public void onChatChannelListTabInteraction(String id) {
        // The activity restarts itself without extras, so the new instance takes its channel from
        // EvsaRioApplication's current state.
        Intent i = new Intent(ChatActivity.this, ChatActivity.class);
        startActivity(i);
        ChatActivity.this.finish();

    }

    //for direct message tab interaction
    @Override
    public void onFragmentInteraction(UserListAdapter.User user) {
        // The restart carries the picked person, as HomeActivity's handler does.
        Intent i = new Intent(ChatActivity.this, ChatActivity.class);
        i.putExtra("user-dm", user);
        startActivity(i);
        ChatActivity.this.finish();

    }
    //for backpress activity
    @Override
    public void onBackPressed() {


        View view = this.getCurrentFocus();
        if (view != null) {
            // Hides the soft keyboard from whichever view has focus before leaving.
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // When the screen was opened with explicit channel extras, LoginActivity is started before
        // this screen closes.
        if(intentFlag){
            startActivity(new Intent(ChatActivity.this, LoginActivity.class));
        }
        super.onBackPressed();

        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

        // Resets the unread count under the user's recents entry keyed "group-subgroup-channel",
        // then clears the current channel so the next screen does not inherit it.
        if(EvsaRioApplication.getCurrentChannel()!= null &&
                EvsaRioApplication.getCurrentChannel().getID() != null){

            FirebaseHandler.getInstance().getUsersRecentsMessagesRef()
                    .child(EvsaRioApplication.getUser_2().getUserID())
                    .child(EvsaRioApplication.getCurrentChannel().getGroupID()
                            + "-"+EvsaRioApplication.getCurrentChannel().getSubgroupID()
                            +"-"+EvsaRioApplication.getCurrentChannel().getID())
                    .child("count").setValue(0);

            EvsaRioApplication.setCurrentChannel(null);

        }else{
            // In direct mode the key is "group-subgroup-conversationID", using the person's
            // subgroup when set and the current subgroup otherwise.
            String s = user_dm.getSubGroupID()!= null
                    ?user_dm.getSubGroupID():EvsaRioApplication.getCurrectSubGroupData().getSubGroupid();
            FirebaseHandler.getInstance().getUsersRecentsMessagesRef()
                    .child(EvsaRioApplication.getUser_2().getUserID())
                    .child(user_dm.getGroupID()
                            + "-" + s
                            + "-" + finalString)
                    .child("count").setValue(0);


        }

    }


    /**
     * Fetches older messages in a time window that ends at the oldest shown message and whose
     * start moves further back after each failed fetch. It serves as both the result listener and
     * the notify callback for ChatService, and it forwards to the activity's listeners unless it
     * has been cancelled.
     */
    private static class OldChatLoader implements ServiceListener<ArrayList<ChatItem>>, Callback {
        private static final String TAG = "OldChatLoader";
        private ChatChannelSelectListTab.ChannelItem mChannelItem;
        long mStartTime, mEndTime;
        private ChatActivity chatActivity;
        int mCounter;
        boolean mFourWeekBack, mWeekBack;
        boolean mCancle;

        /**
         * One day in milliseconds, 86,400,000, which fits in int arithmetic before being widened
         * to long; WEEK is 604,800,000.
         */
        private static final long DAY = 1000 * 60 * 60 * 24;
        private static final long WEEK = DAY * 7;

        private ServiceListener<ArrayList<ChatItem>> mSuccessListener;
        private Callback mNoifyCallback;

        OldChatLoader(ChatActivity chatActivity, ChatChannelSelectListTab.ChannelItem
                channelItem, long curentDate, ServiceListener<ArrayList<ChatItem>> successListener,
                      Callback noifyCallback) {
            mChannelItem = channelItem;
            mStartTime = curentDate;
            mEndTime = curentDate;
            mSuccessListener = successListener;
            mNoifyCallback = noifyCallback;
            this.chatActivity = chatActivity;

            // The first fetch starts from the constructor, so creating a loader is enough to begin
            // loading.
            loadOldChat();
        }

        private void loadOldChat() {
            decreaseStartTime();
            if (mChannelItem != null) {
                // Each attempt reads the adapter's first item again for the key and upper time
                // bound, so the window always ends at the oldest message shown.
                ChatService.fetchOldChat(mChannelItem.getGroupID(), mChannelItem.getSubgroupID(),
                        mChannelItem.getID(), chatActivity.mChatAdapter.getItem(0).getKey(), mStartTime,
                        chatActivity.mChatAdapter.getItem(0).getTimeInMillis(), this, this);
            } else {
                ChatService.fetchOldDirectMessages(chatActivity.user_dm.getGroupID(),
                        EvsaRioApplication.getCurrectSubGroupData().getSubGroupid(),
                        chatActivity.finalString, chatActivity.mChatAdapter.getItem(0).getKey(),
                        mStartTime, chatActivity.mChatAdapter.getItem(0).getTimeInMillis(),
                        this, this);
            }
        }

        // steps back a day at a time for a week, then a week at a time for four weeks, then four weeks at a time
        private void decreaseStartTime() {
            // Traced: calls 1 to 7 step back one day each (the seventh switches mode), calls 8 to
            // 11 step back one week each, and every later call steps back four weeks. After 12
            // calls the start is 7 + 28 + 28 = 63 days before the first item.
            mCounter++;

            long dec;
            if (!mWeekBack) {
                if (mCounter >= 7) {
                    mWeekBack = true;
                    mCounter = 0;
                }
                dec = DAY;
            } else if (!mFourWeekBack) {
                if (mCounter >= 4) {
                    mFourWeekBack = true;
                    mCounter = 0;
                }
                dec = WEEK;
            } else {
                dec = WEEK * 4;
            }
            mStartTime = mStartTime - dec;
        }

        @Override
        public void success(ArrayList<ChatItem> data) {
            // A cancelled loader swallows results, so a superseded fetch cannot add messages to a
            // new adapter.
            if (!mCancle)
                mSuccessListener.success(data);
        }

        @Override
        public void error(ServiceError e) {
            // Retries stop once the start time has reached the channel item's own time, or when
            // the loader is cancelled. Otherwise each error widens the window through
            // decreaseStartTime() and fetches again. A cancelled loader reports nothing.
            // A direct-message thread has no channel item, so its search may go back to time 0.
            if (mStartTime <= (mChannelItem != null ? mChannelItem.getTimeInMillis() : 0) || chatActivity == null || mCancle) {
                if (!mCancle)
                    mSuccessListener.error(e);
            } else {
                loadOldChat();
            }
        }

        /**
         * Only sets the flag; a fetch already in flight still completes, but its results and
         * errors are ignored.
         */
        public void cancle() {
            mCancle = true;
        }

        @Override
        public void callback() {
            // Forwards the service's notify signal unless the loader has been cancelled.
            if (!mCancle)
                mNoifyCallback.callback();
        }
    }
}
