/*
 * A list adapter that pairs titles[i] with the drawable at index i of a typed array. The row count
 * follows titles, so images needs at least as many entries.
 */
package com.beldevia.whitelabel.adapters;

import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldevia.whitelabel.R;

/**
 * The rows of the photo source picker: each title with the icon at the same index.
 */
public class PhotoSelectionAdapter extends BaseAdapter {
    private final String[] titles;
    private final TypedArray images;

    public PhotoSelectionAdapter(String[] titles, TypedArray images) {
        this.titles = titles;
        this.images = images;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; the layout's root must be a TextView for the cast to
        // hold.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.view_photo_selection, parent, false));
        row.setText(titles[position]);
        // The icon sits on the start side; an index with no resource reads as 0, which shows no
        // icon.
        row.setCompoundDrawablesRelativeWithIntrinsicBounds(images.getResourceId(position, 0), 0, 0, 0);
        return row;
    }
}
