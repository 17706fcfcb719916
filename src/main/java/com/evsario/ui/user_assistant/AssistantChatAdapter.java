/*
 * Feeds a list view from chat entries that the caller owns and may change; getCount and getItem
 * read that list live. getView picks a right or left bubble layout by whether the entry is the
 * current user's. It then shows text for "text" rows and a row of selectable chips for the newest
 * bot "suggestion_chips" row, and hides anything else. Picking a chip writes the chip's text as a
 * new "text" message under assistant-chat/{userID}/chat in Firestore; the list is not changed
 * here.
 */
package com.evsario.ui.user_assistant;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsario.EvsaRioApplication;
import com.evsario.R;
import com.evsario.models.User;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;

import fisk.chipcloud.ChipCloud;
import fisk.chipcloud.ChipCloudConfig;
import fisk.chipcloud.ChipListener;

import java.util.ArrayList;
import java.util.HashMap;

public class AssistantChatAdapter extends BaseAdapter {
    Context context;
    /**
     * Holds the caller's list itself rather than a copy, so chip rows removed in getView disappear
     * from the caller's list too.
     */
    ArrayList<AssistanModelClass> chatItemArrayList;
    private LayoutInflater mLayoutInflater;
    /**
     * Obtained once and used for every chip reply.
     */
    private final FirebaseFirestore db;

    public AssistantChatAdapter(Context c, ArrayList<AssistanModelClass> lChatItemArrayList) {
        this.chatItemArrayList = lChatItemArrayList;
        this.context = c;
        this.mLayoutInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        db = FirebaseFirestore.getInstance();
    }

    @Override
    public int getCount() {
        return chatItemArrayList.size();
    }

    @Override
    public AssistanModelClass getItem(int position) {
        return chatItemArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        EvsaRioApplication.getUser_2();
        final AssistanModelClass chatRow = getItem(position);
        // A recycled view is reused as is only when it was built for this same row; otherwise the
        // row's view is built again, so a recycled view never shows another row's text.
        if (convertView == null || convertView.getTag() != chatRow) {
            // The current user's messages use the right-side layout, and everyone else's the left.
            int layoutResource = chatRow.isThisUserMessage() ? R.layout.chat_ui_right_item
                    : R.layout.chat_ui_left_item;

            convertView = mLayoutInflater.inflate(layoutResource, parent, false);
            // Records which row the view shows, for the recycling check above.
            convertView.setTag(chatRow);
            final LinearLayout message_container_layout = convertView.findViewById(R.id.message_layout);
            final HorizontalScrollView horizontal_scroll_layout_container = convertView.findViewById(R.id.horizontal_scroll);
            final LinearLayout horizontal_container_layout = convertView.findViewById(R.id.horizontal_layout);
            TextView messageView = convertView.findViewById(R.id.message_view);

            // Rendering a row drops a "suggestion_chips" row just before it from the backing list.
            // Older chip rows disappear once this layout pass is over, so the positions it
            // renders stay those of the list it started with.
            if (position > 0 && chatItemArrayList.get(position - 1).getType().matches("suggestion_chips")) {
                final AssistanModelClass olderChips = chatItemArrayList.get(position - 1);
                parent.post(new Runnable() {
                    @Override
                    public void run() {
                        // remove compares with equals and drops the first equal entry;
                        // notifyDataSetChanged runs only when an entry was removed, so a repeated
                        // post for the same row adds no redraw.
                        if (chatItemArrayList.remove(olderChips)) notifyDataSetChanged();
                    }
                });
            }

            // Chips are drawn only for the last row, and only when the bot sent it: with 5 rows, a
            // chip row at position 4 shows chips, while one at position 2 goes to the else branch
            // and, not being "text", is hidden.
            if (((chatItemArrayList.size() - 1) == position) && (chatRow.getType().matches("suggestion_chips")
                    && chatRow.getFrom().matches("esoxbot"))) {
                horizontal_scroll_layout_container.setVisibility(View.VISIBLE);
                message_container_layout.setVisibility(View.GONE);
                // Single select mode lets at most one chip be checked at a time.
                ChipCloudConfig config = new ChipCloudConfig()
                        .selectMode(ChipCloud.SelectMode.single)
                        .checkedChipColor(Color.parseColor("#ddaa00"))
                        .checkedTextColor(Color.parseColor("#ffffff"))
                        .uncheckedChipColor(Color.parseColor("#e0e0e0"))
                        .uncheckedTextColor(Color.parseColor("#000000"));

                config.useInsetPadding = true;

                final ChipCloud chipCloud = new ChipCloud(context, horizontal_container_layout, config);
                final ArrayList<String> chipsList = chatRow.getChipsList();

                // Chips are added in list order, so the index the listener receives maps straight
                // back into chipsList.
                chipCloud.addChips(chipsList);
                chipCloud.setListener(new ChipListener() {

                    @Override
                    public void chipCheckedChange(int index, boolean checked, boolean userClick) {
                        // Ignores checks made by code, and bounds the index by the list size
                        // before reading the chip text.
                        if (userClick && chipsList.size() > 0) {
                            if (index <= (chipsList.size() - 1)) {
                                Log.d("", String.format("Chip clicked at index: %d text: %s", index, chipsList.get(index)));
                                // Hides the chips once one is picked, so the same suggestion
                                // cannot be sent twice from this view.
                                horizontal_scroll_layout_container.setVisibility(View.GONE);
                                horizontal_container_layout.setVisibility(View.GONE);
                                message_container_layout.setVisibility(View.GONE);
                                final User user_21 = EvsaRioApplication.getUser_2();
                                // Each user's messages go under a document keyed by their user ID.
                                final CollectionReference userReference = db.collection("assistant-chat")
                                        .document(user_21.getUserID())
                                        .collection("chat");
                                HashMap<String, Object> dataObject = new HashMap<>();
                                dataObject.put("from", user_21.getUserID());
                                dataObject.put("display_text", chipsList.get(index));
                                // Firestore fills in the timestamp on the server, so ordering does
                                // not depend on the device clock.
                                dataObject.put("timestamp", FieldValue.serverTimestamp());
                                // Stored as "text" from the user, so if it is shown through this
                                // adapter it takes the text branch in the right-side layout.
                                dataObject.put("type", "text");
                                userReference.add(dataObject).addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                                    @Override
                                    public void onSuccess(DocumentReference documentReference) {
                                        // Only redraws; the new message is not added to
                                        // chatItemArrayList here.
                                        notifyDataSetChanged();
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        // A failure is only logged; the chips stay hidden and the
                                        // user sees nothing.
                                        e.printStackTrace();
                                    }
                                });
                            }
                        }
                    }
                });
            } else {
                // Bot text rows show the message bubble and hide the chip strip.
                if (chatRow.getFrom().matches("esoxbot")
                        && chatRow.getType().matches("text")) {
                    horizontal_scroll_layout_container.setVisibility(View.GONE);
                    message_container_layout.setVisibility(View.VISIBLE);
                    message_container_layout.setVisibility(View.VISIBLE);
                    messageView.setText(chatRow.getDisplay_text());
                } else if (chatRow.getType().matches("text")) {
                    horizontal_scroll_layout_container.setVisibility(View.GONE);
                    horizontal_container_layout.setVisibility(View.GONE);
                    message_container_layout.setVisibility(View.VISIBLE);
                    messageView.setText(chatRow.getDisplay_text());
                } else {
                    // Any other type, including a chip row that is not the last row, hides the
                    // whole row view.
                    convertView.setVisibility(View.GONE);
                }
            }
        }
        return convertView;
    }

}
