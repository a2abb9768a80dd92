package com.alririx.WRSGM.ccadk.dvr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alririx.WRSGM.CCkit.model.MediaFile;
import com.alririx.WRSGM.R;

import java.util.ArrayList;

/**
 * LocalActivity's photo tab: the photos saved on the phone, from the activity's photoList, in a
 * grid; a tapped photo opens in a viewer app.
 */
public class LocalPhotoFragment extends LocalFilesFragment {

    public LocalPhotoFragment(ArrayList<MediaFile> photoList) {
        super(photoList, "image/*");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The layout's empty notice is the video one.
        ((ImageView) view.findViewById(R.id.img_none)).setImageResource(R.mipmap.cc_ic_image_none);
        ((TextView) view.findViewById(R.id.txt_none)).setText(R.string.none_photo);
        return view;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new DateGridLayoutManager(getActivity(), list);
    }
}
