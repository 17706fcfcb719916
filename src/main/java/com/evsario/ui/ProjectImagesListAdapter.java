package com.evsario.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows the images attached to a task card as square thumbnails. It is backed by the caller's
 * list, so add() also lands in that list.
 */
public class ProjectImagesListAdapter extends ArrayAdapter<Bitmap> {

    private static final int THUMB_DIPS = 80;

    public ProjectImagesListAdapter(Context context, ArrayList<Bitmap> images) {
        super(context, 0, images);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            int size = (int) (THUMB_DIPS * getContext().getResources().getDisplayMetrics().density);
            imageView = new ImageView(getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        imageView.setImageBitmap(getItem(position));
        return imageView;
    }
}
