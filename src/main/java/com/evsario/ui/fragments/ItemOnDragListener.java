/*
 * Drop target for dragging list items between ListViews backed by CardAdapter. On a drop it reads
 * the PassObject from the drag's local state. It finds the source and destination adapters through
 * the parent ListViews of the dragged view and of the view under this listener. It then moves the
 * item into the destination list at the index of this listener's item and refreshes both adapters.
 * The other drag events need no work.
 */
package com.evsario.ui.fragments;

import android.view.DragEvent;
import android.view.View;
import android.widget.ListView;

import com.evsario.models.Item;
import com.evsario.ui.CardAdapter;

import java.util.List;

public class ItemOnDragListener implements View.OnDragListener {

    /**
     * Item shown by the view this listener sits on; its index in the destination list is the
     * insertion point.
     */
    Item me;


    public ItemOnDragListener(Item me) {
        this.me = me;
    }


    @Override
    public boolean onDrag(View v, DragEvent event) {
        final int action = event.getAction();
        switch (action) {
            case DragEvent.ACTION_DRAG_STARTED:

                break;

            case DragEvent.ACTION_DRAG_ENTERED:

                break;

            case DragEvent.ACTION_DRAG_ENDED:

                break;

            case DragEvent.ACTION_DROP:
                PassObject passObject = (PassObject) event.getLocalState();
                View view = passObject.view;
                Item item = passObject.item;
                List<Item> srcList = passObject.srcList;


                ListView lv =(ListView) view.getParent();
                CardAdapter src_adapter = (CardAdapter) lv.getAdapter();
                ListView ls = (ListView) v.getParent();
                CardAdapter dst_adapter = (CardAdapter) ls.getAdapter();
                List<Item> dst_list = dst_adapter.getList();

                int srcInd = srcList.indexOf(item);
                // Both indices are taken before removal. In list [A,B,C], dropping C on A removes
                // C, giving [A,B], then inserts it at 0, giving [C,A,B]. Dropping A on C removes
                // A, giving [B,C], then inserts it at 2, giving [B,C,A], so it lands after the
                // target.
                int dstInd = dst_list.indexOf(me);

                // Skips a drop onto the item's own place in the same list.
                if(srcList!=dst_list || srcInd != dstInd) {
                    if(removeItemToList(srcList, item))
                        dst_list.add(dstInd, item);

                    src_adapter.notifyDataSetChanged();
                    dst_adapter.notifyDataSetChanged();

                }
                break;
            default:
                break;
        }
        // Returning true for every event, including DRAG_STARTED, keeps this view receiving the
        // rest of the drag.
        return true;
    }

    private boolean removeItemToList(List<Item> items, Item item) {
        return items.remove(item);

    }

    private boolean addItemToList(List<Item> items, Item item) {
        return items.add(item);
    }


}
