package com.evsario.firebase;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.google.firebase.database.Query;

import java.util.ArrayList;

/**
 * An ArrayAdapter over the very list it is given, so the caller's list and getItem always agree.
 * Rows are inflated from the layout and bound in populateView. The query and model class only name
 * where the rows come from: nothing listens on the query here. Each subclass loads its rows in
 * addEventListener, which the constructor calls last.
 */
public abstract class FirebaseArrayListAdapter<T> extends ArrayAdapter<T> {

    private int mLayout;

    public FirebaseArrayListAdapter(Query ref, Class<T> modelClass, int layout, Activity activity, ArrayList<T> list) {
        super(activity, layout, list);
        mLayout = layout;
        addEventListener();
    }

    /**
     * Starts loading rows; by default nothing is loaded.
     */
    public void addEventListener() {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(mLayout, parent, false);
        populateView(view, getItem(position));
        return view;
    }

    protected abstract void populateView(View v, T model);
}
