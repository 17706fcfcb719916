/*
 * Shows a checkable list of members in select_member_listitem rows: first name with a role suffix,
 * email, phone, avatar and a checkbox. The members are copied once at construction. The static
 * type decides whether the checkbox reflects the admin or the member flag, and admins are always
 * checked. groupFilter rebuilds the shown rows from a full list that the caller supplies.
 */
package com.evsario.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.evsario.R;
import com.evsario.httputils.HttpRequestHandler;
import com.evsario.models.MemberData;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ListMemberAdapter extends BaseAdapter {
    private ArrayList<MemberData> memberDataList = new ArrayList<>();
    /**
     * Static, so the type passed to the most recently built adapter applies to every instance.
     */
    public static int type;
    private Context context;
    private ImageLoader imageLoader;
    LayoutInflater inflater;
    private int mCurrentfilterLength;

    public ListMemberAdapter(Context context, ArrayList<MemberData> members, int type) {
        this.context = context;
        ListMemberAdapter.type = type;
        inflater = ((Activity) context).getLayoutInflater();
        imageLoader = HttpRequestHandler.getInstance().getImageLoader();
        // Copied into a private list, so later changes to the caller's list don't reach this
        // adapter.
        for (MemberData user : members) {
            this.memberDataList.add(user);
        }
    }

    @Override
    public int getCount() {
        return memberDataList.size();
    }

    @Override
    public MemberData getItem(int position) {
        return memberDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }


    public void add(MemberData newMem){
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Inflates only when there is no recycled view to reuse.
        if (view == null) {
            view = inflater.inflate(R.layout.select_member_listitem, parent, false);
        }
        // Type 1 adds "(Owner)" and type 2 "(Admin)" with no space before it; any other type shows
        // just the first name.
        if(memberDataList.get(position).getMembershipType()==1){
            ((TextView) view.findViewById(R.id.memName)).setText(getItem(position).getFirstName() + "(Owner)");
        }else if (memberDataList.get(position).getMembershipType()==2) {
            ((TextView) view.findViewById(R.id.memName)).setText(getItem(position).getFirstName()+"(Admin)");}
        else
        {
            ((TextView) view.findViewById(R.id.memName)).setText(getItem(position).getFirstName());
        }
        ((TextView) view.findViewById(R.id.memEmail)).setText(getItem(position).getEmail());
        ((TextView) view.findViewById(R.id.memPhone)).setText(getItem(position).getMemberPhoneNumber());
        // A null or empty image value loads the fixed default avatar; a failed load shows the
        // bundled user drawable.
        if (memberDataList.get(position).getImage() != null && !memberDataList.get(position).getImage().matches("") ) {
            Glide.with(context).load(getItem(position).getImage())
                    .error(R.drawable.user)
                    .crossFade().into((CircleImageView) view.findViewById(R.id.circleView));
        } else {
            Glide.with(context).load((
                    "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/defaults%2Fuser.png?alt=media&token=YOUR_DOWNLOAD_TOKEN")).error(R.drawable.user)
                    .crossFade().into((CircleImageView) view.findViewById(R.id.circleView));
        }
        CheckBox ck = (CheckBox) view.findViewById(R.id.checkImage );
        // Type 2 mirrors the admin flag and type 3 the member flag.
        if (type == 2) {
            boolean isadmin = getItem(position).isAdmin();
            ck.setChecked(isadmin);
        }
        if (type == 3) {
            boolean isMember1 = getItem(position).isMember();
            ck.setChecked(isMember1);
        }
        // Admins are checked whatever the type, so with type 3 an admin who is not a member still
        // shows checked.
        if(memberDataList.get(position).isAdmin()){
            ck.setChecked(true);
        }
        return view;
    }
    /**
     * Case-sensitive substring test on the first name; an empty constraint matches every entry, so
     * all of tempMemberDataList is shown.
     */
    public void groupFilter(CharSequence constraint, ArrayList<MemberData> tempMemberDataList) {
        memberDataList.clear();
        for (MemberData groups : tempMemberDataList) {
            if (groups.getFirstName().contains(constraint))
                memberDataList.add(groups);
        }
        notifyDataSetChanged();
    }
}
