package com.evsario.models;

import android.graphics.drawable.Drawable;

/**
 * Plain holder pairing an image with a label. The fields are public and unchecked, so either may
 * be null.
 */
public class Item {
    // These are the properties related with an item.
    public Drawable ItemDrawable;
    public String ItemString;

    // Constructeur.
    public Item(Drawable Image, String Name) {
        ItemDrawable = Image;
        ItemString = Name;
    }
}
