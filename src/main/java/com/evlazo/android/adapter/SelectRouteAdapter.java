/*
 * Feeds a list view with one row per Item in the list it is given; each item's id is its position.
 * Each row shows the item's name, a " (CONNECTED)" suffix when its selected flag is true, and its
 * connection state, with the description on a second line. Every item is also logged at error
 * level, once at construction and again each time its row is bound.
 */
package com.evlazo.android.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evlazo.android.R;
import com.evlazo.android.model.Item;

import java.util.List;

public class SelectRouteAdapter extends BaseAdapter {

    private static final String TAG = "SelectRouteAdapter";

    private Context context;
    private List<Item> items;

    /**
     * items must be non-null, or the logging loop throws before the adapter is usable.
     */
    public SelectRouteAdapter(Context context, List<Item> items) {
        this.context = context;
        this.items = items;

        for (Item item : items) {
            Log.e(TAG, "MVA Items in adapter: " + item.getName() + " " + item.getSelected());
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position is the id, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and only refilled below; a new row is inflated only when none
        // is offered, using parent for layout params without attaching to it.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.listview_item_route, parent, false);
        }

        Item currentItem = (Item) getItem(position);

        TextView name = (TextView) convertView.findViewById(R.id.text_view_item_name);
        TextView description = (TextView) convertView.findViewById(R.id.text_view_item_description);

        // Example: a selected item named "A" with connection state "X" shows "A (CONNECTED) X";
        // unselected, it shows "A X". The + "" turns whatever the state getter returns into text.
        String connected = (currentItem.selected ? " (CONNECTED)" : "");
        String connectionState = currentItem.getConnectionState() + "";

        name.setText(currentItem.getName() + connected + " " + connectionState);
        description.setText(currentItem.getDescription());

        Log.e(TAG,"MVA: " + currentItem.getName()+ " " + currentItem.getSelected());

        return convertView;
    }
}
