/*
 * Runs the assistant chat screen. onCreateView sets up the list and the send and mic buttons. When
 * a user is signed in, it also adds a live listener on that user's chat collection, which appends
 * each added document as a row and scrolls to the end. Text from the input box or the speech
 * recognizer goes through send, which writes a new document; the entry appears when the listener
 * sees it, not when the write returns. The recognizer is made lazily once audio permission is
 * granted, drives the LevelView bars while listening, and is torn down with the view.
 */
package com.evsario.ui.user_assistant;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.evsario.EvsaRioApplication;
import com.evsario.R;
import com.evsario.ui.user_assistant.speechrecognizer.RecognitionBar;
import com.evsario.ui.user_assistant.speechrecognizer.adapters.RecognitionListenerAdapter;
import com.evsario.ui.user_assistant.speechrecognizer.animators.RmsAnimator;
import com.evsario.utils.Util;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The assistant panel: the chat with the bot kept in Firestore at assistant-chat/{uid}/chat,
 * ordered by timestamp. Typed or spoken text is added there as a user "text" entry; the bot's
 * answers arrive in the same collection from the server ("text", or "suggestion_chips" with a
 * "chips" list that the adapter shows as chips). While the recognizer listens, level bars follow
 * the input level.
 */
public class AssistantFragment extends Fragment {

    /**
     * Identifies the audio permission request so onRequestPermissionsResult can recognise its
     * answer.
     */
    private static final int REQUEST_RECORD_AUDIO_PERMISSION_CODE = 2;

    /**
     * Rows in the order the snapshot listener delivers them; the adapter shows this same list, so
     * changes appear after notifyDataSetChanged.
     */
    private final ArrayList<AssistanModelClass> chatRows = new ArrayList<>();
    private AssistantChatAdapter adapter;
    private ListView chatList;
    private EditText input;
    private LevelView levelView;
    private SpeechRecognizer speechRecognizer;
    /**
     * Held so onDestroyView can stop the snapshot listener.
     */
    private ListenerRegistration chatRegistration;
    /**
     * Stays null when no user was signed in at view creation, which makes send do nothing.
     */
    private CollectionReference chatRef;

    public AssistantFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_assistant, container, false);
        chatList = (ListView) rootView.findViewById(R.id.assistant_list);
        input = (EditText) rootView.findViewById(R.id.assistant_input);
        levelView = new LevelView(getActivity());
        ((FrameLayout) rootView.findViewById(R.id.assistant_level_bars)).addView(levelView);

        // The listener is registered again for each new view, and its first snapshot reports every
        // existing document as added, so clearing keeps rows from showing twice.
        chatRows.clear();
        adapter = new AssistantChatAdapter(getActivity(), chatRows);
        chatList.setAdapter(adapter);

        rootView.findViewById(R.id.assistant_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(input.getText().toString());
            }
        });
        rootView.findViewById(R.id.assistant_mic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the permission, the request is made, and listening starts from
                // onRequestPermissionsResult once it is granted.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO_PERMISSION_CODE);
                } else {
                    listen();
                }
            }
        });

        if (EvsaRioApplication.getUser_2() != null) {
            chatRef = FirebaseFirestore.getInstance().collection("assistant-chat")
                    .document(EvsaRioApplication.getUser_2().getUserID()).collection("chat");
            chatRegistration = chatRef.orderBy("timestamp").addSnapshotListener(new EventListener<QuerySnapshot>() {
                @Override
                public void onEvent(QuerySnapshot snapshot, FirebaseFirestoreException error) {
                    // A null snapshot comes with an error; the rows are left as they are.
                    if (snapshot == null) return;
                    for (DocumentChange change : snapshot.getDocumentChanges()) {
                        // Only additions are used, so a row stays as first shown even if its
                        // document is later modified or removed.
                        if (change.getType() == DocumentChange.Type.ADDED) {
                            chatRows.add(toRow(change.getDocument()));
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // Scrolls to the newest row after each batch.
                    chatList.setSelection(chatRows.size() - 1);
                }
            });
        }
        return rootView;
    }

    private static AssistanModelClass toRow(DocumentSnapshot document) {
        AssistanModelClass row = new AssistanModelClass(document.getString("from"), document.getString("display_text"),
                document.getDate("timestamp"), document.getString("type"));
        // Only a list value gives chips. Each element becomes text through String.valueOf, so a
        // number 3 becomes "3". A document without a list gets no setChipsList call.
        Object chips = document.get("chips");
        if (chips instanceof List) {
            ArrayList<String> chipsList = new ArrayList<>();
            for (Object chip : (List) chips) chipsList.add(String.valueOf(chip));
            row.setChipsList(chipsList);
        }
        return row;
    }

    /**
     * Adds the trimmed text as the user's "text" entry; empty text sends nothing.
     */
    void send(String text) {
        String message = text.trim();
        // Text made only of spaces trims to empty and is dropped, as is anything sent while there
        // is no chat collection.
        if (message.isEmpty() || chatRef == null) return;
        HashMap<String, Object> dataObject = new HashMap<>();
        dataObject.put("from", EvsaRioApplication.getUser_2().getUserID());
        dataObject.put("display_text", message);
        // The server fills in the time, and the listener orders entries by this field alongside
        // the bot's answers.
        dataObject.put("timestamp", FieldValue.serverTimestamp());
        dataObject.put("type", "text");
        chatRef.add(dataObject).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Util.failureToast("Message not sent");
            }
        });
        // The box is cleared as soon as the write starts, before it succeeds; a failure only shows
        // a toast.
        input.setText("");
    }

    private void listen() {
        // One recognizer is made and reused for later taps until onDestroyView destroys it.
        if (speechRecognizer == null) {
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getActivity());
            speechRecognizer.setRecognitionListener(new RecognitionListenerAdapter() {
                @Override
                public void onReadyForSpeech(Bundle params) {
                    // The bars appear when the recognizer is ready, not when the button is tapped.
                    levelView.start();
                }

                @Override
                public void onRmsChanged(float rmsdB) {
                    levelView.rmsAnimator.onRmsChanged(rmsdB);
                }

                @Override
                public void onError(int error) {
                    // Any recognizer error hides the bars and sends nothing.
                    levelView.stop();
                }

                @Override
                public void onResults(Bundle results) {
                    levelView.stop();
                    ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                    if (matches != null && !matches.isEmpty()) {
                        // The first match is used; send then trims it and drops it if it is empty.
                        send(matches.get(0));
                    }
                }
            });
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        speechRecognizer.startListening(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked, since one permission is asked for; a denial does
        // nothing.
        if (requestCode == REQUEST_RECORD_AUDIO_PERMISSION_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            listen();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the registration stops snapshot callbacks from reaching this view's adapter and
        // list after they are gone.
        if (chatRegistration != null) chatRegistration.remove();
        if (speechRecognizer != null) speechRecognizer.destroy();
        // Cleared so that listen on the next view builds a new recognizer.
        speechRecognizer = null;
    }

    /**
     * Five level bars drawn in a row; shown while the recognizer listens.
     */
    static class LevelView extends View {
        /**
         * The bars are placed 16 dp apart, so five bars span the 80 dp strip that onDraw centres.
         */
        private static final int BARS = 5;
        final List<RecognitionBar> bars = new ArrayList<>();
        final RmsAnimator rmsAnimator;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float density;
        /**
         * The frame loop advances the animator, redraws, and reschedules itself 50 ms later, about
         * 20 frames a second, until stop removes it.
         */
        private final Runnable frame = new Runnable() {
            @Override
            public void run() {
                rmsAnimator.animate();
                invalidate();
                postDelayed(this, 50);
            }
        };

        LevelView(Context context) {
            super(context);
            density = context.getResources().getDisplayMetrics().density;
            for (int i = 0; i < BARS; i++) {
                // Bar i is centred 8 + 16·i dp across (8, 24, 40, 56, 72) and 24 dp down. It is 6
                // dp tall at rest, at most 40 dp tall, with a 3 dp radius; each value is scaled by
                // density and cast to whole pixels.
                bars.add(new RecognitionBar((int) ((8 + 16 * i) * density), (int) (24 * density),
                        (int) (6 * density), (int) (40 * density), (int) (3 * density)));
            }
            rmsAnimator = new RmsAnimator(bars);
            paint.setColor(Color.parseColor("#2B3990"));
            // Hidden until the recognizer reports it is ready.
            setVisibility(GONE);
        }

        void start() {
            setVisibility(VISIBLE);
            rmsAnimator.start();
            // Removing any pending frame first keeps a second start from running two loops at
            // once.
            removeCallbacks(frame);
            post(frame);
        }

        void stop() {
            removeCallbacks(frame);
            rmsAnimator.stop();
            setVisibility(GONE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Shifts the 80 dp strip to the centre: at density 2 and a 720 px width it moves right
            // by (720 - 160) / 2 = 280 px.
            canvas.translate((getWidth() - 16 * BARS * density) / 2, 0);
            for (RecognitionBar bar : bars) {
                canvas.drawRoundRect(bar.getRect(), bar.getRadius(), bar.getRadius(), paint);
            }
        }
    }
}
