package com.alririx.WRSGM.ccadk.dvr;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alririx.WRSGM.CCkit.model.MediaFile;

import java.util.ArrayList;

/**
 * LocalActivity's video tab: the clips saved on the phone, from the activity's videoList, one to a
 * row; a tapped clip plays in a video app.
 */
public class LocalVideoFragment extends LocalFilesFragment {

    public LocalVideoFragment(ArrayList<MediaFile> videoList) {
        super(videoList, "video/*");
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    public void refreshView(int position) {
        adapter.notifyItemChanged(position);
    }
}
