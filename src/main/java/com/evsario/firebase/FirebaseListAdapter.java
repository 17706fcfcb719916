package com.evsario.firebase;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Mirrors the children of a query into mModels in query order. mModelKeys maps each child key to
 * its model so later events can find the model's position.
 */
public abstract class FirebaseListAdapter<T> extends BaseAdapter {

    private Query mRef;
    private Class<T> mModelClass;
    private int mLayout;
    private LayoutInflater mInflater;
    private List<T> mModels;
    private Map<String, T> mModelKeys;
    private ChildEventListener mListener;

    /**
     * List adapter backed by the children of a Firebase query.
     *
     * @param mRef         The Firebase reference location is a Firebase table
     *                     to link with adapter.
     * @param mModelClass  Firebase will marshall the data at a requie Field/Value pairs
     *                     to an instance of this class
     * @param mLayout      This is the mLayout used for each list item in adapter.
     * @param activity     This is the activity containing the ListView
     */
    public FirebaseListAdapter(Query mRef, Class<T> mModelClass, int mLayout, Activity activity) {
        this.mRef = mRef;
        this.mModelClass = mModelClass;
        this.mLayout = mLayout;
        mInflater = activity.getLayoutInflater();
        mModels = new ArrayList<>();
        mModelKeys = new HashMap<>();
        // Look for all child events. We will then map them to our own internal ArrayList, which backs ListView
        mListener = this.mRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                T model = dataSnapshot.getValue(mModelClass);
                mModelKeys.put(dataSnapshot.getKey(), model);

                // Insert into the correct location, based on previousChildName
                if (previousChildName == null) {
                    // A null previous key means the child comes first in query order.
                    mModels.add(0, model);
                } else {
                    T previousModel = mModelKeys.get(previousChildName);
                    // indexOf relies on equals. Models that do not override it are matched by
                    // identity, which works because the stored instance is the one kept in
                    // mModelKeys. Two equal models would resolve to the first.
                    int previousIndex = mModels.indexOf(previousModel);
                    int nextIndex = previousIndex + 1;

                    // When the previous child is last, the new model is appended. For example,
                    // with size 3 and the previous child at 2, nextIndex is 3.
                    if (nextIndex == mModels.size()) {
                        mModels.add(model);
                    } else {
                        mModels.add(nextIndex, model);
                    }
                }
                notifyDataSetChanged();
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
                String modelName = dataSnapshot.getKey();
                T oldModel = mModelKeys.get(modelName);
                T newModel = dataSnapshot.getValue(mModelClass);
                int index = mModels.indexOf(oldModel);

                // Replaced in place, so the row keeps its position. A key never added would give
                // index -1 and throw here.
                mModels.set(index, newModel);
                // Keep the key map in step with the list
                mModelKeys.put(modelName, newModel);
                notifyDataSetChanged();
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // Remove model from the mModelKeys map and the mModels list
                String modelName = dataSnapshot.getKey();
                T oldModel = mModelKeys.get(modelName);
                mModels.remove(oldModel);
                mModelKeys.remove(modelName);
                notifyDataSetChanged();
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
                String modelName = dataSnapshot.getKey();
                T oldModel = mModelKeys.get(modelName);
                T newModel = dataSnapshot.getValue(mModelClass);
                int index = mModels.indexOf(oldModel);

                // Removed before the lookup, so previousIndex is measured on the list without the
                // moved item.
                mModels.remove(index);
                mModelKeys.put(modelName, newModel);
                if (previousChildName == null) {
                    mModels.add(0, newModel);
                } else {
                    T previousModel = mModelKeys.get(previousChildName);
                    int previousIndex = mModels.indexOf(previousModel);
                    int nextIndex = previousIndex + 1;

                    if (nextIndex == mModels.size()) {
                        mModels.add(newModel);
                    } else {
                        mModels.add(nextIndex, newModel);
                    }
                }
                notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Adds an item of the adapter's model type; implemented by subclasses.
     *
     * @param t the item to add
     */
    protected abstract void addItem(T t);

    /**
     * Detaches the listener from the query and clears all models.
     */
    public void cleanup() {
        // We're being destroyed, let go of our mListener and forget about all of the mModels
        mRef.removeEventListener(mListener);
        // After the listener is removed no further events arrive, so the cleared lists stay empty.
        mModels.clear();
        mModelKeys.clear();
    }

    /**
     * Overidden function to return the number of items in out Adapter
     */
    @Override
    public int getCount() {
        return mModels.size();
    }

    /**
     * @param i position of the model in the list
     */
    @Override
    public Object getItem(int i) {
        return mModels.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable when children are added, moved or
        // removed.
        return i;
    }

    /**
     * @param i           position of the item in the ListView
     * @param convertView recycled view, or null if a new one has to be inflated
     * @param parent      parent view the row is attached to
     */
    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        // 获得model的item并设置to i position
        if (convertView == null) {
            // A row is inflated only when no recycled view is given. populateView must set every
            // field, or a reused row keeps values from its earlier model.
            convertView = mInflater.inflate(mLayout, parent, false);
        }

        T mModel = mModels.get(i);
        // 将我们新创建的object传回我们的recycle view
        populateView(convertView, mModel);
        return convertView;
    }

    /**
     * Binds a model to its row view.
     *
     * @param v      the row view
     * @param mModel the model at the row's position
     */
    protected abstract void populateView(View v, T mModel);

    // get DatabaseReference
    protected DatabaseReference getFirebaseRef() {
        // Only valid when the adapter was built with a plain DatabaseReference. A query such as an
        // ordered or limited one throws ClassCastException here.
        return (DatabaseReference) mRef;
    }
}
