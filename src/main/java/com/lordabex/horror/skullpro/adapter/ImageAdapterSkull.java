package com.lordabex.horror.skullpro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * Grid cells of the image picker: each cell is the item layout, an ImageView showing the
 * drawable id at its position.
 */
public class ImageAdapterSkull extends ArrayAdapter<Integer> {
    private int resource;

    public ImageAdapterSkull(Context context, int resource, List<Integer> images) {
        super(context, resource, images);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is and only a missing one is inflated. The item layout's
        // root must be an ImageView for the cast below.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        ((ImageView) convertView).setImageResource(getItem(position));
        return convertView;
    }
}
