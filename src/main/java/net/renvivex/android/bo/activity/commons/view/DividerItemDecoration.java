package net.renvivex.android.bo.activity.commons.view;

import android.content.Context;

/**
 * The lists' dividers: androidx's DividerItemDecoration does that work.
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
