/*
 * Drag local state: the dragged view, its item, the list it came from and a position, read back on
 * drop by ItemOnDragListener.
 */
package com.evsario.ui.fragments;

import android.view.View;

import com.evsario.models.Item;

import java.util.List;

public class PassObject {

    View view;
    Item item;
    List<Item> srcList;
    int position;

    PassObject(View view, Item item, List<Item> srcList, int position) {
        this.view=view;
        this.item=item;
        this.srcList=srcList;
        this.position=position;
    }

}
