package com.dralatia.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list section of the filter screens. It works on its own copy of the given items, so clearing
 * and refilling the section leaves the caller's list alone.
 */
public class FilterItemAdapter<T> extends ArrayAdapter<T> {

    private final ArrayList<T> values;

    public FilterItemAdapter(Context context, int resource, List<T> objects) {
        this(context, resource, new ArrayList<T>(objects));
    }

    private FilterItemAdapter(Context context, int resource, ArrayList<T> values) {
        super(context, resource, values);
        this.values = values;
    }

    /**
     * The items the section holds now, the same list the adapter shows.
     */
    public ArrayList<T> getValues() {
        return values;
    }
}
