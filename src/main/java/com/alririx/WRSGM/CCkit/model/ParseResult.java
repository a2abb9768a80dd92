package com.alririx.WRSGM.CCkit.model;

import java.util.ArrayList;

/**
 * A camera file list, split into its videos and its photos.
 */
public class ParseResult {

    private final ArrayList<MediaFile> videoList = new ArrayList<>();
    private final ArrayList<MediaFile> photoList = new ArrayList<>();

    public ArrayList<MediaFile> getVideoList() {
        return videoList;
    }

    public ArrayList<MediaFile> getPhotoList() {
        return photoList;
    }
}
