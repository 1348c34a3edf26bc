/*
 * A BaseAdapter over a list of ISimpleAdapterView items, where each item inflates its own view
 * with newView and fills it with bindView. getView uses resource and getDropDownView uses
 * dropDownResource; the latter starts equal to resource and can be changed afterwards. Item ids
 * come from each item's getId.
 */
package org.mitarex.avesha.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Simple adapter to simplify creating an Adapter for ListView/Spinner.
 */
public class SimpleBuildAdapter extends BaseAdapter {
    private Context context;
    private int dropDownResource;
    private LayoutInflater inflater;
    private List<? extends ISimpleAdapterView> items;
    private int resource;

    public SimpleBuildAdapter(Context context,
                              List<? extends ISimpleAdapterView> items,
                              int resource) {
        init(context, items, resource, resource);
    }

    /**
     * A non-null convertView is reused as is and only rebound, so the item must be able to bind
     * into a view built by another item.
     */
    private View getItemView(int resource, int position, View convertView, ViewGroup parent) {
        ISimpleAdapterView item = getItem(position);
        View view;

        if (convertView == null) {
            view = item.newView(resource, inflater, parent);
        }
        else {
            view = convertView;
        }

        item.bindView(view, context);

        return view;
    }

    private void init(Context context, List<? extends ISimpleAdapterView> items,
                      int resource, int dropDownResource) {
        this.context = context;
        this.resource = resource;
        this.dropDownResource = dropDownResource;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getItemView(dropDownResource, position, convertView, parent);
    }

    @Override
    public ISimpleAdapterView getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    /**
     * A linear search by id that returns the first match, or -1; for example, ids [7, 3, 3] looked
     * up with id 3 give 1.
     */
    public int getItemPos(ISimpleAdapterView item) {
        long id = item.getId();
        int count = getCount();
        for (int i = 0; i < count; i++) {
            if (getItem(i).getId() == id) {
                return i;
            }
        }

        return -1; // not found
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(resource, position, convertView, parent);
    }

    /**
     * Affects only drop-down views inflated afterwards; recycled views keep the layout they were
     * built with.
     */
    public void setDropDownViewResource(int resource) {
        dropDownResource = resource;
    }
}
