/*
 * Shows a fixed grid of six tiles, each joining a label from grid_items, a count from count_array,
 * a colored background and a white-tinted icon. Position i indexes all four arrays, so grid_items
 * and count_array need at least six entries.
 */
package com.fenletia.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.fenletia.folderlock.R;

import java.util.ArrayList;

public class GridAdapter extends BaseAdapter {

    private Context m_context;
    ArrayList<Integer> count_array;
    /**
     * Tile background colors, parsed with Color.parseColor and index-aligned with
     * grid_items_image.
     */
    String[] grid_items, grid_items_color = {"#2196f3", "#4caf50", "#ff5722", "#00bcd4", "#5b2c6f", "#f4d03f"};
    int[] grid_items_image = {R.mipmap.ic_collections, R.mipmap.ic_slideshow, R.drawable.music, R.drawable.file_document_outline, R.drawable.application, R.mipmap.ic_folder_white};
    private LayoutInflater mInflater;

    public GridAdapter(Context m_context, ArrayList<Integer> count_array, String[] grid_items) {

        this.m_context = m_context;
        this.count_array = count_array;
        this.grid_items = grid_items;
    }


    @Override
    public int getCount() {
        // Fixed at six to match the color and image arrays, whatever the length of grid_items.
        return 6;
    }

    @Override
    public Object getItem(int i) {
        return grid_items[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        mInflater = (LayoutInflater) m_context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.grid_items, null);

            holder.tv_filename = view
                    .findViewById(R.id.grid_text);
            holder.icon = view.findViewById(R.id.grid_image);


            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // mutate() gives this view its own drawable state, so changing the color does not recolor
        // other tiles that share the background resource; the cast expects the layout's background
        // to be a GradientDrawable.
        GradientDrawable drawable = (GradientDrawable) holder.icon.getBackground().mutate();

        drawable.setColor(Color.parseColor(grid_items_color[position]));
        holder.icon.setImageResource(grid_items_image[position]);
        // The tint goes on after the image is set, so each new image is tinted white.
        DrawableCompat.setTint(DrawableCompat.wrap(holder.icon.getDrawable()), ContextCompat.getColor(m_context, R.color.white));

        // A label "Video" with count 3 is shown as "Video (3)".
        holder.tv_filename.setText(grid_items[position] + " (" + String.valueOf(count_array.get(position)) + ")");


        return view;
    }
}
