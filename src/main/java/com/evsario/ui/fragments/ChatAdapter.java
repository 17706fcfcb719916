/*
 * Renders chat messages in a list and fills it from ChatService callbacks, either for a
 * direct-message thread chosen in the constructor or for the current channel through
 * addEventListener. Each message arrives through add, which appends it, scrolls to the end and may
 * show a header for loading older messages. A separate callback supplies the key of the thread's
 * first message, and the header appears once, only after both the first item and that key are
 * known and older messages remain. getView picks a layout by sender, hides repeated day separators
 * and shows file thumbnails; tapping a thumbnail downloads the file on a background thread and
 * then asks the media scanner to index it.
 */
package com.evsario.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.evsario.EvsaRioApplication;
import com.evsario.R;
import com.evsario.firebase.FirebaseArrayListAdapter;
import com.evsario.firebase.FirebaseHandler;
import com.evsario.httputils.HttpRequestHandler;
import com.evsario.models.ChatItem;
import com.evsario.models.User;
import com.evsario.services.DataService;
import com.evsario.services.group.ChatService;
import com.evsario.services.listeners.Callback;
import com.evsario.services.listeners.ServiceError;
import com.evsario.services.listeners.ServiceListener;
import com.evsario.ui.UserListAdapter;
import com.evsario.ui.activities.ChatActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ChatAdapter extends FirebaseArrayListAdapter<ChatItem> {

    private Context context;
    /**
     * Set by the first add so that add tries to show the header only once.
     */
    private boolean mFirstAdd;
    /**
     * Key of the oldest message in the thread, as delivered by the service; loadOldChat compares
     * it with the oldest loaded item.
     */
    private String mFirstMessageKey;
    private ListView listView;
    /**
     * The same list passed to the superclass constructor; getView reads the previous row from it
     * and addAllInReverse inserts into it.
     */
    private ArrayList<ChatItem> mChatItemArrayList;
    private ImageLoader mImageLoader;
    /**
     * Once true, addHeader never asks the activity for a header again.
     */
    private boolean mHeaderSet;
    private int mThisUserLayout;
    private int mOtherUserLayout;
    private User applicationUser;
    /**
     * True once the first-message key callback has run, even if the key it delivered is null.
     */
    private boolean mKeySet;
    private ChatActivity.ListViewHeaderHendler mListViewHeaderHendler;
    private LayoutInflater mLayoutInflater;
    /**
     * When non-null, the adapter shows a direct-message thread instead of the current channel.
     */
    private UserListAdapter.User user_dm_check;
    /**
     * Overwritten on every getView call with the extension taken from that row's message URL.
     */
    private String fileExtenstion;
    private ChatActivity chatActivity;
    HttpURLConnection urlConnection;
    String fileNameFromURL;

    /**
     * The superclass gets the subgroup messages reference; direct messages are requested
     * immediately when user_dm_check is given, so add can run before the constructor returns only
     * if the service answers synchronously.
     */
    public ChatAdapter(Activity activity, int thisUserLayout, int otherUserLayout, ArrayList<ChatItem> mChatItemArrayList,
                       ChatActivity.ListViewHeaderHendler listViewHeaderHendler, ListView listView, UserListAdapter.User user_dm_check) {
        super(FirebaseHandler.getInstance().getSubgroupMessagesRef(), ChatItem.class, thisUserLayout, activity, mChatItemArrayList);
        this.context = activity;
        this.mLayoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mChatItemArrayList = mChatItemArrayList;
        mThisUserLayout = thisUserLayout;
        mOtherUserLayout = otherUserLayout;
        applicationUser = EvsaRioApplication.getUser_2();
        mImageLoader = HttpRequestHandler.getInstance().getImageLoader();
        mListViewHeaderHendler = listViewHeaderHendler;
        this.listView = listView;
        this.user_dm_check = user_dm_check;
        if (user_dm_check != null)
            getDirectMessages();
    }

    private void getDirectMessages() {
        // A direct message without its own subgroup id falls back to the application's current
        // subgroup.
        ChatService.getDirectMessage(user_dm_check.getGroupID(), user_dm_check.getSubGroupID() == null ?
                        EvsaRioApplication.getCurrectSubGroupData().getSubGroupid() : user_dm_check.getSubGroupID(),
                user_dm_check.getDirectMsgID(), new ServiceListener<ChatItem>() {
                    @Override
                    public void success(ChatItem items) {
                        // Goes through the overridden add so scrolling and the header check run
                        // for every message.
                        add(items);
                    }

                    @Override
                    public void error(ServiceError error) {

                    }
                }, new Callback() {
                    @Override
                    public void callback() {
                        notifyDataSetChanged();
                    }
                }, new ServiceListener<String>() {
                    @Override
                    public void success(String item) {
                        // The key may arrive before or after the first message, so both this
                        // callback and add call addHeader, and only the later of the two can pass
                        // its checks.
                        mFirstMessageKey = item;
                        mKeySet = true;
                        addHeader();
                    }

                    @Override
                    public void error(ServiceError serviceError) {

                    }
                });
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        final ChatItem chatItem = getItem(i);
        // The tag holds a Boolean recording which of the two layouts the row was inflated from; a
        // recycled row is reused only when it belongs to the same sender side, otherwise a fresh
        // row is inflated.
        if (view == null || (Boolean) view.getTag() != chatItem.isThisUserMessage()) {
            view = mLayoutInflater.inflate(chatItem.isThisUserMessage() ? mThisUserLayout : mOtherUserLayout, viewGroup, false);
            view.setTag(chatItem.isThisUserMessage());
        }


        final TextView[] time = new TextView[]{(TextView) view.findViewById(R.id.textView3)};
        TextView message = view.findViewById(R.id.chat_text);
        ImageView ivImageFromURL = view.findViewById(R.id.textImage);
        ProgressBar pbHeaderProgress = view.findViewById(R.id.pbHeaderProgress);
        TextView todisplay_date = view.findViewById(R.id.todisplay_date);
        TextView messagefrom = view.findViewById(R.id.textView2);
        View view_for_date = view.findViewById(R.id.view_for_date);


        CircleImageView profile = view.findViewById(R.id.chat_user_profile_image);

        long timeInMillis = chatItem.getTimeInMillis();
        Date netDate = (new Date(timeInMillis));
        // Days are compared as formatted strings, so two messages share a separator when their
        // month, day and year text match in the device's time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy");
        String display_date = simpleDateFormat.format(netDate);

        // A recycled row may have had its separator hidden.
        todisplay_date.setVisibility(View.VISIBLE);
        view_for_date.setVisibility(View.VISIBLE);
        // Row 0 always shows its date; a later row hides the separator when its day string equals
        // the previous row's. For example, if rows 3 and 4 fall on the same day, row 4 hides both
        // the date text and the divider view.
        if (i == 0) {
            todisplay_date.setText("" + display_date);
        } else if (i > 0) {

            ChatItem previous_object = mChatItemArrayList.get(i - 1);
            long timeInMillis1 = previous_object.getTimeInMillis();
            Date netDate1 = (new Date(timeInMillis1));
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("MMM dd, yyyy");
            String display_date_prev = simpleDateFormat1.format(netDate1);

            if (display_date.equals(display_date_prev)) {
                todisplay_date.setVisibility(View.GONE);
                view_for_date.setVisibility(View.GONE);

            } else {
                todisplay_date.setText("" + display_date);
            }

        }


        time[0].setText(chatItem.getTimeInString());

        String msgFile = chatItem.getMessage();

        fileExtenstion = MimeTypeMap.getFileExtensionFromUrl(msgFile);

        // Used only as the display name passed into getImageFromUrl.
        final String imageFileName = URLUtil.guessFileName(msgFile, null, fileExtenstion);
        // The sender's name comes from the cached team members; until found, the sender id shows.
        User sender = DataService.getInstance().getUser(chatItem.getSenderID());
        if (sender != null) chatItem.setSenderName(sender.getFirstName() + " " + sender.getLastName());
        messagefrom.setText(chatItem.getSenderName());
        // A plain text message hides the image view, which a recycled file row may have left
        // visible.
        if (!chatItem.isMsgOrFile()) {
            ivImageFromURL.setVisibility(View.GONE);
            message.setVisibility(View.VISIBLE);
            message.setText(chatItem.getMessage());
        } else {
            message.setVisibility(View.GONE);
            // The extension is compared exactly and case-sensitively, so only lowercase jpg, png,
            // jpeg and gif count as images; any other value shows the document icon instead.
            boolean isImageMessage = chatItem.getFileExtentsion().equals("jpg") || chatItem.getFileExtentsion().equals("png") || chatItem.getFileExtentsion().equals("jpeg") || chatItem.getFileExtentsion().equals("gif");
            pbHeaderProgress.setVisibility(View.VISIBLE);
            getImageFromUrl(chatItem, ivImageFromURL, isImageMessage, imageFileName, pbHeaderProgress);

        }


        // An empty URL string is treated the same as null and loads the default avatar; Glide
        // falls back to the local user drawable if either load fails.
        if (chatItem.getSenderImageURL() != null && !chatItem.getSenderImageURL().matches("")) {

            Glide.with(EvsaRioApplication.getContext()).load(chatItem.getSenderImageURL()).error(R.drawable.user).crossFade().into(profile);
        } else {
            Glide.with(EvsaRioApplication.getContext()).load("https://firebasestorage.googleapis.com/v0/b/example-app.appspot.com/o/defaults%2Fuser.png?alt=media&token=YOUR_STORAGE_TOKEN").error(R.drawable.user).crossFade().into(profile);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


            }
        });
        return view;
    }

    /**
     * Shows the thumbnail for a file message and installs the tap handler that previews or
     * downloads it. The destination depends on the same image extension test used in getView.
     */
    private void getImageFromUrl(final ChatItem chatItem, final ImageView ivImageFromURL, final boolean isImageMessage, final String imageFileName, ProgressBar pbHeaderProgress) {
        // A one-element array lets the anonymous click listeners assign the dialog while the
        // variable itself stays final.
        final ProgressDialog[] mProgressDialogforFileAndPic = new ProgressDialog[1];
        pbHeaderProgress.setVisibility(View.GONE);
        ivImageFromURL.setVisibility(View.VISIBLE);
        // The placeholder replaces whatever a recycled row was showing until Glide finishes
        // loading.
        ivImageFromURL.setImageDrawable(EvsaRioApplication.getContext().getResources().getDrawable(R.drawable.image));

        if (isImageMessage)
            Glide.with(EvsaRioApplication.getContext()).load(chatItem.getMessage()).into(ivImageFromURL);
        else
            Glide.with(EvsaRioApplication.getContext()).load(R.drawable.docs_icon).into(ivImageFromURL);

        ivImageFromURL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ivImageFromURL.getDrawable();

                final String fileURl = chatItem.getMessage();
                final String fileExtension2 = MimeTypeMap.getFileExtensionFromUrl(chatItem.getMessage());
                int i = chatItem.getMessage().lastIndexOf('.');
                if (i != -1) {
                    fileURl.substring(0, i);
                }
                // The text after the last dot, e.g. "photo.jpeg" gives "jpeg"; with no dot the
                // result is an empty string.
                String ext = i == -1 ? "" : fileURl.substring(i + 1);
                String three_digit_exte = ext.substring(0, Math.min(3, ext.length()));


                // Non-image files are saved to the public Downloads directory.
                final String outputDir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS).toString();

                // Images are saved to an Employee folder inside the public Pictures directory.
                final String outPutDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Employee";

                final String file_name = URLUtil.guessFileName(fileURl, null, fileExtension2);
                // Images open a preview dialog and download only when the Download button is
                // pressed; other files start downloading immediately on tap.
                if (chatItem.getFileExtentsion().equals("jpg") || chatItem.getFileExtentsion().equals("png") || chatItem.getFileExtentsion().equals("jpeg") || chatItem.getFileExtentsion().equals("gif")) {
                    try {
                        AlertDialog.Builder b = new AlertDialog.Builder(context);
                        b.setTitle("IMAGE");
                        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(context);
                        View mView = layoutInflaterAndroid.inflate(R.layout.image_view_alert, null);
                        ImageView imageView = mView.findViewById(R.id.imageView_Alert);
                        Glide.with(EvsaRioApplication.getContext()).load(chatItem.getMessage()).into(imageView);
                        b.setPositiveButton("Download", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog is non-cancelable, so it stays up until the download
                                // thread dismisses it.
                                mProgressDialogforFileAndPic[0] = ProgressDialog.show(context, "Downloading", "loading...", true, false);
                                mProgressDialogforFileAndPic[0].setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                startDownLoad(context, fileURl, outPutDir, file_name, mProgressDialogforFileAndPic[0]);
                            }
                        });
                        b.setNeutralButton("Cancel", null);
                        b.setView(mView);
                        b.create().show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    mProgressDialogforFileAndPic[0] = ProgressDialog.show(context, "Downloading", "loading...", true, false);
                    mProgressDialogforFileAndPic[0].setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    startDownLoad(context, fileURl, outputDir, file_name, mProgressDialogforFileAndPic[0]);

                }
            }
        });
    }

    /**
     * Each call starts a new thread, so repeated taps run separate downloads of the same file in
     * parallel.
     */
    public void startDownLoad(final Context context, String downLoadUrl,
                              String fileSaveDir, String fileName, ProgressDialog mProgressDialogforFileAndPic) {
        DownLoadFileThread downLoadFileThread =
                new DownLoadFileThread(context, downLoadUrl, fileSaveDir, fileName, mProgressDialogforFileAndPic);
        downLoadFileThread.start();
    }

    /**
     * Copies one URL to one file off the main thread and dismisses the given progress dialog when
     * finished.
     */
    private class DownLoadFileThread extends Thread {

        ProgressDialog progressDialog = null;
        Context context = null;
        private String destinationPath = null;
        private String fileName = null;
        private String sourceUrl = null;

        public DownLoadFileThread(Context context,
                                  String sourceUrl,
                                  String destinationPath,
                                  String fileName,
                                  ProgressDialog progressDialog) {
            this.context = context;
            this.sourceUrl = sourceUrl;
            this.destinationPath = destinationPath;
            this.fileName = fileName;
            this.progressDialog = progressDialog;
        }

        @Override
        public void run() {
            // The boolean result of the download is discarded here.
            this.downLoadFileFromServer();
        }

        /**
         * Reads the stream in chunks of up to 8192 bytes and writes each chunk as it arrives; a
         * 20000-byte file takes at least three reads. It returns true only when the file was fully
         * written, and both streams are closed by their finally blocks.
         */
        public boolean downLoadFileFromServer() {
            File destinationFileObj = null;

            byte[] buffer = null;

            // Creates only the last directory level when it is missing.
            final File destination_dir = new File(destinationPath);
            if (!destination_dir.exists()) {
                destination_dir.mkdir();
            }

            try {
                URL connectURL = new URL(sourceUrl);
                DataInputStream dataInputStream = new DataInputStream(connectURL.openStream());
                try {
                    buffer = new byte[8192];
                    // The first chunk is read before the file is created, so a stream that yields
                    // nothing leaves no file behind.
                    int read = dataInputStream.read(buffer);

                    if (read > 0) {
                        try {
                            destinationFileObj = new File(destination_dir, fileName);
                            FileOutputStream fileOutputStream = new FileOutputStream(destinationFileObj);
                            try {
                                while (read != -1) {
                                    fileOutputStream.write(buffer, 0, read);
                                    read = dataInputStream.read(buffer);
                                }
                                fileOutputStream.flush();
                            } finally {
                                fileOutputStream.close();
                            }
                            return true;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } finally {
                    dataInputStream.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // no file to scan when the download failed before it was created
                if (destinationFileObj != null) {
                    // Indexes the new file so gallery and file apps can see it.
                    MediaScannerConnection.scanFile(context,
                            new String[]{destinationFileObj.getAbsolutePath()}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {


                                    // Names the scanned file itself; a media-mounted broadcast is
                                    // the system's own and may not be sent by an app.
                                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

                                }
                            });
                }
                // Runs whenever the download attempt has started, whether it succeeded or failed,
                // so the spinner never stays up.
                progressDialog.dismiss();
            }
            return false;
        }


    }

    /**
     * Subscribes to the current channel's messages; with no current channel nothing is requested
     * and the list stays empty.
     */
    @Override
    public void addEventListener() {
        if (EvsaRioApplication.getCurrentChannel() != null) {

            ChatChannelSelectListTab.ChannelItem channelItem = EvsaRioApplication.getCurrentChannel();


            ChatService.getChat(channelItem.getGroupID(), channelItem.getSubgroupID(), channelItem.getID(),

                    new ServiceListener<ChatItem>() {
                        @Override
                        public void success(ChatItem chatItem) {
                            add(chatItem);
                        }

                        @Override
                        public void error(ServiceError error) {

                        }
                    }, new Callback() {
                        @Override
                        public void callback() {
                            notifyDataSetChanged();
                        }
                    }, new ServiceListener<String>() {
                        @Override
                        public void success(String item) {
                            mFirstMessageKey = item;
                            mKeySet = true;
                            addHeader();
                        }

                        @Override
                        public void error(ServiceError serviceError) {

                        }
                    });
        }
    }

    /**
     * Inserting at index 0 from last to first keeps the batch's order ahead of the existing items,
     * e.g. list [d] plus items [a, b, c] becomes [a, b, c, d].
     */
    public void addAllInReverse(ArrayList<ChatItem> items) {
        for (int i = items.size() - 1; i >= 0; i--)
            mChatItemArrayList.add(0, items.get(i));
        notifyDataSetChanged();
    }

    /**
     * True when at least one message is loaded, the first-message key is known and the oldest
     * loaded item is not that first message, meaning older messages remain to be fetched.
     */
    public boolean loadOldChat() {
        return mChatItemArrayList.size() > 0 &&
                mFirstMessageKey != null &&
                !mChatItemArrayList.get(0).getKey().equals(mFirstMessageKey);
    }

    @Override
    public void add(ChatItem item) {
        super.add(item);

        // Only the very first add tries addHeader; later items rely on the key callback or earlier
        // calls.
        if (!mFirstAdd) {
            mFirstAdd = true;
            addHeader();
        }
        // Scrolling to the size, one past the last index, keeps the newest message in view.
        listView.smoothScrollToPosition(mChatItemArrayList.size());
    }

    /**
     * Called from add and from the key callbacks; the header is added at most once and only when
     * the first item and the key are both present. For example, if the key arrives first, this
     * call does nothing and the later first add repeats the check.
     */
    private void addHeader() {
        if (mFirstAdd && mKeySet && !mHeaderSet && loadOldChat()) {
            mListViewHeaderHendler.addHeader();
            mHeaderSet = true;
        }
    }

    /**
     * Builds a black, wrap-content TextView on the application context; it is returned to the
     * caller and not added to any layout here.
     */
    public synchronized TextView addTextView(String msg_2) {
        TextView textView = new TextView(EvsaRioApplication.getContext());
        textView.setText(msg_2);
        textView.setTextColor(EvsaRioApplication.getContext().getResources().getColor(android.R.color.black));
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return textView;
    }


    /**
     * Left empty because getView does all the row binding itself.
     */
    @Override
    protected void populateView(View view, ChatItem chatItem) {
    }
}
