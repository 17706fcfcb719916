package com.evsario.ui.user_recentmessages;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evsario.R;
import com.evsario.firebase.FirebaseObservers;
import com.evsario.firebase.observers.RecentMessageObservable;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class UnseenChatAdapter extends BaseAdapter implements Observer {
    private Context context;
    private ArrayList<ChatModel> dataList;
    LayoutInflater inflator;
    ChatModel chatModel;
    public UnseenChatAdapter(ArrayList<ChatModel> dataList, Context context) {
        this.dataList = dataList;
        this.context = context;
        inflator = LayoutInflater.from(context);
        FirebaseObservers.getInstance().addRecentMessageObserver(this);
    }

    @Override
    public int getCount() {

        return dataList.size();
    }
    @Override
    public Object getItem(int pos) {
        return dataList.get(pos);
    }
    @Override
    public long getItemId(int pos) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        View vi = inflator.inflate(R.layout.show_memberchanelbot, null);
        chatModel = dataList.get(position);
        TextView firstName = (TextView) vi.findViewById(R.id.memName);
        firstName.setText(dataList.get(position).getFirstName() + dataList.get(position).getLastName());
        TextView lastMessage = (TextView) vi.findViewById(R.id.lastmessgae);
        TextView gsugroup = (TextView) vi.findViewById(R.id.gsugroup);
        gsugroup.setText(dataList.get(position).getGroupId() + " - " + dataList.get(position).getSuGroupId());
        final TextView numberOfNotification = (TextView)  vi.findViewById(R.id.numberOfNotification );
        TextView chatsMomentAgo = (TextView) vi.findViewById(R.id.chatsMomentAgo);
        View userPresenceIndicator = vi.findViewById(R.id.user_presence_indicator);
        ImageView imageView = (ImageView) vi.findViewById(R.id.esoxbot_imageview);
        CircleImageView profilePic = (CircleImageView) vi.findViewById(R.id.circleView);
        lastMessage.setText(dataList.get(position).getLastMessage());
        chatsMomentAgo.setText(chatModel.getChatsMomentAgo());

        if (chatModel.getCount() != 0) {
            numberOfNotification.setVisibility(View.VISIBLE);
            if (chatModel.getCount() > 9) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);


                int top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics());
                int botr = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, context.getResources().getDisplayMetrics());
                int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
                int aPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());

                params.setMargins(top,botr,0,0);
                numberOfNotification.setLayoutParams(params);
                numberOfNotification.setHeight(aPixels);
                numberOfNotification.setWidth(pixel);

            } else {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);


                int top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics());
                int botr = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, context.getResources().getDisplayMetrics());
                int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
                int aPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());

                params.setMargins(top,botr,0,0);
                numberOfNotification.setLayoutParams(params);
                numberOfNotification.setHeight(aPixels);
                numberOfNotification.setWidth(pixel);
            }
            numberOfNotification.setText(String.valueOf(chatModel.getCount()));
            lastMessage.setTextColor(context.getResources().getColor(R.color.cardview_dark_background));

            chatsMomentAgo.setText(chatModel.getChatsMomentAgo());

        } else {
            lastMessage.setTextColor(context.getResources().getColor(R.color.cardview_shadow_start_color));

            numberOfNotification.setVisibility(View.GONE);
        }

        if (dataList.get(position).getProfilImage() != null && !dataList.get(position).getProfilImage().matches("")) {
            imageView.setVisibility(View.GONE);
            profilePic.setVisibility(View.VISIBLE);
            Glide.with(context).load(
                    dataList.get(position).getProfilImage()
            )
                    .error(R.drawable.user)          // will be displayed if the image cannot be loaded
                    .crossFade()
                    .into(profilePic);

        } else {
            imageView.setVisibility(View.GONE);
            profilePic.setVisibility(View.VISIBLE);
            profilePic.setBackgroundResource(R.drawable.user);
        }
        if (chatModel.getFirstName() != null){
            String botName = chatModel.getFirstName()+chatModel.getLastName();
            if (botName.equals("esoxbot")) {
                profilePic.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                imageView.setBackgroundResource(R.drawable.bot_icon_ldpi);
            }
        }
        if (dataList.get(position).isPresenence()) {
            userPresenceIndicator.setBackgroundResource(R.drawable.presence_true);
        } else {
            userPresenceIndicator.setBackgroundResource(R.drawable.presence_false);
        }

        return vi;
    }

    @Override
    public void update(Observable observable, Object arg) {
        if (arg != null && arg instanceof ChatModel && observable instanceof RecentMessageObservable) {
            ChatModel chatModel = (ChatModel) arg;
            int idx = dataList.indexOf(chatModel);
            if (idx == -1) {
                dataList.add(0, chatModel);
            } else {
                dataList.get(idx).setCount(chatModel.getCount());
                dataList.get(idx).setTimestamp(chatModel.getTimestamp());
                dataList.get(idx).setLastMessage(chatModel.getLastMessage());
            }
            notifyDataSetChanged();
        }
    }
}
