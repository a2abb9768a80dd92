package com.alririx.WRSGM.ccadk.dvr;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alririx.WRSGM.CCkit.custom.CustomAlertDialog;
import com.alririx.WRSGM.CCkit.model.MediaFile;
import com.alririx.WRSGM.R;

import java.util.ArrayList;

/**
 * What RemoteActivity's video and photo tabs share. A tab shows one of the activity's lists, which
 * the activity changes and then reports through the refresh methods.
 */
public abstract class RemoteFilesFragment extends Fragment {

    protected final ArrayList<MediaFile> list;
    private final RecyclerView.Adapter<?> adapter;
    private final int layoutId;
    private final int downloadConfirmId;
    private View layoutNone;

    protected RemoteFilesFragment(ArrayList<MediaFile> list, int layoutId, int downloadConfirmId) {
        this.list = list;
        this.layoutId = layoutId;
        this.downloadConfirmId = downloadConfirmId;
        adapter = createAdapter();
    }

    /**
     * Called from the constructor, once list is set: the adapter over list, with this tab already
     * set as its listener.
     */
    protected abstract RecyclerView.Adapter<?> createAdapter();

    protected abstract RecyclerView.LayoutManager createLayoutManager();

    /**
     * Whether the activity has pages of this tab's files left and is not already taking one.
     */
    protected abstract boolean hasMoreToLoad(RemoteActivity activity);

    protected abstract void loadMore(RemoteActivity activity);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId, container, false);
        layoutNone = view.findViewById(R.id.layout_none);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Pulling up at the end of the list takes the next page, only while the list is a
                // paged listing that has pages left.
                RemoteActivity activity = (RemoteActivity) getActivity();
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)
                        && !activity.hasSearchAll && hasMoreToLoad(activity)) {
                    loadMore(activity);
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
            layoutNone.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The row is already gone from the list when this is called.
     */
    public void refreshViewWithDelete(int position) {
        adapter.notifyItemRemoved(position);
    }

    /**
     * In edit mode a tap selects or deselects the file; otherwise it offers to download it.
     */
    public void onItemClick(int position) {
        // -1 while the row is being removed.
        if (position < 0) {
            return;
        }
        final RemoteActivity activity = (RemoteActivity) getActivity();
        final MediaFile mediaFile = list.get(position);
        if (activity.isEdit) {
            mediaFile.select = !mediaFile.select;
            adapter.notifyItemChanged(position);
            activity.checkSelectedStatus();
        } else {
            CustomAlertDialog customAlertDialog = new CustomAlertDialog(activity, null,
                    getString(downloadConfirmId), getString(R.string.cancel), getString(R.string.ok));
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
