/*
 * Inflates the events row layout under a throwaway FrameLayout parent and checks that its banner
 * is a TileDraweeView whose drawee hierarchy was built during inflation.
 */
package com.garlenix.android.garlenix.custom.view;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.garlenix.android.garlenix.R;
import com.garlenix.android.garlenix.custom.view.Drawee.TileDraweeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TileDraweeViewTest {

    @Test
    public void theEventsRowBannerInflatesAsATileDraweeView() {
        // The parent lets the row's layout parameters resolve; passing false keeps the row
        // unattached.
        View row = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.row_upcoming_event_party, new FrameLayout(RuntimeEnvironment.getApplication()), false);

        View banner = row.findViewById(R.id.display_image);
        assertTrue(banner instanceof TileDraweeView);
        assertTrue(((TileDraweeView) banner).hasHierarchy());
    }
}
