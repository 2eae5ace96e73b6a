/*
 * A ListView that shows each ListItem's label through an ArrayAdapter and maps a row position back
 * to that item's data. setItems keeps the given list, so positions passed to getData line up with
 * the adapter's rows.
 */
package com.aws.android.lib.view.base;

import android.content.Context;
import android.graphics.Color;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class BasicListView extends ListView {

    private List<ListItem> items;

    public BasicListView(Context context) {
        super(context);
        items = new ArrayList<ListItem>();
    }

    /**
     * Replaces the list and rebuilds the adapter. Labels are copied in list order, so row i shows
     * items.get(i).
     */
    public void setItems(List<ListItem> items) {
        this.items = items;
        String[] vals = new String[this.items.size()];
        for (int i = 0; i < vals.length; i++) {
            vals[i] = this.items.get(i).getLabel();
        }
        this.setBackgroundColor(Color.BLACK);
        this.setAdapter(new ArrayAdapter<String>(getContext(),
				   android.R.layout.simple_list_item_1, vals));
    }
    
    public Object getData(int position) {
        ListItem item = items.get(position);
        // A null entry in the list yields null instead of failing.
        return (item!= null ? item.getData(): null);
    }
}
