package com.aws.android.lib.view.base;

/**
 * A row of a BasicListView: the label shown and the object behind it.
 */
public class ListItem {

    private String label;
    private Object data;

    public ListItem(String label, Object data) {
        this.label = label;
        this.data = data;
    }

    public String getLabel() {
        return label;
    }

    public Object getData() {
        return data;
    }
}
