/*
 * Shows policy schedule items as rows with a heading and a switch, and writes each switch change
 * straight into the selected flag of the matching item in the list given at construction. Both
 * constructors store the new adapter in the static instance field, so getInstance returns the most
 * recently built one. The second constructor also keeps a day array, a schedule map and the
 * fragment. That fragment must implement AdapterInteraction, or construction fails with a
 * ClassCastException.
 */
package com.evsario.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.evsario.R;
import com.evsario.models.PolicyScheduleItem;
import com.evsario.ui.fragments.AddPolicySettingFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class PolicyHoursSelectAdapter extends ArrayAdapter<PolicyScheduleItem> {

    private ArrayList<PolicyScheduleItem> items;
    private Context context;
    private Button saveButton;
    private Fragment fragment;
    private HashMap<Integer,Boolean> selectedHours;
    private String selectedDay;
    public static PolicyHoursSelectAdapter instance;
    private HashMap<String,HashMap<Integer,Boolean>> selectedSchedule;
    String[] policyDayArray;
    private AdapterInteraction listener;

    public static PolicyHoursSelectAdapter getInstance(){
        return instance;
    }

    public PolicyHoursSelectAdapter(Context context, int resource, ArrayList<PolicyScheduleItem> items,int rand) {
        super(context, resource);
        instance = this;
        this.context=context;
        this.items=items;
    }

    /**
     * Replaces the held schedule map by reference and does not redraw any row.
     */
    public void setSchedule(HashMap<String,HashMap<Integer,Boolean>> schedule){
        selectedSchedule=schedule;
    }

    public PolicyHoursSelectAdapter(Context context, int resource, ArrayList<PolicyScheduleItem> items,String[] policyDayArray, HashMap<String,HashMap<Integer,Boolean>> schedule,AddPolicySettingFragment fragment) {

        super(context, resource);
        instance = this;

        this.context=context;
        this.items=items;
        this.fragment=fragment;
        this.selectedSchedule=schedule;
        this.policyDayArray=policyDayArray;
        try {
            // Checking the cast here makes a fragment without the interface fail at construction,
            // with a message naming the interface.
            this.listener= (AdapterInteraction) fragment;
        }
        catch (ClassCastException ex){
            throw  new ClassCastException("Fragment Must Iplement AdapterInteraction");
        }

    }

    ViewHolder viewHolder;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated from the fixed list-item layout, not from the resource passed in,
        // and its heading and switch are cached in a ViewHolder stored as the view's tag. A
        // recycled row reuses that holder.
        if(convertView==null){
            LayoutInflater layoutInflater= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.policy_schedule_select_list_item_layout,null);
            viewHolder=new ViewHolder();
            viewHolder.heading=(TextView) convertView.findViewById(R.id.item_heading);
            viewHolder.aSwitch=(Switch)convertView.findViewById(R.id.item_select_switch);
            convertView.setTag(viewHolder);
            convertView.setTag(R.id.item_heading,viewHolder.heading);
            convertView.setTag(R.id.item_select_switch,viewHolder.aSwitch);
        } else {
            viewHolder=(ViewHolder) convertView.getTag();
        }

        // The switch carries its row position so the listener updates the right item
        viewHolder.aSwitch.setTag(position);
        viewHolder.heading.setText(items.get(position).getItem());
        // The tag is set before setChecked because a recycled switch still carries its previous
        // listener, which fires on the change and reads the tag. Example: when row 0's view is
        // reused for row 5, the tag becomes 5, and setChecked copies item 5's flag, so the old
        // listener stores that same flag back into item 5.
        viewHolder.aSwitch.setChecked(items.get(position).isSelected());
        viewHolder.aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean b) {
                int getPosition=(Integer)view.getTag();
                items.get(getPosition).setSelected(view.isChecked());
            }
        });

        return convertView;
    }

    /**
     * The base ArrayAdapter was given no list, so these overrides make the adapter count and
     * return the entries of items.
     */
    @Override
    public PolicyScheduleItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    static class ViewHolder{

        protected TextView heading;

        protected Switch aSwitch;
    }

    /**
     * Callback through which a fragment receives the schedule map: outer string keys, each mapping
     * integer keys to flags.
     */
    public interface AdapterInteraction{
        public void adapterCallback(HashMap<String,HashMap<Integer,Boolean>> schedule);
    }
}
