/*
 * Checks that ThumbnailListAdapter reports each appended bitmap to its observers as an insert at
 * the bitmap's own index. The first bitmap is reported at 0 and the second at 1. A
 * Robolectric-built AppCompatActivity is the context. An observer records where the last inserted
 * range starts.
 */
package com.mx.obnolin.adapter;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailListAdapterTest {

    @Test
    public void aThumbnailAddedAtTheEndIsInsertedAtItsOwnPosition() {
        ThumbnailListAdapter adapter = new ThumbnailListAdapter(
                Robolectric.buildActivity(AppCompatActivity.class).setup().get());
        // A one-element array lets the anonymous observer write the value. It holds -1 until an
        // insert is reported.
        int[] inserted = {-1};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] = positionStart;
            }
        });

        adapter.addData(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        assertEquals(0, inserted[0]);
        adapter.addData(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // A second add must not be reported at 0 again.
        assertEquals(1, inserted[0]);
    }
}
