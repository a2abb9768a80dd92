/*
 * Builds MxLiveVideoView on the Robolectric application and checks that its inflated layout still
 * has surface_container as a RelativeLayout. It also checks that the generated binding accepts the
 * view's first child as its root and finds the same id there.
 */
package com.mx.obnolin.live.api.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RelativeLayout;

import com.mx.obnolin.live.api.R;
import com.mx.obnolin.live.api.databinding.LiveVideoLayoutBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MxLiveVideoViewTest {

    @Test
    public void inflatesItsLayoutWithTheKeptIds() {
        MxLiveVideoView view = new MxLiveVideoView(RuntimeEnvironment.getApplication());

        assertTrue(view.findViewById(R.id.surface_container) instanceof RelativeLayout);
        // A generated bind() throws when a required view is missing, so this line also checks that
        // the child holds every view the binding needs.
        LiveVideoLayoutBinding binding = LiveVideoLayoutBinding.bind(view.getChildAt(0));
        assertEquals(R.id.surface_container, binding.surfaceContainer.getId());
    }
}
