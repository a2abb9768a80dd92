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
import androidx.recyclerview.widget.RecyclerView;

import com.alririx.WRSGM.CCkit.model.MediaFile;
import com.alririx.WRSGM.R;
import com.alririx.WRSGM.ccadk.helper.LocalFileAdapter;
import com.alririx.WRSGM.ccadk.helper.OnItemClickListener;

import java.io.File;
import java.util.ArrayList;

/**
 * What LocalActivity's video and photo tabs share: the files saved on the phone, from one of the
 * activity's lists.
 */
public abstract class LocalFilesFragment extends Fragment implements OnItemClickListener {

    protected final ArrayList<MediaFile> list;
    protected final LocalFileAdapter adapter;
    private final String mimeType;
    private View layoutNone;

    /**
     * @param mimeType the type a tapped file is opened as.
     */
    protected LocalFilesFragment(ArrayList<MediaFile> list, String mimeType) {
        this.list = list;
        this.mimeType = mimeType;
        adapter = new LocalFileAdapter(this, list);
        // Set before any row exists, because each holder copies the listener when it is created.
        adapter.setOnItemClickListener(this);
    }

    protected abstract RecyclerView.LayoutManager createLayoutManager();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cc_fragment_local, container, false);
        layoutNone = view.findViewById(R.id.layout_none);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setAdapter(adapter);
        return view;
    }

    /**
     * Also shows the empty notice when the list holds no rows.
     */
    public void refreshView() {
        adapter.notifyDataSetChanged();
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
     * In edit mode a tap selects or deselects the file; otherwise the file opens in an app that
     * plays or shows it.
     */
    @Override
    public void onItemClick(int position) {
        // -1 while the row is being removed.
        if (position < 0) {
            return;
        }
        LocalActivity activity = (LocalActivity) getActivity();
        MediaFile file = list.get(position);
        if (activity.isEdit) {
            file.select = !file.select;
            adapter.notifyItemChanged(position);
            activity.checkSelectedStatus();
        } else {
            // Same FileProvider as the share in LocalActivity.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(file.path));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, R.string.dialog_no_app, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
