/*
 * Fresco SimpleDraweeView subclass that adds no behaviour of its own. Each constructor passes its
 * arguments straight to the matching superclass constructor, so layouts can name this as a
 * separate view type.
 */
package com.garlenix.android.garlenix.custom.view.Drawee;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

public class TileDraweeView extends SimpleDraweeView{
    public TileDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public TileDraweeView(Context context) {
        super(context);
    }

    public TileDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TileDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Callable only on API 21 and later, like the four-argument View constructor it forwards to.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TileDraweeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
