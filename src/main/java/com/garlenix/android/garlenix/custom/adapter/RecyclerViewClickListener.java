package com.garlenix.android.garlenix.custom.adapter;

import android.view.View;

/**
 * Receives the clicks on the rows of a RecyclerView, with the adapter position of the row.
 */
public interface RecyclerViewClickListener {
    void onReciclerViewItemClickListener(View v, int position);
}
