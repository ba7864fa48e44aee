package com.fenletia.adapters;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Cached row views, stored as the row's tag. GridAdapter fills only tv_filename and icon.
 */
class ViewHolder {

    RelativeLayout row;
    TextView tv_filename, tv_item_size, tv_date_time;
    ImageView icon;
}
