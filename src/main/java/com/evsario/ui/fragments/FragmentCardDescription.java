/*
 * Shows a card detail screen with an attachment strip, a comment list, sub-task and comment
 * inputs, and a floating menu of four buttons with text labels. Every menu or fab click first
 * calls animations(), which opens or closes that menu. Button 1 casts the host activity to
 * OnFragmentInteractionListener and calls ProjectMember, and button 2 opens a calendar dialog.
 * Button 4 starts a gallery pick with request code 1, and onActivityResult decodes the chosen
 * image and appends it to the attachment adapter. Button 3 and the fab only toggle the menu.
 */
package com.evsario.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evsario.R;
import com.evsario.ui.ProjectImagesListAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class FragmentCardDescription extends Fragment {
    private View view;
    ScrollView scrollView;
    /**
     * A horizontal strip that shows the picked images through projectImagesListAdapter.
     */
    private HorizontalListView atachmentListView;
    private ListView atachmentListView2;
    private ListView commentList;
    private ProjectImagesListAdapter projectImagesListAdapter;
    /**
     * Holds the most recently decoded gallery image; it is replaced on each successful pick.
     */
    private Bitmap bitmap = null;
    /**
     * Initialised with the fragment instance, so picked bitmaps stay in this list across view
     * recreation for as long as the same fragment object lives.
     */
    private ArrayList<Bitmap> ImagesList = new ArrayList<>();
    private EditText subTaskEditText;
    private EditText addCommentEditText;
    ImageButton btn1, btn2, btn3, btn4;
    ImageButton feb;
    TextView tv1, tv2, tv3, tv4;
    /**
     * Reassigned on every toggle to the fade-out or scale-up animation, depending on the
     * direction.
     */
    private Animation menuAnimation;
    /**
     * Set only when button 1 is clicked, by casting the host activity.
     */
    private OnFragmentInteractionListener mListener;
    private CalendarView calendarView;
    private static final String TAG = FragmentCardDescription.class.getSimpleName();

    public FragmentCardDescription() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, and kept in a field for later view lookups.
        view = inflater.inflate(R.layout.fragment_card_discription, container, false);
        atachmentListView = (HorizontalListView) view.findViewById(R.id.atachmentList);
        commentList = (ListView) view.findViewById(R.id.commentList);

        subTaskEditText = (EditText) view.findViewById(R.id.addSubTask);
        addCommentEditText = (EditText) view.findViewById(R.id.addComment);
        btn1 = (ImageButton) view.findViewById(R.id.button1);
        btn2 = (ImageButton) view.findViewById(R.id.button2);
        btn3 = (ImageButton) view.findViewById(R.id.button3);
        btn4 = (ImageButton) view.findViewById(R.id.button4);
        feb = (ImageButton) view.findViewById(R.id.btnFab);
        tv1 = (TextView) view.findViewById(R.id.textButton1);
        tv2 = (TextView) view.findViewById(R.id.textButton2);
        tv3 = (TextView) view.findViewById(R.id.textButton3);
        tv4 = (TextView) view.findViewById(R.id.textButton4);
        scrollView = (ScrollView) view.findViewById(R.id.rootScrollView);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animations();
                // The cast throws ClassCastException if the host activity does not implement
                // OnFragmentInteractionListener.
                mListener = (OnFragmentInteractionListener) getActivity();
                mListener.ProjectMember();

            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animations();
                // animations() runs first, so the menu starts closing before the calendar dialog
                // appears.
                showDialog();

            }
        });
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animations();
            }
        });
        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animations();
                // Starts a pick on the external images content URI; the request code 1 must match
                // the check in onActivityResult.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 1);

            }
        });
        feb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animations();
            }
        });

        // The adapter wraps ImagesList with the application context, so it shows every bitmap
        // already gathered by this fragment instance.
        projectImagesListAdapter = new ProjectImagesListAdapter(getActivity().getApplicationContext(), ImagesList);
        atachmentListView.setAdapter(projectImagesListAdapter);
        projectImagesListAdapter.notifyDataSetChanged();

        return view;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK is handled, so a cancelled pick or any other request
        // is ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                try {
                    Uri picturePath = data.getData();
                    // getBitmap reads the full image through the content resolver; on IOException
                    // the stack trace is printed and nothing is added.
                    bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), picturePath);
                    // The bitmap is added through the adapter and notifyDataSetChanged then
                    // redraws the strip.
                    projectImagesListAdapter.add(bitmap);
                    projectImagesListAdapter.notifyDataSetChanged();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Chooses the direction from btn1's visibility alone, so the other three buttons and four
     * labels must always share btn1's state.
     */
    public void animations() {
        if (btn1.getVisibility() == View.VISIBLE) {
            // false makes each child animation keep its own interpolator instead of sharing the
            // set's.
            AnimationSet ani = new AnimationSet(false);
            Animation fabAnimation;
            fabAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_out_bottom);
            menuAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_out);
            // Only the slide-out is forced to 500 ms; the fade keeps the duration from its
            // resource.
            fabAnimation.setDuration(500);

            ani.addAnimation(menuAnimation);
            ani.addAnimation(fabAnimation);
            // Views are hidden only in onAnimationEnd, so they stay visible while animating out;
            // hiding them first would cut the animation off.
            ani.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    btn1.setVisibility(View.GONE);
                    btn2.setVisibility(View.GONE);
                    btn3.setVisibility(View.GONE);
                    btn4.setVisibility(View.GONE);
                    tv1.setVisibility(View.GONE);
                    tv2.setVisibility(View.GONE);
                    tv3.setVisibility(View.GONE);
                    tv4.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // One AnimationSet instance is started on all eight views, so they share one timing.
            btn1.startAnimation(ani);
            btn2.startAnimation(ani);
            btn3.startAnimation(ani);
            btn4.startAnimation(ani);
            tv1.startAnimation(ani);
            tv2.startAnimation(ani);
            tv3.startAnimation(ani);
            tv4.startAnimation(ani);
            // Closing the menu gives the scroll view a transparent background and full opacity
            // again.
            scrollView.setBackgroundColor(Color.TRANSPARENT);
            scrollView.setAlpha(1.0f);
        } else {
            AnimationSet ani = new AnimationSet(false);

            Animation fabAnimation;
            menuAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fab_scale_up);
            fabAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_in_bottom);
            // The slide-in runs for 200 ms, shorter than the 500 ms slide-out.
            fabAnimation.setDuration(200);
            Animation textAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_in);

            // Views are made visible before their animations start so they are drawn while
            // animating in.
            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            btn3.setVisibility(View.VISIBLE);
            btn4.setVisibility(View.VISIBLE);

            tv1.setVisibility(View.VISIBLE);
            tv2.setVisibility(View.VISIBLE);
            tv3.setVisibility(View.VISIBLE);
            tv4.setVisibility(View.VISIBLE);
            ani.addAnimation(menuAnimation);
            ani.addAnimation(fabAnimation);
            ani.addAnimation(textAnimation);

            btn1.startAnimation(ani);
            btn2.startAnimation(ani);
            btn3.startAnimation(ani);
            btn4.startAnimation(ani);

            tv1.startAnimation(ani);
            tv2.startAnimation(ani);
            tv3.startAnimation(ani);
            tv4.startAnimation(ani);
            // While the menu is open the scroll view has a white background and is drawn at 40%
            // opacity.
            scrollView.setBackgroundColor(Color.WHITE);
            scrollView.setAlpha(0.4f);
        }
    }

    /**
     * Builds a cancellable, untitled dialog from the calender layout. initCalender must run after
     * setContentView because it finds the CalendarView inside that layout.
     */
    public void showDialog() {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.calender);
        initCalender(dialog);
        // A transparent window background leaves only the layout's own views visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    private void initCalender(Dialog dialog) {
        // use the CalendarView component
        calendarView = (CalendarView) dialog.getWindow().findViewById(R.id.calender);
        // Weeks start on Monday.
        calendarView.setFirstDayOfWeek(Calendar.MONDAY);
        // The alpha byte is 00, so the selected-week highlight is fully transparent.
        calendarView.setSelectedWeekBackgroundColor(Color.parseColor("#00FFFFFF"));
        calendarView.setUnfocusedMonthDateColor(Color.parseColor("#ce3bd6"));
        calendarView.setWeekSeparatorLineColor(Color.parseColor("#3bc6d6"));
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {

            // For example, a month argument of 11 is shown as month 12.
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month,
                                            int dayOfMonth) {
                // CalendarView reports month zero-based, so one is added for display.
                Toast.makeText(getActivity(), "year:" + year + "month:" + (month + 1) + "dayOfMonth:" + dayOfMonth, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The host activity must implement this interface for button 1 to work; this class calls only
     * ProjectMember.
     */
    public interface OnFragmentInteractionListener {
        void ProjectMember();

        void showCalender();
    }
}
