/*
 * Holds one text view and one icon for a row.
 */
package com.fenletia.adapters;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder1 {

    TextView tv_filename;
    ImageView icon;
}
