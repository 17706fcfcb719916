package com.evsario.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsario.R;
import com.evsario.models.Item;
import com.evsario.ui.fragments.ItemOnDragListener;

import java.util.List;

/**
 * Task-board list of cards (image and label), backed by the caller's list. Each row listens for
 * drops, so a card dragged onto it moves to its position; getList gives ItemOnDragListener the
 * list to move it in.
 */
public class CardAdapter extends ArrayAdapter<Item> {

    private final List<Item> list;

    public CardAdapter(Context context, List<Item> list) {
        super(context, R.layout.card_list_item, list);
        this.list = list;
    }

    public List<Item> getList() {
        return list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.card_list_item, parent, false);
        }
        Item item = getItem(position);
        ((ImageView) convertView.findViewById(R.id.cardImage)).setImageDrawable(item.ItemDrawable);
        ((TextView) convertView.findViewById(R.id.cardText)).setText(item.ItemString);
        convertView.setOnDragListener(new ItemOnDragListener(item));
        return convertView;
    }
}
