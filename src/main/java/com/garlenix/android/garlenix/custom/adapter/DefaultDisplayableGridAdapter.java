/*
 * RecyclerView adapter over a flat list of DisplayableEntity items, all drawn with the single row
 * layout passed in. onCreateViewHolder inflates that layout and defers to the overridable
 * createViewHolder. onBindViewHolder hands the entity at each position to the holder. add and
 * clear change the list without notifying the RecyclerView, so that is left to the caller.
 */
package com.garlenix.android.garlenix.custom.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter that inflates one row layout per DisplayableEntity and binds it through
 * DisplayViewHolder.loadDisplayableEntity. Subclasses return their own holder from
 * createViewHolder.
 */
public class DefaultDisplayableGridAdapter extends RecyclerView.Adapter<DisplayViewHolder> {

    private final List<DisplayableEntity> entities = new ArrayList<>();
    protected final Context context;
    private final int rowLayout;
    private final RecyclerViewClickListener clickListener;

    public DefaultDisplayableGridAdapter(Context context, int rowLayout, RecyclerViewClickListener clickListener) {
        this.context = context;
        this.rowLayout = rowLayout;
        this.clickListener = clickListener;
    }

    /**
     * Hook for subclasses that need a holder with more views. The default holder binds only the
     * shared title, subtitle, content and image.
     */
    protected DisplayViewHolder createViewHolder(View itemView, RecyclerViewClickListener clickListener) {
        return new DisplayViewHolder(itemView, clickListener, context);
    }

    @Override
    public DisplayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the row gets its layout params, but attachToRoot is false
        // because RecyclerView attaches the view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        return createViewHolder(itemView, clickListener);
    }

    @Override
    public void onBindViewHolder(DisplayViewHolder holder, int position) {
        holder.loadDisplayableEntity(entities.get(position));
    }

    @Override
    public int getItemCount() {
        return entities.size();
    }

    /**
     * Indexes the same list as onBindViewHolder. A position out of range throws
     * IndexOutOfBoundsException.
     */
    public DisplayableEntity getItem(int position) {
        return entities.get(position);
    }

    public void add(DisplayableEntity entity) {
        entities.add(entity);
    }

    public void clear() {
        entities.clear();
    }
}
