package com.alririx.WRSGM.ccadk.dvr;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alririx.WRSGM.CCkit.model.MediaFile;
import com.alririx.WRSGM.R;
import com.alririx.WRSGM.ccadk.helper.LocalFileAdapter;
import com.alririx.WRSGM.ccadk.helper.OnItemClickListener;

import java.io.File;
import java.util.ArrayList;

/**
 * LocalActivity's video tab: the clips saved on the phone, from the activity's videoList.
 */
public class LocalVideoFragment extends Fragment implements OnItemClickListener {

    private final ArrayList<MediaFile> videoList;
    private final LocalFileAdapter adapter;
    private View layoutNone;

    public LocalVideoFragment(ArrayList<MediaFile> videoList) {
        this.videoList = videoList;
        adapter = new LocalFileAdapter(this, videoList);
        // Set before any row exists, because each holder copies the listener when it is created.
        adapter.setOnItemClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cc_fragment_local, container, false);
        layoutNone = view.findViewById(R.id.layout_none);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        return view;
    }

    /**
     * Also shows the empty notice when the list holds no rows.
     */
    public void refreshView() {
        adapter.notifyDataSetChanged();
        if (layoutNone != null) {
            layoutNone.setVisibility(videoList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    public void refreshView(int position) {
        adapter.notifyItemChanged(position);
    }

    /**
     * The row is already gone from the list when this is called.
     */
    public void refreshViewWithDelete(int position) {
        adapter.notifyItemRemoved(position);
    }

    /**
     * In edit mode a tap selects or deselects the clip; otherwise the clip plays in a video app.
     */
    @Override
    public void onItemClick(int position) {
        // -1 while the row is being removed.
        if (position < 0) {
            return;
        }
        LocalActivity activity = (LocalActivity) getActivity();
        MediaFile file = videoList.get(position);
        if (activity.isEdit) {
            file.select = !file.select;
            adapter.notifyItemChanged(position);
            activity.checkSelectedStatus();
        } else {
            // Same FileProvider as the share in LocalActivity.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(file.path));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "video/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, R.string.dialog_no_app, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
