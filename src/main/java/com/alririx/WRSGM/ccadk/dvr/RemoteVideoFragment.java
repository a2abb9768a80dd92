package com.alririx.WRSGM.ccadk.dvr;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alririx.WRSGM.CCkit.model.MediaFile;
import com.alririx.WRSGM.R;
import com.alririx.WRSGM.module.files_manager.OnVideoItemClickListener;
import com.alririx.WRSGM.module.files_manager.RemoteVideoAdapter;

import java.util.ArrayList;

/**
 * RemoteActivity's video tab: the activity's videoList, one video to a row.
 */
public class RemoteVideoFragment extends RemoteFilesFragment implements OnVideoItemClickListener {

    public RemoteVideoFragment(ArrayList<MediaFile> videoList) {
        super(videoList, R.layout.cc_fragment_remote, R.string.download_video_confirm);
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        RemoteVideoAdapter adapter = new RemoteVideoAdapter(this, list);
        // Set before any row exists, because each holder copies the listener when it is created.
        adapter.setOnItemClickListener(this);
        return adapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected boolean hasMoreToLoad(RemoteActivity activity) {
        return activity.hasMoreVideos && !activity.isVideoLoadingMore;
    }

    @Override
    protected void loadMore(RemoteActivity activity) {
        activity.loadMoreVideoList();
    }

    /**
     * The camera has no command to lock or unlock a file, so the lock icon acts as part of the row.
     */
    @Override
    public void onLockClick(int adapterPosition) {
        onItemClick(adapterPosition);
    }
}
