package com.alririx.WRSGM.ccadk.dvr;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alririx.WRSGM.CCkit.custom.CustomAlertDialog;
import com.alririx.WRSGM.CCkit.model.MediaFile;
import com.alririx.WRSGM.R;
import com.alririx.WRSGM.module.files_manager.OnVideoItemClickListener;
import com.alririx.WRSGM.module.files_manager.RemoteVideoAdapter;

import java.util.ArrayList;

/**
 * RemoteActivity's video tab. It shows the activity's videoList, which the activity changes and
 * then reports through the refresh methods.
 */
public class RemoteVideoFragment extends Fragment implements OnVideoItemClickListener {

    private final ArrayList<MediaFile> videoList;
    private final RemoteVideoAdapter adapter;
    private View layoutNone;

    public RemoteVideoFragment(ArrayList<MediaFile> videoList) {
        this.videoList = videoList;
        adapter = new RemoteVideoAdapter(this, videoList);
        // Set before any row exists, because each holder copies the listener when it is created.
        adapter.setOnItemClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cc_fragment_remote, container, false);
        layoutNone = view.findViewById(R.id.layout_none);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Pulling up at the end of the list takes the next page, only while the list is a
                // paged listing that has pages left.
                RemoteActivity activity = (RemoteActivity) getActivity();
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)
                        && !activity.hasSearchAll && activity.hasMoreVideos && !activity.isVideoLoadingMore) {
                    activity.loadMoreVideoList();
                }
            }
        });
        return view;
    }

    public void refreshView() {
        adapter.notifyDataSetChanged();
    }

    public void refreshView(int position) {
        adapter.notifyItemChanged(position);
    }

    /**
     * Also shows the empty notice when the list holds no rows.
     */
    public void refreshViewWithSize() {
        adapter.notifyDataSetChanged();
        // The view may not exist yet; onCreateView runs after the activity's first calls.
        if (layoutNone != null) {
            layoutNone.setVisibility(videoList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The row is already gone from the list when this is called.
     */
    public void refreshViewWithDelete(int position) {
        adapter.notifyItemRemoved(position);
    }

    /**
     * In edit mode a tap selects or deselects the video; otherwise it offers to download it.
     */
    @Override
    public void onItemClick(int adapterPosition) {
        // -1 while the row is being removed.
        if (adapterPosition < 0) {
            return;
        }
        final RemoteActivity activity = (RemoteActivity) getActivity();
        final MediaFile mediaFile = videoList.get(adapterPosition);
        if (activity.isEdit) {
            mediaFile.select = !mediaFile.select;
            adapter.notifyItemChanged(adapterPosition);
            activity.checkSelectedStatus();
        } else {
            CustomAlertDialog customAlertDialog = new CustomAlertDialog(activity, null,
                    getString(R.string.download_video_confirm), getString(R.string.cancel), getString(R.string.ok));
            customAlertDialog.setOnDialogButtonClickListener(new CustomAlertDialog.OnDialogButtonClickLister() {
                @Override
                public void rightClick(DialogInterface dialog) {
                    activity.downloadFile(mediaFile);
                }

                @Override
                public void leftClick(DialogInterface dialog) {
                }
            });
            customAlertDialog.show();
        }
    }

    /**
     * The camera has no command to lock or unlock a file, so the lock icon acts as part of the row.
     */
    @Override
    public void onLockClick(int adapterPosition) {
        onItemClick(adapterPosition);
    }
}
