/*
 * Hosts the group search screen: a grid backed by a new MySearchGroupAdapter, a search bar and a
 * back icon. Each text change is lower-cased and passed to the adapter's groupFilter. A tap on the
 * back icon is forwarded to the host activity through OnSearchGroupFragmentInteraction, which that
 * activity must implement.
 */
package com.evsario.ui.home.group_search;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.evsario.R;

import java.util.ArrayList;

public class SearchGroupFragment extends Fragment{
    private static final String TAG = "SearchGroupFragment";

    /**
     * Set in onAttach from the host activity; stays null if the fragment is not attached.
     */
    OnSearchGroupFragmentInteraction mListener;
    MySearchGroupAdapter mySearchGroupAdapter;
    EditText searchBar;
    ImageView searchBackIcon;
    ArrayList<String> groupKeyArrayList;

    GridView groupSearchListView;


    public SearchGroupFragment() {}

    /**
     * Called when the user taps the back icon.
     */
    public interface OnSearchGroupFragmentInteraction {
        public void onSearchGroupFragmentInteraction();
    }
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement the interface.
        mListener=(OnSearchGroupFragmentInteraction) context;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search,container,false);
        groupSearchListView = (GridView)view.findViewById(R.id.groupSearchListView);
        // Each view creation builds a new adapter, which moves the static Firebase listeners to
        // it; the grid starts empty and fills as group events arrive.
        mySearchGroupAdapter = new MySearchGroupAdapter(getActivity(), new ArrayList<MySearchGroupAdapter.GroupName>());
        groupSearchListView.setAdapter(mySearchGroupAdapter);
        groupSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}
        });

        searchBar = (EditText)view.findViewById(R.id.searchBar);
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Lower-casing here meets groupFilter's need for lower-case text.
                mySearchGroupAdapter.groupFilter(charSequence.toString().toLowerCase());
            }

            @Override
            public void afterTextChanged(Editable editable) { }
        });
        searchBackIcon = (ImageView)view.findViewById(R.id.searchBackIcon);
        searchBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onSearchGroupFragmentInteraction();
            }
        });
        return view;
    }


}
