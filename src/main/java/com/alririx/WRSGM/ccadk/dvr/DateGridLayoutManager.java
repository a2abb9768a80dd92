package com.alririx.WRSGM.ccadk.dvr;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

import com.alririx.WRSGM.CCkit.model.MediaFile;

import java.util.List;

/**
 * The photo tabs' grid (LocalPhotoFragment, RemotePhotoFragment): date headers (flag 5) take the
 * whole row; photos sit three to a row.
 */
class DateGridLayoutManager extends GridLayoutManager {

    DateGridLayoutManager(Context context, final List<MediaFile> list) {
        super(context, 3);
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return list.get(position).flag == 5 ? 3 : 1;
            }
        });
    }
}
