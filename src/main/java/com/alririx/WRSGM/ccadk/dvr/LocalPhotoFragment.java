package com.alririx.WRSGM.ccadk.dvr;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alririx.WRSGM.CCkit.model.MediaFile;
import com.alririx.WRSGM.R;
import com.alririx.WRSGM.ccadk.helper.LocalFileAdapter;
import com.alririx.WRSGM.ccadk.helper.OnItemClickListener;

import java.io.File;
import java.util.ArrayList;

/**
 * LocalActivity's photo tab: the photos saved on the phone, from the activity's photoList.
 */
public class LocalPhotoFragment extends Fragment implements OnItemClickListener {

    private final ArrayList<MediaFile> photoList;
    private final LocalFileAdapter adapter;
    private View layoutNone;

    public LocalPhotoFragment(ArrayList<MediaFile> photoList) {
        this.photoList = photoList;
        adapter = new LocalFileAdapter(this, photoList);
        // Set before any row exists, because each holder copies the listener when it is created.
        adapter.setOnItemClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cc_fragment_local, container, false);
        layoutNone = view.findViewById(R.id.layout_none);
        // The layout's empty notice is the video one.
        ((ImageView) view.findViewById(R.id.img_none)).setImageResource(R.mipmap.cc_ic_image_none);
        ((TextView) view.findViewById(R.id.txt_none)).setText(R.string.none_photo);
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
        return view;
    }

    /**
     * Also shows the empty notice when the list holds no rows.
     */
    public void refreshView() {
        adapter.notifyDataSetChanged();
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
     * In edit mode a tap selects or deselects the photo; otherwise the photo opens in a viewer app.
     */
    @Override
    public void onItemClick(int position) {
        // -1 while the row is being removed.
        if (position < 0) {
            return;
        }
        LocalActivity activity = (LocalActivity) getActivity();
        MediaFile file = photoList.get(position);
        if (activity.isEdit) {
            file.select = !file.select;
            adapter.notifyItemChanged(position);
            activity.checkSelectedStatus();
        } else {
            // Same FileProvider as the share in LocalActivity.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(file.path));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, R.string.dialog_no_app, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
