/*
 * Lists question strings, each row with a cancel button that removes its question from the list
 * given at construction and redraws the list. The adapter reads that list directly, so each
 * removal changes the caller's list too.
 */
package com.evsario.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evsario.R;

import java.util.ArrayList;

public class PolicyQuestionsListAdapter extends ArrayAdapter<String> {

    private TextView mQuestionHeading;
    private ImageButton mCancelButton;
    private ArrayList<String> questions;
    private Context context;

    public PolicyQuestionsListAdapter(Context context, int resource, ArrayList<String> questions) {
        super(context, resource);
        this.context = context;
        this.questions = questions;
    }


    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Only inflation is skipped for a recycled row; the heading and button are looked up again
        // on every bind, so the two fields hold the last bound row's views.
        if(convertView==null){
            LayoutInflater layoutInflater= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.policy_question_list_item_layout,null);
        }

        mQuestionHeading = (TextView) convertView.findViewById(R.id.question_heading);

        mCancelButton = (ImageButton)convertView.findViewById(R.id.cancel_question);

        mQuestionHeading.setText(questions.get(position));

        // The handler keeps this bind's position, and notifyDataSetChanged rebinds the rows so
        // positions stay current. Example: with [a, b, c], cancel on row 1 removes b, and the rows
        // rebind as [a, c] at positions 0 and 1.
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                questions.remove(position);
                PolicyQuestionsListAdapter.this.notifyDataSetChanged();
            }
        });


        return convertView;
    }

    @Override
    public String getItem(int position) {
        return questions.get(position);
    }

    @Override
    public int getCount() {
        return questions.size();
    }
}
