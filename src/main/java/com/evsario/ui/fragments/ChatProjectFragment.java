/*
 * Shows a project list, a project selection panel that slides in over it, and a dialog for naming
 * a new project. onCreateView adds ProjectSelectionPanelFragment as a child once, fills the list
 * and wires three buttons. The channel button animates the panel in and then shows a cover view;
 * tapping the cover animates the panel out; the add button opens the dialog. The typed project
 * name goes to the host activity through ChangeChatTabListener.
 */
package com.evsario.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evsario.R;
import com.evsario.ui.ProjectListAdapter;

import java.util.ArrayList;

public class ChatProjectFragment extends Fragment {


    /**
     * Not set in onAttach; the create button casts the activity into it at tap time.
     */
    private OnFragmentInteractionListener mListener;
    private ProjectListAdapter mProjectListAdapter;
    private ImageView popUpImage;
    private ImageButton projectAddButton;
    private View view;
    private ListView projectList;
    private TextView projectName;
    private ImageButton channelButton;
    
    public ChatProjectFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The panel fragment is added only when none is registered for its container. This avoids
        // a second copy when the view is rebuilt while the child fragment manager still holds the
        // first. The commit is applied later, so the container exists in the inflated view by
        // then.
        if (getChildFragmentManager().findFragmentById(R.id.project_channel_select_panel) == null) {
            addProjectSelectPanelFragment(R.id.project_channel_select_panel);
        }
        view = inflater.inflate(R.layout.chat_tab_project_select_fragment, container, false);
        final View mView = view.findViewById(R.id.project_channel_select_panel);
        final View cover = view.findViewById(R.id.project_cover);
        channelButton =(ImageButton)view.findViewById(R.id.project_channelButton);
        projectAddButton = (ImageButton)view.findViewById(R.id.project_AddButton);
        projectList = (ListView)view.findViewById(R.id.projectItemList);

        // The adapter uses the application context and starts empty; the lines below fill it with
        // nine copies of one fixed title, and nothing else in this fragment adds to it.
        mProjectListAdapter = new ProjectListAdapter(getActivity().getApplicationContext(), new ArrayList<String>());
        projectList.setAdapter(mProjectListAdapter);

        mProjectListAdapter.add("User Expereience Design");
        mProjectListAdapter.add("User Expereience Design");
        mProjectListAdapter.add("User Expereience Design");
        mProjectListAdapter.add("User Expereience Design");
        mProjectListAdapter.add("User Expereience Design");
        mProjectListAdapter.add("User Expereience Design");
        mProjectListAdapter.add("User Expereience Design");
        mProjectListAdapter.add("User Expereience Design");
        mProjectListAdapter.add("User Expereience Design");

        channelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AnimationSet(false) lets the fade and the slide keep their own interpolators;
                // the slide is shortened to 200 ms.
                AnimationSet animationSet = new AnimationSet(false);

                Animation fadeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_in);
                Animation slideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_in_bottom);
                slideAnimation.setDuration(200);
                animationSet.addAnimation(fadeAnimation);
                animationSet.addAnimation(slideAnimation);
                // The panel becomes visible as the animation starts so the slide is drawn. The
                // cover appears only at the end, so it cannot be tapped to close a panel that is
                // still sliding in.
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        mView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        cover.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mView.startAnimation(animationSet);
            }
        });

        // Reverses the opening. The cover is hidden at once so it takes no more taps, and the
        // panel is hidden only when the set ends (the 300 ms fade outlasts the 200 ms slide), so
        // the exit stays visible.
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationSet animationSet = new AnimationSet(false);
                Animation fadeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_out);
                Animation slideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_out_bottom);
                fadeAnimation.setDuration(300);
                slideAnimation.setDuration(200);
                animationSet.addAnimation(fadeAnimation);
                animationSet.addAnimation(slideAnimation);
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        cover.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mView.startAnimation(animationSet);
            }
        });

        projectAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });

        return view;

    }

    private void addProjectSelectPanelFragment(int layout){
        getChildFragmentManager().beginTransaction().add(layout, new ProjectSelectionPanelFragment()).commit();
    }

    /**
     * Builds a new dialog on each call. setCancelable(false) means back and outside taps do not
     * close it, so only its two buttons do.
     */
    public void showDialog(){
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_view);

        Button mDialogCancel = (Button)dialog.findViewById(R.id.dialogCancelButton);
        Button mDialogCreate = (Button)dialog.findViewById(R.id.dialogCreateButton);
        final EditText projectName = (EditText)dialog.findViewById(R.id.dialogEditText);

        // A fully transparent window background, so only the layout's own drawing shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));

        mDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // Closes the dialog first, then casts the activity into mListener and passes the text as
        // typed, empty text included. A host that does not implement the interface throws
        // ClassCastException here. Clearing the field afterwards does not change the string
        // already sent.
        mDialogCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                mListener = (OnFragmentInteractionListener) getActivity();
                mListener.ChangeChatTabListener(projectName.getText().toString());
                projectName.setText("");
            }
        });

        dialog.show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }


    /**
     * Drops the listener; the next tap on the create button sets it again.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    public interface OnFragmentInteractionListener {
        public void ChangeChatTabListener(String name);
    }

}
