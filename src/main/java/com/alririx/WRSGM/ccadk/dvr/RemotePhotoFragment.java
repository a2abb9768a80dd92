package com.alririx.WRSGM.ccadk.dvr;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alririx.WRSGM.CCkit.custom.CustomAlertDialog;
import com.alririx.WRSGM.CCkit.model.MediaFile;
import com.alririx.WRSGM.R;
import com.alririx.WRSGM.ccadk.helper.MenuAdapter;
import com.alririx.WRSGM.ccadk.helper.OnItemClickListener;

import java.util.ArrayList;

/**
 * RemoteActivity's photo tab. It shows the activity's photoList, which the activity changes and
 * then reports through the refresh methods.
 */
public class RemotePhotoFragment extends Fragment implements OnItemClickListener {

    private final ArrayList<MediaFile> photoList;
    private final MenuAdapter adapter;
    private View layoutNone;

    public RemotePhotoFragment(ArrayList<MediaFile> photoList) {
        this.photoList = photoList;
        adapter = new MenuAdapter(this, photoList);
        // Set before any row exists, because each holder copies the listener when it is created.
        adapter.setOnItemClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cc_fragment_remote_photo, container, false);
        layoutNone = view.findViewById(R.id.layout_none);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        // Date headers take the whole row; photos sit three to a row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return photoList.get(position).flag == 5 ? 3 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Pulling up at the end of the list takes the next page, only while the list is a
                // paged listing that has pages left.
                RemoteActivity activity = (RemoteActivity) getActivity();
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)
                        && !activity.hasSearchAll && activity.hasMorePhotos && !activity.isLoadingMore) {
                    activity.loadMorePhotoList();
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
            layoutNone.setVisibility(photoList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The row is already gone from the list when this is called.
     */
    public void refreshViewWithDelete(int position) {
        adapter.notifyItemRemoved(position);
    }

    /**
     * In edit mode a tap selects or deselects the photo; otherwise it offers to download it.
     */
    @Override
    public void onItemClick(int position) {
        // -1 while the row is being removed.
        if (position < 0) {
            return;
        }
        final RemoteActivity activity = (RemoteActivity) getActivity();
        final MediaFile mediaFile = photoList.get(position);
        if (activity.isEdit) {
            mediaFile.select = !mediaFile.select;
            adapter.notifyItemChanged(position);
            activity.checkSelectedStatus();
        } else {
            CustomAlertDialog customAlertDialog = new CustomAlertDialog(activity, null,
                    getString(R.string.download_photo_confirm), getString(R.string.cancel), getString(R.string.ok));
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
}
