/*
 * Fills in the shared tab's hooks for photos: an adapter over the photo list that reports taps to
 * this tab, a grid layout manager, and the activity's photo paging flags and loader for
 * scroll-to-end loading.
 */
package com.alririx.WRSGM.ccadk.dvr;

import androidx.recyclerview.widget.RecyclerView;

import com.alririx.WRSGM.CCkit.model.MediaFile;
import com.alririx.WRSGM.R;
import com.alririx.WRSGM.ccadk.helper.MenuAdapter;
import com.alririx.WRSGM.ccadk.helper.OnItemClickListener;

import java.util.ArrayList;

/**
 * RemoteActivity's photo tab: the activity's photoList, in a grid.
 */
public class RemotePhotoFragment extends RemoteFilesFragment implements OnItemClickListener {

    public RemotePhotoFragment(ArrayList<MediaFile> photoList) {
        super(photoList, R.layout.cc_fragment_remote_photo, R.string.download_photo_confirm);
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        MenuAdapter adapter = new MenuAdapter(this, list);
        // Set before any row exists, because each holder copies the listener when it is created.
        adapter.setOnItemClickListener(this);
        return adapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Called on each onCreateView, so a recreated view gets its own manager.
        return new DateGridLayoutManager(getActivity(), list);
    }

    @Override
    protected boolean hasMoreToLoad(RemoteActivity activity) {
        // Photos use their own flags, so photo and video paging run independently.
        return activity.hasMorePhotos && !activity.isLoadingMore;
    }

    @Override
    protected void loadMore(RemoteActivity activity) {
        activity.loadMorePhotoList();
    }
}
