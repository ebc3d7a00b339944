/*
 * Shows one upcoming party event in a list row, on top of the shared display logic in the base
 * holder. The constructor looks up the two extra views once, and every later bind reuses them.
 * After the base class loads the entity, the bind shows the distance in kilometres, loads the
 * organizer's low-resolution image into the secondary view, and fixes the main image's focus
 * point.
 */
package com.garlenix.android.garlenix.custom.adapter.holder;

import android.content.Context;
import android.graphics.PointF;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garlenix.android.garlenix.R;
import com.garlenix.android.garlenix.custom.adapter.DisplayViewHolder;
import com.garlenix.android.garlenix.custom.adapter.DisplayableEntity;
import com.garlenix.android.garlenix.custom.adapter.RecyclerViewClickListener;
import com.garlenix.android.garlenix.data.model.PartyEvent;

public final class UpcomingEventPartyHolder extends DisplayViewHolder{

    ImageView displayImageSecondary;
    TextView distanceDisplay;

    public UpcomingEventPartyHolder(View itemView, RecyclerViewClickListener mOnCLickListener, Context context) {
        super(itemView, mOnCLickListener, context);
        this.displayImageSecondary = (ImageView) itemView.findViewById(R.id.display_image_secondary);
        this.distanceDisplay = (TextView) itemView.findViewById(R.id.display_distance_info);
    }

    @Override
    public void loadDisplayableEntity(DisplayableEntity entity){
        super.loadDisplayableEntity(entity);

        // The cast assumes every entity bound to this holder is a PartyEvent; any other type
        // throws ClassCastException.
        PartyEvent pE = (PartyEvent)entity;

        Integer distance = pE.getDistanceToEvent();
        // A null distance clears the label; otherwise a distance of 12 becomes "12km".
        String distanceText = distance==null?"":Integer.toString(distance) + "km";
        distanceDisplay.setText(distanceText);

        String orgUrl = pE.getOrganizer().getLowResImageUrl();
        if(this.displayImageSecondary!=null) {
            // The layout must use a SimpleDraweeView for the secondary image, because it is cast
            // here before the organizer URL is loaded.
            SimpleDraweeView orgDisplImg = (SimpleDraweeView) this.displayImageSecondary;
            Uri uri = Uri.parse(orgUrl);
            orgDisplImg.setImageURI(uri);
        }

        if(this.displayImageView!=null){
            // Focus point (0.5, 0) means horizontally centred at the top edge, so when the image
            // hierarchy crops around its focus point the top of the picture stays visible.
            PointF focusPoint = new PointF(.5f, 0);
            ((SimpleDraweeView)this.displayImageView).getHierarchy().setActualImageFocusPoint(focusPoint);
        }
    }
}
