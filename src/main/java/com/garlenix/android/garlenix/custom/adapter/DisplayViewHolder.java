/*
 * Binds one DisplayableEntity into a grid row. The constructor looks up the title, subtitle,
 * content and image views by fixed ids and makes the whole row clickable. loadDisplayableEntity
 * fills those views from the entity. onClick passes the row's current adapter position to the
 * RecyclerViewClickListener.
 */
package com.garlenix.android.garlenix.custom.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garlenix.android.garlenix.R;

/**
 * Row of a DefaultDisplayableGridAdapter: shows a DisplayableEntity's title, subtitle, content
 * and image, and hands clicks on the row to the RecyclerViewClickListener.
 */
public class DisplayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    protected Context context;
    protected ImageView displayImageView;
    protected TextView titleView;
    protected TextView subtitleView;
    protected TextView contentView;
    private RecyclerViewClickListener mOnCLickListener;

    public DisplayViewHolder(View itemView, RecyclerViewClickListener mOnCLickListener, Context context) {
        super(itemView);
        this.context = context;
        this.mOnCLickListener = mOnCLickListener;
        // The image view is optional. A row layout without display_image leaves this field null,
        // and loadDisplayableEntity then sets only the texts.
        this.displayImageView = (ImageView) itemView.findViewById(R.id.display_image);
        this.titleView = (TextView) itemView.findViewById(R.id.display_title);
        this.subtitleView = (TextView) itemView.findViewById(R.id.display_subtitle);
        this.contentView = (TextView) itemView.findViewById(R.id.display_content);
        itemView.setOnClickListener(this);
    }

    public void loadDisplayableEntity(DisplayableEntity entity) {
        titleView.setText(entity.getDisplayTitle());
        subtitleView.setText(entity.getDisplaySubtitle());
        contentView.setText(entity.getDisplayContent());

        if (displayImageView != null) {
            String url;
            // Chooses the URL by the entity's resolution. LOW and HIGH use their own URLs, and MID
            // falls to the default branch, which uses the mid-resolution URL.
            switch (entity.getDisplayImageResolution()) {
                case LOW:
                    url = entity.getLowResImageUrl();
                    break;
                case HIGH:
                    url = entity.getHighResImageUrl();
                    break;
                default:
                    url = entity.getMidResImageUrl();
                    break;
            }
            ((SimpleDraweeView) displayImageView).setImageURI(Uri.parse(url));
        }
    }

    @Override
    public void onClick(View v) {
        if (mOnCLickListener != null) {
            // getAdapterPosition can return NO_POSITION (-1) while the adapter is being updated,
            // and that value reaches the listener unchanged.
            mOnCLickListener.onReciclerViewItemClickListener(v, getAdapterPosition());
        }
    }
}
